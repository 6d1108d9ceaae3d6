/*
 * A ViewPager subclass that adds nothing beyond the two-argument constructor needed to inflate it
 * from an XML layout.
 */
package com.app.free.studio.customer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A swiping pager that can hold the lock screen's pages in place of PageSwitcher.
 */
public class PagerHost extends ViewPager {

	public PagerHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
