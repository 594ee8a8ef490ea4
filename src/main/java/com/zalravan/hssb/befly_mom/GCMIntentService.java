/*
 * Receives GCM callbacks and passes each one on to the rest of the app. The constructor hands
 * CommonUtilities.SENDER_ID to the base service. Every callback logs and then broadcasts a text
 * through CommonUtilities.displayMessage. Incoming and deleted-message callbacks also post a
 * status-bar notification that opens BEFLY_MOMPMain, and registration also stores the push id in
 * the shared XVariables table through XAppInfo.pushInfo.
 */
package com.zalravan.hssb.befly_mom;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.zalravan.hssb.befly_mom.common.XAppInfo;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // The base service takes the sender id at construction; it is read here from
        // CommonUtilities.SENDER_ID.
        super(CommonUtilities.SENDER_ID);
    }
    
    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // pushInfo does not use registrationId; it reads the id back from GCMRegistrar and stores
        // it under KEY_GCMID, or stores an empty string if that lookup throws.
        XAppInfo.pushInfo(getApplication());
        CommonUtilities.displayMessage(context, getString(R.string.msg_gcm_registered));
    }
    /**
     * Method called on device unregistered
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        CommonUtilities.displayMessage(context, getString(R.string.msg_gcm_unregistered));
    }

    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // The payload text is read from the extra "msg"; if the sender omits it, message is null
        // and is passed on unchanged to the broadcast and the notification.
        String message = intent.getStringExtra("msg");
        CommonUtilities.displayMessage(context, message);
        // notifies user
        generateNotification(context, message);
    }

    /**
     * Method called on Receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // The resource string is formatted with total, the count of messages the server reports as
        // deleted.
        String message = getString(R.string.msg_gcm_deleted, total);
        CommonUtilities.displayMessage(context, message);
        // notifies user
        generateNotification(context, message);
    }
    
    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        CommonUtilities.displayMessage(context, getString(R.string.msg_gcm_error, errorId));
    }

    /**
     * Method called on Recoverable Error
     * */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        CommonUtilities.displayMessage(context, getString(R.string.msg_gcm_recoverable_error, errorId));
        // The base class result decides whether the failed operation is retried; this override
        // only adds the log line and the broadcast.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, BEFLY_MOMPMain.class);
        // set intent so it does not start a new activity
        notificationIntent.putExtra("ms", message);
        // CLEAR_TOP with SINGLE_TOP reuses an existing BEFLY_MOMPMain instead of stacking a new
        // one: activities above it are closed, and if it is on top it receives this intent through
        // onNewIntent.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setContentIntent(intent)
                .setSmallIcon(R.drawable.aicon)
                .setContentTitle(title).setContentText(message)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .build();

        // The fixed id 0 means each new notification replaces the previous one, so only the latest
        // message is shown.
        notificationManager.notify(0, notification);
    }
}
