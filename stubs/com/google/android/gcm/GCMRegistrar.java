/*
 * Stand-in for the GCM client library's GCMRegistrar, which no package registry serves. It holds
 * only the members this app calls. There is no push server here: register() makes a new
 * registration id itself and hands it to the app's GCMIntentService as a registration intent, as
 * the server's answer would arrive.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Nothing to check on this host. */
	public static void checkDevice(Context context) {
	}

	/** Nothing to check on this host. */
	public static void checkManifest(Context context) {
	}

	/** The registration id stored for this app, or "" if there is none. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.startService(intent);
	}

	public static void onDestroy(Context context) {
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
