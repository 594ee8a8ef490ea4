/*
 * Test helpers that start the launcher activity under Robolectric and read back what it did. start
 * grants the three permissions, builds and sets up BEFLY_MOMPMain, and then pumps the main looper
 * through idleUntil until the WebView's last loaded URL is the intro page. webView, bridge and
 * lastUrl read the WebView and its getAndroid interface through shadows. serve runs a local HTTP
 * server with a fixed answer and keeps each request body in the shared lastRequest, and url builds
 * addresses for that server.
 */
package com.zalravan.hssb.befly_mom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and reads what it did, for the tests. */
final class App {

	/**
	 * The page the app loads once its pages are unpacked into its data folder; start waits until
	 * this exact URL has been loaded.
	 */
	static final String INTRO = "file:///data/data/com.zalravan.hssb.befly_mom/befly_mom/intro.html";

	static Application application() {
		return RuntimeEnvironment.getApplication();
	}

	static void grantPermissions() {
		shadowOf(application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
	}

	/** The launcher activity, permissions granted, once its first page is loaded. */
	static ActivityController<BEFLY_MOMPMain> start() {
		grantPermissions();
		ActivityController<BEFLY_MOMPMain> controller = Robolectric.buildActivity(BEFLY_MOMPMain.class).setup();
		// setup can return before the first page has been loaded, so callers get the activity only
		// after the intro URL shows up.
		idleUntil(() -> INTRO.equals(lastUrl(controller.get())));
		return controller;
	}

	static WebView webView(BEFLY_MOMPMain activity) {
		return (WebView) activity.findViewById(R.id.webview);
	}

	static BEFLY_MOMPMain.CustomScriptInterface bridge(BEFLY_MOMPMain activity) {
		return (BEFLY_MOMPMain.CustomScriptInterface) shadowOf(webView(activity)).getJavascriptInterface("getAndroid");
	}

	static String lastUrl(BEFLY_MOMPMain activity) {
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	/** Runs the main looper until done holds, while the app's worker threads go on. */
	static void idleUntil(BooleanSupplier done) {
		// Allows at most 1000 rounds of idling plus a 10 ms sleep, about ten seconds, before the
		// assertion below reports a timeout; the sleep gives the app's other threads time to work.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Written on the server's thread and read by the test thread, hence volatile; it holds only
	 * the latest body, decoded byte for byte as ISO-8859-1 so percent-encoded forms compare
	 * exactly.
	 */
	static volatile String lastRequest;

	/** A server on 127.0.0.1 that answers every request with status and body. */
	static HttpServer serve(int status, byte[] body) throws IOException {
		// Port 0 lets the system pick a free port, which url reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
