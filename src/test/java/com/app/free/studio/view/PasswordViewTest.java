/*
 * Exercises the PIN page. It checks that the step indicators match the PIN length and that presses
 * between keys or cancelled touches enter nothing. It also covers the wrong-PIN vibration and its
 * 1 s reset, and the cancel button deleting input before leaving. In number mode, the keys show
 * shuffled labels.
 */
package com.app.free.studio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.lockscreen.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

public class PasswordViewTest extends LockScreenCase {

	@Test
	public void keysLightTheStepIndicators() {
		start("key_password", "123456");
		// A six-digit PIN shows six step indicators.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pin_step_6).getVisibility());
		enter("12345");
		// Between the 1 and 2 rings.
		float x = passwordView.getWidth() / 2 - 38, y = passwordView.getHeight() / 2 - 75;
		touch(passwordView, MotionEvent.ACTION_DOWN, x, y);
		touch(passwordView, MotionEvent.ACTION_UP, x, y);
		// Still five, because the press in the gap added nothing.
		assertEquals(5, stepsOn());
		// A press on 5 that the pager takes over as a swipe ends in a cancel and enters nothing.
		x = passwordView.getWidth() / 2;
		y = passwordView.getHeight() / 2;
		touch(passwordView, MotionEvent.ACTION_DOWN, x, y);
		touch(passwordView, MotionEvent.ACTION_CANCEL, x, y);
		assertEquals(5, stepsOn());
	}

	@Test
	public void wrongPinShakesThenClears() {
		start("key_password", "1234");
		assertEquals(View.GONE, activity.findViewById(R.id.pin_step_5).getVisibility());
		enter("1235");
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// A wrong PIN vibrates for 500 ms, and all four steps stay lit until the reset.
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		assertEquals(4, stepsOn());
		idle(1000);
		assertEquals(0, stepsOn());
		// After the reset the button reads Cancel again, as it does with no input.
		assertEquals("Cancel", ((TextView) activity.findViewById(R.id.cancel)).getText());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cancelDeletesThenShowsMainPage() {
		start("key_password", "1234");
		TextView cancel = (TextView) activity.findViewById(R.id.cancel);
		press(7);
		// With input present, the button deletes instead of cancelling.
		assertEquals("Delete", cancel.getText());
		cancel.performClick();
		assertEquals(0, stepsOn());
		// Deleting leaves the keypad page shown.
		assertEquals(0, pager.getDisplayedChild());
		cancel.performClick();
		assertEquals(1, pager.getDisplayedChild());
	}

	@Test
	public void numberModeEntersTheShownLabel() throws Exception {
		start("key_password", "1234", "key_number", true);
		Field field = PasswordView.class.getDeclaredField("digits");
		field.setAccessible(true);
		// The shuffled labels live in a private field, so they are read by reflection.
		String[] labels = (String[]) field.get(passwordView);
		for (String label : "1234".split(""))
			press(Arrays.asList(labels).indexOf(label));
		idle(200);
		assertTrue(activity.isFinishing());
	}
}
