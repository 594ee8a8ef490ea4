/*
 * Copies the zip bundled in the app's assets into the app's private data folder on a background
 * thread and reports success to the activity. doInBackground streams the asset through
 * saveRemoteFile and returns false on any exception, and onPostExecute passes that flag to the
 * activity's Boolean onPostExecute.
 */
package com.zalravan.hssb.befly_mom.thread;

import android.os.AsyncTask;

import com.zalravan.hssb.befly_mom.common.XActivity;
import com.zalravan.hssb.befly_mom.common.XApplication;
import com.zalravan.hssb.befly_mom.common.XLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XRequestZipDownload extends AsyncTask<String, Void, Boolean> {

	private  static final int BUFFER_SIZE = 65536;

	XActivity mActivity	= null;

	XApplication mApplication	= null;

	public XRequestZipDownload(XActivity activity) {
		mActivity	= activity;
		mApplication	= (XApplication)mActivity.getApplication();
	}

	@Override
	protected Boolean doInBackground(String... strings) {
		try {
			XLog.w("XRequestDownload doInBackground >> ");
			InputStream input = mApplication.getAssets().open("befly_mom.zip");
			// The target is /data/data/ plus the package name; an existing file there is
			// overwritten.
			String output_path = "/data/data/" + mApplication.getPackageName() + "/" + "befly_mom.zip";
			OutputStream output = new FileOutputStream(output_path);
			saveRemoteFile(input, output);
			output.close();
			input.close();

		} catch (Exception e) {
			XLog.w("XRequestDownload Failed!\nException >> " + e.toString());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Reads 64 KB chunks until -1, writes each, then flushes, leaving closing to the caller.
	 */
	private void saveRemoteFile(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead;
		XLog.e("saveRemoteFile start!!");
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);

		}
		output.flush();

	}


	@Override
	protected void onPostExecute(Boolean bResult) {
		super.onPostExecute(bResult);

		mActivity.onPostExecute(bResult);
	}

}
