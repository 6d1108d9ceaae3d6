/*
 * Checks LockManagerView's outcomes through the whole screen. It covers unlock timing and the
 * locked flag. It also covers a pending flag that keeps the screen locked for one correct entry,
 * and an emergency button that opens the dialer without finishing.
 */
package com.app.free.studio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;

import com.app.free.studio.lockscreen.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LockManagerViewTest extends LockScreenCase {

	@Test
	public void rightPinUnlocksAfter200ms() {
		start("key_password", "1234");
		enter("1234");
		assertUnlocksAfter200ms();
	}

	@Test
	public void lockedPinUnlocksWithAction() {
		start("key_password", "1234");
		// Even with locked set, the correct PIN still finishes within 200 ms.
		passwordView.setLocked(true);
		enter("1234");
		idle(200);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pendingFlagHoldsTheUnlockBack() {
		start("key_password", "1234");
		passwordView.setPendingNext(true);
		enter("1234");
		idle(200);
		assertFalse(activity.isFinishing());
		// Being held back means stayLocked ran: the activity is not finishing and the pager is
		// back on page 1.
		assertEquals(1, pager.getDisplayedChild());

		// Next is cleared, and wait set back to false holds nothing back: the full input is
		// checked again on the next key.
		passwordView.setPendingWait(true);
		passwordView.setPendingWait(false);
		activity.findViewById(R.id.unlock).performClick();
		assertEquals(0, pager.getDisplayedChild());
		press(5);
		idle(200);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emergencyOpensTheDialer() {
		// Telephony is declared before start, so the screen is built with it available.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		start("key_eme", true);
		View eme = activity.findViewById(R.id.eme);
		assertEquals(View.VISIBLE, eme.getVisibility());
		eme.performClick();
		assertEquals("com.android.phone.EmergencyDialer.DIAL",
				shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(activity.isFinishing());
	}
}
