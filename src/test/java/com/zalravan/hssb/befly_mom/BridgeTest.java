/*
 * Calls the getAndroid bridge methods directly and checks the answers the page receives as
 * javascript: URLs loaded into the WebView. Each test starts the app through App.start and then
 * exercises one area. The areas are device info, setting the member, deleting files under the
 * external befly_mom folder, audio through ShadowMediaPlayer, and a report form posted to a local
 * server and saved as a PDF. The rest open saved PDFs or install upgrades whose APK signature is
 * compared with the app's. PDF viewers and installers show up as started activities with
 * FileProvider content URIs.
 */
package com.zalravan.hssb.befly_mom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** What the page calls on the getAndroid bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	/**
	 * The app's folder on the external storage that DevicePlugin points at a temporary directory;
	 * bridge paths are relative to it.
	 */
	static final File ROOT = new File(DevicePlugin.EXTERNAL_DIR, "befly_mom");

	BEFLY_MOMPMain activity;
	BEFLY_MOMPMain.CustomScriptInterface bridge;

	@Before
	public void setUp() {
		activity = App.start().get();
		bridge = App.bridge(activity);
	}

	void assertScript(String script) {
		// The bridge answers the page by loading javascript:<call>; so the test polls until that
		// exact URL is the last one loaded.
		App.idleUntil(() -> ("javascript:" + script + ";").equals(App.lastUrl(activity)));
	}

	@Test
	public void deviceInfoIsSentToThePage() {
		bridge.app_deviceInfo();
		assertScript("app_deviceInfoResult(\"{zone:'3g',model:'robolectric',osver:'15',appver:'1.6.8',udid:'2202565030',gcmid:'',builddt:'"
				+ BuildConfig.BUILD_TIME + "'}\")");
	}

	@Test
	public void setMemberAnswersThePage() {
		bridge.app_setMember("mom01");
		assertScript("app_setMemberResult()");
	}

	@Test
	public void deleteFileRemovesTheListedFiles() throws Exception {
		File a = new File(ROOT, "a/one.mp3");
		File b = new File(ROOT, "b/two.mp3");
		a.getParentFile().mkdirs();
		b.getParentFile().mkdirs();
		a.createNewFile();
		b.createNewFile();
		// Entries are separated by a colon and an n, and each is a path relative to ROOT.
		bridge.app_deleteFile("a/one.mp3:nb/two.mp3");
		assertFalse(a.exists());
		assertFalse(b.exists());
		assertScript("app_deleteFileResult(\"0000\",\"정상\")");
	}

	@Test
	public void audioPlaysPausesResumesAndFinishes() {
		// Registers durations of 1000 ms and 5000 ms for two URLs so ShadowMediaPlayer can prepare
		// them without any network.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/b.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The argument is an id, a caret, and then the URL; the page gets the same string back in
		// mediaFinish.
		bridge.app_mediaPlay("w1^http://127.0.0.1/a.mp3");
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer player = activity.mPlayer;
		assertTrue(player.isPlaying());
		bridge.app_mediaPause();
		assertFalse(player.isPlaying());
		bridge.app_mediaRePlay();
		assertTrue(player.isPlaying());
		// Two seconds of looper time outlast the 1000 ms clip, so completion fires and the player
		// is released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertScript("mediaFinish(\"w1^http://127.0.0.1/a.mp3\")");
		assertNull(activity.mPlayer);

		// Two files at once: the first to end stops both and reports the pair.
		bridge.app_mediaPlay2("w1^http://127.0.0.1/a.mp3,w2^http://127.0.0.1/b.mp3");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.mPlayer.isPlaying() && activity.mSecondPlayer.isPlaying());
		// a.mp3 ends at 1000 ms while b.mp3 would run until 5000 ms, so after two seconds only the
		// first has completed, and its end stops both players.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertScript("mediaFinish(\"w1^http://127.0.0.1/a.mp3,w2^http://127.0.0.1/b.mp3\")");
		assertNull(activity.mSecondPlayer);

		bridge.app_mediaPlay("w1^http://127.0.0.1/b.mp3");
		MediaPlayer first = activity.mPlayer;
		// Playing again while a player exists leaves the earlier one released, in shadow state
		// END.
		bridge.app_mediaPlay("w1^http://127.0.0.1/b.mp3");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		bridge.app_mediaStop();
		assertNull(activity.mPlayer);
	}

	@Test
	public void audioWithoutSeparatorFinishesAtOnce() {
		// With no caret there is no URL to play, so the page is told at once and no player is
		// kept.
		bridge.app_mediaPlay("w1");
		assertScript("mediaFinish(\"w1\")");
		assertNull(activity.mPlayer);
	}

	void sendForm(String url) {
		// Announces the form's field names; the bridge answers with app_getForm naming rv, and
		// then the four values follow in the order of the names.
		bridge.app_downloadOpen("downloadUrl,tCode,report_tp,rv");
		assertScript("app_getForm(\"rv\")");
		bridge.app_getFormValue(url);
		bridge.app_getFormValue("T1");
		bridge.app_getFormValue("R");
		bridge.app_getFormValue("성적");
	}

	File[] requestReport(HttpServer server) {
		sendForm(App.url(server, "/report"));
		// The progress dialog shown during the request closes once the transfer ends, whether it
		// succeeded or not.
		App.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return new File(ROOT, "document").listFiles();
	}

	@Test
	public void pdfReportIsPostedSavedAndOpened() throws Exception {
		byte[] pdf = "%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII);
		HttpServer server = App.serve(200, pdf);
		File[] saved = requestReport(server);
		server.stop(0);

		// downloadUrl gives the target, and the other three fields are posted as a form body with
		// the non-ASCII value percent-encoded.
		assertEquals("tCode=T1&report_tp=R&rv=%BC%BA%C0%FB", App.lastRequest);
		assertEquals(1, saved.length);
		// The saved name is the tCode value, an underscore and fourteen digits, followed by .pdf.
		assertTrue(saved[0].getName().matches("T1_\\d{14}\\.pdf"));
		assertArrayEquals(pdf, Files.readAllBytes(saved[0].toPath()));
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals("content://com.zalravan.hssb.befly_mom.fileprovider/external/befly_mom/document/" + saved[0].getName(),
				viewer.getData().toString());
	}

	@Test
	public void pdfReportErrorSavesAndOpensNothing() throws Exception {
		HttpServer server = App.serve(500, new byte[0]);
		File[] saved = requestReport(server);
		server.stop(0);
		// After a 500 answer the document folder may not even exist, hence the null check.
		assertTrue(saved == null || saved.length == 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backClosesTheReportDialog() throws Exception {
		// The socket listens but is never read, so the request stays pending and the dialog
		// remains up until back dismisses it.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			sendForm("http://127.0.0.1:" + silent.getLocalPort() + "/report");
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void pdfViewOpensTheSavedReports() throws Exception {
		File folder = new File(ROOT, "a/b/c");
		folder.mkdirs();
		new File(folder, "T1_R_20240101.pdf").createNewFile();
		new File(folder, "T2_R_20240101.pdf").createNewFile();
		// This exact name does not exist; the saved file in that folder that shares its T1_R_
		// prefix is opened, once, and the T2 file is not.
		bridge.app_pdfView("a/b/c/T1_R_x.pdf");
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/pdf", viewer.getType());
		assertEquals("content://com.zalravan.hssb.befly_mom.fileprovider/external/befly_mom/a/b/c/T1_R_20240101.pdf",
				viewer.getData().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	File upgrade() throws Exception {
		HttpServer server = App.serve(200, "apk".getBytes(StandardCharsets.US_ASCII));
		bridge.app_upgrade(App.url(server, "/sb2_p.apk"));
		server.stop(0);
		// The APK is saved under apk/ on external storage, named after the last path segment of
		// the URL.
		return new File(Environment.getExternalStorageDirectory(), "apk/sb2_p.apk");
	}

	@Test
	public void upgradeInstallsAnApkSignedLikeTheApp() throws Exception {
		// The installed app and the downloaded archive get the same signature, so the comparison
		// passes and the installer is started.
		Signature[] signatures = { new Signature("308201a2") };
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = signatures;
		PackageInfo archive = new PackageInfo();
		archive.signatures = signatures;
		File apk = new File(Environment.getExternalStorageDirectory(), "apk/sb2_p.apk");
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

		assertEquals(apk, upgrade());
		assertTrue(apk.exists());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content://com.zalravan.hssb.befly_mom.fileprovider/external/apk/sb2_p.apk", install.getData().toString());
	}

	@Test
	public void upgradeDeletesAnApkSignedOtherwise() throws Exception {
		// With no signature set for the archive, the downloaded file is deleted and no installer
		// starts.
		assertFalse(upgrade().exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
