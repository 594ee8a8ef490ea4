/*
 * Downloads a PDF for a given code in the background and saves it under the app's external
 * download folder while a spinner dialog blocks the screen. onPreExecute shows the dialog,
 * doInBackground posts three form fields and streams the response body into a timestamped file
 * through savePdfFile, and onPostExecute closes the dialog and hands the file name to the
 * activity. The dialog field is set in onPreExecute and read in onPostExecute, both on the UI
 * thread.
 */
package com.zalravan.hssb.befly_mom.thread;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.zalravan.hssb.befly_mom.R;
import com.zalravan.hssb.befly_mom.common.XActivity;
import com.zalravan.hssb.befly_mom.common.XKeys;
import com.zalravan.hssb.befly_mom.common.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class XRequestDocument extends AsyncTask<String, Void, String> implements XKeys {

	private  static final int BUFFER_SIZE = 65536;

	private ProgressDialog 	mProgress;
	private XActivity		mActivity		= null;
	private String			filePath		="";
	/**
	 * Set to an error text only when the server answers with a non-200 status.
	 */
	private String 			resMsg		= "";

	public XRequestDocument(XActivity activity) {
		mActivity	 = activity;
	}

	@Override
	protected void onPreExecute() {
		// Every key is consumed here. Back cancels the task and closes the dialog, and
		// setCancelable(false) also stops the dialog closing on its own.
		mProgress = new ProgressDialog(mActivity) {
			@Override
			public boolean onKeyDown(int keyCode,
									 android.view.KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// cancel(true) interrupts the background thread, and AsyncTask then skips
					// onPostExecute, so the activity gets no file name for a cancelled download.
					XRequestDocument.this.cancel(true);
					dismiss();
				}
				return true;
			}
		};
		mProgress.setMessage(mActivity.getResources().getString(R.string.msg_document_loading));
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
	}

	@Override
	protected String doInBackground(String... params) {

		// Needs at least four arguments, in the order URL, tCode, report_tp, rv; fewer throws
		// before any request is made.
		return documentDownload(params[0],params[1],params[2],params[3]);
	}
	//pdf 다운로드 처리
	private String documentDownload(String url,String tCode,String report_tp, String rv){
		XLog.d(">>pdfDownload url >>>> : "+ url +">>fileName>>"+tCode+">>saveFileName>>"+report_tp+">>filePath>>"+rv);

		// The name is tCode, an underscore, a 14-digit local timestamp to the second, and .pdf, so
		// tCode A1 gives A1_ plus 14 digits plus .pdf; two downloads of one tCode within a second
		// share a file name.
		String filePathNm = tCode + "_"+ new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime())+".pdf";

		try {
			HttpClient client = new DefaultHttpClient();

			// Milliseconds, applied both to connecting and to waiting between socket reads.
			int timeOut			= 10000; //10초
			HttpParams httpParams 	= client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeOut); // http접속 타임아웃
			HttpConnectionParams.setSoTimeout(httpParams, timeOut); // 소켓 읽기 타임아웃
			// WebServer Request URL
			HttpPost post = new HttpPost(url);

			// Use a nameValuePair to encode the parameters
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("tCode", tCode));
			nameValuePair.add(new BasicNameValuePair("report_tp", report_tp));
			nameValuePair.add(new BasicNameValuePair("rv", rv));
			// The fields go out as a URL-encoded form body in EUC-KR.
			post.setEntity(new UrlEncodedFormEntity(nameValuePair,"euc-kr"));

			XLog.d("entity:" + post.getURI());
			//실행
			HttpResponse   response    = client.execute(post);
			final int      statusCode  = response.getStatusLine().getStatusCode();
			// 만료된 커넥션 닫기
			client.getConnectionManager().closeExpiredConnections();

			// On a non-200 status nothing is written, yet the generated name is still returned.
			if (statusCode != HttpStatus.SC_OK) {
				resMsg = "ERROR:HttpStatus:"+statusCode;
			} else {

				HttpEntity resEntity = response.getEntity();
				// 데이터 읽기
				if (resEntity != null) {
					XLog.i(" Response : " + resEntity);

					// create a InputStream
					InputStream content = resEntity.getContent();


					// The folder sits under the XKeys download path and is created with any
					// missing parents on first use.
					String path = KEY_EXTERNAL_DOWNLOAD_PATH+"document/";
					File dir = new File(path);
					if(!dir.exists()){
						dir.mkdirs();
					}
					File file = new File(dir, filePathNm);

					OutputStream output = new FileOutputStream(file);
					savePdfFile(content, output);
					output.close();


				}

			}

			client.getConnectionManager().shutdown();
			
		}
		catch(Exception e){
			e.printStackTrace();

		}
		
		return filePathNm;
		
	}

	/**
	 * Copies in 64 KB chunks until read returns -1, writing only the bytes read each pass, then
	 * flushes; the caller closes output.
	 */
	private void savePdfFile(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead;
		XLog.e("savePdfFile start!!");
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);

		}
		output.flush();

	}
	@Override
	protected void onPostExecute(String fileName) {
		XLog.e("document result!!");
		if(mProgress.isShowing()) {
			mProgress.dismiss();
		}
		// The file name goes to the activity's String overload of onPostExecute.
		mActivity.onPostExecute(fileName);
		super.onPostExecute(fileName);
	}
}
