/*
 * Collects device and app facts into the shared XVariables table, with one static method per fact.
 * initApplicationInfo runs the network, OS, version and build-time steps in that order; pushInfo
 * is separate and is called once a push id exists. Each method fetches XVariables.getInstance
 * itself, so the methods share state only through that singleton and may be called alone. A later
 * call overwrites the earlier value under the same key.
 */
package com.zalravan.hssb.befly_mom.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;
import com.zalravan.hssb.befly_mom.BuildConfig;
import com.zalravan.hssb.befly_mom.R;

import java.nio.ByteBuffer;

public class XAppInfo {

    public static void initApplicationInfo(Application app){
        connectionState(app);
        osInfo(app);
        appVersionInfo(app);
        builddate(app);
    }

    public static void connectionState(Application app){	// 네트워크 상태를 체크한다.
        XVariables vars = XVariables.getInstance(app.getApplicationContext());
        ConnectivityManager manager = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A network that is present but unavailable counts as no network. For connected types
        // other than Wi-Fi, mobile and WiMAX, KEY_ZONE is left as it was.
        if(network!=null && network.isAvailable()){
            if(network.getType()==ConnectivityManager.TYPE_WIFI) {      
                vars.put(XKeys.KEY_ZONE, 	app.getResources().getString(R.string.zone_wifi));
            }else if(network.getType()==ConnectivityManager.TYPE_MOBILE) {
                //GPRS, EDGE 3G 
                vars.put(XKeys.KEY_ZONE, 	app.getResources().getString(R.string.zone_3g));
            }else if(network.getType()==ConnectivityManager.TYPE_WIMAX){
                //Wibro       
                vars.put(XKeys.KEY_ZONE, 	app.getResources().getString(R.string.zone_4g));
            }
        }else{
            //unknown
            vars.put(XKeys.KEY_ZONE, 	app.getResources().getString(R.string.zone_unknown));
        } 
    }

    public static void osInfo(Application app){	// OS정보 및 고유번호를 표시한다.
        XVariables vars = XVariables.getInstance(app.getApplicationContext());
        vars.put(XKeys.KEY_OS_VERSION, Build.VERSION.RELEASE);
        // Spaces in the model name become %20, so "Model One" is stored as "Model%20One".
        vars.put(XKeys.KEY_MODEL, Build.MODEL.replace(" ", "%20"));
        vars.put(XKeys.KEY_UDID, 	getUDID(app.getApplicationContext()));
    }

    private static String getUDID(Context context){
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The first four bytes of the ANDROID_ID string, in the default charset, are read as a
        // big-endian int and written in base 9.
        String id = Integer.toString(ByteBuffer.wrap(androidId.getBytes()).getInt(), 9);
        // Only ten-character results are kept. 387420489 (9^9) becomes "1000000000" and passes,
        // while smaller positive values have fewer digits and get the fixed fallback. A minus sign
        // counts toward the ten characters.
        if(id == null || id.length() != 10){
            id = "1234567890";		
        }
        return id;
    }

    public static void appVersionInfo(Application app){	// 해당앱의 버전을 표시한다.
        XVariables vars = XVariables.getInstance(app.getApplicationContext());
        PackageInfo packageInfo = null;
        try {
            packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stores versionName of this app's own package as PackageManager reports it.
        vars.put(XKeys.KEY_APP_VERSION, packageInfo.versionName);
    }

    /**
     * 푸시 ID를 가져와 저장한다.
     * @method pushInfo
     * @param app
     */
    public static void pushInfo(Application app){
        XVariables vars = XVariables.getInstance(app.getApplicationContext());
        String regId = null;
        try {
            regId = GCMRegistrar.getRegistrationId(app.getApplicationContext());
        }catch(Exception e){
            e.printStackTrace();
        }
        // A failed lookup leaves regId null, which XVariables.put stores as an empty string.
        vars.put(XKeys.KEY_GCMID, regId);
    }

    public static void builddate(Application app){
        XVariables vars = XVariables.getInstance(app.getApplicationContext());
        // BUILD_TIME is formatted once, when BuildConfig loads, from a fixed timestamp in the
        // device's default locale.
        vars.put(XKeys.KEY_BUILDDT, BuildConfig.BUILD_TIME);
    }
}
