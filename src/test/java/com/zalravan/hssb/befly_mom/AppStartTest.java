/*
 * Starts the app as the launcher would and checks what it leaves behind: unpacked pages, the
 * stored version, a single shortcut, device values in XVariables, and the push registration. It
 * also covers the failure paths: a refused permission, a missing data folder and a failed unpack.
 * Each run begins with the empty data and external folders that DevicePlugin creates, so a test
 * that damages the data folder beforehand steers the start into a failure. Tests on the normal
 * path go through App.start, which grants the permissions; the refused-permission test builds the
 * activity without them.
 */
package com.zalravan.hssb.befly_mom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.zalravan.hssb.befly_mom.common.XVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The app's start, as the launcher starts it. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstStartInstallsPages() {
		BEFLY_MOMPMain activity = App.start().get();
		System.out.println("loaded: " + App.lastUrl(activity));

		assertTrue(new File(DevicePlugin.DATA_DIR, "befly_mom/intro.html").isFile());
		// A completed install records 68 under VER/version; the missing-folder test below expects
		// the default 0 instead.
		assertEquals(68, activity.getSharedPreferences("VER", Activity.MODE_PRIVATE).getInt("version", 0));
		int shortcuts = 0;
		for (Intent intent : shadowOf(App.application()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				shortcuts++;
				assertEquals("비플라이맘", intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			}
		}
		// A first start sends exactly one install-shortcut broadcast, named with the app's label.
		assertEquals(1, shortcuts);

		// A later start of the same version loads the page without unpacking again.
		new File(DevicePlugin.DATA_DIR, "befly_mom.zip").delete();
		// The zip is gone before this second start, so the intro loading without any zip
		// reappearing shows that the stored version let the unpack be skipped.
		BEFLY_MOMPMain again = Robolectric.buildActivity(BEFLY_MOMPMain.class).setup().get();
		assertEquals(App.INTRO, App.lastUrl(again));
		assertFalse(new File(DevicePlugin.DATA_DIR, "befly_mom.zip").exists());
	}

	@Test
	public void applicationStoresDeviceInfo() {
		XVariables vars = XVariables.getInstance(App.application());
		assertEquals("3g", vars.get("zone"));
		assertEquals("15", vars.get("osver"));
		assertEquals("robolectric", vars.get("model"));
		assertEquals("2202565030", vars.get("udid"));
		assertEquals("1.6.8", vars.get("appver"));
		assertEquals(BuildConfig.BUILD_TIME, vars.get("builddt"));
	}

	@Test
	public void grantedStartSetsUpBridgeAndRegistersPush() {
		BEFLY_MOMPMain activity = App.start().get();
		assertNotNull(App.bridge(activity));
		Intent registration = shadowOf(App.application()).getNextStartedService();
		// Once permissions are granted, the start asks for push registration with the C2DM
		// registration intent, which is addressed to GCMIntentService.
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
	}

	@Test
	public void refusedPermissionShowsDialogAndOkCloses() {
		ActivityController<BEFLY_MOMPMain> controller = Robolectric.buildActivity(BEFLY_MOMPMain.class).setup();
		BEFLY_MOMPMain activity = controller.get();
		// Without the permissions no bridge is attached; the activity has asked for them instead.
		assertNull(App.bridge(activity));
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		// Answers the activity's request with the code 3322 and all three permissions denied.
		activity.onRequestPermissionsResult(3322, asked,
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });

		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("권한 동의 후 사용가능합니다.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Back is pressed first, and the OK button still closes the activity afterwards.
		activity.onBackPressed();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idleUntil(activity::isFinishing);
		controller.pause().stop().destroy();
	}

	@Test
	public void missingDataFolderShowsDownloadFail() {
		// With the data folder gone the start ends in the download-failure alert, and no version
		// is stored.
		DevicePlugin.delete(DevicePlugin.DATA_DIR);
		App.grantPermissions();
		Robolectric.buildActivity(BEFLY_MOMPMain.class).setup();
		App.idleUntil(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("파일 다운로드에 실패하였습니다."));
		assertEquals(0, App.application().getSharedPreferences("VER", Activity.MODE_PRIVATE).getInt("version", 0));
	}

	@Test
	public void unpackFailureShowsUnzipFail() throws Exception {
		// A plain file where the pages folder goes makes the unpack fail, so the alert shows and
		// no page is loaded.
		new File(DevicePlugin.DATA_DIR, "befly_mom").createNewFile();
		App.grantPermissions();
		BEFLY_MOMPMain activity = Robolectric.buildActivity(BEFLY_MOMPMain.class).setup().get();
		App.idleUntil(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("파일 압축 해제에 실패하였습니다."));
		assertNull(App.lastUrl(activity));

		// The next start unpacks again.
		new File(DevicePlugin.DATA_DIR, "befly_mom").delete();
		App.start();
		assertTrue(new File(DevicePlugin.DATA_DIR, "befly_mom/intro.html").isFile());
	}

	static String message(AlertDialog dialog) {
		// Returns an empty string while no alert has been shown, so idleUntil can poll before the
		// first dialog appears.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}
}
