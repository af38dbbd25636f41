package com.sec.dsg.printer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.sec.dsg.printer.util.AppUtils;

/**
 * The movable photo of a template page. It keeps its own copy of the page's StickerViewData, moves
 * and zooms it from touch, and draws the bitmap through the data's matrix. Rotation turns the
 * bitmap itself (StickerViewData.getRotateBitmap); the next fit follows the turned size.
 */
public class StickerFullView extends ImageView {

	public interface StickerViewEvent {
		void onMatrixChanged(StickerFullView v, Matrix m);

		void onTouch(StickerFullView v, MotionEvent e);

		void onMeasure(int w, int h);
	}

	private final StickerViewData mViewData = new StickerViewData();
	private StickerViewEvent mStickerViewEvent = null;
	private ScaleGestureDetector mScaleDetector;
	private boolean mEnableTouchEvent = false;
	private boolean mIDTemplate = false;
	/** The bitmap the page set; it is shared by every page and never recycled here. */
	private Bitmap mSourceBitmap = null;
	/** The bitmap shown now: the page's bitmap or a turned copy made here. */
	private Bitmap mBitmap = null;

	public StickerFullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// No panning while two fingers zoom.
				mViewData.setTouchMode(StickerViewData.ZOOM);
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mViewData.onScale(detector);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mSourceBitmap = bm;
		mBitmap = bm;
		super.setImageBitmap(bm);
		measureViewData();
	}

	public void setTemplate(int type) {
		mViewData.setTemplate(type);
	}

	/**
	 * Copies d: the page keeps its own data to compare with and restore from.
	 */
	public void setViewData(StickerViewData d) {
		mViewData.set(d);
		setImageMatrix(mViewData.getMatrix());
	}

	public StickerViewData getViewData() {
		return mViewData;
	}

	public void setEnableTouchEvent(boolean enable) {
		mEnableTouchEvent = enable;
	}

	public void setMaxZoom(float max) {
		mViewData.setMaxZoom(max);
	}

	/**
	 * true fills the view with the photo, false fits the whole photo in it.
	 */
	public void setScaleMax(boolean isMax) {
		mViewData.setImageScalMax(isMax);
	}

	public void setIDTemplate(boolean flag) {
		mIDTemplate = flag;
	}

	public void setStickerViewEvent(StickerViewEvent event) {
		mStickerViewEvent = event;
	}

	/**
	 * Turns the shown bitmap by degrees and fits the turned photo to the view again.
	 */
	public void rotate(float degrees) {
		Bitmap rotated = mViewData.getRotateBitmap(mBitmap, degrees);
		if (rotated != null) {
			mBitmap = rotated;
			super.setImageBitmap(rotated);
			measureViewData();
		}
	}

	/**
	 * Takes d back, turning the bitmap to d's rotation first.
	 */
	public void restoreViewData(StickerViewData d) {
		float turn = d.getBitmapRotate() - mViewData.getBitmapRotate();
		if (turn % 360 != 0 && mBitmap != null) {
			Bitmap rotated = AppUtils.rotateBitmap(mBitmap, turn);
			if (rotated != null) {
				mBitmap = rotated;
				super.setImageBitmap(rotated);
			}
		}
		mViewData.set(d);
		invalidateViewData();
	}

	public void invalidateViewData() {
		setImageMatrix(mViewData.getMatrix());
		invalidate();
	}

	/**
	 * ID-photo variant: takes d; while the ID flag is set and d was measured on a view of another
	 * size, the photo is fitted to this view again.
	 */
	public void id_invalidateViewData(StickerViewData d) {
		mViewData.set(d);
		Drawable drawable = getDrawable();
		if (mIDTemplate && drawable != null && getWidth() > 0 && getHeight() > 0
				&& !mViewData.isEqualViewSize(getWidth(), getHeight())) {
			mViewData.setBitmapSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mViewData.setMeasureMatrix(getWidth(), getHeight());
		}
		invalidateViewData();
	}

	/**
	 * Applies data copied in from outside, without telling the listener (the ID copies stay in step
	 * this way).
	 */
	public void onMatrixChanged() {
		invalidateViewData();
	}

	/**
	 * Recycles only a turned copy made here; the page's bitmap is shared.
	 */
	public void recycle() {
		if (mBitmap != null && mBitmap != mSourceBitmap) {
			super.setImageDrawable(null);
			if (!mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
		}
		mBitmap = null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		measureViewData();
	}

	private void measureViewData() {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		boolean otherSize = mViewData.mViewW != w || mViewData.mViewH != h;
		mViewData.setBitmapSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mViewData.onMeasure(w, h);
		if (otherSize) {
			// Data measured on a view of another size (an ID copy of another size) fits this one.
			mViewData.setMeasureMatrix(w, h);
		}
		setImageMatrix(mViewData.getMatrix());
		if (mStickerViewEvent != null) {
			mStickerViewEvent.onMeasure(w, h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnableTouchEvent || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		mViewData.onTouch(event);
		setImageMatrix(mViewData.getMatrix());
		if (mStickerViewEvent != null) {
			mStickerViewEvent.onTouch(this, event);
			mStickerViewEvent.onMatrixChanged(this, mViewData.getMatrix());
		}
		return true;
	}
}
