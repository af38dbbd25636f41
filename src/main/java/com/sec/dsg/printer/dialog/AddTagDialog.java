/*
 * Lets the user toggle six tag images and passes the chosen indices to the owning QRActivity on
 * OK. tagsCheck, tagsImg and tagCount are kept in step by each toggle, and tagCount decides
 * whether OK is enabled and what colour it has. The location tag, index 1, toggles only once fine
 * location permission is granted; before that, a tap only requests the permission.
 * setSelectedButton lets the caller preselect a tag after the dialog is created.
 */
package com.sec.dsg.printer.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.activity.QRActivity;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.util.DisplayUtil;
import com.sec.dsg.printer.util.PLog;

import java.util.ArrayList;

public class AddTagDialog extends Dialog {

	static final String TAG = AddTagDialog.class.getName();

	static final int mDialogWidthDp = 308;
	static final int mDialogHeightDp = 293;

	TextView titleText;

	TextView okBtn;

	TextView cancelBtn;

	FrameLayout rootLy;

	/**
	 * Selection state per tag index 0 to 5, aligned with tagsImg and both image id arrays.
	 */
	boolean tagsCheck[];

	ImageView tagsImg[];

	QRActivity parentActivity;

	/**
	 * Number of true entries in tagsCheck.
	 */
	private int tagCount = 0;

  	//순서대로 시간, 위치, 링크, 전화번호, 이메일, 메모
	int unCheckedImageIds[] = {
			R.drawable.add_qrtag_popup_ic_date_n,
			R.drawable.add_qrtag_popup_ic_location_n,
			R.drawable.add_qrtag_popup_ic_link_n,
			R.drawable.add_qrtag_popup_ic_phone_n,
			R.drawable.add_qrtag_popup_ic_email_n,
			R.drawable.add_qrtag_popup_ic_memo_n
	};

	/**
	 * Same tag order as unCheckedImageIds, so index i names one tag in both arrays.
	 */
	int checkedImageIds[] = {
			R.drawable.add_qrtag_popup_ic_date_s,
			R.drawable.add_qrtag_popup_ic_location_s,
			R.drawable.add_qrtag_popup_ic_link_s,
			R.drawable.add_qrtag_popup_ic_phone_s,
			R.drawable.add_qrtag_popup_ic_email_s,
			R.drawable.add_qrtag_popup_ic_memo_s
	};

	public AddTagDialog(QRActivity activity) {
		super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		parentActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.drawable.dim);

		setContentView(R.layout.dialog_add_tag);

		setLayout();
		setEvent();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void setLayout() {
		rootLy =  (FrameLayout) findViewById(R.id.rootLy);
		DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();
		rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels - DisplayUtil.getDisplayStatusBarPixels(parentActivity)));

		titleText = (TextView)findViewById(R.id.titleText);
		titleText.setTypeface(AppFont.dialog_medium);

		// Six entries, one per tag view; the loops below assume this length.
		tagsCheck = new boolean[6];
		tagsImg = new ImageView[6];
		tagsImg[0] = (ImageView)findViewById(R.id.tag_0);
		tagsImg[1] = (ImageView)findViewById(R.id.tag_1);
		tagsImg[2] = (ImageView)findViewById(R.id.tag_2);
		tagsImg[3] = (ImageView)findViewById(R.id.tag_3);
		tagsImg[4] = (ImageView)findViewById(R.id.tag_4);
		tagsImg[5] = (ImageView)findViewById(R.id.tag_5);
		
		for(int i=0; i<6; i++){
			// A final copy of i, so each listener keeps its own tag index.
			final int finalI = i;
			tagsImg[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The location tag needs the location permission first
					if(finalI==1){
						// Without the permission, this tap only requests it and the tag is not
						// toggled.
						if(!checkPermission()){
							requestPermission();
						}else{
							// With no tags chosen, one tap sets the flag, raises tagCount to 1 and
							// enables OK; a second tap clears it, drops tagCount to 0 and disables
							// OK.
							tagsCheck[finalI] = !tagsCheck[finalI];

							if (tagsCheck[finalI] == true) {
								tagCount++;
								tagsImg[finalI].setImageResource(checkedImageIds[finalI]);
								if (tagCount >= 1) {
									okBtn.setEnabled(true);
									okBtn.setTextColor(Color.parseColor("#60c2c6"));
								}
							} else {
								tagCount--;
								tagsImg[finalI].setImageResource(unCheckedImageIds[finalI]);
								if (tagCount == 0) {
									okBtn.setEnabled(false);
									okBtn.setTextColor(Color.parseColor("#999999"));
								}
							}
						}
					}else{
						// Other tags toggle directly under the same count and button rules.
						tagsCheck[finalI] = !tagsCheck[finalI];

						if (tagsCheck[finalI] == true) {
							tagCount++;
							tagsImg[finalI].setImageResource(checkedImageIds[finalI]);
							if (tagCount >= 1) {
								okBtn.setEnabled(true);
								okBtn.setTextColor(Color.parseColor("#60c2c6"));
							}
						} else {
							tagCount--;
							tagsImg[finalI].setImageResource(unCheckedImageIds[finalI]);
							if (tagCount == 0) {
								okBtn.setEnabled(false);
								okBtn.setTextColor(Color.parseColor("#999999"));
							}
						}
					}
				}
			});
		}

		// Assigned after the tag listeners, which read okBtn only when tapped, after setLayout has
		// returned.
		okBtn = (TextView)findViewById(R.id.okBtn);
		okBtn.setTypeface(AppFont.dialog_medium);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ArrayList<Integer> tags = new ArrayList<>();

				// Indices are collected in ascending order, so choosing email and then date yields
				// [0, 4].
				for(int i=0; i<tagsCheck.length; i++){
					if(tagsCheck[i])
						tags.add(i);
				}

				parentActivity.addTags(tags);
				dismiss();
			}
		});

		cancelBtn = (TextView)findViewById(R.id.cancelBtn);
		cancelBtn.setTypeface(AppFont.dialog_medium);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void setEvent() {


	}

	/**
	 * Marks tag checkIndex as selected from outside. It must run after onCreate, because the
	 * arrays are built in setLayout, and checkIndex must be 0 to 5. The count goes up only if the
	 * tag was not already selected, and the checked image is always shown.
	 */
	public void setSelectedButton(int checkIndex) {

		PLog.d("DEBUG - setSelectedButton() - checkIndex : " + checkIndex);
		if (!tagsCheck[checkIndex])
			tagCount++;
		// This path also selects the index-1 tag without the permission check that taps use.
		tagsCheck[checkIndex] = true;

		tagsImg[checkIndex].setImageResource(checkedImageIds[checkIndex]);
		if (tagCount >= 1) {
			okBtn.setEnabled(true);
			okBtn.setTextColor(Color.parseColor("#60c2c6"));
		}

	}

	private boolean checkPermission() {

		// Any result other than PERMISSION_GRANTED counts as missing.
		int result = ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.ACCESS_FINE_LOCATION);

		return result == PackageManager.PERMISSION_GRANTED;

	}

	private void requestPermission() {
		// Requested through the owning activity with code 2910, so the result reaches that
		// activity's permission callback.
		ActivityCompat.requestPermissions(parentActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2910);
	}

}
