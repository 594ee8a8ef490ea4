/*
 * Changes the active network through the shadow ConnectivityManager, sends a CONNECTIVITY_ACTION
 * broadcast, and polls XVariables until zone follows. The expected values are wifi for Wi-Fi, 3g
 * for mobile, 4g for WiMAX, and unknown when nothing is connected.
 */
package com.zalravan.hssb.befly_mom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalravan.hssb.befly_mom.common.XVariables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The receiver that XActivity registers on resume keeps "zone" in step with the network. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	ConnectivityManager manager;

	@Before
	public void setUp() {
		App.start();
		manager = (ConnectivityManager) App.application().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static String zone() {
		return XVariables.getInstance(App.application()).get("zone");
	}

	void change(NetworkInfo active) {
		shadowOf(manager).setActiveNetworkInfo(active);
		App.application().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling delivers the broadcast to the receiver, but zone can still change later, so tests
		// wait with awaitZone.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void awaitZone(String zone) {
		App.idleUntil(() -> zone.equals(zone()));
	}

	static NetworkInfo connected(int type) {
		// Builds a connected, available network of the given type with subtype 0.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void zoneFollowsTheNetworkType() {
		change(connected(ConnectivityManager.TYPE_WIFI));
		awaitZone("wifi");
		change(connected(ConnectivityManager.TYPE_MOBILE));
		awaitZone("3g");
		change(connected(ConnectivityManager.TYPE_WIMAX));
		awaitZone("4g");
	}

	@Test
	public void disconnectedZoneIsUnknown() {
		change(null);
		// The five-second recheck runs off the main thread, which is free meanwhile.
		assertEquals("3g", zone());
		awaitZone("unknown");
	}
}
