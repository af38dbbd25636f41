/*
 * Serves the pager's pages from a list of photo adapter items, each of which supplies its own view
 * group. The constructor gives every item this adapter's ItemEvent and the original bitmap, then
 * passes the pen flag to all of them. Items call back through ItemEvent to lock or unlock paging
 * and screen orientation, and the adapter forwards edit and print completion to the
 * PhotoAdapterListener when one is set.
 */
package com.sec.dsg.printer.adapter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sec.dsg.printer.view.PhotoViewPager;

import java.util.List;

public class PhotoAdapter extends PagerAdapter
{
	private static String TAG = PhotoAdapter.class.getSimpleName();
	
	/**
	 * Records which orientation was last locked; getCheck_land exposes it.
	 */
	public static enum CHECK_LAND
	{
		PORT,
		LAND
	}
	
	public static interface PhotoAdapterListener {
		public void setCompletedEditAdapterItem(int prevPos, boolean orientationChanged);
		public void setCompletedPrintAdapterItem(int curPos);
	}
	
	
	private Activity mContext = null;
	private List< AbstractPhotoAdapterItem > mList = null;
	
	private PhotoViewPager mPager = null;
	private CHECK_LAND check_land;
	private PhotoAdapterListener mPhotoAdapterListener = null;
	
	public PhotoAdapter
	(
		Activity 					context,
		PhotoViewPager 				pager,
		List< AbstractPhotoAdapterItem > 	list,
		boolean								penEnabled,
		Bitmap								oriBitmap,
		PhotoAdapterListener				listener
	)
	{
		
		mContext = context;
		mPager = pager;
		mPhotoAdapterListener = listener;
		for(AbstractPhotoAdapterItem item : list)
		{
			item.setItemEvent(this.mItemEvent);
			item.setOriBitmap(oriBitmap);
		}
		mList = list;
		this.check_land = CHECK_LAND.PORT;
		setPenEnabled(penEnabled);
		
	}
	
	
	
	/**
	 * Disabling locks the current orientation, using sensor landscape so that either landscape
	 * side is allowed. Enabling releases the lock but keeps check_land at its last value.
	 */
	private void setOrientationChangingEnabled(boolean enabled) 
	{
		if (!enabled) 
		{
			// An orientation that is neither portrait nor landscape leaves both the request and
			// check_land unchanged.
			switch (mContext.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				this.check_land = CHECK_LAND.PORT;
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				this.check_land = CHECK_LAND.LAND;
				break;
			}
		}
		else
		{
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
	
	public CHECK_LAND getCheck_land()
	{
		return this.check_land;
	}	
	
	public void setList(List< AbstractPhotoAdapterItem > list)
	{
		// Replaces the page list and tells the pager to rebuild; the new items are not given the
		// ItemEvent, bitmap or pen flag.
		mList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		return mList.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		// Each item's root view must be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		
		AbstractPhotoAdapterItem adapterItem = mList.get(position);
		
		// Each item keeps and returns its own view, so the same view is added again when the pager
		// re-creates a page.
		ViewGroup vg = (ViewGroup) adapterItem.getViewGroup();
		((ViewPager) container).addView(vg);
		return vg;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		((ViewPager) container).removeView((RelativeLayout) object);
	}
	
	
	public void setPagingEnabled(boolean enabled) 
	{
		// Without a pager, this call does nothing.
		if (mPager != null) {
			mPager.setPagingEnabled(enabled);
		}
	}
	
	private void setPenEnabled(boolean enabled)
	{
		for(AbstractPhotoAdapterItem item : mList)
		{
			item.setPenEnabled(enabled);
		}
	}
	
	/**
	 * Lets items reach the adapter's private locks and the outside listener without holding either
	 * one.
	 */
	AbstractPhotoAdapterItem.ItemEvent mItemEvent = new AbstractPhotoAdapterItem.ItemEvent()
	{
		
		@Override
		public void setPagingEnabled(boolean enabled) {
			PhotoAdapter.this.setPagingEnabled(enabled);
		}

		@Override
		public void setOrientationChangingEnabled(boolean enabled) {
			PhotoAdapter.this.setOrientationChangingEnabled(enabled);
		}
		
		@Override
		public void setCompletedEditAdapterItem(int prevPos, boolean orientationChanged) {
			if(mPhotoAdapterListener != null)
			{
				mPhotoAdapterListener.setCompletedEditAdapterItem(prevPos, orientationChanged);
			}
		}

		@Override
		public void setCompletedPrintAdapterItem(int curPos) {
			if(mPhotoAdapterListener != null)
			{
				mPhotoAdapterListener.setCompletedPrintAdapterItem(curPos);
			}
		}
		
	};
	
}
