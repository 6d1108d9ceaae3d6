/*
 * Each test calls start first. It commits the settings to the default preferences before the
 * activity is built, so the lock screen reads them when it is created. press places a key from the
 * keypad dimensions around the password view's centre, and touch dispatches one synthetic event.
 * idle advances the main looper's clock so that delayed posts run.
 */
package com.app.free.studio.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.free.studio.customer.PageSwitcher;
import com.app.free.studio.lockscreen.LockScreenActivity;
import com.app.free.studio.lockscreen.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the lock screen with the given settings and works its keypad as a finger would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LockScreenCase {

	LockScreenActivity activity;
	PasswordView passwordView;
	PageSwitcher pager;

	/** settings: key, value pairs. */
	void start(Object... settings) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Settings must come in pairs; an odd count reads past the end of the array.
		for (int i = 0; i < settings.length; i += 2) {
			String key = (String) settings[i];
			Object value = settings[i + 1];
			// The value's type picks the putter, and anything else is cast to String, so a Float
			// would throw.
			if (value instanceof Boolean)
				editor.putBoolean(key, (Boolean) value);
			else if (value instanceof Integer)
				editor.putInt(key, (Integer) value);
			else
				editor.putString(key, (String) value);
		}
		// commit writes synchronously, so the activity built next sees the values.
		editor.commit();
		activity = Robolectric.setupActivity(LockScreenActivity.class);
		passwordView = (PasswordView) activity.findViewById(R.id.password_view);
		pager = (PageSwitcher) activity.findViewById(R.id.pager);
	}

	static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Presses the key at the given position of the drawn keypad (1 to 9 in rows, 0 below). */
	void press(int position) {
		Resources res = activity.getResources();
		int radius = res.getDimensionPixelSize(R.dimen.pin_r_btn_size) / 2;
		int spacing = radius * 2 + res.getDimensionPixelSize(R.dimen.pin_left_right_padding);
		// Columns and rows run from -1 to 1 around the centre; 0 sits below the 8, at column 0,
		// row 2.
		int column = position == 0 ? 0 : (position - 1) % 3 - 1;
		int row = position == 0 ? 2 : (position - 1) / 3 - 1;
		// For key 3, column is 1 and row is -1, so the press lands one spacing right of and above
		// the centre.
		float x = passwordView.getWidth() / 2 + column * spacing;
		float y = passwordView.getHeight() / 2 + row * spacing;
		touch(passwordView, MotionEvent.ACTION_DOWN, x, y);
		touch(passwordView, MotionEvent.ACTION_UP, x, y);
	}

	void enter(String keys) {
		for (char key : keys.toCharArray())
			press(key - '0');
	}

	/** How many step indicators are lit. */
	int stepsOn() {
		ViewGroup steps = (ViewGroup) activity.findViewById(R.id.pin_step_group);
		int on = 0;
		for (int i = 0; i < steps.getChildCount(); i++) {
			ImageView step = (ImageView) steps.getChildAt(i);
			if (shadowOf(step.getDrawable()).getCreatedFromResId() == R.drawable.pin_step_on)
				on++;
		}
		return on;
	}

	/** The lock screen closes 200 ms after the right password, not before. */
	void assertUnlocksAfter200ms() {
		// Running to 199 ms first means a post at 200 ms can only fire in the final 1 ms step.
		idle(199);
		assertFalse(activity.isFinishing());
		idle(1);
		assertTrue(activity.isFinishing());
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
