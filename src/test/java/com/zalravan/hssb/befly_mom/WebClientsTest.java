/*
 * Calls the WebViewClient and WebChromeClient that the activity installed on its WebView directly.
 * It checks which links leave the app, the screen hits logged under GoogleAnalytics, and the
 * seeding of the WebView database on the login page. It also covers the page's alert, confirm and
 * quota callbacks and the exit prompt on back. Started activities and dialogs are read back
 * through Robolectric shadows.
 */
package com.zalravan.hssb.befly_mom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/** The WebViewClient and WebChromeClient that the activity set, and the back key. */
@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {

	BEFLY_MOMPMain activity;
	WebView webView;
	WebViewClient client;

	@Before
	public void setUp() {
		activity = App.start().get();
		webView = App.webView(activity);
		client = shadowOf(webView).getWebViewClient();
	}

	Intent follow(String url) {
		// True means the client handled the URL itself, here by starting another activity, which
		// the caller reads next.
		assertTrue(client.shouldOverrideUrlLoading(webView, url));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void linksOpenOutsideAppsAndSendScreenHits() {
		assertEquals("tel:0212345678", follow("tel:0212345678").getData().toString());
		Intent video = follow("file:///data/data/com.zalravan.hssb.befly_mom/befly_mom/movie/a.mp4");
		assertEquals("video/*", video.getType());
		// The outlink: prefix is stripped, and the rest is opened outside the app.
		assertEquals("http://127.0.0.1/notice", follow("outlink:http://127.0.0.1/notice").getData().toString());
		Intent web = follow("http://127.0.0.1/link.html");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1/link.html", web.getData().toString());
		// Local pages stay in the WebView and start nothing.
		assertFalse(client.shouldOverrideUrlLoading(webView, "file:///data/data/com.zalravan.hssb.befly_mom/befly_mom/curriculum_zoom.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		int hits = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			hits++;
			assertTrue(item.msg.contains("&t=appview"));
		}
		// Five appview hits are expected from this test's run, and the fourth carries the screen
		// code SBM_SCR17.
		assertEquals(5, hits);
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(3).msg.contains("&cd=SBM_SCR17"));
	}

	@Test
	public void webLinkWithoutNetworkShowsTheNetworkDialog() {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		// With no active network the link starts nothing, and the network alert shows instead.
		assertNull(follow("http://127.0.0.1/link.html"));
		assertEquals("네트워크에 연결되어 있지 않습니다. 연결 상태를 확인해 주세요.", AppStartTest.message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void loginPageSeedsTheWebDatabaseOnce() throws Exception {
		File seed = new File(activity.getDir("database", Context.MODE_PRIVATE), "file__0/0000000000000001.db");
		String login = "file:///data/data/com.zalravan.hssb.befly_mom/befly_mom/beflyt_login.html";
		// A file where the folder goes makes the copy fail; the next login page tries again.
		seed.getParentFile().createNewFile();
		client.onPageStarted(webView, login, null);
		seed.getParentFile().delete();
		client.onPageStarted(webView, login, null);
		// The second attempt copies a SQLite database, whose header begins with SQLite format 3.
		assertEquals("SQLite format 3", new String(Files.readAllBytes(seed.toPath()), "US-ASCII").substring(0, 15));
		seed.delete();
		// After one successful copy, later login pages do not copy again, even when the file has
		// been removed.
		client.onPageStarted(webView, login, null);
		assertFalse(seed.exists());
	}

	void click(int button) {
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Runs the work posted by the click, so the JsResult callback has fired before the
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pageDialogsAnswerThePage() {
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		boolean[] confirmed = { false };
		// The listener records the confirmed result, so the test can see that OK reached the page.
		assertTrue(chrome.onJsAlert(webView, "", "저장되었습니다.", new JsResult(result -> confirmed[0] = result.getResult())));
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("저장되었습니다.", message.getText().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(confirmed[0]);

		JsResult answer = new JsResult(result -> { });
		assertTrue(chrome.onJsConfirm(webView, "", "삭제할까요?", answer));
		click(AlertDialog.BUTTON_NEGATIVE);
		// Cancel on the confirm dialog cancels the JsResult.
		assertTrue(shadowOf(answer).wasCancelled());

		long[] quota = { 0 };
		chrome.onExceededDatabaseQuota("", "db", 0, 5000, 0, newQuota -> quota[0] = newQuota);
		// An estimated size of 5000 is answered with a new quota of 10000, twice that size.
		assertEquals(10000, quota[0]);
	}

	@Test
	public void backAsksBeforeLeaving() {
		// A player is set here so the test can see that back releases it before asking.
		activity.mPlayer = new android.media.MediaPlayer();
		activity.onBackPressed();
		assertNull(activity.mPlayer);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("앱을 종료하시겠습니까?", String.valueOf(shadowOf(dialog).getTitle()));
		// No keeps the activity open, and Yes after a second back finishes it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
