/*
 * Stand-in for the GCM client library's GCMBaseIntentService, which no package registry serves.
 * It turns the intents that GCMRegistrar (or a push message) delivers into the callbacks that the
 * app's GCMIntentService overrides.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_MESSAGE_TYPE = "message_type";
	public static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	public static final String EXTRA_TOTAL_DELETED = "total_deleted";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String error = intent.getStringExtra(EXTRA_ERROR);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			// Every error goes straight to onError here, and onRecoverableError is never called,
			// unlike the GCM library, which offers SERVICE_NOT_AVAILABLE to onRecoverableError and
			// retries with backoff when it returns true.
			if (error != null) {
				onError(context, error);
			} else if (unregistered != null) {
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, unregistered);
			} else {
				String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			}
		} else if (ACTION_MESSAGE.equals(intent.getAction())) {
			if (VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
				String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(context, intent);
			}
		}
	}
}
