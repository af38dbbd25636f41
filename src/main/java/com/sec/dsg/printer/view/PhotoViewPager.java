/*
 * A ViewPager whose swiping can be turned off. While paging is disabled, both touch methods return
 * false without passing the event to the ViewPager, so pages stay put. An IllegalArgumentException
 * thrown by the ViewPager's touch handling is logged and the event is treated as not handled.
 */
package com.sec.dsg.printer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoViewPager extends ViewPager {

	/**
	 * Starts enabled; setPagingEnabled toggles it at any time.
	 */
	private boolean isPagingEnabled = true;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return this.isPagingEnabled && super.onTouchEvent(event);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return this.isPagingEnabled && super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public void setPagingEnabled(boolean b) {
		this.isPagingEnabled = b;
	}

}
