/*
 * Records in the shared XVariables store, under the key "zone", which kind of network the device
 * is on: a Wi-Fi, 3G or 4G zone string, or the unknown-zone string when there is no usable
 * connection. On each broadcast, onReceive samples the active connection through
 * getConnectedNetworkValue. If there is no usable connection it blocks for five seconds and
 * samples once more. A connected result is turned into a zone string, which is written only when
 * it differs from the stored one. The constructor needs an XActivity whose application is an
 * XApplication, because it casts to that type and reads XVariables through it.
 */
package com.zalravan.hssb.befly_mom.protocol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalravan.hssb.befly_mom.R;
import com.zalravan.hssb.befly_mom.common.XActivity;
import com.zalravan.hssb.befly_mom.common.XApplication;
import com.zalravan.hssb.befly_mom.common.XLog;
import com.zalravan.hssb.befly_mom.common.XVariables;

public class XBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Internal result codes of getConnectedNetworkValue. They are only compared with each other
	 * inside this class and are never stored.
	 */
	static final int NETWORK_DISCONNECTED	= 0x2001;
	static final int NETWORK_WIFI						= 0x2002;
	static final int NETWORK_3G						= 0x2003;
	static final int NETWORK_4G						= 0x2004;
	static final int NETWORK_UNKNOWN			= 0x2005;

	XActivity 		mActivity 	= null;
	XApplication 	mApp 			= null;
	XVariables		mVariables	= null;
	
	/**
	 * The cast throws ClassCastException if the activity's application is not an XApplication.
	 * mActivity is kept, but onReceive never reads it.
	 */
	public XBroadcastReceiver(XActivity activity) {
		mActivity	= activity;
		mApp		= (XApplication)activity.getApplication();
		mVariables	= XVariables.getInstance(mApp.getApplicationContext());
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int networkType	= getConnectedNetworkValue();
		XLog.i("  1  onReceive networkType : " + networkType);
		
		if ( networkType == NETWORK_DISCONNECTED || networkType == NETWORK_UNKNOWN ) {
			/** 네트워크 연결이 되지 않은 상태이므로 네트워크 안정화를 기다리는 중 */
			try {
				// The wait blocks the thread that delivered the broadcast for the whole five
				// seconds before the second sample is taken.
				Thread.sleep(5*1000);
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			}
			
			networkType	= getConnectedNetworkValue();
			XLog.i("  2  onReceive networkType : " + networkType);
			if ( networkType == NETWORK_DISCONNECTED || networkType == NETWORK_UNKNOWN ) {
				// There is still no usable network after the wait, so the zone becomes the unknown
				// string and the comparison below is skipped.
				mVariables.put("zone", mApp.getString(R.string.zone_unknown));
				return;
			}
		}
		
		/** 네트워크가 변경되어야 하는지 여부 체크 */
		String prevType	= mVariables.get("zone");
		XLog.d("onReceive prevType : " + prevType);

		/** 변경될 네트워크 유형을 결정 */

		String resultType	= null;
		// Only the WIFI, 3G and 4G codes reach this point, because the other two codes returned
		// above. The final else branch therefore handles NETWORK_4G.
		if ( networkType == NETWORK_WIFI ) {
			resultType	= mApp.getString(R.string.zone_wifi);
		} else if ( networkType == NETWORK_3G ) {
			resultType	= mApp.getString(R.string.zone_3g);
		} else {
			resultType	= mApp.getString(R.string.zone_4g);
		}
		
		/** 기존 네트워크 유형과 변경될 네트워크 유형이 다를경우에만 변경 */
		if ( !prevType.equals(resultType) ) {
			// The value is written only on a real change, so repeated broadcasts for the same
			// network leave the stored value alone.
			mVariables.put("zone", resultType);
		}
	}
	
	/**
	 * The method returns DISCONNECTED when there is no active NetworkInfo or it is not available.
	 * Otherwise any TYPE_MOBILE link counts as 3G whatever its generation, WIMAX counts as 4G, and
	 * every other type, such as Ethernet, gives UNKNOWN.
	 */
	private int getConnectedNetworkValue() {
		ConnectivityManager cm	= (ConnectivityManager)mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info		= cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			int nType	= info.getType();
			if ( nType == ConnectivityManager.TYPE_MOBILE ) {
				return NETWORK_3G;
			} else if ( nType == ConnectivityManager.TYPE_WIFI ) {
				return NETWORK_WIFI;
			} else if ( nType == ConnectivityManager.TYPE_WIMAX ) {
				return NETWORK_4G;
			} else {
				return NETWORK_UNKNOWN;
			}
		}
		
		return NETWORK_DISCONNECTED;
	}

	/**
	 * This replaces the stored activity reference only; onReceive does not use it.
	 */
	public void setActivity(XActivity activity) {
		mActivity	= activity;
	}

}
