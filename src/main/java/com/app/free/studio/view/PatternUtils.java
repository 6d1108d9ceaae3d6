/*
 * The constructor loads the saved pattern into a static field. checkPattern therefore compares
 * against whatever the most recently created PatternUtils read.
 */
package com.app.free.studio.view;

import android.content.Context;

import com.app.free.studio.lockscreen.SettingsHelper;

import java.util.List;

/**
 * Checks drawn patterns against the saved one: the setting "key_pattern", its dots numbered 1 to 9
 * row by row, e.g. "1235789".
 */
public class PatternUtils {

	private static String savedPattern = "";

	public PatternUtils(Context context) {
		savedPattern = SettingsHelper.getString(context, "key_pattern", "");
	}

	/**
	 * An empty saved pattern matches nothing.
	 */
	public static boolean checkPattern(List<LockPatternView.PatternCell> pattern) {
		StringBuilder drawn = new StringBuilder();
		for (LockPatternView.PatternCell cell : pattern) {
			// The dot at row 1, column 2 becomes 1 * 3 + 2 + 1 = 6.
			drawn.append(cell.row * 3 + cell.column + 1);
		}
		return savedPattern.length() > 0 && savedPattern.equals(drawn.toString());
	}
}
