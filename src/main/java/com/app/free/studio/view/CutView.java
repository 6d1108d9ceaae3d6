/*
 * A TextView key that keeps its digit separately from the displayed text and can scale its text
 * size. The static configure call stores a style that every instance shares.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A digit key of the keypad that PasswordView builds from views instead of drawing it.
 */
public class CutView extends TextView {

	private static boolean photoEnabled;
	private static int keyStyle;
	/**
	 * Static, so the last configure call wins for all keys.
	 */
	private static boolean[] keyOptions;

	private String digit;

	public CutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps the key style that all keys share.
	 */
	public static void configure(boolean enablePhoto, int style, boolean option1,
			boolean option2, boolean option3) {
		photoEnabled = enablePhoto;
		keyStyle = style;
		keyOptions = new boolean[] { option1, option2, option3 };
	}

	public void setDigit(String digit) {
		this.digit = digit;
		setText(digit);
	}

	public String getDigit() {
		return digit;
	}

	public void setDigitColor(int color) {
		setTextColor(color);
	}

	public void setScale(float scale) {
		// Multiplies the current pixel size, so repeated calls compound: scale 2 applied twice
		// quadruples the text.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * scale);
	}
}
