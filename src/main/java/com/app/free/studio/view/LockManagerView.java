/*
 * After inflation it finds the pager and the password page, then registers itself as the page's
 * callback target. It turns the page's callbacks into actions: finishing the hosting Activity,
 * starting an activity for an action, or opening the dialer. The unlock button shows page 0. Every
 * pending callback funnels into stayLocked, which clears the pending state and returns to page 1.
 */
package com.app.free.studio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.app.free.studio.customer.PageSwitcher;
import com.app.free.studio.lockscreen.R;

/**
 * The lock screen's root. It takes what the password page decides: unlock, hold the unlock back,
 * or call for help.
 */
public class LockManagerView extends FrameLayout {

	private PageSwitcher pager;
	private PasswordView passwordView;

	public LockManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		pager = (PageSwitcher) findViewById(R.id.pager);
		passwordView = (PasswordView) findViewById(R.id.password_view);
		// Gives PasswordView this view to call back with its decisions.
		passwordView.setLockManager(this);
		// The password page is fully shown, so it dims what lies behind it.
		passwordView.setBackgroundAlpha(1f);

		findViewById(R.id.unlock).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index 0 shows the keypad page, while stayLocked returns to index 1.
				pager.setCurrentPage(0);
			}
		});
	}

	/**
	 * Closes the lock screen.
	 */
	public void unlock() {
		((Activity) getContext()).finish();
	}

	public void unlockWithAction(String action) {
		// A null action only unlocks; otherwise the activity is started before this one finishes.
		if (action != null) {
			getContext().startActivity(
					new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		unlock();
	}

	/**
	 * Opens the emergency dialer; the screen stays locked.
	 */
	public void onEmergency(boolean emergency) {
		// The emergency argument is not read, so every call opens the dialer.
		getContext().startActivity(
				new Intent("com.android.phone.EmergencyDialer.DIAL")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void onPendingWait() {
		stayLocked();
	}

	public void onPendingNext() {
		stayLocked();
	}

	public void onPendingRetry() {
		stayLocked();
	}

	public void onPendingPattern() {
		stayLocked();
	}

	/**
	 * The right password came while the unlock was held back: the screen stays locked and the
	 * main page shows again.
	 */
	private void stayLocked() {
		// The pending state is cleared, so the next correct entry unlocks normally.
		passwordView.clearPending();
		passwordView.setPendingPattern(false);
		pager.setCurrentPage(1);
	}
}
