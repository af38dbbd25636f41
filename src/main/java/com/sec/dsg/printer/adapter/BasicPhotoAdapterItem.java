/*
 * Shows one photo page in the template editor: a StickerFullView inside a DragRelativeLayout
 * displays the original bitmap and reacts to the base class's edit, pen and print hooks. When an
 * edit starts, the view's current data is stored as the baseline and dragging is enabled.
 * Finishing commits the view's data; backing out pushes the baseline back into the view. Both then
 * hide the editing view and capture it as a bitmap preview. In landscape edit mode the view data
 * is kept in a shared AppCore object across pause and resume.
 */
package com.sec.dsg.printer.adapter;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.activity.TemplateActivity;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.view.DragRelativeLayout;
import com.sec.dsg.printer.view.StickerFullView;
import com.sec.dsg.printer.view.StickerViewData;

public class BasicPhotoAdapterItem extends AbstractPhotoAdapterItem implements View.OnClickListener {
	private DragRelativeLayout dragLayout = null;
	private StickerFullView imageview = null;
	private ImageView rotateButton;


	public BasicPhotoAdapterItem(TemplateActivity context) {
		super(context, 0, R.layout.basic_photo_adapter_item);
	}

	/**
	 * The only handled button is rotate: each tap turns the image 90 degrees, first in the view
	 * and then in the base class.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_mode_rotate:
			processRotate(90);
			break;

		}
	}


	/**
	 * Captures the image view as a bitmap and sets it as the page preview. Every path that ends
	 * editing calls this.
	 */
	private void processEdit() {
		if (imageview != null) {
			Bitmap bm = viewToBitmap(imageview);
			setPreview(bm);
		}
	}

	@Override
	protected void processRotate(float rotate) {
		imageview.rotate(rotate);
		super.processRotate(rotate);
	}


	/**
	 * Copies the view's edited data into the base-class state, committing the edit.
	 */
	private void updatePreferences() {
		setViewData(imageview.getViewData());
	}

	/**
	 * Logs the current and stored data, then pushes the stored data back into the view, discarding
	 * unsaved edits.
	 */
	private void restorePreferences() {
		PLog.w("restorePreferences() current");
		imageview.getViewData().log();
		PLog.w("restorePreferences() before");
		getViewData().log();
		imageview.restoreViewData(getViewData());
	}


	protected View onCreateView(LayoutInflater inflater, View rootView) {
		dragLayout = (DragRelativeLayout) rootView;
		imageview = (StickerFullView) dragLayout.findViewById(R.id.basic_imageview);
		rotateButton = (ImageView) dragLayout.findViewById(R.id.edit_mode_rotate);
		rotateButton.setOnClickListener(this);

		// Dragging stays off until onEditStart turns it on.
		dragLayout.setDragPossible(false);

		imageview.setTemplate(getMType());
		imageview.setViewData(getViewData());
		imageview.setEnableTouchEvent(true);
		imageview.setImageBitmap(oriBitmap);

		imageview.setMaxZoom(6);
		return dragLayout;
	}

	public void onEditStart() {
		// Storing the data first gives isStickerCompare the baseline it later compares against.
		setViewData(imageview.getViewData());
		imageview.getViewData().setEquals(true);
		imageview.setVisibility(View.VISIBLE);
		rotateButton.setVisibility(View.VISIBLE);

		String strNotiPopupText = "";

		// Only the first edit shows the drag hint; after the guide flag is set, later edits show
		// only the warning about rotating the screen.
		if (!isGuideDisplay()) {
			setGuideDisplay(true);
			strNotiPopupText = getString(R.string.touch_and_drag_to_move_this_image) + "\n" + getString(R.string.toast_msg_donot_rotate_screen);
		} else {
			strNotiPopupText = getString(R.string.toast_msg_donot_rotate_screen);
		}

		if (!"".equals(strNotiPopupText)) {
			Toast toast = Toast.makeText(mContext, strNotiPopupText, Toast.LENGTH_SHORT);
			ViewGroup group = (ViewGroup) toast.getView();
			// Restyles the toast by treating the first child of its view as the message TextView.
			TextView messageTextView = (TextView) group.getChildAt(0);
			messageTextView.setTypeface(AppFont.medium);
			messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			messageTextView.setGravity(Gravity.CENTER);

			int buttonLocation[] = new int[2];
			int topTextLy[] = new int[2];
			rotateButton.getLocationOnScreen(buttonLocation);
			imageview.getLocationOnScreen(topTextLy);
			// The x offset is half the image view's left edge on screen, and the y offset places
			// the toast just below the rotate button.
			int ofs_X = topTextLy[0]/2;
			int ofs_Y = buttonLocation[1]+rotateButton.getHeight();

			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ofs_X, ofs_Y);

			toast.show();
		}
		imageview.invalidateViewData();
		dragLayout.setDragPossible(true);

	}

	protected void onEditBackFinish(boolean isMove) {
		// Restoring before processEdit makes the captured preview show the data from before the
		// edit.
		restorePreferences();
		setEditFinishLayout();
		processEdit();
		super.onEditBackFinish(isMove);
	}

	@Override
	protected boolean isStickerCompare() {
		boolean bResult = true;

		// With no image view there is nothing to compare, so the result is true.
		if (imageview != null) {
			bResult = getViewData().compare(imageview.getViewData());
		}

		return bResult;
	}


	@Override
	protected void onEditFinish(boolean isMove) {
		updatePreferences();
		setEditFinishLayout();
		processEdit();
		super.onEditFinish(isMove);
	}

	@Override
	protected void onEditPrintStart() {
		// Commits the current view data before the print starts.
		updatePreferences();
		SecLogger.insertLog(getApplicationContext(), "TEMP", "basic");
	}

	@Override
	protected void onEditPrintFinish() {
		PLog.w("onEditPrintFinish() - ");
		setEditFinishLayout();
		processEdit();
	}

	@Override
	protected void onPageViewSelected(int typePhoto) {
		if (imageview != null) {
			imageview.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onTextAreaVisible(boolean isVisible) {

	}

	@Override
	protected void onPenStart() {
		// Stores a baseline like onEditStart but turns dragging off, so pen strokes are not taken
		// as moves.
		setViewData(imageview.getViewData());
		imageview.getViewData().setEquals(true);
		imageview.invalidateViewData();
		dragLayout.setDragPossible(false);
	}

	@Override
	protected void onPenFinish() {
		updatePreferences();
		setEditFinishLayout();
		processEdit();
	}

	@Override
	protected void onScreen(boolean isShow) {
	}

	@Override
	public void initImageViewData() {
	}

	private void setEditFinishLayout() {
		imageview.setVisibility(View.INVISIBLE);
		rotateButton.setVisibility(View.GONE);
		dragLayout.setDragPossible(false);
	}

	@Override
	public void onKeyboardControl(boolean isKeyboardShow) {
	}


	@Override
	public void onPause() {
		// Saves the view data only in landscape edit mode. onResume checks the same condition
		// before restoring it.
		if( AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE && getCurrentMode() == TypeDef.Mode.Edit )
			getTempViewData().set(imageview.getViewData());

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if( AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE && getCurrentMode() == TypeDef.Mode.Edit )
		{
			Handler mHandler = new Handler();
			// The restore runs 200 ms after resume rather than right away.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					imageview.restoreViewData(getTempViewData());
				}
			}, 200);
		}
	}


	@Override
	public void onDestroy() {
		if( imageview != null )
			imageview.recycle();

		super.onDestroy();
	}

	/**
	 * The temporary data lives on the AppCore singleton, so every item shares one object.
	 */
	private StickerViewData getTempViewData() {return AppCore.getInstance().mTempViewData;}
	
	protected void onScaleType(ImageView.ScaleType scaleType) {
		imageview.setScaleType(scaleType);
	}
}
