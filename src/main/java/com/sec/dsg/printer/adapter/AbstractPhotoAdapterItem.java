/*
 * Base for one page of a paged photo editor. Each subclass supplies a layout resource and a type
 * code; this class inflates the layout, keeps a preview image view, and runs a mode machine
 * through transit(). Messages reach onMessage and are routed to onCommand or onEvent, which change
 * the mode, the screen, the scale type or the selected page. Each mode change toggles the
 * preview's visibility, tells the host through ItemEvent whether paging and orientation changes
 * are allowed, and calls subclass hooks chosen from the previous and next mode. The type code also
 * picks the shared sticker data, the guide preference key and the PhotoManager bitmap factory.
 */
package com.sec.dsg.printer.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.activity.TemplateActivity;
import com.sec.dsg.printer.adapter.TypeDef.Mode;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.common.CAbstractPhotoAdapterItem;
import com.sec.dsg.printer.common.message.CMessage;
import com.sec.dsg.printer.common.message.CParam;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.view.PhotoImageView;
import com.sec.dsg.printer.view.StickerViewData;

public abstract class AbstractPhotoAdapterItem extends CAbstractPhotoAdapterItem {
    /**
     * Type codes passed to the constructor; getPrefGuideDisplay, getViewData and getPhotoBitmap
     * each switch on them through getMType().
     */
    public static final int TYPE_PHOTO_ADAPTER_BASIC 	= 0;
    public static final int TYPE_PHOTO_ADAPTER_MASK 	= 1;
    public static final int TYPE_PHOTO_ADAPTER_ID 		= 2;
    public static final int TYPE_PHOTO_ADAPTER_SNS 		= 3;
    public static final int TYPE_PHOTO_ADAPTER_NAMECARD = 4;
    public static final int TYPE_PHOTO_ADAPTER_GRAY     = 5;

	private static final String TAG							= AbstractPhotoAdapterItem.class.getSimpleName();
		
	protected Context mContext 								= null;
	private PhotoImageView mPreviewImageView				= null;
	/**
	 * Mode at the end of the last transit. transit reads it to pick which finish hook runs when
	 * entering Preview or Edited, then overwrites it with the new mode.
	 */
	protected Mode mBeforeMode 		                        = Mode.Preview;
	protected Mode mCurrentMode                             = Mode.Preview;
	protected boolean mPenEnabled 	                        = false;
	protected boolean mEditFinished 						= false;
	protected boolean mEditCanceled 						= false;
	protected boolean isRecentItem 						    = false;
	protected ItemEvent mItemEvent 							= null;
	protected int mType 			                        = 0;
	/**
	 * Bitmap shown in the preview when getViewGroup inflates the layout and when
	 * setOriPreviewImage is called; destroy drops the reference.
	 */
	protected Bitmap oriBitmap 								= null;
	protected SharedPreferences setting         			= null;
	protected SharedPreferences.Editor editor   			= null;

	/**
	 * Layout resource inflated by getViewGroup, set from the constructor argument.
	 */
	protected int mResID									= -1;
	private LayoutInflater mInflater 						= null;
	
	/**
	 * Set by setDialogEditCancel and processRotate, cleared on entering Edit or Pen;
	 * isDialogEditCancel reports it.
	 */
	private boolean mDialogEditCancel 						= false;
	
	/**
	 * True only while a setPhotoAdapterMode call with backkey set is running, so hooks called from
	 * transit can check isBackey().
	 */
	protected boolean mBackey 								= false;
	
	/**
	 * The inflater is fetched here from the given context; getViewGroup fetches it again from the
	 * same context before inflating.
	 */
	public AbstractPhotoAdapterItem(Context context, int type, int res) {
		mContext            = context;
		mType               = type;
		mResID              = res;
		mItemEvent          = null;
		oriBitmap           = null;
		mPreviewImageView   = null;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Host callbacks. Every call from this class first checks that an ItemEvent is set, so with
	 * none the paging and orientation updates are simply skipped.
	 */
	public interface ItemEvent {
		void setCompletedEditAdapterItem(int zoon, boolean check);
		void setCompletedPrintAdapterItem(int zoon);
		void setOrientationChangingEnabled(boolean flag);
		void setPagingEnabled(boolean flag);
	}

	/**
	 * Sends 8193, 11 and the angle truncated to int (90.7f becomes 90), then sets the flag so
	 * isDialogEditCancel returns true.
	 */
	protected void processRotate(float rotate) {
		sendMessage(8193, 11, (int) rotate);
		setDialogEditCancel();
	}

	protected View inflate(int resource, ViewGroup root) {
		return mInflater.inflate(resource, root);
	}

	protected View inflate(int resource, ViewGroup root, boolean attachToRoot) {
		return mInflater.inflate(resource, root, attachToRoot);
	}

    public void setWriteTextVisible(boolean visible){
        onTextAreaVisible(visible);
    }

    public void setHideKeyboard(boolean value){
        onKeyboardControl(value);
    }

    public void onPause() {}
	
	public void onResume() {}
	
	public void onDestroy() {}

	public Mode getCurrentMode() {
		return mCurrentMode;
	}
	
	public void setCurrentMode(Mode mMode) {
		mCurrentMode = mMode;
	}
	
	/**
	 * Routes by CMessage.getMessageType: type 8192 goes to onCommand, 12288 to onEvent, and any
	 * other type to the superclass.
	 */
	@Override
	public boolean onMessage(int mid, CParam p) { 
		switch(CMessage.getMessageType(mid)) {
		case 8192: return onCommand(mid, p);
		case 12288: return onEvent(mid, p);
		default: return super.onMessage(mid, p);
		}
	}
	
	protected abstract View onCreateView(LayoutInflater mInflater, View rootView);
	
	protected abstract void onScaleType(ImageView.ScaleType type);
	
	protected abstract void onScreen(boolean flag);
	
	protected abstract void onPageViewSelected(int position);
	
	protected abstract void onEditStart();
	
	protected abstract void onPenStart();
	
	protected abstract void onPenFinish();
	
	protected abstract void onEditPrintStart();
	
	protected abstract void onEditPrintFinish();
	
	protected abstract void onTextAreaVisible(boolean true_or_false);
	
	protected abstract boolean isStickerCompare();
	
	protected abstract void onKeyboardControl(boolean true_or_false);
	
	protected abstract void initImageViewData();
	
	protected void onEditFinish(boolean flag) {}
	
	protected void onEditBackFinish(boolean flag) {}
	
	/**
	 * Handles only message 8193. P1 6 changes the mode with no back-key handling; P1 13 re-enables
	 * orientation changes and reports the edit as completed. Returns false in every case.
	 */
	protected boolean onCommand(int mid, CParam p) {
		PLog.i("onCommand() mid["+mid+"] p1["+p.P1+"] p2["+p.P2+"] p3["+p.P3+"]  p4["+p.P4+"]");
		switch(mid) {
		case 8193: {
			switch (p.P1) {
				// P2 carries the requested adapter mode
				case 6: setPhotoAdapterMode(TypeDef.int2Mode(p.P2)); break;
				case 13: setOrientationChangingEnabled(true); break; 
			}
			return false;
		}
		}
        return false; 
    }
	
	/**
	 * Handles only message 12289, by P1: 16 and 17 call onScreen with true and false, 31 reads P2
	 * as a ScaleType ordinal, and 5 selects page P2. Returns false in every case.
	 */
	protected boolean onEvent(int mid, CParam p) {
		PLog.i("onEvent() mid["+mid+"] p1["+p.P1+"] p2["+p.P2+"] p3["+p.P3+"]  p4["+p.P4+"]");
		switch(mid) {
		case 12289: {
			switch(p.P1) {
			case 16: {
				onScreen(true);
				return false;
			}
			case 17: {
				onScreen(false);
				return false;
			}
			case 31: {
				// Only MATRIX and CENTER_CROP are passed on; any other ordinal in P2 is ignored.
				if (p.P2 == ImageView.ScaleType.MATRIX.ordinal()) onScaleType(ImageView.ScaleType.MATRIX);
				else if (p.P2 == ImageView.ScaleType.CENTER_CROP.ordinal()) onScaleType(ImageView.ScaleType.CENTER_CROP);

				return false;
			}
			case 5: {
				pageViewSelected(p.P2);
				return false;
			}
			}
			return false;
		}
		}
        return false; 
    }
	
	protected void setPhotoAdapterMode(Mode mode) {
		setPhotoAdapterMode(mode, false);
	}
	
	/**
	 * mBackey is set before transit and reset after it, so isBackey() is true only inside hooks
	 * that this call triggers.
	 */
	public void setPhotoAdapterMode(Mode mode, boolean backkey) {
		mBackey = backkey;
		transit(mode, backkey);
		mBackey = false;
	}
	    
    /**
     * Logs instead of throwing when the view is not inflated yet or the bitmap is null.
     */
    protected void setPreview(Bitmap bm) {
    	if (mPreviewImageView!=null && bm!=null)
			mPreviewImageView.setImageBitmap(bm);
		else
			PLog.e("view or bitmap is null in setPreview");
	}
    
    protected void setPreviewVisibility(int visible) {
    	if (mPreviewImageView!=null)
    		mPreviewImageView.setVisibility(visible);
    }
	    
	/**
	 * Resets both modes to Preview directly rather than through transit, so no finish hook runs
	 * and orientation is left as it was. It clears the current target photo's QR date, re-enables
	 * paging and shows the preview before calling the subclass hook.
	 */
	public void pageViewSelected(int index) {
		Photo photo = PhotoManager.getInstance().getCurrentTargetPhoto();
		if (photo != null) photo.setQRDate(0);
		
		mBeforeMode = Mode.Preview;
		mCurrentMode = Mode.Preview;
		if (mItemEvent!=null) mItemEvent.setPagingEnabled(true);

		if (mPreviewImageView!=null) mPreviewImageView.setVisibility(View.VISIBLE);

		onPageViewSelected(index);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	protected void destroy() {
		mItemEvent = null;
		oriBitmap = null;
        mPreviewImageView = null;
	}
	
	public void setItemEvent(ItemEvent event) {
		mItemEvent = event;
	}
	
	/**
	 * Inflates mResID with no parent, binds preview_imageview, shows oriBitmap, lets the subclass
	 * build its part, then enters Preview. The preview lookup must come before
	 * setPhotoAdapterMode, because transit changes that view's visibility.
	 */
	public View getViewGroup() {
		mInflater    = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vg      = inflate(mResID, null);
		mPreviewImageView = (PhotoImageView) vg.findViewById(R.id.preview_imageview);
		mPreviewImageView.setImageBitmap(oriBitmap);
		onCreateView(mInflater, vg);
		setPhotoAdapterMode(Mode.Preview);
		return vg;
	}	
	
	/**
	 * Passes the same flag to the host twice: once to allow or block orientation changes, and once
	 * with this item's type code to report its edit state.
	 */
	private void setOrientationChangingEnabled(boolean flag) {
		if (mItemEvent!=null) {
			mItemEvent.setOrientationChangingEnabled(flag);
			mItemEvent.setCompletedEditAdapterItem(getMType(), flag);
		}
	}
	
	/**
	 * Returns the context this item was created with.
	 */
	protected Context getContext() {
		return mContext;
	}
	
	/**
	 * The context must be a TemplateActivity, or this cast throws ClassCastException; the helpers
	 * below all depend on it.
	 */
	protected TemplateActivity getActivity() {
		return (TemplateActivity) mContext;
	}

	protected Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}
	
	protected int getRotation() {
		return getActivity().getWindowManager().getDefaultDisplay().getRotation();
	}
	
	protected String getString(int resid) {
		return getActivity().getString(resid);
	}
	
	protected boolean isGuideDisplay(String pref) {
		return AppPreferences.getBooleanSharedPreferences(getContext(), AppPreferences.PREF_NAME, pref);
	}
	
	protected void setGuideDisplay(String pref, boolean value) {
		AppPreferences.setBooleanSharedPreferences(getContext(), AppPreferences.PREF_NAME, pref, value);
	}
	
	protected String getPrefGuideDisplay() {
		String pref = "";
		switch (getMType()) {
			case TYPE_PHOTO_ADAPTER_BASIC: 		pref = "guide_display_basic"; break;
			case TYPE_PHOTO_ADAPTER_MASK: 		pref = "guide_display_mask"; break;
			case TYPE_PHOTO_ADAPTER_ID: 		pref = "guide_display_id"; break;
			case TYPE_PHOTO_ADAPTER_SNS: 		pref = "guide_display_sns"; break;
			case TYPE_PHOTO_ADAPTER_NAMECARD: 	pref = "guide_display_namecard"; break;
			case TYPE_PHOTO_ADAPTER_GRAY: 	    pref = "guide_display_gray"; break;
		}
		return pref;
	}

	/**
	 * Returns the per-type sticker data held in AppCore, falling back to the basic data for an
	 * unknown type. setViewData calls set on that shared object instead of replacing the
	 * reference.
	 */
	protected StickerViewData getViewData() {
		StickerViewData item;
		switch (getMType()) {
			case TYPE_PHOTO_ADAPTER_BASIC: 		item = AppCore.getInstance().mBasicViewData; break;
			case TYPE_PHOTO_ADAPTER_MASK: 		item = AppCore.getInstance().mMaskViewData; break;
			case TYPE_PHOTO_ADAPTER_ID: 		item = AppCore.getInstance().mIDViewData; break;
			case TYPE_PHOTO_ADAPTER_SNS: 		item = AppCore.getInstance().mSNSViewData; break;
			case TYPE_PHOTO_ADAPTER_NAMECARD: 	item = AppCore.getInstance().mNameCardViewData; break;
			case TYPE_PHOTO_ADAPTER_GRAY: 	    item = AppCore.getInstance().mGrayViewData; break;

			default: item = AppCore.getInstance().mBasicViewData;
		}
		return item;
	}
	
	protected void setViewData(StickerViewData item) {
		getViewData().set(item);
	}
	
	protected boolean isBackey() {return mBackey;}
	
	/**
	 * Asks PhotoManager for a bitmap of the view's measured size, which is zero until the view has
	 * been measured. Returns null for a type code outside 0 to 5.
	 */
	private Bitmap getPhotoBitmap(View v) {
		int width = (int)v.getMeasuredWidth();
		int height = (int)v.getMeasuredHeight();
		Bitmap bm = null;
		switch (getMType()) {
			case TYPE_PHOTO_ADAPTER_BASIC: 		bm = PhotoManager.getInstance().createBasicBitmap(width, height); break;
			case TYPE_PHOTO_ADAPTER_MASK: 		bm = PhotoManager.getInstance().createMaskBitmap(width, height); break;
			case TYPE_PHOTO_ADAPTER_ID: 		bm = PhotoManager.getInstance().createIdphoto(width, height); break;
			case TYPE_PHOTO_ADAPTER_SNS: 		bm = PhotoManager.getInstance().createSnsBitmap(width, height); break;
			case TYPE_PHOTO_ADAPTER_NAMECARD: 	bm = PhotoManager.getInstance().createNameCardBitmap(width, height); break;
			case TYPE_PHOTO_ADAPTER_GRAY: 	    bm = PhotoManager.getInstance().createGrayBitmap(width, height); break;

		}
		return bm;
	}
	
	/**
	 * Draws the view onto the per-type bitmap from getPhotoBitmap; returns null when the view is
	 * null or no bitmap was created.
	 */
	protected Bitmap viewToBitmap(View v) {
		PLog.d("viewToBitmap");
		Bitmap bm = null;
		View v1 = v;
		if(v1 == null) PLog.e("view is null");
		else {
			bm = getPhotoBitmap(v1);
			if(bm != null) {
				Canvas c = new Canvas(bm);
				v1.draw(c);
			}
		}
		return bm;
	}
	
	public boolean isGuideDisplay() {
		return isGuideDisplay(getPrefGuideDisplay());
	}
	
	public void setGuideDisplay(boolean value) {
		String pref = getPrefGuideDisplay();
		setGuideDisplay(pref, value);
	}

	/**
	 * Stores the new mode first, allows paging only in Preview, and hides the preview for Edit and
	 * Pen. Entering Edit, Pen or Print blocks orientation changes and runs the matching start
	 * hook. Entering Preview or Edited runs the finish hook for the previous mode. For example,
	 * Pen to Preview with backkey false re-enables orientation and calls onPenFinish; with backkey
	 * true it calls onEditBackFinish(true) instead. Edited keeps orientation blocked.
	 */
	protected void transit(Mode nextState, boolean backkey) {
		mCurrentMode = nextState;
		if (mItemEvent!=null) mItemEvent.setPagingEnabled(nextState==Mode.Preview);
		if (nextState==Mode.Edit || nextState==Mode.Pen) {
			mPreviewImageView.setVisibility(View.GONE);
		}
		else {
			mPreviewImageView.setVisibility(View.VISIBLE);
		}
		switch (nextState) {
			case Edit: {
				setOrientationChangingEnabled(false);
				onEditStart();
				// Cleared on each new session, so until something sets it again a cancel prompt
				// depends only on isStickerCompare.
				mDialogEditCancel = false;
				break;
			}
			case Pen: {
				setOrientationChangingEnabled(false);
				onPenStart();
				mDialogEditCancel = false;
				break;
			}
			case Preview: {
				switch (mBeforeMode) {
					case Edit: {
						setOrientationChangingEnabled(true);
						if (backkey) onEditBackFinish(true);
						else onEditFinish(true);
						break;
					}
					case Pen: {
						setOrientationChangingEnabled(true);
						if (backkey) onEditBackFinish(true);
						else onPenFinish();
						break;
					}
					case Print: {
						onEditPrintFinish();
						break;
					}
				}
				break;
			}
			case Edited: {
				switch (mBeforeMode) {
					case Edit: {
						setOrientationChangingEnabled(false);
						if (backkey) onEditBackFinish(true);
						else onEditFinish(true);
						break;
					}
					case Pen: {
						setOrientationChangingEnabled(false);
						if (backkey) onEditBackFinish(true);
						else onPenFinish();
						break;
					}
					case Print: {
						onEditPrintFinish();
						break;
					}
				}
				break;
			}
			case Print: {
				setOrientationChangingEnabled(false);
				onEditPrintStart();
				break;
			}
		}	
		// Leaving by the back key also clears the target photo's QR date.
		if (backkey) {
			Photo photo = PhotoManager.getInstance().getCurrentTargetPhoto();
			if (photo != null) photo.setQRDate(0);
		}
		// Must come last so that the switch above still sees the previous mode.
		mBeforeMode = nextState;
	}

	public void setOriBitmap(Bitmap mBitmap) {
		oriBitmap = mBitmap;
	}
	
	public Bitmap getOriBitmap() {
		return oriBitmap;
	}
	
	public void setOriPreviewImage() {
		setPreview(getOriBitmap());
	}

	public void setPenEnabled(boolean flag) {
		mPenEnabled = flag;
	}
	
	public int getMType() {
		return mType;
	}
	
	public void setPreferencesPhotoType() {
		TypeDef.setSelectPhotoType(getMType());
	}

	public void setDialogEditCancel() {
		mDialogEditCancel = true;
	}

	/**
	 * True when isStickerCompare returns false or the flag is set. After processRotate, for
	 * example, it is true even when isStickerCompare returns true.
	 */
	public boolean isDialogEditCancel() {
		boolean bResult = false;

		if (!isStickerCompare()) {
			bResult = true;
		}

		if (mDialogEditCancel) {
			bResult = true;
		}

		return bResult;
	}

}
