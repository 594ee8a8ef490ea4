package com.zalravan.hssb.befly_mom.common;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;

import com.zalravan.hssb.befly_mom.protocol.XBroadcastReceiver;

/**
 * Base activity. It loads the shared XVariables in onCreate. It can also listen for airplane mode
 * and connectivity changes, but only between onResume and onPause.
 */
public class XActivity extends AppCompatActivity implements XKeys {

	XVariables mVariables;

	XBroadcastReceiver mBroadcastReceiver = null;

	/** The receiver's own thread, set while the receiver is registered. */
	HandlerThread mReceiverThread = null;

	/**
	 * This is read in onResume and onPause. Set it before the activity resumes, or the receiver is
	 * not registered until the next resume.
	 */
	boolean usedReceiver = false;


	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVariables = XVariables.getInstance(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		XLog.e("XActivity register : " + usedReceiver);
		if(usedReceiver){
			registerBroadcastReceiver();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		XLog.e("XActivity register : " + usedReceiver);
		if(usedReceiver){
			unregisterBroadcastReceiver();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	


	
	/**********************************
	 *   VARIABLE MANAGEMENT DEFINED  *
	 **********************************/
	
	public void putVariable(String key, String value){
		if(mVariables != null){
			mVariables.put(key, value);
		}
	}
	
	public String getVariable(String key){
		// This returns "" when called before onCreate has loaded the variables.
		return (mVariables != null ? mVariables.get(key) : "");
	}
	
	public void commitVariables(){
		if(mVariables != null){
			mVariables.commit();
		}
	}
	
	/*********************************************
	 *   BROADCASTRECEIVER MANAGEMENT DEFINED  *
	 ********************************************/
	public void setUsedBroadcastReceiver(boolean status){
		// Each call with true builds a new receiver instance. A receiver registered now is
		// unregistered first; the new one is registered at the next onResume.
		unregisterBroadcastReceiver();
		usedReceiver = status;
		if(status){
			mBroadcastReceiver = new XBroadcastReceiver(this);
		}else{
			mBroadcastReceiver = null;
		}
	}
	
	private void registerBroadcastReceiver(){
		XLog.e("XActivity registerBroadcastReceiver : " + mBroadcastReceiver);
		if(mBroadcastReceiver == null){
			return;
		}
		IntentFilter intentFilter =  new IntentFilter();
		intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// onReceive may wait five seconds for the network, so it runs on its own thread, not the
		// main one.
		mReceiverThread = new HandlerThread("XBroadcastReceiver");
		mReceiverThread.start();
		registerReceiver(mBroadcastReceiver, intentFilter, null, new Handler(mReceiverThread.getLooper()));
	}
	
	private void unregisterBroadcastReceiver(){
		if(mBroadcastReceiver == null || mReceiverThread == null){
			return;
		}
		unregisterReceiver(mBroadcastReceiver);
		mReceiverThread.quit();
		mReceiverThread = null;
	}

	/**********************************
	 *     ASYNC RESULT CALLBACKS     *
	 **********************************/
	public void onPostExecute(Boolean result){
	}
	public void onPostExecute(String code){
	}
	public void onPostExecute(String code, String filePath){
	}
}
