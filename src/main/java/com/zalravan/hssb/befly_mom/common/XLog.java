/*
 * Thin wrapper over android.util.Log that tags every line with TAG and drops all output when
 * outputLog is false.
 */
package com.zalravan.hssb.befly_mom.common;

import android.util.Log;

public class XLog {

	/***********************************************
	 *		           Function		               *
	 ***********************************************/
	static String TAG = "BEFLY_TP";

	/**
	 * Non-final and true, so logging is on in every build, release included; setting it to false
	 * silences every method here.
	 */
	static boolean outputLog = true;


	public static void d(String msg) {
		if (outputLog) {
			Log.d(TAG, msg); // log 출력
		}
	}

	public static void i(String msg) {
		if (outputLog) {
			Log.i(TAG, msg); // log 출력
		}
	}

	public static void e(String msg) {
		if (outputLog) {
			Log.e(TAG, msg); // log 출력
		}
	}

	/**
	 * Logs only the exception's toString, its class and message, without the stack trace.
	 */
	public static void e(Exception e) {
		if (outputLog) {
			Log.e(TAG, e.toString()); // log 출력
		}
	}

	public static void w(String msg) {
		if (outputLog) {
			Log.w(TAG, msg); // log 출력
		}
	}

	public static void w(Exception e) {
		if (outputLog) {
			Log.w(TAG, e.toString()); // log 출력
		}
	}




}
