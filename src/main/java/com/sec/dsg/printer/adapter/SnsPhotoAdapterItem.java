/*
 * Shows a photo template item that combines a draggable, rotatable photo sticker with four
 * editable text fields, a date label and a selectable service icon, and renders the whole layout
 * into a preview bitmap through processEdit. Field and date text are kept in the "sns_photo"
 * SharedPreferences file and reloaded or saved as the base class calls the edit, pen, print and
 * page hooks. When getRotation() returns 0 or 2, typing goes through one floating input box whose
 * text is mirrored into the field at the static mEditIndex. A global layout listener measures the
 * keyboard and places that box. For other rotation values, the fields are edited in place and
 * their own watchers enforce the length and line limits.
 */
package com.sec.dsg.printer.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.activity.TemplateActivity;
import com.sec.dsg.printer.animation.BounceInterpolator;
import com.sec.dsg.printer.application.AppColor;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.util.DisplayUtil;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.view.CustEditText;
import com.sec.dsg.printer.view.DragRelativeLayout;
import com.sec.dsg.printer.view.PopupMenuView;
import com.sec.dsg.printer.view.StickerFullView;
import com.sec.dsg.printer.view.StickerViewData;
import com.sec.dsg.printer.view.TouchLinearLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Template item driven by the base class lifecycle hooks; it also handles touches on the fields
 * and clicks on the icon popup, rotate button and date label.
 */
public class SnsPhotoAdapterItem extends AbstractPhotoAdapterItem implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Holds four fields in a fixed order: 0 username, 1 sns_edit_1 (receives the photo title), 2
	 * sns_edit_2 (receives the URL), 3 sns_edit_3 (body). Every index in this class, and every
	 * AppPreferences.PREF_SNS_PHOTO_TEXT key, depends on this order.
	 */
	private List<EditText> edit_list = null;
	private DragRelativeLayout dragLayout = null;
	private TouchLinearLayout linearLayout = null;
	private ImageView rotateBtn = null;
	private ImageButton snsIconBtn = null;
	private TextView date_text;
	private PopupMenuView snsIconPopMenu = null;
	/**
	 * iconClicked is true while the icon popup is open. snsIconClicked records that a popup choice
	 * was made since the last print start, and onEditPrintStart uses it to decide whether to log
	 * the icon.
	 */
	private boolean iconClicked = false;
	private boolean snsIconClicked = false;
	/**
	 * Line limit for the body field, used by both body watchers; setInputMaxLine changes it.
	 */
	private int max_line = 4;

	/**
	 * snsImageView is assigned in setStickerView from the same sns_image_view that
	 * mStickerFullView holds, so both fields refer to one view once onCreateView has run.
	 */
	private StickerFullView snsImageView = null;
	private StickerFullView mStickerFullView;

	/**
	 * Drawable id of the icon currently shown, -1 until one is set. The _Before copy is a snapshot
	 * taken when editing starts or finishes; back-cancel restores it and isStickerCompare compares
	 * against it.
	 */
	private int mSnsIconResId = -1;
	private int mSnsIconResId_Before = -1;
	/**
	 * Icon chosen when the item is constructed; onCreateView maps it to a drawable. A null value
	 * leaves the icon unset and also selects the watcher-based limits for fields 1 and 2.
	 */
	public enum CHECK_SNS_ICON {
		GOOGLE,
		INSTAGRAM,
		YOUTUBU,
		TENCENT_QQ,
		WE_CHAT
	}

	private CHECK_SNS_ICON check_icon = null;

	/**
	 * Kept so that a second tap on the date label while the picker is showing does not open
	 * another picker.
	 */
	private DatePickerDialog mDatePickerDialog = null;
	
	
	//입력 영역
	private RelativeLayout rlInputEditTextArea; //입력영역
	private CustEditText etInputEditText; //뷰에서 수정중인 텍스트
	private EditText tvDummy; //현재 글씨 라인 수를 계산하기위한 더미 입력 영역
	private ImageView ivInputEditTextSetBtn; //텍스트 확정버튼 
	/**
	 * Static, so one value is shared by every instance of this class. It selects which edit_list
	 * entry the floating input box writes to, and onCreateView resets it to 0.
	 */
	private static int mEditIndex = 0;

	/**
	 * A single toast is reused so that repeated limit hits update one message instead of queuing
	 * several.
	 */
	private Toast mToast_EditText_Max = null;
	/**
	 * Attached to etInputEditText only while the floating box edits a field. setShowKeyboard adds
	 * it, and setHideKeyboard and field switches remove it. It copies every change into
	 * edit_list.get(mEditIndex) after applying that field's limit.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			int isRotate = getRotation();

			// The floating box is only set up for rotation values 0 and 2, so other rotations do
			// nothing here.
			if (isRotate == 2 || isRotate == 0) {
				if (mEditIndex == 3) {
					// The hidden dummy field is given the same text so the line count can be
					// measured. setShowKeyboard gives it the same padding as the body field.
					tvDummy.setText(s.toString());
					if (etInputEditText.getLineCount() > max_line || tvDummy.getLineCount() > max_line) {
						// Detaching first stops the setText calls below from re-entering this
						// watcher.
						etInputEditText.removeTextChangedListener(this);
						boolean isExit = false;
						int i = 0;
						// Grows a prefix one character at a time until it wraps past max_line,
						// then keeps one character fewer. For example, with max_line 4, if the
						// 81-character prefix is the first to take five lines, the dummy keeps 80
						// characters. If the whole text fits, the loop ends at s.length().
						while (!isExit) {
							if (s.length() == i) {
								isExit = true;
								continue;
							}
							tvDummy.setText(s.subSequence(0, i));
							if (tvDummy.getLineCount() > max_line) {
								isExit = true;
								tvDummy.setText(s.subSequence(0, i - 1));
							}
							i++;
						}
						// The box and the target field are rewritten only when trimming actually
						// shortened the text.
						if (etInputEditText.length() != tvDummy.length()) {
							etInputEditText.setText(tvDummy.getText().toString());
							etInputEditText.setSelection(etInputEditText.getText().length());
							edit_list.get(mEditIndex).setText(etInputEditText.getText().toString());
						}
						etInputEditText.addTextChangedListener(this);
						if (mToast_EditText_Max == null) {
							mToast_EditText_Max = Toast.makeText(mContext, R.string.dialog_input_text_full, Toast.LENGTH_SHORT);
						}
						mToast_EditText_Max.setText(R.string.dialog_input_text_full);
						mToast_EditText_Max.show();

					} else {
						edit_list.get(mEditIndex).setText(s.toString());
					}

				} else {
					// The other fields are limited by character count: 25 characters, or 40 for
					// the address field at index 2.
					int iMaxLength = 25;

					if (mEditIndex == 2) {
						iMaxLength = 40;
					}

					if (etInputEditText.length() > iMaxLength || s.length() > iMaxLength) {
						etInputEditText.removeTextChangedListener(this);
						// Keeps the first iMaxLength characters. For example, pasting 30
						// characters into the username leaves 25, and the caret is moved to the
						// end.
						etInputEditText.setText(s.subSequence(0, iMaxLength).toString());
						etInputEditText.setSelection(etInputEditText.getText().length());
						edit_list.get(mEditIndex).setText(etInputEditText.getText().toString());
						etInputEditText.addTextChangedListener(this);
						
						// The limit toast appears only in the Edit and Edited modes, so
						// programmatic truncation in other modes stays silent.
						if(mCurrentMode == TypeDef.Mode.Edited || mCurrentMode == TypeDef.Mode.Edit) {
							if (mToast_EditText_Max == null) {
								mToast_EditText_Max = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
							}
							if(mEditIndex == 2) {
								// The 40-character message is built by replacing "25" with "40" in
								// the shared 25-character string resource.
								mToast_EditText_Max.setText(getString(R.string.dialog_input_text_full_length).replace("25", "40"));
							} else {
								mToast_EditText_Max.setText(R.string.dialog_input_text_full_length);
							}
							mToast_EditText_Max.show();
						}
						
					} else {
						edit_list.get(mEditIndex).setText(s.toString());
					}

				}

			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Passes 3 and the item layout to the base class and stores the icon that onCreateView
	 * applies. The picker starts null, so the first date tap creates one.
	 */
	public SnsPhotoAdapterItem(TemplateActivity templateActivity, CHECK_SNS_ICON icon) {
		super(templateActivity, 3, R.layout.sns_main_adapter_item);
		check_icon = icon;
		mDatePickerDialog = null;
	}

	/**
	 * Takes effect on the next text change in the body field; text already present is not
	 * re-trimmed.
	 */
	public void setInputMaxLine(int i) {

		max_line = i;
	}

	/**
	 * Handles only ACTION_DOWN. Each branch closes an open icon popup and removes the web_hint
	 * placeholder from the address field. Returning false leaves the event unconsumed, so the
	 * touched view still gets it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int isRotate = getRotation();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.sns_main_linearlayout:
			case R.id.sns_image_view:
				if (iconClicked) {
					clickSnsIcon();
				}
				if (getString(R.string.web_hint).equals(edit_list.get(2).getText().toString())) {
					edit_list.get(2).setText("");
				}
				break;
			case R.id.sns_username:
					
				// The watcher is detached before mEditIndex changes. setShowKeyboard loads the new
				// field's text into the box before reattaching it, so that text is never copied
				// into the previously edited field.
				if (isRotate == 2 || isRotate == 0) {
					etInputEditText.removeTextChangedListener(mTextWatcher);
					mEditIndex = 0;
					onKeyboardShow(mEditIndex);
				}
				
			
				if (iconClicked) {
					clickSnsIcon();
				}
				if (getString(R.string.web_hint).equals(edit_list.get(2).getText().toString())) {
					edit_list.get(2).setText("");
				}
				
				break;
				
			case R.id.sns_date:
				// Tapping the date closes the floating input box if it is showing, so the picker
				// is not covered.
				if (isRotate == 2 || isRotate == 0) {
					if (etInputEditText != null) {
						if (etInputEditText.getVisibility() == View.VISIBLE) {
							setHideKeyboard(mEditIndex);
						}
					}
				}
				
				
				if (iconClicked) {
					clickSnsIcon();
				}
				if (getString(R.string.web_hint).equals(edit_list.get(2).getText().toString())) {
					edit_list.get(2).setText("");
				}
				
				break;
				
			case R.id.sns_edit_1:
				
				if (isRotate == 2 || isRotate == 0) {
					etInputEditText.removeTextChangedListener(mTextWatcher);
					mEditIndex = 1;
					onKeyboardShow(mEditIndex);
				}
				
				if (iconClicked) {
					clickSnsIcon();
				}
				if (getString(R.string.web_hint).equals(edit_list.get(2).getText().toString())) {
					edit_list.get(2).setText("");
				}

				break;
				
			case R.id.sns_edit_2:
				
				if (isRotate == 2 || isRotate == 0) {
					etInputEditText.removeTextChangedListener(mTextWatcher);
					mEditIndex = 2;
					onKeyboardShow(mEditIndex);
				}
				
				if (iconClicked) {
					clickSnsIcon();
				}
				// Unlike the other branches, tapping the address field puts the web_hint
				// placeholder into it when it is empty.
				if ("".equals(edit_list.get(2).getText().toString())) {
					edit_list.get(2).setText(getString(R.string.web_hint));

				}
				
				break;

			case R.id.sns_edit_3:
				
				if (isRotate == 2 || isRotate == 0) {
					etInputEditText.removeTextChangedListener(mTextWatcher);
					mEditIndex = 3;
					onKeyboardShow(mEditIndex);
				}
				
				if (iconClicked) {
					clickSnsIcon();
				}
				if (getString(R.string.web_hint).equals(edit_list.get(2).getText().toString())) {
					edit_list.get(2).setText("");
				}
				
				break;
				
			default:
				break;
			}
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_mode_rotate:
			processRotate(90);
			break;

		case R.id.sns_iconBtn:
			clickSnsIcon();
			break;

		// Each popbtn case shows one drawable on the icon button, closes the popup and marks a
		// choice for logging; popbtn_1 selects the "non" drawable.
		case R.id.popbtn_1:
			mSnsIconResId = R.drawable.non;
			snsIconBtn.setBackgroundResource(R.drawable.non);
			snsIconPopMenu.setVisibility(View.GONE);
			iconClicked = false;
			snsIconClicked = true;
			break;

		case R.id.popbtn_2:
			mSnsIconResId = R.drawable.googlephoto;
			snsIconBtn.setBackgroundResource(R.drawable.googlephoto);
			snsIconPopMenu.setVisibility(View.GONE);
			iconClicked = false;
			snsIconClicked = true;
			break;

		case R.id.popbtn_3:
			mSnsIconResId = R.drawable.instgram;
			snsIconBtn.setBackgroundResource(R.drawable.instgram);
			snsIconPopMenu.setVisibility(View.GONE);
			iconClicked = false;
			snsIconClicked = true;
			break;

		case R.id.popbtn_4:
			mSnsIconResId = R.drawable.youtube;
			snsIconBtn.setBackgroundResource(R.drawable.youtube);
			snsIconPopMenu.setVisibility(View.GONE);
			iconClicked = false;
			snsIconClicked = true;
			break;

		case R.id.popbtn_5:
			mSnsIconResId = R.drawable.qq;
			snsIconBtn.setBackgroundResource(R.drawable.qq);
			snsIconPopMenu.setVisibility(View.GONE);
			iconClicked = false;
			snsIconClicked = true;
			break;

		case R.id.popbtn_6:
			mSnsIconResId = R.drawable.wechat;
			snsIconBtn.setBackgroundResource(R.drawable.wechat);
			snsIconPopMenu.setVisibility(View.GONE);
			iconClicked = false;
			snsIconClicked = true;
			break;

		case R.id.sns_date:
			// A tap while the picker is already visible is ignored.
			if (mDatePickerDialog != null) {
				if (mDatePickerDialog.isVisible()) {
					break;
				}
			}
			mDatePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
										// The chosen date is written back into calendar, so the
										// next picker opens on it; resetCalendar returns it to the
										// current time.
										calendar.set(year, monthOfYear, dayOfMonth);
										// The label shows the date in the default date style and
										// locale of java.text.DateFormat.
										date_text.setText(DateFormat.getDateInstance().format(new Date(calendar.getTimeInMillis())));
										setDialogEditCancel();
									}
								}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH));
			mDatePickerDialog.setAccentColor(AppColor.primary);
			mDatePickerDialog.show(getActivity().getFragmentManager(), getString(R.string.set_date));
			
			break;

		default:
			break;
		}
	}
	
	

	/**
	 * Toggles the icon popup. Opening it applies the slide_in_bottom_fade animation before making
	 * it visible, and closing it hides it at once.
	 */
	private void clickSnsIcon() {
		
		
		
		if (iconClicked) {
			snsIconPopMenu.setVisibility(View.GONE);
			iconClicked = false;
		} else {
			Animation popupMenuAni = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
			BounceInterpolator interpol = new BounceInterpolator(0.2, 10);
			Animation slide_in_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom_fade);
			popupMenuAni.setInterpolator(interpol);
			snsIconPopMenu.setAnimation(slide_in_bottom);
			snsIconPopMenu.setVisibility(View.VISIBLE);
			iconClicked = true;
		}
		
	}

	/**
	 * Formats epoch milliseconds with the default date style and locale; onEditStart uses it for
	 * the date hint.
	 */
	private String getCurrentTime(long time) {
		return DateFormat.getDateInstance().format(new Date(time));
	}

	/**
	 * Must run before getSharedPreferences or setSharedPreferences, since both use setting and
	 * editor; onCreateView calls it first. Mode 0 is Context.MODE_PRIVATE.
	 */
	private void initSharedPreferences() {
		setting = mContext.getSharedPreferences("sns_photo", 0);
		editor = setting.edit();
	}

	/**
	 * Loads each field by its index from PREF_SNS_PHOTO_TEXT, with "" as the default. When the
	 * saved date is empty, the date hint text is shown instead.
	 */
	private void getSharedPreferences() {

		for (int i = 0; i < edit_list.size(); i++) {
			edit_list.get(i).setText(setting.getString(AppPreferences.PREF_SNS_PHOTO_TEXT[i], ""));
		}
		date_text.setText(setting.getString("sns_photo_date", ""));

		if (date_text.getText().length() == 0) {
			date_text.setHint(getString(R.string.hint_date));

		}

	}

	/**
	 * Writes all four fields and the date, storing "" for an empty date, and commits
	 * synchronously. isStickerCompare later compares the live views against these values.
	 */
	private void setSharedPreferences() {

		for (int i = 0; i < edit_list.size(); i++) {
			editor.putString(AppPreferences.PREF_SNS_PHOTO_TEXT[i], edit_list.get(i).getText().toString());
		}
		
		if (date_text.getText().length() == 0) {
			date_text.setHint(getString(R.string.hint_date));
			editor.putString("sns_photo_date", "");
		} else {
			editor.putString("sns_photo_date", date_text.getText().toString());
		}
		editor.commit();
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, View rootView) {

		// Preferences are opened before anything reads or writes them below.
		initSharedPreferences();
		dragLayout = (DragRelativeLayout) rootView;

		// One-shot listener: once the views are laid out, it renders the first preview and then
		// removes itself. The older removal method is used on versions below Jelly Bean.
		dragLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				processEdit();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					dragLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					dragLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		linearLayout = (TouchLinearLayout) dragLayout.findViewById(R.id.sns_main_linearlayout);

		int isRotate = getRotation();

		mStickerFullView = (StickerFullView) dragLayout.findViewById(R.id.sns_image_view);
		// For rotation values 1 and 3, the sticker view is made square, with both sides equal to
		// the display width.
		if (isRotate == 1 || isRotate == 3) {
			ViewGroup.LayoutParams layoutParams = mStickerFullView.getLayoutParams();
			layoutParams.height = DisplayUtil.getDisplayWidthPixels(mContext);
			layoutParams.width = DisplayUtil.getDisplayWidthPixels(mContext);

			mStickerFullView.setLayoutParams(layoutParams);
		}
		// Must come after the lookup above so that snsImageView is non-null and gets its template,
		// data and bitmap.
		setStickerView(mStickerFullView);

		rotateBtn = (ImageView) dragLayout.findViewById(R.id.edit_mode_rotate);
		rotateBtn.setOnClickListener(this);
		snsIconPopMenu = (PopupMenuView) dragLayout.findViewById(R.id.sns_popUP);
		snsIconPopMenu.setVisibility(View.GONE);
		snsIconPopMenu.setOnClickListener(this);
		snsIconPopMenu.setBack_img(getMType());

		iconClicked = false;

		snsIconBtn = (ImageButton) dragLayout.findViewById(R.id.sns_iconBtn);
		// The icon button stays inert until onEditStart makes it clickable.
		snsIconBtn.setClickable(false);

		date_text = (TextView) dragLayout.findViewById(R.id.sns_date);

		// The order of these four adds fixes the meaning of every edit_list index.
		edit_list = new ArrayList<EditText>();
		edit_list.add((EditText) dragLayout.findViewById(R.id.sns_username));
		edit_list.add((EditText) dragLayout.findViewById(R.id.sns_edit_1));
		edit_list.add((EditText) dragLayout.findViewById(R.id.sns_edit_2));
		edit_list.add((EditText) dragLayout.findViewById(R.id.sns_edit_3));

		tvDummy = (EditText) dragLayout.findViewById(R.id.tvDummy);
		tvDummy.setTypeface(AppFont.regular);

		date_text.setTypeface(AppFont.regular);
		// Username and title use the medium font; the address and body use the regular font.
		for (int i = 0; i < edit_list.size(); i++) {
			if (i == 0 || i == 1) {
				edit_list.get(i).setTypeface(AppFont.medium);
			} else {
				edit_list.get(i).setTypeface(AppFont.regular);
			}
		}

		// Saved text is loaded before the watchers below are attached, so it is not trimmed here.
		getSharedPreferences();

		//사용자 이름 25자로 입력 제한
		edit_list.get(0).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				int isRotate = getRotation();
				
				// For rotation values 0 and 2, mTextWatcher on the floating box enforces the
				// limits instead.
				if (isRotate != 2 && isRotate != 0) {					
					if(s.length() > 25) {
						edit_list.get(0).removeTextChangedListener(this);
						edit_list.get(0).setText(s.subSequence(0, 25).toString());
						edit_list.get(0).setSelection(edit_list.get(0).getText().length());
						edit_list.get(0).addTextChangedListener(this);
						
						if(mCurrentMode == TypeDef.Mode.Edited || mCurrentMode == TypeDef.Mode.Edit) {
							if (mToast_EditText_Max == null) {
								mToast_EditText_Max = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
							}
							mToast_EditText_Max.setText(R.string.dialog_input_text_full_length);
							mToast_EditText_Max.show();
						}
					}
				}
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}


			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// With an icon, the title gets a hard 40-character InputFilter and the address field gets
		// no watcher. Without an icon, both are limited by the watchers below (25 and 40) for
		// rotation values 1 and 3 only.
		if (check_icon != null) {

			switch (check_icon) {
			case GOOGLE:
				mSnsIconResId = R.drawable.googlephoto;
				snsIconBtn.setBackgroundResource(R.drawable.googlephoto);
				break;

			case INSTAGRAM:
				mSnsIconResId = R.drawable.instgram;
				snsIconBtn.setBackgroundResource(R.drawable.instgram);
				break;

			case YOUTUBU:
				mSnsIconResId = R.drawable.youtube;
				snsIconBtn.setBackgroundResource(R.drawable.youtube);
				break;

			case TENCENT_QQ:
				mSnsIconResId = R.drawable.qq;
				snsIconBtn.setBackgroundResource(R.drawable.qq);
				break;

			case WE_CHAT:
				mSnsIconResId = R.drawable.wechat;
				snsIconBtn.setBackgroundResource(R.drawable.wechat);
				break;

			default:
				mSnsIconResId = R.drawable.non;
				snsIconBtn.setBackgroundResource(R.drawable.non);
				break;
			}
			
			//제목은 40자로 입력 제한
			InputFilter[] FilterArray = null;
			FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(40);
			edit_list.get(1).setFilters(FilterArray);
		} else {
			//제목은 25자로 입력 제한
			edit_list.get(1).addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					int isRotate = getRotation();
					
					if (isRotate != 2 && isRotate != 0) {					
						if(s.length() > 25) {
							edit_list.get(1).removeTextChangedListener(this);
							edit_list.get(1).setText(s.subSequence(0, 25).toString());
							edit_list.get(1).setSelection(edit_list.get(1).getText().length());
							edit_list.get(1).addTextChangedListener(this);
							
							if(mCurrentMode == TypeDef.Mode.Edited || mCurrentMode == TypeDef.Mode.Edit) {
								if (mToast_EditText_Max == null) {
									mToast_EditText_Max = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
								}
								mToast_EditText_Max.setText(R.string.dialog_input_text_full_length);
								mToast_EditText_Max.show();
							}
						}
					}
				}
				
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}


				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});

			//웹페이지 주소는 40자로 입력 제한
			edit_list.get(2).addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					int isRotate = getRotation();
					
					if (isRotate != 2 && isRotate != 0) {					
						if(s.length() > 40) {
							edit_list.get(2).removeTextChangedListener(this);
							edit_list.get(2).setText(s.subSequence(0, 40).toString());
							edit_list.get(2).setSelection(edit_list.get(2).getText().length());
							edit_list.get(2).addTextChangedListener(this);
							
							if(mCurrentMode == TypeDef.Mode.Edited || mCurrentMode == TypeDef.Mode.Edit) {
								if (mToast_EditText_Max == null) {
									mToast_EditText_Max = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
								}
								mToast_EditText_Max.setText(getString(R.string.dialog_input_text_full_length).replace("25", "40"));
								mToast_EditText_Max.show();
							}
						}
					}
				}
				
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}


				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}

		// Trims the body to max_line lines in the same way as mTextWatcher, but writes the result
		// back into the body field itself.
		edit_list.get(3).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				int isRotate = getRotation();

				if (isRotate != 2 && isRotate != 0) {

					tvDummy.setText(s.toString());
					if (edit_list.get(3).getLineCount() > max_line || tvDummy.getLineCount() > max_line) {
						edit_list.get(3).removeTextChangedListener(this);
						boolean isExit = false;
						int i = 0;
						while (!isExit) {
							if (s.length() == i) {
								isExit = true;
								continue;
							}
							tvDummy.setText(s.subSequence(0, i));
							if (tvDummy.getLineCount() > max_line) {
								isExit = true;
								tvDummy.setText(s.subSequence(0, i - 1));
							}
							i++;
						}
						if (edit_list.get(3).length() != tvDummy.length()) {
							edit_list.get(3).setText(tvDummy.getText().toString());
							edit_list.get(3).setSelection(edit_list.get(3).getText().length());
						}
						edit_list.get(3).addTextChangedListener(this);
						if (mToast_EditText_Max == null) {
							mToast_EditText_Max = Toast.makeText(mContext, R.string.dialog_input_text_full, Toast.LENGTH_SHORT);
						}
						mToast_EditText_Max.setText(R.string.dialog_input_text_full);
						mToast_EditText_Max.show();
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		date_text.setOnClickListener(this);

		// The photo's date and title replace the saved values. In rotation values 1 and 3 they
		// pass through the watchers attached above.
		date_text.setText(PhotoManager.getInstance().getCurrentTargetPhoto().getDate());
		edit_list.get(1).setText(PhotoManager.getInstance().getCurrentTargetPhoto().getTitle());

		String tvUrl = null;
		if (PhotoManager.getInstance().getCurrentTargetPhoto().getShortUrl() != null) {
			tvUrl = PhotoManager.getInstance().getCurrentTargetPhoto().getShortUrl();
		} else {
			tvUrl = PhotoManager.getInstance().getCurrentTargetPhoto().getUrl();
			if(tvUrl != null && (tvUrl.toString().contains("content://") || tvUrl.toString().contains("file:///") ) ) {
				tvUrl = "";
			}
		}

		edit_list.get(2).setText(tvUrl);

		// Saved right away, so the preferences match what the item now shows.
		setSharedPreferences();

		dragLayout.findViewById(R.id.sns_main_linearlayout).setOnTouchListener(this);
		dragLayout.findViewById(R.id.sns_username).setOnTouchListener(this);
		dragLayout.findViewById(R.id.sns_date).setOnTouchListener(this);
		dragLayout.findViewById(R.id.sns_edit_1).setOnTouchListener(this);
		dragLayout.findViewById(R.id.sns_edit_2).setOnTouchListener(this);
		dragLayout.findViewById(R.id.sns_edit_3).setOnTouchListener(this);

		dragLayout.findViewById(R.id.sns_image_view).setOnTouchListener(this);

		// Resets the shared field index so a newly created item starts editing from the username.
		mEditIndex = 0;
		
		if (isRotate == 2 || isRotate == 0) {
			// The floating input views are looked up only for rotation values 0 and 2. Any
			// exception is swallowed, leaving them null, and setHideKeyboard checks for null.
			try {
				rlInputEditTextArea = (RelativeLayout) dragLayout.findViewById(R.id.rlInputEditTextArea);
				etInputEditText = (CustEditText) dragLayout.findViewById(R.id.etInputEditText);
				etInputEditText.setTypeface(AppFont.regular);
				
				ivInputEditTextSetBtn = (ImageView) dragLayout.findViewById(R.id.ivInputEditTextSetBtn);
				ivInputEditTextSetBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setHideKeyboard(mEditIndex);
					}
				});
			
			} catch (Exception e) {
			}
		}
		
		
		
		return dragLayout;
	}

	/**
	 * Draws the text-and-photo layout into a bitmap and hands it to setPreview; it is called after
	 * every change that affects what is shown.
	 */
	private void processEdit() {
		Bitmap bm = viewToBitmap(linearLayout);
		setPreview(bm);
	}

	@Override
	protected void onEditStart() {
		// Stores the sticker's current data through setViewData, so onEditBackFinish can restore
		// it and isStickerCompare can compare against it.
		setViewData(getStickerView().getViewData());
		getStickerView().getViewData().setEquals(true);
		snsIconBtn.setClickable(true);
		snsIconBtn.setOnClickListener(this);
		rotateBtn.setVisibility(View.VISIBLE);

		edit_list.get(0).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_title));
		edit_list.get(1).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_title));
		edit_list.get(2).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_url));
		edit_list.get(3).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_body));

		date_text.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_point));



		// Reloads the saved text so editing starts from the last committed values.
		getSharedPreferences();

		String addHintText = "(" + getString(R.string.memo_hint) + ")";

		int isRotate = getRotation();

		if (isRotate == 2 || isRotate == 0) {
			// Removing before adding keeps a repeated edit start from registering the keyboard
			// listener twice.
			dragLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
			dragLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
		}
		
		for (int i = 0; i < edit_list.size(); i++) {

			// Appends "(memo_hint)" to each hint. finishLayout and onEditBackFinish strip it with
			// String.replace, which removes every occurrence.
			edit_list.get(i).setHint(edit_list.get(i).getHint().toString() + addHintText);
			edit_list.get(i).setEnabled(true);

			// For rotation values 1 and 3, the fields are focusable and edited in place with their
			// own editor actions. Otherwise they are made unfocusable, and touches open the
			// floating box.
			if (isRotate != 2 && isRotate != 0) {
				edit_list.get(i).setCursorVisible(false);
				edit_list.get(i).setFocusable(true);
				edit_list.get(i).setFocusableInTouchMode(true);

				if (i == 0) { //사용자 이름 
					edit_list.get(0).setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							switch (actionId) {
							case EditorInfo.IME_ACTION_DONE:
								sendMessage(12289, 30, 1);
								break;
							}
							return false;
						}
					});
				} else if (i == 1) { //제목
					edit_list.get(1).setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

							switch (actionId) {
							case EditorInfo.IME_ACTION_NEXT:
								// Next from the title puts the web_hint placeholder into an empty
								// address field and moves its caret to the end.
								edit_list.get(2).setText("".equals(edit_list.get(2).getText().toString()) ? getString(R.string.web_hint) : edit_list.get(2).getText().toString());
								edit_list.get(2).setSelection(edit_list.get(2).getText().length());
								break;

							case EditorInfo.IME_ACTION_DONE:
								sendMessage(12289, 30, 1);
								break;
							}
							return false;
						}
					});
				} else if (i == 2) { //웹페이지 주소
					edit_list.get(2).setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

							switch (actionId) {
							case EditorInfo.IME_ACTION_NEXT:
								// Next from the address moves focus to the body and clears a
								// placeholder left in the address.
								edit_list.get(3).requestFocus();
								String url = edit_list.get(2).getText().toString();
								if (getString(R.string.web_hint).equals(url)) {
									edit_list.get(2).setText("");
								}
								break;

							case EditorInfo.IME_ACTION_DONE:
								sendMessage(12289, 30, 1);
								break;
							}
							return false;
						}
					});
				} else if (i == 3) { //본문
					edit_list.get(3).setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							switch (actionId) {
							case EditorInfo.IME_ACTION_DONE:
								// Done on the body removes one trailing space or newline ("hi\n"
								// becomes "hi") and then posts the same message as the other Done
								// actions. An empty body posts nothing.
								String str = edit_list.get(3).getText().toString();
								if (!"".equals(str)) {
									if (' ' == str.charAt(str.length() - 1) || '\n' == str.charAt(str.length() - 1)) {
										str = str.substring(0, str.length() - 1).toString();
									}
									edit_list.get(3).setText(str);
									edit_list.get(3).setSelection(edit_list.get(3).getText().length());
									sendMessage(12289, 30, 1);
								}

								break;
							}
							return false;
						}
					});
				}

			} else {
				edit_list.get(i).setCursorVisible(false);
				edit_list.get(i).setFocusable(false);
				edit_list.get(i).setFocusableInTouchMode(false);
			}
			edit_list.get(i).setVisibility(View.VISIBLE);
		}

		date_text.setHint(getCurrentTime(System.currentTimeMillis()));
		date_text.setVisibility(View.VISIBLE);

		String strNotiPopupText = "";
		// The first edit start sets the guide flag and adds the drag instruction to the toast;
		// later starts show only the rotation notice.
		if (isGuideDisplay() == false) {
			setGuideDisplay(true);
			strNotiPopupText = getString(R.string.touch_and_drag_to_move_this_image) + "\n" + getString(R.string.toast_msg_donot_rotate_screen);
		} else {
			strNotiPopupText = getString(R.string.toast_msg_donot_rotate_screen);
		}

		if (!"".equals(strNotiPopupText)) {
			Toast toast = Toast.makeText(getApplicationContext(), strNotiPopupText, Toast.LENGTH_SHORT);

			ViewGroup group = (ViewGroup) toast.getView();
			TextView messageTextView = (TextView) group.getChildAt(0);
			messageTextView.setTypeface(AppFont.medium);
			messageTextView.setGravity(Gravity.CENTER);

			int[] button = new int[2];
			int[] bitmap = new int[2];
			rotateBtn.getLocationOnScreen(button);
			snsImageView.getLocationOnScreen(bitmap);

			// Places the toast a little below the rotate button. For example, a button 80 px tall
			// at y 100 gives height 40 and ofsY 100 + 20 + 40 = 160; an image at x 60 gives ofsX
			// 30.
			int height = rotateBtn.getHeight() / 2;
			int ofsX = bitmap[0] / 2;
			int ofsY = button[1] + (height / 2 + height);

			if (isRotate == 2 || isRotate == 0) {
				messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			} else {
				messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}

			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ofsX, ofsY);
			toast.show();
		}

		getStickerView().invalidateViewData();
		dragLayout.setDragPossible(true);

		// Snapshot of the icon for back-cancel and for isStickerCompare.
		mSnsIconResId_Before = mSnsIconResId;
	}

	
	/**
	 * Closes the floating input for rotation values 0 and 2 when its views exist. It detaches the
	 * watcher, hides the soft keyboard, clears a web_hint placeholder from the address field and
	 * hides the box. The final message is posted in every case.
	 */
	private void setHideKeyboard(int index) {
		
		int isRotate = getRotation();
		
		if (isRotate == 2 || isRotate == 0) {
			
			if (rlInputEditTextArea != null && etInputEditText != null) {
				if (rlInputEditTextArea.getAnimation() != null) {
					rlInputEditTextArea.clearAnimation();
				}
				
				etInputEditText.removeTextChangedListener(mTextWatcher);
				
				sendMessage(12289, 18, 1);
				
				InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(etInputEditText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
				
				
				if (index == 2 && getString(R.string.web_hint).equals(edit_list.get(2).getText().toString())) {
					edit_list.get(2).setText("");
					etInputEditText.setText("");
				}
				
				rlInputEditTextArea.setVisibility(View.INVISIBLE);
			}
		}
		
		sendMessage(12289, 30, 1);
		
	}
	
	/**
	 * If the box is hidden, this only toggles the soft keyboard; mGlobalLayoutListener then shows
	 * the box once the keyboard height is measured. If the box is already visible, it switches
	 * fields at once, and margin -1 keeps the box where it is.
	 */
	private void onKeyboardShow(final int index) {
		int isRotate = getRotation();
		if (isRotate == 2 || isRotate == 0) {
			sendMessage(12289, 18, 0);
			if (rlInputEditTextArea.getVisibility() != View.VISIBLE) {
				
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 1);
				
				// Pending runnables are cleared so only the latest delayed relayout remains.
				// mGlobalLayoutListener also cancels it once the keyboard is detected.
				if (mHandler_ShowKeyboard_Repeat == null) {
					mHandler_ShowKeyboard_Repeat = new Handler();
				} else {
					mHandler_ShowKeyboard_Repeat.removeCallbacksAndMessages(null);
				}
				
				mHandler_ShowKeyboard_Repeat.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewGroup.LayoutParams params = ivInputEditTextSetBtn.getLayoutParams();
				        // Setting the confirm button's own layout params again requests a layout
				        // pass 300 ms later, which gives the global layout listener another run.
				        ivInputEditTextSetBtn.setLayoutParams(params);
					}
				}, 300);
			} else {
				setShowKeyboard(index, -1);
			}
		}
	}
	
	private Handler mHandler_ShowKeyboard = null;
	private void setShowKeyboard(final int index, final int margin) {
		int isRotate = getRotation();
		
		if (isRotate == 2 || isRotate == 0) {
			
			// All fields are disabled for 200 ms, so touches during the switch cannot start
			// another field change.
			for (int i = 0; i < edit_list.size(); i++) {
				edit_list.get(i).setEnabled(false);
			}
			
			
			if (mHandler_ShowKeyboard == null) {
				mHandler_ShowKeyboard = new Handler();
			} else {
				mHandler_ShowKeyboard.removeCallbacksAndMessages(null);
			}
			
			mHandler_ShowKeyboard.postDelayed(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < edit_list.size(); i++) {
						edit_list.get(i).setEnabled(true);
					}
					
				}
			}, 200);
			
			
			sendMessage(12289, 18, 0);
			
			
			if (margin != -1) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlInputEditTextArea.getLayoutParams();
				// Puts the box's bottom edge at the keyboard top. For example, margin 928 and a
				// box 150 px tall give topMargin 778.
				params.topMargin = margin - rlInputEditTextArea.getLayoutParams().height;
				rlInputEditTextArea.setLayoutParams(params);				
			}
			
			// The text is loaded before the watcher is reattached, so loading it does not copy
			// into any field.
			setInputEditTextConfig(index);
			etInputEditText.addTextChangedListener(mTextWatcher);
			
			if (rlInputEditTextArea.getVisibility() != View.VISIBLE) {
				Animation alphaAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);
				rlInputEditTextArea.setAnimation(alphaAni);
				alphaAni.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

						etInputEditText.setFocusable(true);
						etInputEditText.setFocusableInTouchMode(true);
						etInputEditText.setCursorVisible(true);
						etInputEditText.setEnabled(true);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (rlInputEditTextArea.getVisibility() == View.VISIBLE) {
							etInputEditText.requestFocus();
							//본문 영역의 오른쪽 여백을 입력 영역의 폭에 맞춘다
							int iEditWidth = ((EditText) edit_list.get(3)).getWidth() - ((EditText) edit_list.get(3)).getPaddingRight();
							int iInputWidth = etInputEditText.getWidth() - etInputEditText.getPaddingLeft() - etInputEditText.getPaddingRight();
							
							if (iEditWidth != iInputWidth) {
								int iInputPadding = ((EditText) edit_list.get(3)).getWidth() - iInputWidth;
								((EditText)edit_list.get(3)).setPadding(((EditText) edit_list.get(3)).getPaddingLeft(), ((EditText) edit_list.get(3)).getPaddingTop(), iInputPadding, ((EditText) edit_list.get(3)).getPaddingBottom());
								tvDummy.setPadding(((EditText) edit_list.get(3)).getPaddingLeft(), ((EditText) edit_list.get(3)).getPaddingTop(), iInputPadding, ((EditText) edit_list.get(3)).getPaddingBottom());
							}
						}
					}
				});
				rlInputEditTextArea.setVisibility(View.VISIBLE);	
			} else {
				etInputEditText.requestFocus();
				etInputEditText.setFocusable(true);
				etInputEditText.setFocusableInTouchMode(true);
				etInputEditText.setCursorVisible(true);
				etInputEditText.setEnabled(true);
			}
			
			// The caret goes to the end of any loaded text, or to 0 when the text is empty.
			if (etInputEditText.getText().toString().length() > 0) {
				etInputEditText.setSelection(etInputEditText.getText().length());
			} else {
				etInputEditText.setSelection(0);
			}
			
			etInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					switch (actionId) {
					case EditorInfo.IME_ACTION_NEXT: //다음에 있는 영역으로 판단하여 포커스 이동
						etInputEditText.removeTextChangedListener(mTextWatcher);
						
						// Next clears a placeholder left in the address, or seeds the placeholder
						// when leaving the title for an empty address. It then advances the index
						// by one (0 → 1 → 2 → 3) and opens that field.
						if (mEditIndex == 2) {
							if (getString(R.string.web_hint).equals(etInputEditText.getText().toString())) {
								edit_list.get(mEditIndex).setText("");
							}
						} else if (mEditIndex == 1) {
							if ("".equals(edit_list.get(2).getText().toString())) {
								edit_list.get(2).setText(getString(R.string.web_hint));
							}
						}
						
						++mEditIndex;
						onKeyboardShow(mEditIndex);
						break;

					case EditorInfo.IME_ACTION_DONE:
						etInputEditText.removeTextChangedListener(mTextWatcher);
						break;
					}
					return false;
				}
			});

		}
		sendMessage(12289, 30, 1);
		
	}
	
	/**
	 * Configures the one shared box for the field at index. The address is single-line URI input
	 * that shows the web_hint placeholder when empty. The body clears filters and allows several
	 * lines with no IME action. The username and title are single-line with Next.
	 */
	private void setInputEditTextConfig(int index) { 
		//본문 이외에는 엔터 입력을 안해야 되어 입력타입을 다르게 넣도록 수정
		if (index == 2) { //웹페이지 주소
			etInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			etInputEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			etInputEditText.setSingleLine(true);
			etInputEditText.setMaxLines(1);
			etInputEditText.setText("".equals(edit_list.get(index).getText().toString()) ? getString(R.string.web_hint) : edit_list.get(index).getText().toString());
			etInputEditText.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_url));
			
		} else {
			if (index == 3) { //본문
				etInputEditText.setFilters(new InputFilter[] {}); // 입력 제한 초기화
				etInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				etInputEditText.setSingleLine(false);
				etInputEditText.setMaxLines(4);
				etInputEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
				etInputEditText.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_body));
			} else {
				if (index == 1) {//제목 
					etInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					etInputEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					etInputEditText.setSingleLine(true);
					etInputEditText.setMaxLines(1);
					etInputEditText.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_title));
				} else { //이름
					etInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					etInputEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					etInputEditText.setSingleLine(true);
					etInputEditText.setMaxLines(1);
					etInputEditText.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_title));
				}
			}
			
			if (index == 2) {
				etInputEditText.setHint(getString(R.string.hint_input_text));
			} else {
				etInputEditText.setHint(edit_list.get(index).getHint().toString());
				
			}
			
			
			// The box starts with a copy of the target field's text.
			if ("".equals(edit_list.get(index).getText().toString())) {
				etInputEditText.setText("");
			} else {
				etInputEditText.setText(edit_list.get(index).getText().toString());
			}
		}
	}

	private Handler mHandler_ShowKeyboard_Repeat = null;
	/**
	 * Runs on every layout pass. When the template page is not 3, it unregisters itself. Otherwise
	 * it compares the visible frame with the root height to detect the soft keyboard.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {

			if (AppCore.mTemplateCurrentPage != 3) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					dragLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
				} else {
					dragLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
				}
			} else {

				Rect r = new Rect();

				dragLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = dragLayout.getRootView().getHeight();
				// For example, root height 1920 and a visible frame from top 72 to bottom 1000
				// give heightDiff 992 and keypadHeight 920.
				int heightDiff = screenHeight - (r.bottom - r.top);

				int keypadHeight = screenHeight - r.bottom;
				// The keyboard counts as shown only if it takes more than 15% of the screen (288
				// px of 1920) and the frame lost more than 200 px. Otherwise an open box is
				// closed.
				if (keypadHeight > screenHeight * 0.15) {
					if (heightDiff > 200) {

						if (mHandler_ShowKeyboard_Repeat != null) {
							mHandler_ShowKeyboard_Repeat.removeCallbacksAndMessages(null);
						}

						// For example, 1920 - 992 = 928, the y of the keyboard top, used as the
						// box's bottom edge.
						topMargin = screenHeight - heightDiff;						
						if (rlInputEditTextArea.getVisibility() != View.VISIBLE) {
							if(mDelayHandler != null) {
								//키보드가 올라오면 입력 영역을 150ms 뒤에 표시
								if(isDelayTaskRunning == false) {
									isDelayTaskRunning = true;
									mDelayHandler.postDelayed(mDelayTask, 150);
								}
							}			
						}
					}
				}else {
					if (rlInputEditTextArea.getVisibility() == View.VISIBLE) {
						setHideKeyboard(mEditIndex);
					}
				}
			}
		}
	};

	
	/**
	 * The handler and flag debounce showing the box; mDelayTask clears the flag before it runs.
	 */
	private Handler mDelayHandler = new Handler();
	private boolean isDelayTaskRunning = false;
	private Runnable mDelayTask = new Runnable() {
		@Override
		public void run() {
			isDelayTaskRunning = false;
			setShowKeyboard(mEditIndex, topMargin);
		}
	};
	
	/**
	 * Written by mGlobalLayoutListener and read by mDelayTask as the margin passed to
	 * setShowKeyboard.
	 */
	private int topMargin = 0;

	/**
	 * Cancels editing: restores the sticker data and icon from their snapshots and returns the
	 * views to preview state. It replaces field text with the last saved values, then saves,
	 * applies visibility and re-renders before handing over to the base class.
	 */
	@Override
	protected void onEditBackFinish(boolean canceled) {
		getStickerView().restoreViewData(getViewData());

		// Maps the restored drawable id back onto the button. Any id other than the five service
		// drawables shows "non".
		if(mSnsIconResId_Before != mSnsIconResId) {			
			mSnsIconResId = mSnsIconResId_Before;
			if(mSnsIconResId_Before == R.drawable.googlephoto) {
				snsIconBtn.setBackgroundResource(R.drawable.googlephoto);
			} else if(mSnsIconResId_Before == R.drawable.instgram) {
				snsIconBtn.setBackgroundResource(R.drawable.instgram);
			} else if(mSnsIconResId_Before == R.drawable.youtube) {
				snsIconBtn.setBackgroundResource(R.drawable.youtube);
			} else if(mSnsIconResId_Before == R.drawable.qq) {
				snsIconBtn.setBackgroundResource(R.drawable.qq);
			} else if(mSnsIconResId_Before == R.drawable.wechat) {
				snsIconBtn.setBackgroundResource(R.drawable.wechat);
			} else {
				snsIconBtn.setBackgroundResource(R.drawable.non);
			}
		}

		snsIconPopMenu.clearAnimation();
		snsIconPopMenu.setVisibility(View.GONE);
		iconClicked = false;
		snsIconClicked = false;
		snsIconBtn.setClickable(false);
		rotateBtn.setVisibility(View.INVISIBLE);
		edit_list.get(0).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_prv_hint_title));
		edit_list.get(1).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_prv_hint_title));
		edit_list.get(2).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_prv_hint_url));
		edit_list.get(3).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_prv_hint_body));

		date_text.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_point));
		getSharedPreferences();
		String addHintText = "(" + getString(R.string.memo_hint) + ")";
		for (int i = 0; i < edit_list.size(); i++) {
			edit_list.get(i).setHint(edit_list.get(i).getHint().toString().replace(addHintText, ""));

			edit_list.get(i).setCursorVisible(false);
			edit_list.get(i).setFocusable(false);
			edit_list.get(i).setFocusableInTouchMode(false);
			edit_list.get(i).scrollTo(0, 0);
		}

		date_text.setCursorVisible(false);

		setTextAreaVisible(true);
		
		setSharedPreferences();
		checkInput();
		processEdit();
		dragLayout.setDragPossible(false);

		super.onEditBackFinish(canceled);
	}

	/**
	 * Reports no change only when the sticker data, the icon since the snapshot, each of the four
	 * field texts and the date all equal their stored values. If snsImageView is null, the sticker
	 * check is skipped.
	 */
	@Override
	protected boolean isStickerCompare() {
		boolean bResult = true;
		if (snsImageView != null) {
			bResult = getViewData().compare(snsImageView.getViewData());
		}

		if (bResult) {
			if(mSnsIconResId_Before != mSnsIconResId) {
				bResult = false;
			}
		}
		
		if (bResult) {
			for (int i = 0; i < edit_list.size(); i++) {
				if (!setting.getString(AppPreferences.PREF_SNS_PHOTO_TEXT[i], "").equals(edit_list.get(i).getText().toString())) {
					bResult = false;
					break;
				}
			}
		}

		if (bResult) {
			if(!setting.getString("sns_photo_date", "").equals(date_text.getText().toString())) {
				bResult = false;
			}
		}
		
		
		
		return bResult;
	}

	/**
	 * Accepts the edit: the current icon and sticker data become the new snapshots, and
	 * finishLayout saves the text.
	 */
	@Override
	protected void onEditFinish(boolean canceled) {
		
		mSnsIconResId_Before = mSnsIconResId;
		setViewData(getStickerView().getViewData());
		
		finishLayout();

		super.onEditFinish(canceled);
	}

	/**
	 * In Edited mode, every empty field and an empty date are hidden. In other modes they are
	 * hidden only when at least one field has text, so an untouched item keeps all hints visible.
	 * For example, with only the title filled, the other three fields are hidden.
	 */
	private void checkInput() {
		if (mCurrentMode == TypeDef.Mode.Edited) {
			for (int i = 0; i < edit_list.size(); i++) {
				if (edit_list.get(i).getText().length() == 0) {
					edit_list.get(i).setVisibility(View.INVISIBLE);
				}
			}
			if (date_text.getText().length() == 0) {
				date_text.setVisibility(View.INVISIBLE);
			}
		} else {

			boolean isInputText = false;
			for (int i = 0; i < edit_list.size(); i++) {
				if (edit_list.get(i).getText().length() > 0) {
					isInputText = true;
					break;
				}
			}

			for (int i = 0; i < edit_list.size(); i++) {
				if (edit_list.get(i).getText().length() == 0 && isInputText) {
					edit_list.get(i).setVisibility(View.INVISIBLE);
				}
			}

			if (date_text.getText().length() == 0 && isInputText) {
				date_text.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Before printing, saves the text and logs the icon choice and the template. It also hides
	 * empty fields and the date so that the rendered preview contains only filled text.
	 */
	@Override
	protected void onEditPrintStart() {

		setSharedPreferences();

		if (snsIconClicked) {
			if (mSnsIconResId == R.drawable.googlephoto) {
				SecLogger.insertLog(getApplicationContext(), "SNS0", "google photo");
			} else if (mSnsIconResId == R.drawable.instgram) {
				SecLogger.insertLog(getApplicationContext(), "SNS0", "instagram");
			} else if (mSnsIconResId == R.drawable.youtube) {
				SecLogger.insertLog(getApplicationContext(), "SNS0", "youtube");
			} else if (mSnsIconResId == R.drawable.qq) {
				SecLogger.insertLog(getApplicationContext(), "SNS0", "tencentqq");
			} else if (mSnsIconResId == R.drawable.wechat) {
				SecLogger.insertLog(getApplicationContext(), "SNS0", "wechat");
			} else {
				SecLogger.insertLog(getApplicationContext(), "SNS0", "default");
			}

			// Cleared so that the icon is logged again only after a new popup choice.
			snsIconClicked = false;
		}

		SecLogger.insertLog(getApplicationContext(), "TEMP", "sns");
		for (int i = 0; i < edit_list.size(); i++) {
			if (edit_list.get(i).getText().length() == 0) {
				edit_list.get(i).setVisibility(View.INVISIBLE);
			}
		}

		if (date_text.getText().length() == 0) {
			date_text.setVisibility(View.INVISIBLE);
		}

		processEdit();
	}

	/**
	 * Leaving the page closes the popup, disables the edit controls, applies the empty-field rule
	 * and re-renders.
	 */
	@Override
	protected void onPageViewSelected(int typePhoto) {
		snsIconPopMenu.setVisibility(View.GONE);
		iconClicked = false;
		snsIconBtn.setClickable(false);
		rotateBtn.setVisibility(View.INVISIBLE);
		checkInput();
		processEdit();
		dragLayout.setDragPossible(false);
	}

	@Override
	protected void onEditPrintFinish() {
		finishLayout();
	}

	@Override
	protected void onTextAreaVisible(boolean visible) {
		setTextAreaVisible(visible);
		processEdit();
	}

	/**
	 * With visible true: when no field has text, all four are shown; otherwise only filled fields
	 * are shown, and the date is always shown. With false: empty fields and an empty date are
	 * hidden, and the rest keep their current visibility.
	 */
	private void setTextAreaVisible(boolean visible) {
		if (visible) {
			boolean isWrited = false;
			for (int i = 0; i < edit_list.size(); i++) {
				if (edit_list.get(i).getText().length() > 0) {
					isWrited = true;
					break;
				}
			}

			for (int i = 0; i < edit_list.size(); i++) {
				if (isWrited) {
					if (edit_list.get(i).getText().length() == 0) {
						edit_list.get(i).setVisibility(View.INVISIBLE);
					} else {
						edit_list.get(i).setVisibility(View.VISIBLE);
					}
				} else {
					edit_list.get(i).setVisibility(View.VISIBLE);
				}
			}
			date_text.setVisibility(View.VISIBLE);
		} else {
			for (int i = 0; i < edit_list.size(); i++) {
				if (edit_list.get(i).getText().length() == 0) {
					edit_list.get(i).setVisibility(View.INVISIBLE);
				}
			}
			if (date_text.getText().length() == 0) {
				date_text.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Snapshots the sticker data before pen drawing, in the same way onEditStart does.
	 */
	@Override
	protected void onPenStart() {
		setViewData(getStickerView().getViewData());
		getStickerView().getViewData().setEquals(true);
		getStickerView().invalidateViewData();
	}

	@Override
	protected void onPenFinish() {
		snsIconPopMenu.setVisibility(View.GONE);
		iconClicked = false;
		snsIconBtn.setClickable(false);
		rotateBtn.setVisibility(View.INVISIBLE);
		dragLayout.setDragPossible(false);

		checkInput();
		setTextAreaVisible(true);
	}

	@Override
	protected void onScreen(boolean onScreen) {
	}

	/**
	 * Rotates the sticker by the given angle (90 from the rotate button) and closes the popup
	 * before the base class handles the rotation.
	 */
	@Override
	protected void processRotate(float rotate) {
		setRotateView(rotate);

		if (iconClicked) {
			snsIconPopMenu.setVisibility(View.GONE);
			iconClicked = false;
		}

		super.processRotate(rotate);
	}

	/**
	 * Leaves edit mode while keeping the edits. It saves the current field text, strips the memo
	 * hint, disables and resets every field, applies checkInput and re-renders.
	 */
	private void finishLayout() {

		snsIconPopMenu.clearAnimation();
		snsIconPopMenu.setVisibility(View.GONE);
		iconClicked = false;
		snsIconBtn.setClickable(false);
		rotateBtn.setVisibility(View.INVISIBLE);
		edit_list.get(0).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_prv_hint_title));
		edit_list.get(1).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_prv_hint_title));
		edit_list.get(2).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_prv_hint_url));
		edit_list.get(3).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_prv_hint_body));

		date_text.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_point));

		setSharedPreferences();

		String addHintText = "(" + getString(R.string.memo_hint) + ")";
		for (int i = 0; i < edit_list.size(); i++) {
			edit_list.get(i).setHint(edit_list.get(i).getHint().toString().replace(addHintText, ""));

			edit_list.get(i).setCursorVisible(false);
			edit_list.get(i).setFocusable(false);
			edit_list.get(i).setFocusableInTouchMode(false);
			edit_list.get(i).setEnabled(false);
			edit_list.get(i).scrollTo(0, 0);
			
		}

		date_text.setCursorVisible(false);
		checkInput();
		processEdit();
		dragLayout.setDragPossible(false);
	}

	private void setRotateView(float rotate) {
		if (getStickerView() != null) {
			getStickerView().rotate(rotate);
		}
	}

	private StickerFullView getStickerView() {
		return snsImageView;
	}

	/**
	 * Configures the sticker with the template type, the stored view data and the base class's
	 * oriBitmap. A null view is only logged.
	 */
	private void setStickerView(StickerFullView view) {
		snsImageView = view;
		if (snsImageView != null) {
			snsImageView.setTemplate(this.getMType());
			snsImageView.setViewData(getViewData());
			snsImageView.setScaleMax(true);
			snsImageView.setEnableTouchEvent(true);
			snsImageView.setImageBitmap(oriBitmap);
			snsImageView.setVisibility(View.VISIBLE);
		} else {
			PLog.d("setStickerView() snsImageView null !!!!!");
		}

	}

	@Override
	public void initImageViewData() {
	}

	/**
	 * Only false is acted on; it closes the floating input for the current field.
	 */
	@Override
	public void onKeyboardControl(boolean value) {
		
		if (value == false) {
			setHideKeyboard(mEditIndex);
		}
		
	}

	@Override
	public void onPause() {
		// In landscape Edit mode, the sticker data is copied into AppCore's shared temp data on
		// pause. onResume restores it 200 ms after resuming.
		if (AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			if (getCurrentMode() == TypeDef.Mode.Edit) {
				getTempViewData().set(getStickerView().getViewData());
			}
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		if (AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			if (getCurrentMode() == TypeDef.Mode.Edit) {
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getStickerView().restoreViewData(getTempViewData());	
					}
				}, 200);
			}
		}
		
	}

	@Override
	public void onDestroy() {
		if (snsImageView != null) {
			snsImageView.recycle();
		}
		super.onDestroy();
	}
	
	/**
	 * Returns the static view data held by AppCore, shared with anything else that reads
	 * AppCore.mTempViewData.
	 */
	private StickerViewData getTempViewData() {
		AppCore.getInstance();
		return AppCore.mTempViewData;
	}
	
	/**
	 * Seeds each new date picker and keeps the last chosen date between pickers.
	 */
	private Calendar calendar = Calendar.getInstance();
	public void resetCalendar() {
		calendar.setTimeInMillis(System.currentTimeMillis());
	}

	@Override
	protected void onScaleType(ImageView.ScaleType scaleType) {
		// Applies the scale type to the sticker view found in onCreateView.
		mStickerFullView.setScaleType(scaleType);
	}
}
