/*
 * A full-screen activity that downloads the list of files given in the "app_download" intent extra
 * into folders under KEY_EXTERNAL_DOWNLOAD_PATH and shows a file counter and a progress bar.
 * onCreate reads the extra and starts MakeFileThread, which parses the list and calls
 * writeFileToLocalStorage for each file in turn. The worker posts messages to mHandler, which
 * updates the views and shows the cancel and complete dialogs on the main thread. The cancel
 * button and the back key set mStopFlag, and the worker then waits on this activity's monitor. The
 * worker resumes when threadStart clears the flag and notifies. If cancelAction runs instead, it
 * closes the streams, deletes the partial file and finishes the activity. The result codes from
 * BEFLY_MOMPMain tell the caller whether the download completed or was cancelled or failed.
 */
package com.zalravan.hssb.befly_mom.protocol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalravan.hssb.befly_mom.BEFLY_MOMPMain;
import com.zalravan.hssb.befly_mom.R;
import com.zalravan.hssb.befly_mom.common.XActivity;
import com.zalravan.hssb.befly_mom.common.XDialogBuilder;
import com.zalravan.hssb.befly_mom.common.XLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class XDownload extends XActivity implements View.OnClickListener {
	
	/**
	 * Message codes for mHandler. DOWNLOAD_CANCEL and DOWNLOAD_COMPLETE also serve as the dialog
	 * ids passed to showDialog.
	 */
	private final int UPDATE_CURRENT_FILE_TITLE	= 0x9301;
	private final int DOWNLOAD_CANCEL				= 0x9302;
	private final int DOWNLOAD_COMPLETE			= 0x9303;
	private final int UPDATE_TOTAL_PROGRESS		= 0x9304;
	private final int UPDATE_ITEM_PROGRESS		= 0x9305;
	
	/**
	 * Holds the raw list string from the intent; its format is parsed in MakeFileThread.
	 */
	private String downloadItem			= "";
	/**
	 * The current file's stream, input and connection are kept in fields so that cancelAction on
	 * the UI thread and showDownFail can close them. They are reassigned for each file.
	 */
	private FileOutputStream fos			= null;
	private InputStream is						= null;
	private HttpURLConnection conn			= null;
	
	private LinearLayout mPopupLBox			= null;
	private TextView mFileTitle					= null;
	private TextView mFileNum						= null;
	private ProgressBar totalProgress			= null;
	
	/**
	 * The number of entries, set by the worker before the first file. It is used for the "n/m"
	 * counter and to hide the popup once all files are done.
	 */
	private int mCount							= 0;
	/**
	 * The worker checks this before each read. While it is true, the worker waits until
	 * threadStart clears it.
	 */
	private boolean mStopFlag					= false;
	private byte[] buff							= null;
	
	/**
	 * Counts finished files and is changed only by UPDATE_TOTAL_PROGRESS on the UI thread.
	 * itemProgressState holds the bytes written so far for the current file; the worker sets it
	 * and the handler reads it.
	 */
	private int totalProgressState		= 0;
	private int itemProgressState		= 0;
	
	/**
	 * folderName and fileName are set by the worker for each entry before writeFileToLocalStorage
	 * runs, and getStoragePath reads folderName. filePath records the absolute path being written
	 * so that deleteFile can remove it.
	 */
	private String folderName					= "";
	private String filePath						= ""; 
	private String downloadPath				= "";
	private String fileName						= "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initControl();
		
		// The worker starts only after initControl, so downloadItem and the views are ready before
		// the thread reads them.
		new MakeFileThread().start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops queued title, cancel and complete messages so that a pending cancel or complete
		// message does not try to show a dialog after the activity is gone.
		mHandler.removeMessages(UPDATE_CURRENT_FILE_TITLE);
		mHandler.removeMessages(DOWNLOAD_CANCEL);
		mHandler.removeMessages(DOWNLOAD_COMPLETE);

		System.gc();
	}
	
	private void initControl() {
		mPopupLBox			= findViewById(R.id.popup_lbox);
		mFileTitle			= findViewById(R.id.file_title);
		mFileNum			= findViewById(R.id.download_total_text);
		totalProgress		= findViewById(R.id.down_totalProgress);
		
		Button cancelButton = findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		downloadItem	= getIntent().getStringExtra("app_download");
		
		// fileName is still empty at this point; the worker sets the real title later through
		// UPDATE_CURRENT_FILE_TITLE.
		mFileTitle.setText(fileName);
	}
	
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		if ( v.getId() == R.id.btn_cancel ) {
			// The flag is set first so the worker pauses at its next loop check, then the
			// confirmation dialog is requested through the handler.
			mStopFlag	= true;
			mHandler.sendEmptyMessage(DOWNLOAD_CANCEL);
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen; it pauses the worker and asks for confirmation, exactly
		// like the cancel button.
		mStopFlag	= true;
		mHandler.sendEmptyMessage(DOWNLOAD_CANCEL);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Pressing OK abandons the download through cancelAction. The Cancel button resumes the
		// worker and removes the dialog so it is rebuilt next time. Dismissing with back also
		// resumes the worker.
		case DOWNLOAD_CANCEL:
			return XDialogBuilder.getAlertDialogBuilder(this, null, getString(R.string.msg_download_cancel))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									cancelAction();
								}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									threadStart();
									removeDialog(DOWNLOAD_CANCEL);
								}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									threadStart();	
								}
					}).create();
		case DOWNLOAD_COMPLETE:
			// Shown once every file has been fetched; OK sets the complete result and closes the
			// activity.
			return XDialogBuilder.getAlertDialogBuilder(this, null, getString(R.string.msg_download_complete))
					.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									removeDialog(DOWNLOAD_COMPLETE);
									showComplete();
								}
					}).create();
		}
		
		return super.onCreateDialog(id);
	}
	
	/**
	 * The Handler is built without a Looper argument, so it binds to the looper of the thread that
	 * creates the activity. All view updates below therefore run there, even though the worker
	 * sends most of the messages.
	 */
	Handler mHandler		= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CURRENT_FILE_TITLE:	// 연결 시작.
				String title = msg.getData().getString("TITLE");
				mFileTitle.setText(title);
				
				// 현재 파일 순번 / 전체 파일 개수 표시.
				String num = (totalProgressState+1) + "/" + mCount;
				XLog.e(">>>> : infoText : "+num);
				mFileNum.setText(num);
				break;

			case DOWNLOAD_CANCEL:
				showDialog(DOWNLOAD_CANCEL);
				break;
				
			case DOWNLOAD_COMPLETE:
				showDialog(DOWNLOAD_COMPLETE);
				break;
				
			case UPDATE_TOTAL_PROGRESS:
				totalProgressState++;
				totalProgress.setProgress(totalProgressState);
				// After the last file, totalProgressState equals mCount and the progress box is
				// hidden.
				if(totalProgressState==mCount){
					// 완료 된 후 화면 안 보이도록 설정.
					mPopupLBox.setVisibility(View.INVISIBLE);
				}
				
				break;
				
			case UPDATE_ITEM_PROGRESS:
				// The same bar also shows file counts. writeFileToLocalStorage set its maximum to
				// the file size, so here it shows the bytes of the current file, read from
				// itemProgressState when the message is handled. It is reset to 0 once the whole
				// file has been written.
				int fileSize = msg.getData().getInt("FILE_SIZE");
				totalProgress.setProgress(itemProgressState);
				// 하나의 파일 완료 될 때 0으로 초기화.
				if(itemProgressState==fileSize){
					totalProgress.setProgress(0);
				}
				break;
			}
		}
	};
	
	/**
	 * The method is synchronized so that wait() below is legal. The worker holds this activity's
	 * monitor for the whole file, so threadStart can only enter while the worker is waiting or
	 * between files.
	 */
	private synchronized void writeFileToLocalStorage(String downloadUrl) {
		XLog.e("   writeFileToLocalStorage : " + downloadUrl);
		try {
			conn   = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			
			// getContentLength returns -1 when the length is unknown. In that case -1/1024 is 0 in
			// integer division, and the title shows "(0KB)".
			int fileSize = conn.getContentLength();
			XLog.e("   fileSize : "+fileSize);

			is = conn.getInputStream();
			totalProgress.setMax(fileSize);

			// handler 한테 다운로드 시작 정보 던지기(타이틀도 정해주자)
			Bundle startBundle = new Bundle();
			// For example, 500,000 bytes gives 488, so the title shows "(488KB)". 5,000,000 bytes
			// gives 4882, which is at least 1000, so the title shows 5000000/1024/1024 = 4,
			// "(4MB)".
			if(fileSize/1024<1000){
				startBundle.putString("TITLE", fileName + " ("+(fileSize/1024)+"KB)");
			} else {
				startBundle.putString("TITLE", fileName + " ("+(fileSize/1024/1024)+"MB)");
			}
			Message tMsg = mHandler.obtainMessage(UPDATE_CURRENT_FILE_TITLE);
			tMsg.setData(startBundle);
			mHandler.sendMessage(tMsg);
			
			File outPutSubDirectory = new File(getStoragePath());
			File outputLocalFile = new File(outPutSubDirectory, fileName);
			
			// Canonical paths resolve any ".." in folderName or fileName, so a target outside the
			// base download folder raises an IOException. The generic catch below turns that into
			// showDownFail.
			if (!isInsideDownloadPath(outputLocalFile)) {
				throw new IOException("Invalid download path : " + outputLocalFile);
			}
			
			if (!outPutSubDirectory.exists()) {
				outPutSubDirectory.mkdirs();
			}
			
			buff		= new byte[1024*64];
			int len		= 0;
			int current	= 0;
			// An existing file with the same name is truncated and overwritten.
			fos			= new FileOutputStream(outputLocalFile);
			
			// 다운로드 파일 저장 path를 저장.
			filePath = outputLocalFile.getAbsolutePath();
			XLog.e("   filePath : "+filePath);
			
			// 파일쓰기 작업.
			do {
				// 취소 확인 중에는 다시 시작될 때까지 대기.
				if(mStopFlag){
					try {
						// wait() releases the monitor, which lets threadStart run. cancelAction
						// calls threadStart after closing the stream, so the next read fails.
						wait();
					} catch (InterruptedException ie) {}
				}
				
				// read returns -1 at the end of the stream, which ends the loop; a read error goes
				// to the catch blocks.
				len = is.read(buff);
				if (len > 0) {
					fos.write(buff, 0, len);
					current += len;
					itemProgressState = current;
					// 현재 진행값 갱신 요청
					Bundle progressBundle = new Bundle();
					progressBundle.putInt("FILE_SIZE", fileSize);
					Message msg = mHandler.obtainMessage(UPDATE_ITEM_PROGRESS);
					msg.setData(progressBundle);
					mHandler.sendMessage(msg);
				}
			} while (len > 0);
			
			// Only flushes here; the stream is closed in the finally block on both success and
			// failure.
			fos.flush();
			
		} catch (FileNotFoundException e) {
			// Every failure path calls showDownFail, which sets the cancelled result and finishes
			// the activity. MakeFileThread then sees isFinishing and stops.
			e.printStackTrace();
			showDownFail();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			showDownFail();
			
		} catch (Exception e) {
			e.printStackTrace();
			showDownFail();
			
		} finally {
			// Runs on success too. The fields keep pointing at the closed objects until the next
			// file replaces them.
			if (conn != null) 
				conn.disconnect();
			
			try {
				if (is != null) 
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) 				
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			buff = null;
		}
	}
	
	/**
	 * Removes the partly written file at filePath. The log line depends on the path being
	 * non-empty, but the delete is attempted regardless.
	 */
	private void deleteFile() {
		if (filePath != null && !filePath.equals("")) {
			XLog.i(filePath + " delete : ");
		}
		
		File file	= new File(filePath);
		file.delete();
	}
	
	/**
	 * The path is built from the current folderName, so its result depends on which entry the
	 * worker is handling.
	 */
	private String getStoragePath() {
		String path	= KEY_EXTERNAL_DOWNLOAD_PATH + folderName + "/";
		XLog.e(" getStoragePath : "+path);
		return path;
	}
	
	/**
	 * For example, base "/a/b" gives the prefix "/a/b/". "/a/b/c/f.jpg" passes, "/a/bc/f" fails
	 * because of the trailing separator, and "/a/b/../x" resolves to "/a/x" and fails.
	 */
	private boolean isInsideDownloadPath(File file) throws IOException {
		String base		= new File(KEY_EXTERNAL_DOWNLOAD_PATH).getCanonicalPath();
		String target	= file.getCanonicalPath();
		String prefix	= base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
	/**
	 * File.delete removes a directory only when it is empty, so a folder that still holds files
	 * survives. Only the folder for the current folderName is tried, which is the last entry's
	 * folder after the loop.
	 */
	private void checkFolderList() {
		XLog.d("======================= checkFolderList ");
		
		File dir	= new File(getStoragePath());
		
		File[] files	= dir.listFiles();
		XLog.d("======================= files "+files+ " length:"+(files!=null?files.length:""));
		
		if (files == null || files.length == 0) {
			XLog.i(dir.getAbsolutePath() + " delete : ");
		}
		try {
			if (isInsideDownloadPath(dir)) {
				dir.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void cancelAction() {
		// Runs on the UI thread from the dialog's OK button. The catch-all means a failure at any
		// step skips the steps after it, while finish and threadStart still run.
		setResult(BEFLY_MOMPMain.RESULT_DOWNLOAD_CANCELED);
		try {
			mHandler.removeMessages(UPDATE_CURRENT_FILE_TITLE);
			conn.disconnect();
			is.close();
			
			fos.flush();
			fos.close();
			buff	= null;
			
			deleteFile();
			checkFolderList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
		// The paused worker wakes, finds its stream closed and stops.
		threadStart();
	}
	
	/**
	 * Must hold the monitor to call notifyAll. The flag is cleared before the notify so the woken
	 * worker does not wait again.
	 */
	synchronized void threadStart(){
		mStopFlag = false;
		notifyAll();
	}
	
	private void showComplete() {
		// Reached only from the completion dialog's OK button.
		setResult(BEFLY_MOMPMain.RESULT_DOWNLOAD_COMPLETE);
		finish();
	}

	private void showDownFail() {
		// Called on the worker thread from the catch blocks. It closes the same fields as
		// cancelAction, and the finally block in writeFileToLocalStorage closes them again.
		setResult(BEFLY_MOMPMain.RESULT_DOWNLOAD_CANCELED);
		try {
			conn.disconnect();
			is.close();
			
			fos.flush();			
			fos.close();
			buff	= null;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
	
	/**
	 * The background worker. It fetches the entries one after another, so only one file downloads
	 * at a time.
	 */
	class MakeFileThread extends Thread{
		@Override
		public void run() {
			XLog.i("  >>   MakeFileThread >>>>> ");
			
			// 패턴 예제 ) http://203.0.113.10:u/user/sample/:t[J]menu/mainGuide.jpg:n
			String preDownloadUrl	= downloadItem.split(":u")[0];			// 1번째 값
			String preDownloadPath    = downloadItem.split(":u")[1];		// 2번째 값
			String[] entries       = downloadItem.split(":u")[2].split(":n");
			mCount = entries.length;
			// The bar's maximum starts as the file count, but each writeFileToLocalStorage call
			// replaces it with that file's size.
			totalProgress.setMax(mCount);
			// 하나의 다운로드 완료시 다음 주소값으로 넘기기
			for(int i=0; i<entries.length; i++){
				String[] entry		= entries[i].split(":t");
				// 주소 받아오기
				String lastDownloadUrl	= entry[0];
				// 받아 올 folder 및 filename
				String[] entryPath    = entry[1].split("/");
				// Only the first two "/" segments are used; for example "a/b/c" gives folder "a"
				// and file "b".
				folderName = preDownloadPath + entryPath[0];	// parentPath + /[M]hssb
				fileName = entryPath[1];				// fileName
				
				XLog.i(" preDownloadUrl : "+preDownloadUrl
						+ "  preDownloadPath : "+preDownloadPath
						+ " lastDownloadUrl : "+entry[0]
						+ " folderName : "+folderName
						+ " fileName : "+fileName);
				// handler 한테 다운로드 시작 정보 던지기(타이틀도 정해주자)
				Bundle startBundle = new Bundle();
				// This first title carries the name only. writeFileToLocalStorage sends a second
				// one with the size once the length is known.
				startBundle.putString("TITLE", fileName);
				Message tMsg = mHandler.obtainMessage(UPDATE_CURRENT_FILE_TITLE);
				tMsg.setData(startBundle);
				mHandler.sendMessage(tMsg);
				// The relative entry URL is appended directly to the base URL.
				String downloadUrl = preDownloadUrl + lastDownloadUrl;
				
				// 주소값으로 다운로드
				writeFileToLocalStorage(downloadUrl);
				// A failed or cancelled file has finished the activity: the rest are not fetched.
				if (isFinishing()) {
					return;
				}
				// handler에게 1번 다운로드 완료 정보 던져주기(풀프로그래스는 계산하면 됨)
				mHandler.sendEmptyMessage(UPDATE_TOTAL_PROGRESS);			
			}
			// 다 획득하고 나서 빈 폴더 정리.
			checkFolderList();

			// 전체 파일 다운로드 후 완료 메시지 주기
			mHandler.sendEmptyMessage(DOWNLOAD_COMPLETE);
		}
	}

}
