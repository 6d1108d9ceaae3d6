/*
 * Drives the pattern lock by sending touch events at dot centres through the password page. It
 * then checks unlocking, the wrong-pattern error and its 2 s reset, and the cancel button.
 */
package com.app.free.studio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.lockscreen.R;

import org.junit.Test;

public class LockPatternViewTest extends LockScreenCase {

	private LockPatternView patternView;

	private void startPattern() {
		// Lock type 2 selects the pattern, and 1235789 is the one drawn in savedPatternUnlocks.
		start("key_lock_type", 2, "key_pattern", "1235789");
		patternView = (LockPatternView) activity.findViewById(R.id.lock_pattern_view);
	}

	/** Draws through the dots, numbered 1 to 9 row by row, with one gesture. */
	private void draw(int... dots) {
		int[] grid = new int[2], page = new int[2];
		patternView.getLocationInWindow(grid);
		// Both window positions are read so that coordinates can be made relative to passwordView,
		// which receives the events.
		passwordView.getLocationInWindow(page);
		float cell = patternView.getWidth() / 3f;
		for (int i = 0; i < dots.length; i++) {
			// For dot 6, (6 - 1) % 3 = 2 and (6 - 1) / 3 = 1, so its centre lies 2.5 cells across
			// and 1.5 cells down.
			float x = grid[0] - page[0] + ((dots[i] - 1) % 3 + 0.5f) * cell;
			// Uses the cell width for rows too, so the grid must be square.
			float y = grid[1] - page[1] + ((dots[i] - 1) / 3 + 0.5f) * cell;
			touch(passwordView, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
			if (i == dots.length - 1)
				touch(passwordView, MotionEvent.ACTION_UP, x, y);
		}
	}

	@Test
	public void savedPatternUnlocks() {
		startPattern();
		assertEquals(View.GONE, activity.findViewById(R.id.pin_keypad).getVisibility());
		draw(1, 2, 3, 5, 7, 8, 9);
		assertUnlocksAfter200ms();
	}

	@Test
	public void wrongPatternShowsErrorThenClears() {
		startPattern();
		View wrongText = activity.findViewById(R.id.pattern_wrong_text);
		draw(1, 2, 3, 5, 7, 8);
		assertEquals(View.VISIBLE, wrongText.getVisibility());
		assertEquals(LockPatternView.PatternDisplayMode.Wrong, patternView.displayMode);
		// The wrong pattern stays drawn with all six dots until the timeout.
		assertEquals(6, patternView.pattern.size());
		idle(2000);
		assertEquals(0, patternView.pattern.size());
		assertEquals(LockPatternView.PatternDisplayMode.Correct, patternView.displayMode);
		// A fresh touch hides the error text.
		touch(passwordView, MotionEvent.ACTION_DOWN, 0, 0);
		assertEquals(View.INVISIBLE, wrongText.getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void patternCancelShowsMainPage() {
		startPattern();
		activity.findViewById(R.id.pattern_cancel).performClick();
		assertEquals(1, pager.getDisplayedChild());
	}
}
