/*
 * Runs one masking page of the template pager. A StickerFullView holds the photo, a
 * MaskOverlayView outlines the mask rectangle, a rotate button sits centred in that rectangle, and
 * a second overlay shows a blurred copy of the photo outside edit mode. Each mode hook from the
 * base item (edit start, finish and back; pen start and finish; print start and finish) switches
 * the photo's visibility, dragging, and the overlay's grid, freestyle cropping and dimmed colour,
 * then renders the photo into the preview. onEditStart snapshots the view data and the mask
 * rectangle; onEditBackFinish restores them, and isStickerCompare checks the live state against
 * them.
 */
package com.sec.dsg.printer.adapter;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.activity.TemplateActivity;
import com.sec.dsg.printer.animation.Blur;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.callback.MaskOverlayViewChangeListener;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.view.DragRelativeLayout;
import com.sec.dsg.printer.view.MaskOverlayView;
import com.sec.dsg.printer.view.StickerFullView;
import com.sec.dsg.printer.view.StickerViewData;

public class MaskAdapterItem extends AbstractPhotoAdapterItem implements View.OnClickListener {
	
	/** Log tag */																			
	@SuppressWarnings("unused")
	private static String TAG = MaskAdapterItem.class.getSimpleName();																					
	
	/**
	 * Root of the inflated page; dragging is allowed only between onEditStart and a finish hook.
	 */
	private DragRelativeLayout dragLayout = null;
	private ImageView rotateButton;
	
	/** StickerFullView */
	private StickerFullView imgview = null;
	
	/** MaskOverlayView */
	private MaskOverlayView mOverlayView;
	
	/** Mask blur overlay view */
	private MaskOverlayView mOverlayBlurView = null;
	
	/** Mask rect */
	private Rect mMaskRect = null;
	
	/** Edit mode pop-up menu */
	private int mEditPopupMenuItem = -1;
	/**
	 * Popup item as it was when editing started or last finished; onEditBackFinish copies it back,
	 * so a popup choice made during a cancelled edit is dropped.
	 */
	private int mEditPopupMenuItem_Before = -1;
	
	/** Mask ratio  */
	private MaskOverlayView.MASK_RATIO mRatio = MaskOverlayView.MASK_RATIO.All;
	
	/**
	 * Outside listener that receives the overlay's crop move-down events; null means nobody is
	 * told.
	 */
	private MaskOverlayViewChangeListener mCallbackMaskOverlayViewChangeListener = null;
	
	
	/**
	 * Constructor 
	 * @param templateActivity
	 */
	public MaskAdapterItem(TemplateActivity templateActivity, MaskOverlayView overlay) {
		// create() runs before the blur overlay is stored; the other order would null the overlay
		// that was just passed in.
		super(templateActivity, TypeDef.TYPE_PHOTO_ADAPTER_MASK, R.layout.mask_photo_adapter_item);
		create();
		mOverlayBlurView = overlay;
	}
	
	public void setCallbackMaskOverlayViewChangeListener(MaskOverlayViewChangeListener listener) {
		mCallbackMaskOverlayViewChangeListener = listener;
	}
	
	/**
	 * Mask rect updated
	 */
	private void cropRectUpdated(int left, int top, int width, int height) {

		// A zero width or height, as before the overlay is laid out, leaves the button as it is.
		if (width != 0 && height != 0) 
		{
			// Outside Edit mode, or when isBackey() is true, the button stays hidden.
			if (isBackey() || (getCurrentMode() != TypeDef.Mode.Edit)) {
				rotateButton.setVisibility(View.INVISIBLE);
			} 
			else 
			{
				/* Center the rotate button in the mask rect */
				Rect rt = AppCore.getInstance().getLayoutRect (0, 0, 68, 68);
				// With a 68-pixel layout rect, a mask at left 100 and width 500 gives 100 + (500 -
				// 68) / 2 = 316, so the button is centred; top works the same way.
				int moveLeft = left + (width - (int)rt.width()) / 2;
				int moveTop = top + (height - (int)rt.height()) / 2;

				// The cast requires the button's parent to be a FrameLayout; other layout params
				// would throw.
				FrameLayout.LayoutParams rp = (FrameLayout.LayoutParams) rotateButton.getLayoutParams();
				rp.leftMargin = moveLeft;
				rp.topMargin = moveTop;

				rotateButton.setLayoutParams(rp);
				rotateButton.setVisibility(View.VISIBLE);
				this.rotateButton.postInvalidate();
			}
		
		}
		
	}
	
	/**
	 * Clear view references
	 */
	private void create() {
		/* Clear all views */
		dragLayout 		 					= null;
		rotateButton 						= null;
		imgview 		 						= null;
		mOverlayView 	 					= null;
		mOverlayBlurView 				= null;	
	}
	
	/**
	 * Both overlays must be non-null. The blur overlay stays hidden here and is refilled and shown
	 * again when editing finishes.
	 */
	public void setMaskOverlayView(MaskOverlayView overlay, MaskOverlayView overlayBlur)
	{
		mOverlayView = overlay;
		mOverlayBlurView = overlayBlur;
		
		// Hidden while editing; the finish hooks refill the blur overlay from the new preview and
		// show it again.
		mOverlayBlurView.setVisibility(View.GONE);
		
		// Hooks crop events so that dragging the mask hides the rotate button and each rectangle
		// update moves it.
		mOverlayView.setMaskOverlayViewChangeListener(mMaskOverlayViewChange);
		mOverlayView.clearAnimation();
		
		// Edit-time look: edit dim colour, grid and free resizing; the finish hooks switch back to
		// the plain dim colour with both turned off.
		mOverlayView.setDimmedColor(ContextCompat.getColor(mContext, R.color.default_color_crop_edit_dimmed_new));
		mOverlayView.setShowCropGrid(true);
		mOverlayView.setFreestyleCropEnabled(true);
		mOverlayView.invalidate();
	}
	
	/**
	 * Mask over view change listener
	 */
	private MaskOverlayViewChangeListener mMaskOverlayViewChange = new MaskOverlayViewChangeListener() {
		
		@Override
		public void onCropMoveDown()
		{
			// Hidden while the mask is touched; the next onCropRectUpdated shows it again at the
			// new centre.
			rotateButton.setVisibility(View.INVISIBLE);
			
			if(mCallbackMaskOverlayViewChangeListener != null)
			{
				mCallbackMaskOverlayViewChangeListener.onCropMoveDown();
			}
		}
		
		@Override
		public void onCropRectUpdated(RectF cropRect) 
		{
			// Float edges are cut down to whole pixels before the button is placed.
			cropRectUpdated( (int)cropRect.left, (int)cropRect.top , (int)cropRect.width() , (int)cropRect.height() );
		}
	};  
	
	@Override
	protected void processRotate(float rotate) 
	{
		// The image turns first, then the base class handles its own part of the rotation.
		imgview.rotate(rotate);
		super.processRotate(rotate);
	}
	
	private void updatePreferences() 
	{
		// Commits the image's current state as the item's saved view data.
		setViewData(imgview.getViewData());
	}
	
	private void restorePreferences() 
	{
		// Reverts the image to the saved view data and drops changes made since the last commit.
		imgview.restoreViewData(getViewData());
	}
	
	@Override
        public void onClick(View v) {
                switch (v.getId())
                {
                // The rotate button turns the photo a quarter turn each tap.
                case R.id.edit_mode_rotate:
                        processRotate(90.0f);
                        break;
                }
     
        }	
	
	
		/**
		 * Outside callback; only matrix changes are passed on to it.
		 */
		private StickerFullView.StickerViewEvent mCallbackStickerViewEvent = null;
	
	
		public void setCallbackStickerViewEvent(StickerFullView.StickerViewEvent callback)
		{
			mCallbackStickerViewEvent = callback;
		}
	
		/**
		 * Measure and touch events are ignored here; only matrix changes go out, and only when a
		 * callback is set.
		 */
		StickerFullView.StickerViewEvent mStickerViewEvent = new StickerFullView.StickerViewEvent() 
		{
	
			@Override
			public void onMeasure (int width, int height) 
			{
			}
			
			@Override
			public void onTouch (StickerFullView imgv, MotionEvent ev) 
			{
			}
			
			@Override
			public void onMatrixChanged(StickerFullView imgv, Matrix matrix) 
			{
				if( mCallbackStickerViewEvent != null )
				{
					mCallbackStickerViewEvent.onMatrixChanged(imgv, matrix);
				}
			}
		};	
	

	
	@Override
	protected View onCreateView(LayoutInflater inflater, View v) 
	{	
		
		
		
		
		// The page layout's root must be a DragRelativeLayout for this cast.
		dragLayout = (DragRelativeLayout) v;
		/* StickerFullView */
		imgview 	= (StickerFullView) dragLayout.findViewById(R.id.mask_img);
		
		/* MaskOverlayView */
		mOverlayView 	= (MaskOverlayView) dragLayout.findViewById(R.id.overlay_view);
		
		/* Rotate button */
		rotateButton = (ImageView) dragLayout.findViewById(R.id.edit_mode_rotate);
		rotateButton.setOnClickListener(this);
		
		
		
		
		// The image gets the template type, saved data and original bitmap, with zoom capped at
		// 6x.
		imgview.setTemplate(getMType());
		imgview.setViewData(getViewData());
		imgview.setImageBitmap(oriBitmap);
		imgview.setMaxZoom(6.0f);
		
		imgview.setStickerViewEvent(mStickerViewEvent);
		// The image stays hidden until edit or pen mode shows it.
		imgview.setVisibility(View.INVISIBLE);
		
		dragLayout.setDragPossible(false);
		
		return dragLayout;
	}
	
	
	@Override
	protected void onEditStart() 
	{
		// Snapshot that back-out restores and isStickerCompare compares against.
		setViewData(imgview.getViewData());
		imgview.getViewData().setEquals(true);
		
		
		dragLayout.setDragPossible(true);
		
		rotateButton.setVisibility(View.VISIBLE);
		imgview.setVisibility(View.VISIBLE);
		imgview.setEnableTouchEvent(true);
		mOverlayView.setEditMode(true);
		
		if(mMaskRect != null) mMaskRect = null;
		// A copy, so that later moves of the overlay do not change the snapshot; showToast below
		// also reads it, so this must come first.
		mMaskRect = new Rect(mOverlayView.getMaskRect());
		
		cropRectUpdated(mMaskRect.left, mMaskRect.top , mMaskRect.width() , mMaskRect.height());
		
		imgview.invalidateViewData();

		mEditPopupMenuItem_Before 		= mEditPopupMenuItem;
		
		showToast();
	}
	
	@Override
	protected void onEditBackFinish (boolean bStickerChange ) {
		
		// Back-out: the image returns to the snapshot taken at edit or pen start.
		restorePreferences();
		
		// When the previous mode was Pen, the mask rectangle is neither restored nor cleared, and
		// the blur overlay below is not refreshed.
		if(mBeforeMode != TypeDef.Mode.Pen)
		{
			if(mMaskRect != null)
			{
				mOverlayView.setMaskRect(mMaskRect);
				mMaskRect = null;
			}
		}
		
		imgview.setVisibility(View.INVISIBLE);
		mEditCanceled = false;
		
		rotateButton.setVisibility(View.INVISIBLE);
		
		// The rendered photo becomes the preview, and its blurred copy (radius 15) fills the blur
		// overlay.
		Bitmap bmp  = viewToBitmap(imgview);
		setPreview(bmp);
		
		mOverlayView.setEditMode(false);
		mOverlayView.setShowCropGrid(false);
		mOverlayView.setFreestyleCropEnabled(false);
		mOverlayView.setDimmedColor(ContextCompat.getColor(mContext, R.color.default_color_crop_dimmed));
		mOverlayView.invalidate();
		
		
		if(mBeforeMode != TypeDef.Mode.Pen)
		{
			mOverlayBlurView.setCropViewRect(mOverlayView.getCropViewRect());
			mOverlayBlurView.setDimmedBitmap(new Blur().fastblur(bmp, 15), 1);
			mOverlayBlurView.invalidate();
			mOverlayBlurView.setVisibility(View.VISIBLE);
		}
		
		dragLayout.setDragPossible(false);
		
		// Restores the popup item recorded at edit start.
		mEditPopupMenuItem 					= mEditPopupMenuItem_Before;
		
		super.onEditFinish(bStickerChange);
	}
	
	public void setPopupMenuItem(int item)
	{
		mEditPopupMenuItem = item;
	}
	
	public int getBeforePopupMenuItem()
	{
		return mEditPopupMenuItem_Before;
	}
	
	@Override
	protected boolean isStickerCompare() 
	{
		// Defaults to true when the image is missing. Otherwise it takes the view-data comparison,
		// and in Edit mode with a mask snapshot a true result is replaced by whether the mask
		// rectangle still equals it.
		boolean bChanged = true;
		
		if(imgview != null)
		{
			bChanged = getViewData().compare(imgview.getViewData());
		}
		
		if(bChanged && mCurrentMode == TypeDef.Mode.Edit)
		{
			if(mMaskRect != null && mOverlayView != null)
			{
				bChanged = mMaskRect.equals(mOverlayView.getMaskRect());
			}
		}
		
		return bChanged;
	}
	
	@Override
	protected void onEditFinish (boolean bStickerChange ) {
		
		// Unlike onEditBackFinish, this keeps the edits by committing the image state.
		updatePreferences();
		imgview.setVisibility(View.INVISIBLE);
		mEditCanceled = false;
		
		rotateButton.setVisibility(View.INVISIBLE);
		
		Bitmap bmp  = viewToBitmap(imgview);
		setPreview(bmp);
		
		mOverlayView.setEditMode(false);
		mOverlayView.setShowCropGrid(false);
		mOverlayView.setFreestyleCropEnabled(false);
		mOverlayView.setDimmedColor(ContextCompat.getColor(mContext, R.color.default_color_crop_dimmed));
		mOverlayView.invalidate();
		
		mOverlayBlurView.setCropViewRect(mOverlayView.getCropViewRect());
		mOverlayBlurView.setDimmedBitmap(new Blur().fastblur(bmp, 15), 1);
		mOverlayBlurView.invalidate();
		mOverlayBlurView.setVisibility(View.VISIBLE);
		
		
		dragLayout.setDragPossible(false);
		
		// The popup choice made during this edit becomes the value a later back-out returns to.
		mEditPopupMenuItem_Before 		= mEditPopupMenuItem;
		
		super.onEditFinish(bStickerChange);
	}
	
	@Override
	protected void onEditPrintStart() 
	{	
		
		// Commits the image state, then records usage. 3:4 and 4:3 share one label, 16:9 and 9:16
		// share another, and any other ratio adds only the template entry.
		updatePreferences();
		
		switch(mRatio)
		{
			
		case ONEbyONE:
			SecLogger.insertLog(getApplicationContext(), "MASK", "1_1");
			break;
			
		case THREEbyFOUR:
		case FOURbyTHREE:
			SecLogger.insertLog(getApplicationContext(), "MASK", "3_4");
			break;
			
		case XVIbyNINE:
		case NINEbyXVI_P:
			SecLogger.insertLog(getApplicationContext(), "MASK", "9_16");
			break;
			
		default:
			break;
		}
		
		SecLogger.insertLog(getApplicationContext(), "TEMP", "masking");
		
	}

	@Override
	protected void onEditPrintFinish()
	{
		// Same reset as onEditFinish, but the view data is not committed and the blur overlay's
		// visibility is left as it was.
		imgview.setVisibility(View.INVISIBLE);
		mEditCanceled = false;
		
		rotateButton.setVisibility(View.INVISIBLE);
		
		Bitmap bmp  = viewToBitmap(imgview);
		setPreview(bmp);
		
		mOverlayView.setEditMode(false);
		mOverlayView.setShowCropGrid(false);
		mOverlayView.setFreestyleCropEnabled(false);
		mOverlayView.setDimmedColor(ContextCompat.getColor(mContext, R.color.default_color_crop_dimmed));
		mOverlayView.invalidate();
		
		mOverlayBlurView.setCropViewRect(mOverlayView.getCropViewRect());
		mOverlayBlurView.setDimmedBitmap(new Blur().fastblur(bmp, 15), 1);
		mOverlayBlurView.invalidate();
		
		dragLayout.setDragPossible(false);
		
	}
	
	@Override
	protected void onScreen(boolean show)
	{
	}
	
	@Override
	protected void onScaleType(ImageView.ScaleType type) 
	{
		imgview.setScaleType(type);
		
	}
	
	@Override
	public void onKeyboardControl(boolean show)
	{
	}
	
	@Override
	protected void onTextAreaVisible(boolean show)
	{
	}
	
	
	@Override
	protected void onPageViewSelected(int selectedTyep) 
	{
		PLog.w("onPageViewSelected() - ");
		// Guards against a call before onCreateView has found the image.
		if(imgview != null)
		{
			imgview.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPenStart() 
	{
		// Pen mode shows the image but neither turns on dragging nor shows the rotate button.
		setViewData(imgview.getViewData());
		imgview.getViewData().setEquals(true);
		
		imgview.setVisibility(View.VISIBLE);
		imgview.invalidateViewData();
	}

	@Override
	protected void onPenFinish() 
	{
		// The pen result is committed; the blur overlay and the mask rectangle stay as they were.
		updatePreferences();
		
		rotateButton.setVisibility(View.INVISIBLE);
		
		imgview.setVisibility(View.INVISIBLE);
		mEditCanceled = false;
		
		Bitmap bmp  = viewToBitmap(imgview);
		setPreview(bmp);
		
		mOverlayView.setEditMode(false);
		mOverlayView.setShowCropGrid(false);
		mOverlayView.setFreestyleCropEnabled(false);
		mOverlayView.setDimmedColor(ContextCompat.getColor(mContext, R.color.default_color_crop_dimmed));
		mOverlayView.invalidate();
		
		dragLayout.setDragPossible(false);
	}

	public void setMaskAspectRatio(MaskOverlayView.MASK_RATIO ratio)
	{
		mRatio = ratio;
		// Needs the overlay to be set already, either by onCreateView or by setMaskOverlayView.
		mOverlayView.setTargetAspectRatio(ratio);
	}
	
	public void setMaskAspectRatio(MaskOverlayView.MASK_RATIO ratio, int paddingBottom)
	{
		mRatio = ratio;
		// Same as above, but also passes a bottom padding for the overlay to use.
		mOverlayView.setTargetAspectRatio(ratio, paddingBottom);
	}
	
	/**
	 * Display tool-tip window
	 */
	private void showToast()
	{
		String strNotiPopupText = "";
		// The first time, the drag hint is shown with the rotation warning; after that, only the
		// warning is shown.
		if(!isGuideDisplay())
		{
			setGuideDisplay(true);
			strNotiPopupText = getString(R.string.touch_and_drag_to_move_this_image) + "\n" + getString(R.string.toast_msg_donot_rotate_screen);
		}
		else
		{
			strNotiPopupText = getString(R.string.toast_msg_donot_rotate_screen);
		}
		
		
		Toast toast = null;
		if(!"".equals(strNotiPopupText))
		{
			toast = Toast.makeText(mContext, strNotiPopupText, Toast.LENGTH_SHORT);
			
			// Relies on the toast's default view having a TextView as its first child.
			ViewGroup group = (ViewGroup)toast.getView();
	        TextView messageTextView = (TextView)group.getChildAt(0);
	        messageTextView.setTypeface(AppFont.medium);
	        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
	        messageTextView.setGravity(Gravity.CENTER);
	        
	        
	        
	        
	        
			int[] location = new int[2];
			
			imgview.getLocationOnScreen(location);
			// Horizontal offset is half the image's on-screen x.
			int toastOffsetX= location[0]/2;
			
			// Photo view 기준 
			Rect rt = AppCore.getInstance().getLayoutRect (0, 0, 68, 68);
			// Places the toast just below the centred rotate button: with a mask top of 200, a
			// height of 600 and a 68-pixel rect, this gives 200 + 266 + button height. It needs
			// mMaskRect, which onEditStart sets before calling.
			int toastOffsetY = mMaskRect.top + (mMaskRect.height() - (int)rt.height()) / 2 + (int)rotateButton.getHeight();
			
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, toastOffsetX , toastOffsetY);
			toast.show();
		}
	}

	@Override
	public void initImageViewData ()
	{

	}

	
	
	@Override
	public void onPause() 
	{
		// The button is hidden on pause; crop updates show it again.
		if(getCurrentMode() == TypeDef.Mode.Edit && rotateButton != null)
		{
			rotateButton.setVisibility(View.INVISIBLE);
		}
		
		// In landscape edit mode, the image state goes to AppCore's shared temp data, and onResume
		// restores it 200 ms after resuming.
		if((AppCore.getInstance().getOrientation() ==  Configuration.ORIENTATION_LANDSCAPE ) && getCurrentMode() == TypeDef.Mode.Edit)
		{
			getTempViewDate().set(imgview.getViewData());
		}
		
		super.onPause();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		if(getCurrentMode() == TypeDef.Mode.Edit && mOverlayView != null)
		{
			// The overlay is redrawn 500 ms after an edit-mode resume.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mOverlayView.redraw();
				}
			}, 500);
		}
		
		if((AppCore.getInstance().getOrientation() ==  Configuration.ORIENTATION_LANDSCAPE ) && getCurrentMode() == TypeDef.Mode.Edit)
		{
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					imgview.restoreViewData(getTempViewDate());
				}
			}, 200);
			
		}
		
	}

	@Override
	public void onDestroy() 
	{
		// Releases the image's resources before the base class tears down.
		if(imgview != null)imgview.recycle();
		
		super.onDestroy();
	}
	
	/**
	 * Returns AppCore's static temp view data, which every item shares.
	 */
	private StickerViewData getTempViewDate()
	{
		AppCore.getInstance();
		return AppCore.mTempViewData;
	}
	
}
