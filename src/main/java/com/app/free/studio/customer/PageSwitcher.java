/*
 * setCurrentPage picks the displayed child by its index in the layout; LockManagerView switches
 * between indices 0 and 1.
 */
package com.app.free.studio.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * Shows one of its child pages at a time.
 */
public class PageSwitcher extends ViewAnimator {

	public PageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentPage(int page) {
		setDisplayedChild(page);
	}
}
