/*
 * Application entry point that fills the shared device and app info before any activity starts,
 * and offers a helper to end the app.
 */
package com.zalravan.hssb.befly_mom.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

public class XApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 해당 어플리케이션 기본 정보 Setting
		XAppInfo.initApplicationInfo(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed here, before onCreate, so that classes in secondary dex files can
		// load once onCreate runs.
		MultiDex.install(this);
	}


	/***********************************************
	 *			     Process Global			       *
	 ***********************************************/
	@SuppressWarnings("deprecation")
	public static void endProcess(Activity activity){
		ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Below API level 10 the whole package is restarted; from that level on only the given
		// activity is finished and the process keeps running.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			activityManager.restartPackage(activity.getPackageName());
		}else{
			if(activity != null){
				activity.finish();
			}
		}
	}


}
