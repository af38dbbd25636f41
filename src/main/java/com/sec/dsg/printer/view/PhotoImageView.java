/*
 * An ImageView that reports its laid-out size to one listener, skips drawing when it has no usable
 * bitmap, and can swap its bitmap for a rotated copy or recycle it. onLayout records the size and
 * calls the listener only when the bounds changed. After destroy or recycle, getDrawableBitmap
 * sees a recycled bitmap, so onDraw draws nothing.
 */
package com.sec.dsg.printer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sec.dsg.printer.util.AppUtils;

public class PhotoImageView extends ImageView {
	/**
	 * Pixel size of the view, updated on each layout pass from the layout bounds.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;

	/**
	 * Only one listener is kept; a new call replaces it, and null turns the callback off.
	 */
	private CustomEventListener mEventListener = null;

	public interface CustomEventListener {

		/**
		 * 이미지 뷰의 사이즈가 변경된 경우 발생한다
		 * 
		 * @param viewWidth
		 * @param viewHeight
		 */
		public void onViewSizeChanged(int viewWidth, int viewHeight);

	}

	public PhotoImageView(Context context) {
		super(context);
		// Clears the will-not-draw flag so onDraw always runs and can check the bitmap first.
		setWillNotDraw(false);
	}

	public PhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public PhotoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public void setImageViewListener(CustomEventListener imageviewListener) {
		mEventListener = imageviewListener;
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	public void destroy() {
		recycle();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Size comes from the bounds, for example left 10 and right 310 give a width of 300.
		viewWidth = Math.abs(right - left);
		viewHeight = Math.abs(bottom - top);

		if (mEventListener != null) {
			// The listener hears only about real changes, not about every layout pass with the
			// same bounds.
			if (changed) {
				mEventListener.onViewSizeChanged(viewWidth, viewHeight);
			}
		}
	}

	/**
	 * Returns null when there is no drawable, the drawable holds no bitmap, or the bitmap was
	 * recycled, so callers get either null or a bitmap that can still be drawn.
	 */
	private Bitmap getDrawableBitmap() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}

		BitmapDrawable dr = (BitmapDrawable) d;

		Bitmap bm = dr.getBitmap();
		if (bm == null || bm.isRecycled()) {
			return null;
		}

		return bm;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bm = getDrawableBitmap();
		// Drawing a recycled bitmap makes the canvas throw, so the ImageView drawing step is
		// skipped entirely.
		if (bm == null) {
			return;
		}

		super.onDraw(canvas);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	public void rotate(float degree) {

		BitmapDrawable drawable = (BitmapDrawable) this.getDrawable();
		if (drawable == null) {
			return;
		}

		Bitmap bmOrg = drawable.getBitmap();
		if (bmOrg == null) {
			return;
		}
		// Each call starts from the bitmap currently shown, so repeated calls add up; the old
		// bitmap is replaced but not recycled here.
		Bitmap bmNew = AppUtils.rotateBitmap(bmOrg, degree);
		setImageBitmap(bmNew);
		return;
	}

	public void recycle() {
		BitmapDrawable drawable = (BitmapDrawable) this.getDrawable();
		if (drawable == null) {
			return;
		}
		Bitmap bmOrg = drawable.getBitmap();
		if (bmOrg == null) {
			return;
		}
		// The bitmap stays set on the view after this, so onDraw skips drawing from now on.
		bmOrg.recycle();
	}
}
