/*
 * Applies a typeface chosen from settings either to a TextView or to a Paint used for drawn text.
 * Both paths go through getTypeface, so a saved font path takes effect the same way in both. The
 * Paint path can also add a bold style on top of the chosen typeface.
 */
package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import com.app.free.studio.lockscreen.SettingsHelper;

import java.io.File;

/**
 * The setting under key holds the path of a font file. When that file exists it gives the
 * typeface; otherwise light picks the light sans-serif family and the default one otherwise.
 */
public class FontHelper {

	private static Typeface getTypeface(Context context, String key, boolean light) {
		String path = SettingsHelper.getString(context, key, "");
		// The empty default is not a file, so an unset key falls back to the built-in families.
		if (new File(path).isFile()) {
			return Typeface.createFromFile(path);
		}
		return light ? Typeface.create("sans-serif-light", Typeface.NORMAL) : Typeface.DEFAULT;
	}

	public static void applyFont(Context context, String key, TextView view, boolean light) {
		view.setTypeface(getTypeface(context, key, light));
	}

	public static void applyPaintFont(Context context, String key, Paint paint, boolean light,
			boolean bold) {
		Typeface typeface = getTypeface(context, key, light);
		// The bold style is derived from the chosen typeface, so a custom font keeps its family.
		paint.setTypeface(bold ? Typeface.create(typeface, Typeface.BOLD) : typeface);
	}
}
