/*
 * Hosts a WebView that shows HTML pages unpacked from a downloaded zip into the app's data
 * directory, and exposes a JavaScript bridge named getAndroid to those pages. Startup runs in a
 * fixed order: permissions are checked, init configures the WebView and push registration, then
 * downloadFile either starts the zip download (when the stored "VER" version is below the package
 * versionCode) or loads intro.html directly. Pages call CustomScriptInterface to play one or two
 * audio streams, install an APK, open or delete downloaded documents and collect form fields. The
 * activity answers through javascript(), which evaluates callbacks such as mediaFinish and
 * app_downloadResult in the page. The fields mPlayer, mSecondPlayer and isSecondPlay hold the
 * audio state shared by the bridge, the MediaPlayer callbacks and the lifecycle methods.
 */
package com.zalravan.hssb.befly_mom;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.zalravan.hssb.befly_mom.common.XActivity;
import com.zalravan.hssb.befly_mom.common.XAppInfo;
import com.zalravan.hssb.befly_mom.common.XApplication;
import com.zalravan.hssb.befly_mom.common.XDialogBuilder;
import com.zalravan.hssb.befly_mom.common.XLog;
import com.zalravan.hssb.befly_mom.protocol.XDownload;
import com.zalravan.hssb.befly_mom.protocol.XZip;
import com.zalravan.hssb.befly_mom.thread.XRequestDocument;
import com.zalravan.hssb.befly_mom.thread.XRequestZipDownload;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Both MediaPlayer instances register this activity as their completion listener, so onCompletion
 * handles the end of either stream and must read isSecondPlay to tell the cases apart.
 */
public class BEFLY_MOMPMain extends XActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {

	/**
	 * Ids passed to showDialog and matched in onCreateDialog; each dialog's button calls
	 * removeDialog so the next showDialog builds a fresh instance.
	 */
	private final int DIALOG_END_APP = 0x1001;
	private final int DIALOG_DOWNLOAD_PROGRESS = 0x1002;
	private final int DIALOG_DOWNLOAD_FAIL = 0x1003;
	private final int DIALOG_UNZIP_COMPLETE = 0x1004;
	private final int DIALOG_UNZIP_FAIL = 0x1005;
	private final int DIALOG_RUN_FAIL = 0x1008;
	private final int DIALOG_NETWORK_MSG = 0x1009;
	private final int DIALOG_NET_DISCONNECT = 0x1010;
	/**
	 * onActivityResult compares the resultCode, not the requestCode, against these two values;
	 * RESULT_DOWNLOAD_COMPLETE is also used as the request code when XDownload is started.
	 */
	public static final int RESULT_DOWNLOAD_COMPLETE = 0x0010;
	public static final int RESULT_DOWNLOAD_CANCELED = 0x0011;

	private WebView mWebView = null;
	private ProgressBar mProgressBar = null;

	/**
	 * Cancelled in onDestroy when non-null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;

	/**
	 * Last result code and message reported to the page by the download and delete handlers.
	 */
	private String rescd = "";
	private String resmsg = "";
	/**
	 * True while a two-stream session started by app_mediaPlay2 is active; it decides whether
	 * pause, replay and stop also touch mSecondPlayer and which string onCompletion reports.
	 */
	private boolean isSecondPlay = false;

	// audio
	public MediaPlayer mPlayer = null;
	public MediaPlayer mSecondPlayer = null;
	private String urlGubun = "";
	private String realUrl = "";
	private String realUrl2 = "";
	private String songScript = "";
	/**
	 * Filled by init; copydb builds its target path from it, so init must have run before the
	 * login page triggers a copy.
	 */
	private String databasePath = "";
	/**
	 * The document most recently resolved by onPostExecute(String).
	 */
	private File file = null;

	/**
	 * Counts app_getFormValue answers since the last app_downloadOpen; params_name and
	 * params_value are parallel lists paired by index in sendData.
	 */
	public int param_count = 0;
	private ArrayList<String> params_name = new ArrayList<String>();
	private ArrayList<String> params_value = new ArrayList<String>();

	/**
	 * Matched in onRequestPermissionsResult to recognise the answer to requestPermissions below.
	 */
	private final int REQUEST_PERMISSIONS_CODE = 3322;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the flag is already in place while the base class's
		// onCreate runs.
		setUsedBroadcastReceiver(true);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		// Either continues startup immediately or leaves it to onRequestPermissionsResult once the
		// user answers.
		checkPermissions();

	}
	
	/**
	 * On API 23 and later, if any of the three permissions is missing, all three are requested and
	 * startup stops here; below API 23 permissions are granted at install, so granted stays true
	 * and startup continues at once.
	 */
	private void checkPermissions() {
		
		String[] requirePermission;
		boolean granted = true;
		
			requirePermission = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            };

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                
				if (checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED
                   || checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED
                   || checkSelfPermission( Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED ) {
                    
					granted = false;
                    requestPermissions( requirePermission, REQUEST_PERMISSIONS_CODE );
                }
            }

			// init must come first because downloadFile may call mWebView.loadUrl, and mWebView is
			// only assigned in init.
			if (granted) {
				init();
				downloadFile();
			}

	}


	/**
	 * A denied entry shows a dialog whose button finishes the activity, and the break stops the
	 * loop so only one dialog appears. An empty grantResults array, as happens when the request is
	 * interrupted, leaves permCheck true and startup proceeds.
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults ) {

		switch ( requestCode ) { 
		case REQUEST_PERMISSIONS_CODE:
			boolean permCheck = true;
			for ( int grantResult : grantResults ) {
				if ( grantResult != PackageManager.PERMISSION_GRANTED ) {
					permCheck = false;
					AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder( this );
					alertDlgBuilder.setMessage( "권한 동의 후 사용가능합니다." );
					alertDlgBuilder.setPositiveButton( "확인", new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface arg0, int arg1 ) {
							finish();
						}
					});
					alertDlgBuilder.show();
					break;
				}
			}
			
			if ( permCheck ) {
				init();
				downloadFile();
			}

			return;
		}
	}

	@Override
	protected void onResume() {
		XLog.i(">>> onResume >>>");
		super.onResume();
	}

	@Override
	protected void onPause() {

		// Players are only paused, not released, so app_mediaRePlay can resume them when the page
		// asks.
		XLog.i(">>> onPause >>>");

		if (mPlayer != null || mSecondPlayer != null) {
			audioPause();
			if (isSecondPlay) {
				audioPause2();
			}
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		XLog.i(">>> onDestroy >>>");
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// The receiver is registered only in initPushService, which never runs when permissions
		// were refused, so unregisterReceiver can throw here; GCMRegistrar.onDestroy sits in the
		// same try and is skipped when that happens.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			XLog.e("UnRegister Receiver Error>>>>>>>>>>>>>>>>>>>> " + e.getMessage());
		}

		if (mPlayer != null || mSecondPlayer != null) {

			audioStop();
			if (isSecondPlay) {
				audioStop2();
			}
		}

		// mWebView stays null when init never ran.
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void init() {

		mWebView = findViewById(R.id.webview);
		mProgressBar = findViewById(R.id.loading_progress);
		// MY WEBVIEW Client Object(inner Class.)
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		// Pages reach the bridge as window.getAndroid; only methods marked @JavascriptInterface
		// are callable from script, and they run on a background thread rather than the UI thread.
		mWebView.addJavascriptInterface(new CustomScriptInterface(), "getAndroid");

		// When the WebView lacks focus, a press or release requests it; returning false always
		// lets the WebView handle the touch as usual.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (v.hasFocus()) {
					return false;
				}
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						v.requestFocus();
				}

				return false;
			}
		});
		// Returning true consumes long presses, so the WebView's default long-press handling never
		// starts.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				XLog.d("On Long Press Web View");
				return true;
			}
		});

		final WebSettings webSettings = mWebView.getSettings();

		webSettings.setJavaScriptEnabled(true); // Javascript on
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDisplayZoomControls(false);

		// App-private directory used both as the WebView database path and as the root under which
		// copydb places the bundled database.
		databasePath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		XLog.e("databasePath : " + databasePath);
		webSettings.setDatabasePath(databasePath);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		webSettings.setDefaultTextEncodingName("utf-8");

		initNaviBtn();

		initPushService();

	}

	/**
	 * An empty registration id means none is stored yet, so registration is requested; otherwise
	 * the existing id is only logged. The receiver registered here is the one unregistered in
	 * onDestroy.
	 */
	private void initPushService() {

		// gcm 요구사항인 고유 번호 발급 코드 region
		GCMRegistrar.checkDevice(this);
		// Manifest 값을 읽어온다. 값이 없으면 에러 발생
		GCMRegistrar.checkManifest(this);
		// 여기까지 gcm 요구사항인 고유 번호 발급 코드 region
		registerReceiver(mHandleMessageReceiver, new IntentFilter("com.zalravan.hssb.befly_mom.DISPLAY_MESSAGE"));
		final String regId = GCMRegistrar.getRegistrationId(this);

		XAppInfo.pushInfo(getApplication());

		if (regId.equals("")) {
			// Automatically registers application
			// on startup.

			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {

			XLog.d("regId===========>" + regId);
		}
	}

	/**
	 * Compares the "version" stored in the "VER" preferences (default 0) with the package
	 * versionCode. For example, on first install with versionCode 5 the stored 0 is lower, so the
	 * zip is downloaded and 5 is stored; on the next start 5 is not below 5, so intro.html loads
	 * directly. The version is written as soon as the download starts, and the failure paths in
	 * onPostExecute(Boolean) and unZip remove it again so the next start retries.
	 */
	private void downloadFile() {

		SharedPreferences sPref = getSharedPreferences("VER", Activity.MODE_PRIVATE);

		try {

			int appversion = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;

			int old_ver = sPref.getInt("version", 0);

			XLog.e(">>>> downloadFile Version : " + appversion + " old_Ver : " + old_ver);

			if (old_ver < appversion) {
				showDialog(DIALOG_DOWNLOAD_PROGRESS);
				new XRequestZipDownload(this).execute();

				// Runs only when a new version's content is being downloaded, so the launcher
				// shortcut is requested once per version.
				addShortcut(getApplicationContext());

				SharedPreferences.Editor ed = sPref.edit();
				ed.putInt("version", appversion);
				ed.commit();
			} else {
				mWebView.loadUrl("file:///data/data/" + getPackageName() + "/befly_mom/intro.html");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Extracts befly_mom.zip from the app's data directory into the befly_mom folder from which
	 * intro.html is later loaded. On any exception it shows the unzip-failure dialog and removes
	 * the stored version so the next launch downloads again.
	 */
	private boolean unZip() {

		File file = new File("/data/data/" + this.getPackageName() + "/befly_mom.zip");
		File outFolder = new File("/data/data/" + this.getPackageName() + "/befly_mom");

		try {
			XZip.unzip(file, outFolder, false);
		} catch (Exception e) {
			XLog.e(">>> exception : " + e.toString());
			e.printStackTrace();
			showDialog(DIALOG_UNZIP_FAIL);
			getSharedPreferences("VER", Activity.MODE_PRIVATE).edit().remove("version").commit();
			return false;
		}
		return true;
    }
    
	/**
	 * Replaces the WebView database file under databasePath with the bundled asset of the same
	 * name. Returns true only after the whole asset is written; any exception returns false, which
	 * leaves webdbcode unchanged so the copy is tried again the next time the login page starts.
	 */
	private boolean copydb(Activity activity) {
		XLog.e("copydb : ");

		AssetManager am = activity.getAssets();

		File f = new File(databasePath + "/file__0/0000000000000001.db");
		XLog.e("databasePath f : " + f);
		// Creates the file__0 directory so FileOutputStream can create the file inside it.
		f.getParentFile().mkdirs();
		try {
			InputStream is = am.open("0000000000000001.db");
			BufferedInputStream bis = new BufferedInputStream(is);
			if (f.exists()) {
				f.delete();
				f.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			int read = 0;
			// Copies in 64 KiB chunks; read returns -1 at end of stream, and each write uses only
			// the bytes actually read.
			byte[] buffer = new byte[65536];
			while ((read = bis.read(buffer, 0, 65536)) != -1) {
				bos.write(buffer, 0, read);
			}
			bos.flush();
			fos.close();
			bos.close();
			is.close();
			bis.close();
			return true;

		} catch (IOException es) {
			es.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Takes a String, so setTitle(title) with a String argument resolves to this private method
	 * rather than Activity.setTitle(CharSequence); page titles are therefore only logged.
	 */
	private void setTitle(String title) {
		XLog.e(">>> setTitle title: " + title);
	}

	@SuppressWarnings("deprecation")
	private boolean isSignedLikeThisApp(String apkPath) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0 || installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures)).equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void addShortcut(Context context) {

		// Launch intent for this same activity; NEW_TASK and RESET_TASK_IF_NEEDED make the
		// shortcut start or bring up the app's task.
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		shortcutIntent.setClassName(context, getClass().getName());

		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));

		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.aicon));

		// Asks the launcher not to add a second shortcut if one already exists; the broadcast goes
		// to the launcher's INSTALL_SHORTCUT action.
		intent.putExtra("duplicate", false);
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(intent);
	}

	@Override
	public void onBackPressed() {

		XLog.e(">>> back isMain : ");
		// super.onBackPressed is never called, so Back never closes the activity directly; it
		// stops audio and, once a page has loaded, offers the exit dialog, otherwise it does
		// nothing.
		audioStop();

		if (isSecondPlay) {
			audioStop2();
		}

		if (mWebView != null && mWebView.getUrl() != null) {
			showDialog(DIALOG_END_APP);
		}

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Posts the call to the WebView's thread so bridge methods, which run on a background thread,
	 * can use it. The argument is inserted unescaped, so callers must supply the quotes;
	 * javascript("mediaFinish(\"A^u\")") loads javascript:mediaFinish("A^u");.
	 */
	public void javascript(final String func) {
		XLog.i(" javascript func : " + func);
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:" + func + ";");
			}
		});
	}

	/**
	 * The name is only logged; the page is always told app_setMemberResult() through a new thread
	 * that hands the work back to the UI thread.
	 */
	public void setId(final String name) {
		XLog.e(">>> setId name: " + name);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						javascript("app_setMemberResult()");
					}
				});
			}
		});
		thread.start();

	}

	private void audioPlay(String songUrl) {

		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);

		if (songUrl.contains(" ")) {
			songUrl = songUrl.replace(" ", "%20");
		}

		try {

			XLog.e(" audioPlay : " + songUrl);

			if (mPlayer != null) {
				mPlayer.reset();
			}

			mPlayer.setDataSource(songUrl);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.prepareAsync();
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPlayer.start();
				}
			});

			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {

					XLog.e("onError--->   what:" + what + "    extra:" + extra);

					if (mPlayer != null) {
						mediaFinish(songScript);
					}
					return false;
				}
			});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow for the second stream, with two differences: isSecondPlay becomes true only once
	 * this player is prepared, and onError returns true after stopping it, which marks the error
	 * handled so MediaPlayer does not go on to call onCompletion for it.
	 */
	private void audioPlay2(String songUrl) {

		if (mSecondPlayer != null) {
			mSecondPlayer.release();
		}
		mSecondPlayer = new MediaPlayer();
		mSecondPlayer.setOnCompletionListener(this);

		if (songUrl.contains(" ")) {
			songUrl = songUrl.replace(" ", "%20");
		}

		try {

			XLog.e(" audioPlay2 : " + songUrl);

			if (mSecondPlayer != null) {
				mSecondPlayer.reset();
			}

			mSecondPlayer.setDataSource(songUrl);
			mSecondPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mSecondPlayer.prepareAsync();
			mSecondPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					isSecondPlay = true;
					mSecondPlayer.start();
				}
			});

			mSecondPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {

					if (mSecondPlayer != null) {
						XLog.e("onError2--->   what:" + what + "    extra:" + extra);
						audioStop2();
						return true;
					}
					return false;
				}
			});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null player means nothing is playing; pause is issued only while playing, so a paused or
	 * stopped player is left alone.
	 */
	private void audioPause() {

		if (mPlayer == null) {
			return;
		}

		if (mPlayer.isPlaying()) {
			XLog.e("audioPause here ");
			mPlayer.pause();
		}
	}

	private void audioPause2() {

		if (mSecondPlayer == null) {
			return;
		}

		if (mSecondPlayer.isPlaying()) {
			XLog.e("audioPause2 here ");
			mSecondPlayer.pause();
		}
	}

	/**
	 * Resumes a paused player; a player that is already playing is left untouched.
	 */
	private void audioRePlay() {

		if (mPlayer == null) {
			return;
		}

		if (!mPlayer.isPlaying()) {
			XLog.e("audioRePlay here ");
			mPlayer.start();
		}
	}

	private void audioRePlay2() {

		if (mSecondPlayer == null) {
			return;
		}

		if (!mSecondPlayer.isPlaying()) {
			XLog.e("audioRePlay2 here ");
			mSecondPlayer.start();
		}
	}

	/**
	 * Setting the field to null after release makes later stop, pause and replay calls no-ops, and
	 * makes audioPlay build a fresh player.
	 */
	private void audioStop() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}

	}

	private void audioStop2() {

		if (mSecondPlayer != null) {
			mSecondPlayer.stop();
			mSecondPlayer.release();
			mSecondPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (isSecondPlay) {
			XLog.e(" onCompletion2 here ; ");
			javascript("mediaFinish(\"" + songScript + "\")");
			audioStop();
			audioStop2();
			isSecondPlay = false;
		} else {
			XLog.e(" onCompletion here ; ");
			javascript("mediaFinish(\"" + urlGubun + "^" + realUrl + "\")");
			audioStop();
			isSecondPlay = false;
		}
	}

	/**
	 * Reports the given string to the page and releases only the first player.
	 */
	private void mediaFinish(String divide) {

		javascript("mediaFinish(\"" + divide + "\")");
		audioStop();
	}

    /*
     * Custom Scrip name
     */
    public final class CustomScriptInterface
    {
        /**
         * Constructor
         */
        public CustomScriptInterface()
        {

        }

        /**
     * get device info setMember
     */
        @JavascriptInterface
        public void app_deviceInfo()
        {
            XLog.i(" app_deviceInfo script func : ");

            // The whole value is wrapped in double quotes, so the page receives one string
            // argument; inside it, each key prefix comes from a string resource and each value
            // from getVariable, wrapped in single quotes.
            String jsonObject = "\"{" + getString(R.string.param_zone) + "'" + getVariable("zone") + "'," + getString(R.string.param_model) + "'" + getVariable("model") + "'," + getString(R.string.param_os_ver) + "'"
                    + getVariable("osver") + "'," + getString(R.string.param_app_ver) + "'" + getVariable("appver") + "'," + getString(R.string.param_udid) + "'" + getVariable("udid") + "'," + getString(R.string.param_gcmid)
                    + "'" + getVariable("gcmid") + "'," + getString(R.string.param_builddt) + "'" + getVariable("builddt") + "'}\"";

            String script = "app_deviceInfoResult(" + jsonObject + ")";

            javascript(script);
        }

        /**
         * set Register
         */
        @JavascriptInterface
        public void app_setMember(String userId)
        {
            XLog.i(" app_setMember script id : " + userId);

            setId(userId);
        }

        /**
         * Application Upgrade
         */
        @JavascriptInterface
        public void app_upgrade(String downUrl)
        {
            // Downloads the URL into apk/sb2_p.apk on external storage in 1 KiB chunks, replacing
            // any earlier file. The call arrives on the bridge thread, not the UI thread, so
            // blocking network I/O here does not stall the UI. A failed download is only logged;
            // the signature check that follows then rejects the missing or partial file.
            XLog.i(" app_upgrade script func : " + downUrl);

            String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            String apkFolder = sdCardRoot + "apk/";

            File dir = new File(apkFolder);
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            InputStream input = null;

            try
            {
                URL conUrl = new URL(downUrl);
                URLConnection conn = conUrl.openConnection();
                input = conn.getInputStream();

                /**
                 * 저장할 디렉토리위치 및 파일명
                 */

                int read = 0;
                byte[] buffer = new byte[1024];

                File f = new File(apkFolder + "sb2_p.apk");

                if (f.exists())
                {
                    f.delete();
                }

                f.createNewFile();

                FileOutputStream out = new FileOutputStream(f);

                while ((read = input.read(buffer, 0, 1024)) != -1)
                {
                    out.write(buffer, 0, read);
                }
                input.close();
                out.flush();
                out.close();

            }
            catch (Exception e)
            {
                e.printStackTrace();

            }

            // Only an APK whose signature set equals the installed app's reaches the installer;
            // anything else is deleted.
            if (!isSignedLikeThisApp(apkFolder + "sb2_p.apk"))
            {
                XLog.e(" app_upgrade package signature mismatch : " + downUrl);
                new File(apkFolder + "sb2_p.apk").delete();
                return;
            }

            installLocalPackage(BEFLY_MOMPMain.this, apkFolder + "sb2_p.apk");

        }

        /**
         * context must be an Activity because it is cast for startActivity. On API 29 and later a
         * FileProvider content Uri with a read grant is used, and the authority must match a
         * provider declared in the manifest. Earlier versions pass a file Uri to
         * ACTION_INSTALL_PACKAGE, which from API 24 on depends on the reflective StrictMode call
         * above to avoid FileUriExposedException.
         */
        public void installLocalPackage(Context context, String filePath)
        {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                try {
                    Method m = StrictMode.class.getMethod( "disableDeathOnFileUriExposure" );
                    m.invoke( null );
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }

            XLog.e("filePath : " + filePath);

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                Activity activityContext = (Activity)context;

                Uri uri;
                uri = FileProvider.getUriForFile( activityContext, "com.zalravan.hssb.befly_mom.fileprovider", new File( filePath ) );

                Intent install = new Intent( Intent.ACTION_VIEW );
                install.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                install.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                install.setDataAndType( uri, "application/vnd.android.package-archive" );

                activityContext.startActivity( install );
            } else {
                Intent intent = new Intent( Intent.ACTION_INSTALL_PACKAGE );
                intent.setData( Uri.fromFile( new File( filePath ) ) );
                intent.putExtra( Intent.EXTRA_NOT_UNKNOWN_SOURCE, true );
                ( (Activity)context ).startActivityForResult( intent, 0 );
            }
        }

        /**
         * Appication Download
         */
        @JavascriptInterface
        public void app_download(String datas)
        {
            XLog.w(" app_download script datas : " + datas);

            // The raw string is handed to XDownload unparsed; its outcome comes back through
            // onActivityResult.
            Intent intent = new Intent(BEFLY_MOMPMain.this, XDownload.class);
            intent.putExtra("app_download", datas);
            startActivityForResult(intent, RESULT_DOWNLOAD_COMPLETE);
        }

        /**
         * media play
         */
        @JavascriptInterface
        public void app_mediaPlay(String songCode)
        {
            XLog.e(" app_mediaPlay script url : " + songCode);

            isSecondPlay = false;
            songScript = songCode;
            String[] divide = songCode.split("\\^");
            urlGubun = divide[0];
            if (divide.length > 1)
            {
                realUrl = divide[1];
                XLog.i(" app_mediaPlay urlGubun : " + urlGubun + "   realUrl : " + realUrl);
                audioPlay(realUrl);
            }
            else
            {
                mediaFinish(songScript);
            }

        }

        /**
         * media play two file
         */
        @JavascriptInterface
        public void app_mediaPlay2(String songInfos)
        {
            // Expects "g1^url1,g2^url2"; urlGubun comes from the first half and the second half's
            // prefix is ignored. Input without a comma, or without ^ in either half, throws
            // ArrayIndexOutOfBoundsException before any playback starts. isSecondPlay is set right
            // away, so onCompletion treats the two streams as a pair.
            XLog.e("app_mediaPlay2 : " + songInfos);
            isSecondPlay = true;
            songScript = songInfos;

            String[] divide_song = songInfos.split(",");
            XLog.e(" songUrl 1 : " + divide_song[0] + " songUrl 2 : " + divide_song[1]);

            String[] divide = divide_song[0].split("\\^");
            urlGubun = divide[0];
            realUrl = divide[1];

            divide = divide_song[1].split("\\^");
            realUrl2 = divide[1];

            audioPlay(realUrl);
            audioPlay2(realUrl2);
        }

        /**
         * media rePlay
         */
        @JavascriptInterface
        public void app_mediaRePlay()
        {
            XLog.e(" app_mediaReplay script word : ");

            audioRePlay();

            if (isSecondPlay)
                audioRePlay2();
        }

        /**
         * media play pause
         */
        @JavascriptInterface
        public void app_mediaPause()
        {
            XLog.e(" app_mediaPause script word : ");

            audioPause();

            if (isSecondPlay)
                audioPause2();
        }

        /**
         * media play stop
         */
        @JavascriptInterface
        public void app_mediaStop()
        {
            XLog.e(" app_mediaStop script word : ");

            // isSecondPlay is not cleared here; app_mediaPlay and onCompletion reset it.
            audioStop();

            if (isSecondPlay)
                audioStop2();
        }

        /**
         * pdf view
         */
        @JavascriptInterface
        public void app_pdfView(String url)
        {

            XLog.e(" app_pdfView script word : " + url);

            showPdf(url);
        }

        @JavascriptInterface
        public void app_deleteFile(String downList)
        {
            XLog.e(" app_deleteFile script downList : " + downList);

            deletePdfFile(downList);
        }

        @JavascriptInterface
        public void app_downloadOpen(String func)
        {
            // For "downloadUrl,tCode,report_tp,rv" the counter and lists are cleared, then the
            // page is asked app_getForm for each of the four names. The page answers through
            // app_getFormValue, and values are paired with names by arrival order, so the page
            // must answer in the order it was asked.
            XLog.e(" app_downloadOpen script func : " + func);

            String[] form = func.split(",");
            String parameter = "";
            param_count = 0;
            deleteParams();
            try
            {
                for (int i = 0; i < form.length; i++)
                {
                    parameter = form[i];

                    params_name.add(parameter);
                    // Stores each field name under its own name; sendData later overwrites the
                    // four recognised names with the values the page returns.
                    putVariable(params_name.get(i), parameter);
                    XLog.i(" script formData : " + i + " : > >" + parameter);
                    String script = "app_getForm(\"" + parameter + "\")";
                    javascript(script);
                }

            }
            catch (Exception e)
            {
                XLog.e("app_downloadOpen exception : " + e.toString());
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void app_getFormValue(String value)
        {
            XLog.e(" app_getFormValue script value : " + value);
            param_count++;
            params_value.add(value);

            XLog.e(" here pdf count : " + param_count + " params_value : " + params_name.size());

            // The check uses >=, so every answer past the expected count triggers sendData again.
            if (param_count >= params_name.size())
            {
                XLog.e(" here pdf sendData : ");
                sendData();
            }
        }
    }

	/**
	 * Copies the returned values of downloadUrl, tCode, report_tp and rv into variables, ignores
	 * any other names, then reads those four variables to start the document request. A name the
	 * page never sent keeps whatever value was stored for it earlier.
	 */
	private void sendData() {

		for (int i = 0; i < params_name.size(); i++) {

			String param = params_name.get(i);
			String param_val = params_value.get(i);

			XLog.e(" saveData : " + param + " params_name.size : " + params_name.size());

			if (param.equals("downloadUrl")) {
				putVariable("downloadUrl", param_val);

			} else if (param.equals("tCode")) {
				putVariable("tCode", param_val);
			} else if (param.equals("report_tp")) {
				putVariable("report_tp", param_val);
			} else if (param.equals("rv")) {
				putVariable("rv", param_val);
			}
		}

		String url = getVariable("downloadUrl");
		String code = getVariable("tCode");
		String saveFileName = getVariable("report_tp");
		String path = getVariable("rv");

		requestDocumentData(url, code, saveFileName, path);

	}

	private void requestDocumentData(String url, String code, String saveFileName, String path) {

		XLog.e(" requestDocumentData url : " + url + " name : " + code + " saveFileName : " + saveFileName + " path : " + path);

		// Arguments are positional, so XRequestDocument receives url, code, saveFileName, path in
		// that order.
		new XRequestDocument(this).execute(url, code, saveFileName, path);
	}

	private void deleteParams() {
        // Calling removeAll with the list itself removes every element, leaving both lists empty.
        params_name.removeAll(params_name);
        params_value.removeAll(params_value);
	}

	/**
	 * Treats segment 3 of the path as a file name and its first two underscore-separated parts as
	 * a prefix, then opens every file in that folder with the same prefix. "/a/b/rpt_01_x.pdf"
	 * splits into ["", "a", "b", "rpt_01_x.pdf"], giving prefix "rpt_01" and folder "/a/b/", so
	 * "rpt_01_y.pdf" matches. A path with fewer than four segments, or a name without an
	 * underscore, throws ArrayIndexOutOfBoundsException.
	 */
	private void showPdf(String url_path) {

        XLog.e("showPdf Path : " + url_path);

		String[] divid_path = url_path.split("/");

		String[] file_name = divid_path[3].split("_");
		String func_nm = file_name[0] + "_" + file_name[1];

		// replace removes every occurrence of that segment text in the path, not only the final
		// segment.
		String real_path = url_path.replace(url_path.split("/")[3], "");

		File pdfPath = new File(KEY_EXTERNAL_DOWNLOAD_PATH + real_path);

		File[] pdfList = pdfPath.listFiles();

		// listFiles returns null when the folder is missing or is not a directory.
		if (pdfList == null) {
			return;
		}

		if (pdfList.length > 0) {
			for (int i = 0; i < pdfList.length; i++) {

				String fileName = pdfList[i].getAbsolutePath();
				file_name = pdfList[i].getName().split("_");
				String compareName = file_name.length > 1 ? file_name[0] + "_" + file_name[1] : "";

				// Each matching file launches its own viewer, so several matches open several
				// activities.
				if (func_nm.equals(compareName)) {
					File file = new File(fileName);

					XLog.e("showPdf Path : " + file);

					if (file != null) {
						if (file.exists()) {

							try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// API 29 and later get a FileProvider content Uri with a read grant;
							// older versions get a plain file Uri.
							if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
								Uri pdfUri = FileProvider.getUriForFile( this, "com.zalravan.hssb.befly_mom.fileprovider", file );
								intent.setDataAndType( pdfUri, "application/pdf" );
								intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
								intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
							} else {
								intent.setDataAndType( Uri.fromFile( file ), "application/pdf" );
							}
							
							startActivityForResult(intent, 0);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
							}

						}
					}

				}
			}
		}
	}

	private void deletePdfFile(String downList) {

		// The literal ":n" separates names; it has no regex metacharacters, so split matches it
		// exactly.
		String[] fileName = downList.split(":n");
		XLog.e(" deleteFileList : " + fileName.length);

		for (int i = 0; i < fileName.length; i++) {

			File deleteFile = new File(KEY_EXTERNAL_DOWNLOAD_PATH + fileName[i]);

			XLog.e(" deleteFileList : " + fileName[i]);

			if (deleteFile.exists()) {
				deleteFile.delete();
			}
		}
		// Success "0000" is reported even when none of the listed files existed.
		rescd = "0000";
		resmsg = "정상";

		sendDeleteResultMsg("0000", "정상");
	}

	private void sendDownResultMsg(String code, String msg) {

		XLog.e(" sendDownResultMsg cd : " + code + " msg : " + msg);

		// Produces app_downloadResult("0000","...") in the page; code and msg are inserted without
		// escaping.
		String script = "app_downloadResult(\"" + code + "\",\"" + msg + "\")";

		XLog.e(" script : " + script);
		javascript(script);
	}

	private void sendDeleteResultMsg(String code, String msg) {

		XLog.e(" sendDeleteResultMsg cd : " + code + " msg : " + msg);

		String script = "app_deleteFileResult(\"" + code + "\",\"" + msg + "\")";

		XLog.e(" script : " + script);

		javascript(script);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		XLog.e("main   requestCode:" + requestCode + ":" + resultCode);

		// Any other result code, for example from a viewer started with request code 0, is only
		// logged before reaching super.
		switch (resultCode) {

		case RESULT_DOWNLOAD_COMPLETE:
			XLog.e("main   onActivity Result RESULT_DOWNLOAD_COMPLETE : " + resultCode);
			rescd = "0000";
			resmsg = "정상";
			sendDownResultMsg("0000", "정상");
			break;

		case RESULT_DOWNLOAD_CANCELED:
			XLog.e("main   onActivity Result RESULT_DOWNLOAD_CANCELED : " + resultCode);
			rescd = "9999";
			resmsg = "다운로드가 중지되었습니다.";
			sendDownResultMsg("9999", "다운로드가 중지되었습니다.");
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this only once per id and caches the dialog until removeDialog, which
		// is why each button removes its own dialog.
		switch (id) {

		/* 응용프로그램 종료 */
		case DIALOG_END_APP:
			return XDialogBuilder.getAlertDialogBuilder(this, getString(R.string.msg_end_app), null).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					XApplication.endProcess(BEFLY_MOMPMain.this);
				}
			}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_END_APP);
				}
			}).create();

		/* 파일 다운로드 */
		case DIALOG_DOWNLOAD_PROGRESS:
			// Shown by downloadFile before the zip download starts and removed in
			// onPostExecute(Boolean).
			return XDialogBuilder.getProgressDialog(this, getResources().getString(R.string.msg_download));

		/* 파일 다운로드 실패 */
		case DIALOG_DOWNLOAD_FAIL:
			return XDialogBuilder.getAlertDialogBuilder(this, null, getString(R.string.msg_download_fail)).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_DOWNLOAD_FAIL);
				}
			}).create();

		/* 파일 압축 해체 완료 */
		case DIALOG_UNZIP_COMPLETE:
			return XDialogBuilder.getAlertDialogBuilder(this, null, getString(R.string.msg_unzip_complete)).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_UNZIP_COMPLETE);
					mWebView.loadUrl("file:///data/data/" + getPackageName() + "/befly_mom/intro.html");
				}
			}).create();

		/* 파일 압축 해체 실패 */
		case DIALOG_UNZIP_FAIL:
			return XDialogBuilder.getAlertDialogBuilder(this, null, getString(R.string.msg_unzip_fail)).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_UNZIP_FAIL);
				}
			}).create();

		/* 응용프로그램 실행 실패 */
		case DIALOG_RUN_FAIL:
			// Ends the process after the user confirms.
			return XDialogBuilder.getAlertDialogBuilder(this, null, getString(R.string.msg_run_fail)).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_RUN_FAIL);
					XApplication.endProcess(BEFLY_MOMPMain.this);
				}
			}).create();

		/* 통신오류 */
		case DIALOG_NETWORK_MSG:
			return XDialogBuilder.getAlertDialogBuilder(this, null, getString(R.string.msg_network_disconnect)).setIcon(android.R.drawable.ic_dialog_alert).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_NETWORK_MSG);
				}
			}).create();

		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void onPostExecute(Boolean result) {

		XLog.i("onPostExecute  result : " + result);

		if (result) {
			removeDialog(DIALOG_DOWNLOAD_PROGRESS);
			if (unZip()) {
				mWebView.loadUrl("file:///data/data/" + getPackageName() + "/befly_mom/intro.html");
			}

		} else {
			showDialog(DIALOG_DOWNLOAD_FAIL);
			getSharedPreferences("VER", Activity.MODE_PRIVATE).edit().remove("version").commit();

			removeDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
	}

	@Override
	public void onPostExecute(String result) {

		XLog.e(" onPostExecute document : " + result);

		file = null;

		file = new File(KEY_EXTERNAL_DOWNLOAD_PATH + "document/" + result);

		XLog.e("showDocument Path : " + file);

		if (file != null) {
			if (file.exists()) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				Uri uri;

				// API 29 and later get a FileProvider content Uri with a read grant; older
				// versions get a file Uri.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
					uri = FileProvider.getUriForFile(this,"com.zalravan.hssb.befly_mom.fileprovider",file);
					intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
				} else {
					uri = Uri.fromFile(file);
				}				

				if (file.getName().endsWith(".pdf")) {
					intent.setDataAndType(uri, "application/pdf");
				} else if (file.getName().endsWith(".hwp")) {
					intent.setDataAndType(uri, "application/hwp");
				} else if (file.getName().endsWith(".doc") || file.getName().endsWith(".docx")) {
					intent.setDataAndType(uri, "application/msword");
				} else if (file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx")) {
					intent.setDataAndType(uri, "application/vnd.ms-excel");
				} else if (file.getName().endsWith(".ppt") || file.getName().endsWith(".pptx")) {
					intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
				}
				
				try {
					startActivityForResult(intent, 0);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, "해당파일을 실행할 수 있는 어플리케이션이 없습니다.\n파일을 열 수 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		}

		deleteParams();
	}

	/**
	 * Shows the progress bar while a page loads, copies the bundled database when the login page
	 * starts, and routes links.
	 */
	class CustomWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			XLog.i("onPageFinished:" + url);
			super.onPageFinished(view, url);

			// remove progress bar
			mProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			XLog.i("onPageStarted:" + url);
			mProgressBar.setVisibility(View.VISIBLE);

			// Copies the bundled database when the stored webdbcode is below FirstDBCODE. For
			// example, with FirstDBCODE 2 and a stored 1 the copy runs and 2 is stored, so later
			// logins skip it. The code is stored only when copydb succeeds, so a failed copy is
			// retried on the next login.
			if (url.contains("beflyt_login.html")) {

				SharedPreferences webInfo = getSharedPreferences("WEBDB", Activity.MODE_PRIVATE);

				int firstCode = FirstDBCODE;
				int preCode = webInfo.getInt("webdbcode", 0);

				XLog.e(">>>> onPageStarted firstCode : " + firstCode + " preCode : " + preCode);

				if (preCode < firstCode && copydb(BEFLY_MOMPMain.this)) {

					SharedPreferences.Editor ed = webInfo.edit();
					ed.putInt("webdbcode", firstCode);
					ed.commit();
				}

			}

			super.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			XLog.i("shouldOverrideUrlLoading:" + url);

			// A hit is sent for every intercepted URL, before deciding where the URL goes.
			Tracker tracker = GoogleAnalytics.getInstance(BEFLY_MOMPMain.this.getBaseContext()).getTracker("UA-XXXXXXXX-X");

			HashMap<String, String> hitParameters = new HashMap<String, String>();
			// Dimension(cd=scNumber)이 매개변수 인스턴스화 과정에서 전송됨
			hitParameters.put("&t", "appview");

			// The first matching substring wins, so the folder-specific index.html checks must
			// stay ahead of the plain index.html check. For example, ".../study/index.html"
			// records SBM_SCR04, while any other index.html records SBM_SCR01.
			if (url.contains("lecture/index.html")) {
				hitParameters.put("&cd", "SBM_SCR09");
				// 수업현황
			} else if (url.contains("lecture_view.html")) {
				hitParameters.put("&cd", "SBM_SCR10");
				// 수업현황 상세보기
			} else if (url.contains("proceed/index.html")) {
				hitParameters.put("&cd", "SBM_SCR07");
				// 진행사항 게시판
			} else if (url.contains("proc_view.html")) {
				hitParameters.put("&cd", "SBM_SCR07D");
				// 진행사항 상세내역
			} else if (url.contains("curriculum.html")) {
				hitParameters.put("&cd", "SBM_SCR18");
				// 교과과정
			} else if (url.contains("curriculum_zoom.html")) {
				hitParameters.put("&cd", "SBM_SCR18D");
				// 교과과정 zoom
			} else if (url.contains("letter.html")) {
				hitParameters.put("&cd", "SBM_SCR15");
				// 가정통신 리스트
			} else if (url.contains("letter_view.html")) {
				hitParameters.put("&cd", "SBM_SCR15D");
				// 가정통신 상세 보기
			} else if (url.contains("link.html")) {
				hitParameters.put("&cd", "SBM_SCR17");
				// 관련사이트
			} else if (url.contains("notice.html")) {
				hitParameters.put("&cd", "SBM_SCR16");
				// 공지 리스트
			} else if (url.contains("notice_view.html")) {
				hitParameters.put("&cd", "SBM_SCR16D");
				// 공지 상세 보기
			} else if (url.contains("report_card/index.html")) {
				hitParameters.put("&cd", "SBM_SCR08");
				// 성적표
			} else if (url.contains("study/index.html")) {
				hitParameters.put("&cd", "SBM_SCR04");
				// 교육자료
			} else if (url.contains("index.html")) {
				hitParameters.put("&cd", "SBM_SCR01");
				// 메인화면
			} else if (url.contains("intro.html")) {
				hitParameters.put("&cd", "SBM_SCR00");
				// 인트로 화면
			} else {
				hitParameters.put("&cd", "SBM_SCR99");
				// 다른화면
			}
			tracker.send(hitParameters);

			if (url.startsWith("tel:")) {

				Intent telInt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(telInt);
				return true;

			} else if (url.contains(".mp4")) {

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setDataAndType(uri, "video/*");
				startActivity(intent);
				return true;

			} else if (url.contains("outlink:")) {

				Uri urloutlink = Uri.parse(url.substring(8));
				Intent outintent = new Intent(Intent.ACTION_VIEW, urloutlink);
				startActivity(outintent);
				return true;

			} else if (url.contains("http://") && !url.endsWith(".mp3")) {

				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

				// With no active or available network, the dialog is shown and the URL is still
				// treated as handled, so the WebView does not try to load it.
				if (networkInfo == null || !networkInfo.isAvailable()) {
					showDialog(DIALOG_NETWORK_MSG);
					return true;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;

			} else if (url.contains("curriculum_zoom.html")) {
				return false;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {

			XLog.i("onFormResubmission resend:" + view + dontResend + resend);

			// Resends the form data without asking the user; super is still called afterwards.
			resend.sendToTarget();
			super.onFormResubmission(view, dontResend, resend);
		}

	}

	// One more WebChromeClient Class for window.alert()
	class CustomWebChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Database Quata
			XLog.e("onExceededDatabaseQuota estimatedSize : " + estimatedSize);

			// Grants twice the estimated size, so an estimate of 5 MB raises the quota to 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Resolves to the private String overload, which only logs.
			setTitle(title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			XLog.e("onJsAlert (!" + view + ", " + url + ", " + message + ", " + result + ")");
			// The dialog cannot be cancelled, so OK is the only way out and it always confirms the
			// JsResult. Returning true tells the WebView the alert is handled here, and the page
			// waits until confirm is called.
			new AlertDialog.Builder(BEFLY_MOMPMain.this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setCancelable(false).create().show();

			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			XLog.e("onJsConfirm (!" + view + ", " + url + ", " + message + ", " + result + ")");

			// OK confirms and Cancel cancels, giving the page's confirm() true or false
			// respectively.
			new AlertDialog.Builder(BEFLY_MOMPMain.this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			}).create().show();

			return true;
		}
	};

	/**
	 * Navi 버튼 초기화
	 */
	private void initNaviBtn() {
	}

	/**
	 * Receiving push messages
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Receives the DISPLAY_MESSAGE broadcasts registered in initPushService and only logs
			// their "message" extra.
			String newMessage = intent.getExtras().getString("message");
			XLog.d(newMessage);
		}
	};

}
