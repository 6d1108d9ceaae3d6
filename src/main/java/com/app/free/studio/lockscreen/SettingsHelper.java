/*
 * Wraps preference reads in typed getters with defaults for the lock screen's settings. It also
 * offers small helpers for the blur check, shuffled key labels and square bitmaps. Every getter
 * goes through getPrefs, which consumes the reload flag that refresh sets. As a result, only the
 * first read after a refresh opens the file in multi-process mode.
 */
package com.app.free.studio.lockscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the lock screen's settings from the app's default shared preferences. No preferences
 * object is kept, so each read goes through the Context it is given.
 */
public class SettingsHelper {

	/**
	 * Shared by all callers: a refresh affects whichever read comes next, from any Context.
	 */
	private static boolean reload;

	/**
	 * The settings screen may write the file from another process, so the next read loads it
	 * anew.
	 */
	public static void refresh() {
		reload = true;
	}

	@SuppressWarnings("deprecation")
	private static SharedPreferences getPrefs(Context context) {
		int mode = reload ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
		// Cleared right after use, so later reads go back to MODE_PRIVATE.
		reload = false;
		// Package name plus "_preferences" is the file that PreferenceManager's default
		// preferences use, which is where the tests write their settings.
		return context.getSharedPreferences(context.getPackageName() + "_preferences", mode);
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static float getFloat(Context context, String key, float defValue) {
		return getPrefs(context).getFloat(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	/**
	 * 1 is the PIN, 2 the pattern.
	 */
	public static int getLockType(Context context) {
		// With no saved type, the PIN is used.
		return getInt(context, "key_lock_type", 1);
	}

	public static boolean isVibrateEnabled(Context context) {
		return getBoolean(context, "key_vibrate", true);
	}

	/**
	 * Blur is too costly on a low-RAM device.
	 */
	public static boolean isBlurAllowed(Context context) {
		// isLowRamDevice only exists from KitKat on, so blur is always allowed on older releases.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
				|| !((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
						.isLowRamDevice();
	}

	/**
	 * The labels "0" to n - 1 in a random order.
	 */
	public static String[] createDigits(int n) {
		List<String> digits = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			digits.add(i + "");
		}
		// For example, n = 10 gives the ten labels "0" to "9" in some order; n = 0 gives an empty
		// array.
		Collections.shuffle(digits);
		return digits.toArray(new String[n]);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
		// Stretches to size x size with filtering and ignores the aspect ratio: a 200 x 100 bitmap
		// becomes a distorted square.
		return Bitmap.createScaledBitmap(bitmap, size, size, true);
	}
}
