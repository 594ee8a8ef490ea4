/*
 * Process-wide table of string keys and values, created once and shared by every caller of
 * getInstance. put and get work on the in-memory table, and commit writes out the preference
 * editor opened with the first instance.
 */
package com.zalravan.hssb.befly_mom.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

public class XVariables extends Hashtable<String,String> {

	private static final long serialVersionUID = 1L;
	static XVariables instance;
	static SharedPreferences mPref;
	static SharedPreferences.Editor mEditor;

	private XVariables(){}

	public static XVariables getInstance(Context context){
		// Only the first caller's context opens the "PREFS_PRIVATE" preferences; contexts passed
		// in later calls are ignored.
		if(instance == null){
			instance = new XVariables();
			mPref = context.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
			mEditor = mPref.edit();
		}
		return instance;
	}

	public synchronized String put(String key, String value){
		// Null values become "", and get returns "" for absent keys, so callers never receive null
		// and cannot tell a stored empty value from a missing one.
		if(value == null){
			value = "";
		}
		return super.put(key, value);
	}

	public synchronized String get(String key){
		return instance.containsKey(key) ? super.get(key) : "";
	}

	public synchronized void commit(){
		// The editor's commit is synchronous and blocks until the write finishes.
		mEditor.commit();
	}
}
