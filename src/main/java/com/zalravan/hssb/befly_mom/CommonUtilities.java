package com.zalravan.hssb.befly_mom;

import android.content.Context;
import android.content.Intent;

/**
 * Shared GCM constants and helpers.
 */
public final class CommonUtilities {

    static final String SERVER_URL = null;


    /** ProjectID
     *  Sender ID 또는 프로젝트 번호라고 불립니다.
     *  프로젝트에 있는 클라이언트 앱이 서버 기능에 액세스하려면
     *  사용자 인증에 Sender ID가 필요합니다.
     *  이 값은 Google Developers의 콘솔에서 가져옵니다.
     */
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMBeflyMom";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.zalravan.hssb.befly_mom.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Google Play Services 버전 확인 코드
     */
    static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    /**
     * Notifies UI to display a message.
     * <p>
     * This method is defined in the common helper because it's used both by
     * the UI and the background service.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // The broadcast reaches this app only. A receiver gets the text only if it registers for
        // DISPLAY_MESSAGE_ACTION and reads EXTRA_MESSAGE, so both constants must stay in step with
        // every receiver.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
