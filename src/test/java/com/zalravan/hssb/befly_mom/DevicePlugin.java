package com.zalravan.hssb.befly_mom;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The device's part of every run, before the app starts: an ANDROID_ID, external storage at one
 * fixed folder, and the app's data folder that the installer makes, empty as on a fresh install.
 */
public class DevicePlugin implements TestEnvironmentLifecyclePlugin {

	static final File DATA_DIR = new File("/data/data/com.zalravan.hssb.befly_mom");
	static final File EXTERNAL_DIR = new File(System.getProperty("java.io.tmpdir"), "befly_mom-sdcard");

	@Override
	public void onSetupApplicationState() {
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "3f2a9c41d07be865");
		delete(DATA_DIR);
		delete(EXTERNAL_DIR);
		DATA_DIR.mkdirs();
		EXTERNAL_DIR.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(EXTERNAL_DIR.toPath());
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
