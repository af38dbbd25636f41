/*
 * Keeps the transform of a sticker bitmap inside its view: a Matrix plus plain fields that record
 * scale, translation, rotation, the fitted image size and the pan limits. onMeasure fits the
 * bitmap into the view through setMeasureMatrix. onTouch pans the image and onScale zooms it. Both
 * gesture handlers keep the image edges against the view edges using the right and bottom limits
 * that setMeasureMatrix and onScale compute. set copies another instance's state, and
 * getUpdateBitmap and getRotateBitmap produce rotated or scaled bitmaps through AppUtils; the
 * public rotating one flags the next onMeasure to refit.
 */
package com.sec.dsg.printer.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.sec.dsg.printer.util.AppUtils;
import com.sec.dsg.printer.util.CommonUtils;

public class StickerViewData {
	/**
	 * Lower bound for mBitmapScale in onScale. 1 is the size set by setMeasureMatrix, so pinching
	 * never shrinks the image below its fitted size.
	 */
	private static final float MIN_SCALE = 1F;
    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int ZOOM = 2;
    public static final int CLICK = 3;

    private int mTouchMode = NONE;
    private float mMaxScale = 3F;
    public float mScaleX;
    public float mScaleY;
    public float mPivotX;
    public float mPivotY;
    public float mDeltaX;
    public float mDeltaY;
    /**
     * Cumulative pinch zoom relative to the fitted size. onScale keeps it between MIN_SCALE and
     * mMaxScale, and setMeasureMatrix resets it to 1.
     */
    public float mBitmapScale;
    public float mBitmapRotate;
    /**
     * Size of the fitted image in view pixels before zoom, that is, the view size minus both
     * margins.
     */
    public float mBitmapOrigW;
    public float mBitmapOrigH;
    public int mBitmapW;
    public int mBitmapH;
    public float mViewW;
    public float mViewH;
    /**
     * Empty margin on each side left by fitting, e.g. a 1000-wide view with an 800-wide fitted
     * image gives 100.
     */
    public float redundantXSpace;
    public float redundantYSpace;
    /**
     * right and bottom are how far the zoomed image extends past the view, so the pan translation
     * is held between -right and 0. They come out negative when the image is smaller than the
     * view.
     */
    public float right;
    public float bottom;
	private float[] matrix_val = new float[9];
	public PointF last = null;
	public PointF start = null;
	private Matrix mMatrix = null;
	/**
	 * True when set found the source matrix equal to this one's matrix before copying;
	 * getUpdateBitmap then leaves out the zoom.
	 */
	public boolean mEquals = false;
    private boolean mIsRotate = false;
    private boolean mIsImageScaleMax = false;

    private int mTemplate = 0;

    public StickerViewData() {
    	mTemplate = 0;
		mMatrix = new Matrix();
		last = new PointF();
		start = new PointF();
		initVal();
	}

    /**
     * Tells whether the transform is still untouched: template 2 looks only at the translation,
     * while other templates also need a scale of 1. onMeasure uses this to decide whether to
     * refit.
     */
    public boolean isFirst(){
    	boolean ret = false;
    	switch(mTemplate){
    		case 2:
    			if(mDeltaX == 0 && mDeltaY == 0)ret = true;
    			break;
    		default:
    			if(mDeltaX == 0 && mDeltaY == 0 && mScaleX == 1 && mScaleY == 1)ret = true;
    			break;
		}

    	return ret;
    }

    /**
     * Clears the recorded translation and, for templates 2 to 4, the recorded scale; the Matrix
     * itself is left as is.
     */
    public void setFirst() {
	    mDeltaY = 0;
	    mDeltaX = 0;
    	switch(mTemplate){
    		case 2:
    		case 3:
    		case 4:
        		mScaleY = 1;
        		mScaleX = 1;
    			break;
		}
    }
    
    public int getTemplate() {
    	return mTemplate;
    }
    
    public void setTemplate(int template) {
		this.mTemplate = template;
	}

    public void setEquals(boolean bool){
    	this.mEquals = bool;
    }

	public void reset(){
		mMatrix.reset();
		start.set(0, 0);
		last.set(0, 0);
		initVal();
	}
	
	public void set(StickerViewData item) {
		if (null != item) {
    		// Compared before the matrix is copied, since after the copy the two would always
    		// match.
    		mEquals = compare(item);
			mMatrix.set(item.getMatrix());
    		start.set(item.start);
    		last.set(item.last);
    		right = item.right;
    		bottom = item.bottom;
    		redundantXSpace = item.redundantXSpace;
    		redundantYSpace = item.redundantYSpace;
    		mScaleX = item.mScaleX;
    		mScaleY = item.mScaleY;
    		mPivotX = item.mPivotX;
    		mPivotY = item.mPivotY;
    		mDeltaX = item.mDeltaX;
    		mDeltaY = item.mDeltaY;
    		mViewW = item.mViewW;
    		mViewH = item.mViewH;
    		mBitmapW = item.mBitmapW;
    		mBitmapH = item.mBitmapH;
    		mBitmapScale = item.mBitmapScale;
    		mBitmapRotate = item.mBitmapRotate;
    		mBitmapOrigW = item.mBitmapOrigW;
    		mBitmapOrigH = item.mBitmapOrigH;
		}
	}

	public float getBitmapRotate() {
		return mBitmapRotate;
	}

	public void setBitmapRotate(float rotate){
		this.mBitmapRotate = rotate;
	}

	public boolean compare(StickerViewData item) {
		return this.mMatrix.equals(item.getMatrix());
	}

	public void setMaxZoom(float x) {
        mMaxScale = x;
    }

	public void setTouchMode(int mode){
		mTouchMode = mode;
	}

	public int getTouchMode(){
		return mTouchMode;
	}

	public void setImageScalMax(boolean isMax) {
		mIsImageScaleMax = isMax;
	}
	
	//Getter, Setter
    public Matrix getMatrix() {
    	return mMatrix;
    }

	public void getMatrixValues(float values[]) {
		mMatrix.getValues(values);
	}

    public void setScale(float sx, float sy) {
    	mScaleX = sx;
    	mScaleY = sy;
    	mMatrix.setScale(sx, sy);
    }

    /**
     * Overwrites mScaleX and mScaleY with this step's factor rather than multiplying them; the
     * running zoom lives in mBitmapScale.
     */
    public boolean postScale(float sx, float sy, float px, float py){
    	mScaleX = sx;
    	mScaleY = sy;
    	mPivotX = px;
    	mPivotY = py;

    	return mMatrix.postScale(sx, sy, px, py);
    }

	public void setTranslate(float dx, float dy) {
		mDeltaX = dx;
		mDeltaY = dy;
		mMatrix.setTranslate(dx, dy);
	}
	
	/**
	 * Unlike setTranslate, this adds to the recorded deltas, so they sum every postTranslate call.
	 */
	public boolean postTranslate(float dx, float dy) {
		mDeltaX += dx;
		mDeltaY += dy;

		return mMatrix.postTranslate(dx, dy);
	}
	
	public void setViewSize(float w, float h) {
		mViewW = w;
		mViewH = h;
	}
	
	public void setBitmapSize(int w, int h) {
		mBitmapW = w;
		mBitmapH = h;
	}

	/**
	 * Returns null for a null source. When the matrix matched at the last set, only the rotation
	 * is applied, or a full-bounds createBitmap is used when degree is 0. Otherwise the current
	 * zoom mBitmapScale is applied together with the rotation.
	 */
	public Bitmap getUpdateBitmap(Bitmap drawableBitmap, float degree){
		Bitmap bm = null;

		if(drawableBitmap == null){
			bm = null;
		}else{
			if(mEquals){
				if(degree != 0){
					bm = getRotateBitmap(drawableBitmap, 1f, degree);
				}else{
					bm = Bitmap.createBitmap(drawableBitmap, 0, 0, drawableBitmap.getWidth(), drawableBitmap.getHeight());
				}
			}else{
				bm = getRotateBitmap(drawableBitmap, mBitmapScale, degree);
			}
			CommonUtils.throwIfCannotDraw(bm);
		}
		return bm;
	}

	
	public Bitmap getRotateBitmap(Bitmap drawableBitmap, float degree){
		if(drawableBitmap != null){
			Bitmap bitmap = AppUtils.rotateBitmap(drawableBitmap, degree);

			if(bitmap != null){
				// Makes the next onMeasure refit the rotated bitmap even if the user has moved or
				// zoomed it.
				mIsRotate = true;
				// Keeps the running rotation under 360, e.g. 270 plus 180 gives 90. Java's float
				// remainder keeps the sign, so negative angles stay negative.
				mBitmapRotate += degree;
		    	mBitmapRotate %= 360;
				return bitmap;
			}else{
				return null;
			}
		}else{
			return null;
		}
	}

	private Bitmap getRotateBitmap(Bitmap drawableBitmap, float scale, float degree) {
		Bitmap bitmap = null;

		if(drawableBitmap != null){
			bitmap = AppUtils.rotateBitmap(drawableBitmap, scale, degree);
		}
		
		return bitmap;
	}

	public boolean isEqualViewSize(float w, float h) {
		// && binds tighter than ||. The result is true if both dimensions match, or if no size
		// has been recorded yet (both 0).
		return mViewW == w && mViewH == h || mViewW == 0 && mViewH == 0;
	}

	/**
	 * A rotation refits once and clears its flag. Otherwise the image is refitted only while
	 * isFirst says it is untouched; a moved or zoomed image keeps its transform, and only the view
	 * size is updated.
	 */
	public void onMeasure(float w, float h) {
	    if(mIsRotate){
	    	setMeasureMatrix(w, h);
            mIsRotate = false;
	    }else{
			if(isFirst()){
					setMeasureMatrix(w, h);
			}else{
				setViewSize(w, h);
			}
	    }
    }

	public void setMeasureMatrix(float w, float h) {
	    float newScale = 1f;
	    setViewSize(w, h);
	    if(mIsImageScaleMax) {
	    	// Fill mode takes the larger ratio so the image covers the view and is cropped, while
	    	// fit mode takes the smaller ratio so the whole image fits. Both divide by the bitmap
	    	// size, which setBitmapSize must have made nonzero.
	    	newScale = Math.max(w/(float)mBitmapW, h/(float)mBitmapH);
	    }else {
	    	newScale = Math.min(w/(float)mBitmapW, h/(float)mBitmapH);
	    }
        setScale(newScale, newScale);
        mBitmapScale = 1;
        // Centres the scaled image: a 1000x800 view and a 500x500 bitmap in fit mode give scale
        // 1.6, an 800x800 image, and margins of 100 horizontally and 0 vertically. setScale above
        // replaced the whole matrix, so the translation added below is the only one in it.
        redundantYSpace = h - ( newScale * (float)mBitmapH);
        redundantXSpace = w - ( newScale * (float)mBitmapW);
        redundantYSpace /= (float)2;
        redundantXSpace /= (float)2;
        postTranslate(redundantXSpace, redundantYSpace);
        mBitmapOrigW = w - (redundantXSpace * 2);
        mBitmapOrigH = h - (redundantYSpace * 2);
        // With mBitmapScale just set to 1, these equal minus twice the margins, e.g. right -200
        // and bottom 0 for the example above.
        right = mBitmapScale * w - w - (2 * redundantXSpace * mBitmapScale);
        bottom = mBitmapScale * h - h - (2 * redundantYSpace * mBitmapScale);
    }

	/**********************************************************************
	 * EVENT
	 *********************************************************************/
	public void onTouch(MotionEvent event) {
		// The current translation is read before the event is handled; the drag clamps compare it
		// with right and bottom.
		getMatrixValues(matrix_val);
		float px = matrix_val[Matrix.MTRANS_X];
		float py = matrix_val[Matrix.MTRANS_Y];

		PointF curr = new PointF(event.getX(), event.getY());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				last.set(curr);
				start.set(last);
				setTouchMode(DRAG);
				break;
			case MotionEvent.ACTION_MOVE:
				if (getTouchMode() == DRAG) {
					float deltaX = curr.x - last.x;
					float deltaY = curr.y - last.y;
					// Rounded size of the zoomed image, used to pick which axes can pan.
					float scaleWidth = Math.round(mBitmapOrigW * mBitmapScale);
					float scaleHeight = Math.round(mBitmapOrigH * mBitmapScale);

					// When the image is narrower than the view only vertical movement is allowed,
					// when it is shorter only horizontal, otherwise both. Each allowed delta is
					// cut so the translation ends between -right and 0, e.g. px -550 with right
					// 600 and a -80 move becomes -50.
					if (scaleWidth < mViewW) {
						deltaX = 0;
						if (py + deltaY > 0)
							deltaY = -py;
						else if (py + deltaY < -bottom)
							deltaY = -(py + bottom);
					} else if (scaleHeight < mViewH) {
						deltaY = 0;
						if (px + deltaX > 0)
							deltaX = -px;
						else if (px + deltaX < -right)
							deltaX = -(px + right);
					} else {
						if (px + deltaX > 0)
							deltaX = -px;
						else if (px + deltaX < -right)
							deltaX = -(px + right);

						if (py + deltaY > 0)
							deltaY = -py;
						else if (py + deltaY < -bottom)
							deltaY = -(py + bottom);
					}

					postTranslate(deltaX, deltaY);
					last.set(curr.x, curr.y);
				}
				break;
			case MotionEvent.ACTION_UP:
				setTouchMode(NONE);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				setTouchMode(NONE);
				break;
		}
	}

	public void onScale(ScaleGestureDetector detector) {
		// Limits each step to between 0.95 and 1.05, so one event changes the zoom by at most 5
		// percent.
		float mScaleFactor = Math.min(Math.max(.95f, detector.getScaleFactor()), 1.05f);
		float origScale = mBitmapScale;
		mBitmapScale *= mScaleFactor;

		if (mBitmapScale > mMaxScale) {
			mBitmapScale = mMaxScale;
			// When clamped, the factor is recomputed so the matrix lands exactly on the bound: at
			// 2.9 a 1.05 step would give 3.045, so with a maximum of 3 the factor becomes 3/2.9,
			// about 1.0345.
			mScaleFactor = mMaxScale / origScale;
		} else if (mBitmapScale < MIN_SCALE) {
			mBitmapScale = MIN_SCALE;
			mScaleFactor = MIN_SCALE / origScale;
		}

		// Recomputed from the new zoom so the pan limits match, e.g. a 1000-wide view with margin
		// 100 at zoom 2 gives right 600, which is the 1600-wide image minus the view.
		right = mViewW * mBitmapScale - mViewW - (2 * redundantXSpace * mBitmapScale);
		bottom = mViewH * mBitmapScale - mViewH - (2 * redundantYSpace * mBitmapScale);

		// If the zoomed image still fits the view in either direction, it is scaled about the view
		// centre; otherwise it is scaled about the gesture focus.
		if (mBitmapOrigW * mBitmapScale <= mViewW || mBitmapOrigH * mBitmapScale <= mViewH) {
			postScale(mScaleFactor, mScaleFactor, mViewW / 2, mViewH / 2);

			// Shrinking can push an edge inside the view, so the translation is pulled back
			// between -right and 0. Only the axis where the image overflows is corrected here.
			if (mScaleFactor < MIN_SCALE) {
				getMatrixValues(matrix_val);
				float x = matrix_val[Matrix.MTRANS_X];
				float y = matrix_val[Matrix.MTRANS_Y];
				float scaleWidth = Math.round(mBitmapOrigW * mBitmapScale);

				if (scaleWidth < mViewW) {
					if (y < -bottom)
						postTranslate(0, -(y + bottom));
					else if (y > 0)
						postTranslate(0, -y);
				} else {
					if (x < -right)
						postTranslate(-(x + right), 0);
					else if (x > 0)
						postTranslate(-x, 0);
				}
			}
		} else {
			postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
			getMatrixValues(matrix_val);
			float x = matrix_val[Matrix.MTRANS_X];
			float y = matrix_val[Matrix.MTRANS_Y];
			if (mScaleFactor < MIN_SCALE) {
				if (x < -right)
					postTranslate(-(x + right), 0);
				else if (x > 0)
					postTranslate(-x, 0);
				if (y < -bottom)
					postTranslate(0, -(y + bottom));
				else if (y > 0)
					postTranslate(0, -y);
			}
		}
	}	
	
	/**
	 * Restores every transform field to its untouched value. Template, max zoom, touch mode and
	 * fill mode are not changed, so they survive reset.
	 */
	private void initVal() {
		mScaleX = 1f;
		mScaleY = 1f;
		mPivotX = 0.0f;
		mPivotY = 0.0f;
		mDeltaX = 0.0f;
		mDeltaY = 0.0f;
		mViewW = 0.0f;
		mViewH = 0.0f;
		
		mBitmapScale = 1.0f;
		mBitmapRotate = 0.0f;
		mBitmapOrigW = 0.0f;
		mBitmapOrigH = 0.0f;
		mBitmapW = 0;
		mBitmapH = 0;
		
		right = 0.0f;
		bottom = 0.0f;
		redundantXSpace = 0.0f;
		redundantYSpace = 0.0f;

		mIsRotate = false;
		mEquals = false;
		// Replaces the matrix with a zero translation, which is the identity, and zeros the deltas
		// again.
		setTranslate(0, 0);
	}
	

	public void log() {
	}
}
