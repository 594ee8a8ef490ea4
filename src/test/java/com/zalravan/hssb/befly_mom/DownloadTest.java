/*
 * Runs app_download end to end against a local HTTP server. The bridge starts an XDownload
 * activity, the test builds it from that started intent, and its result code is passed back to the
 * main activity, which reports to the page. Under /files/ the server answers with the request's
 * own path as the body, or with 404 when the path contains missing. Under /slow/ it sends half a
 * body and blocks on the release latch, so the cancel prompt can be answered mid-transfer. A
 * result of 16 means every file was saved, and 17 means a stop, a failure or a refusal.
 */
package com.zalravan.hssb.befly_mom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalravan.hssb.befly_mom.protocol.XDownload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/** The bridge's app_download hands the list to XDownload, whose result the page gets. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	static final File ROOT = new File(DevicePlugin.EXTERNAL_DIR, "befly_mom");
	/**
	 * 32 KB, enough for a partial file to appear on disk before the rest is sent.
	 */
	static final byte[] HALF = new byte[32 * 1024];

	/**
	 * Counted down by awaitPartial or by tearDown, so the slow handler is never left blocked after
	 * a test.
	 */
	final CountDownLatch release = new CountDownLatch(1);
	HttpServer server;
	BEFLY_MOMPMain main;
	Intent request;
	XDownload download;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /slow/ sends half of its body, then the rest once the test releases it.
		server.createContext("/slow/", exchange -> {
			exchange.sendResponseHeaders(200, 2 * HALF.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(HALF);
				out.flush();
				release.await();
				out.write(HALF);
			} catch (Exception e) {
				// the app hung up
			}
		});
		server.createContext("/files/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
			int status = exchange.getRequestURI().getPath().contains("missing") ? 404 : 200;
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		main = App.start().get();
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
	}

	void startDownload(String list) {
		// The list is the server base, :u, the destination folder, and :u again, followed by
		// entries separated by :n, each a source path, :t and a target path.
		App.bridge(main).app_download(App.url(server, "/") + ":u" + list);
		request = shadowOf(main).getNextStartedActivity();
		// The bridge only starts XDownload and Robolectric does not run it, so the test builds it
		// from the same intent.
		download = Robolectric.buildActivity(XDownload.class, request).setup().get();
	}

	void finishWith(int resultCode, String script) {
		App.idleUntil(download::isFinishing);
		assertEquals(resultCode, shadowOf(download).getResultCode());
		// Hands the result to the main activity as Android would, which then calls
		// app_downloadResult on the page.
		shadowOf(main).receiveResult(request, resultCode, null);
		App.idleUntil(() -> ("javascript:" + script + ";").equals(App.lastUrl(main)));
	}

	static boolean workerEnded() {
		// The worker thread is found by its class name, so tests can wait until it has stopped
		// writing.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getClass().getSimpleName().equals("MakeFileThread"));
	}

	AlertDialog awaitDialog(String message) {
		App.idleUntil(() -> AppStartTest.message(ShadowAlertDialog.getLatestAlertDialog()).equals(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	File awaitPartial() {
		File partial = new File(ROOT, "lesson/s/big.mp3");
		App.idleUntil(() -> partial.length() > 0);
		download.findViewById(R.id.btn_cancel).performClick();
		// The rest arrives while the prompt is open: the transfer waits for the answer.
		release.countDown();
		return partial;
	}

	@Test
	public void filesAreSavedAndThePageIsTold() throws Exception {
		startDownload("lesson/:ufiles/a.mp3:tf1/a.mp3:nfiles/b.jpg:tf2/b.jpg");
		awaitDialog("다운로드가 완료되었습니다.").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertArrayEquals("/files/a.mp3".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(ROOT, "lesson/f1/a.mp3").toPath()));
		assertArrayEquals("/files/b.jpg".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(ROOT, "lesson/f2/b.jpg").toPath()));
		// The title shows the last file, whose few bytes round down to 0KB, and the counter reads
		// 2 of 2.
		assertEquals("b.jpg (0KB)", ((TextView) download.findViewById(R.id.file_title)).getText().toString());
		assertEquals("2/2", ((TextView) download.findViewById(R.id.download_total_text)).getText().toString());
		finishWith(16, "app_downloadResult(\"0000\",\"정상\")");
	}

	@Test
	public void cancelConfirmedDeletesThePartialFile() {
		startDownload("lesson/:uslow/big.mp3:ts/big.mp3");
		File partial = awaitPartial();
		awaitDialog("다운로드를 취소하시겠습니까?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		finishWith(17, "app_downloadResult(\"9999\",\"다운로드가 중지되었습니다.\")");
		// Confirming the cancel removes the half-written file, and the worker thread exits
		// afterwards.
		assertFalse(partial.exists());
		App.idleUntil(DownloadTest::workerEnded);
	}

	@Test
	public void cancelDeclinedResumesTheDownload() {
		startDownload("lesson/:uslow/big.mp3:ts/big.mp3");
		File partial = awaitPartial();
		awaitDialog("다운로드를 취소하시겠습니까?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		awaitDialog("다운로드가 완료되었습니다.");
		// Declining lets the paused transfer finish, so the file holds both halves, 64 KB.
		assertEquals(2 * HALF.length, partial.length());
	}

	@Test
	public void failedFetchEndsWith17() {
		startDownload("lesson/:ufiles/missing.mp3:tf1/missing.mp3:nfiles/b.jpg:tf2/b.jpg");
		// A 404 on the first file stops the whole batch with 17.
		finishWith(17, "app_downloadResult(\"9999\",\"다운로드가 중지되었습니다.\")");
		// The files after the failed one are not fetched.
		App.idleUntil(DownloadTest::workerEnded);
		assertFalse(new File(ROOT, "lesson/f2/b.jpg").exists());
	}

	@Test
	public void nameLeavingTheDownloadFolderIsRefused() {
		// A destination folder of ../ would leave befly_mom, so the download ends with 17 and
		// nothing is written beside that folder.
		startDownload("../:ufiles/x.mp3:tf1/x.mp3");
		App.idleUntil(download::isFinishing);
		assertEquals(17, shadowOf(download).getResultCode());
		assertFalse(new File(DevicePlugin.EXTERNAL_DIR, "f1/x.mp3").exists());
	}
}
