/*
 * Only inflates the lock_screen layout; the lock logic lives in the views that the layout creates.
 */
package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's start: shows the lock screen, whose root LockManagerView wires the pages together.
 */
public class LockScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen);
	}
}
