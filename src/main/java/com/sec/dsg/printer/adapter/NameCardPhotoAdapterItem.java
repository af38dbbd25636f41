/*
 * Shows a name-card template page: a photo sticker view with three text fields (name, job, info)
 * on top of it, and the rendered text layout becomes the page preview bitmap. The base class
 * drives the edit, print, pen and finish callbacks, which unlock or lock the fields. In landscape
 * or undefined orientation, typing goes through a separate input bar whose watcher copies text
 * into the field chosen by mEditIndex. In other orientations the fields take input directly and
 * their own watchers cut it to size. Texts persist in the "namecard" shared preferences, where the
 * "before_" keys hold the snapshot that back restores and that isStickerCompare checks.
 */
package com.sec.dsg.printer.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.activity.TemplateActivity;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.common.message.CParam;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.util.SecLogger;
import com.sec.dsg.printer.view.CustEditText;
import com.sec.dsg.printer.view.DragRelativeLayout;
import com.sec.dsg.printer.view.StickerFullView;
import com.sec.dsg.printer.view.StickerViewData;
import com.sec.dsg.printer.view.TouchLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnTouchListener so that a finger-down on a text field can open the input bar before
 * the field's own click handling runs.
 */
public class NameCardPhotoAdapterItem extends AbstractPhotoAdapterItem implements View.OnTouchListener
{
    private static String TAG = NameCardPhotoAdapterItem.class.getSimpleName();

    /**
     * Fields in fixed order: 0 name, 1 job, 2 info. mEditIndex, the limit checks and the
     * preference keys all depend on this order, which onCreateView sets.
     */
    private List<EditText> editTexts = null;
    private List<String> edit_hint = null;
    /**
     * tvDummy is a measuring field: text is put into it to count wrapped lines without changing
     * the visible info field.
     */
    private EditText edit0, edit1, edit2, tvDummy;

    private DragRelativeLayout dragLayout = null;
    private TouchLinearLayout linearLayout = null;

    private RelativeLayout                rlInputEditTextArea;            // 텍스트 입력 부분뷰
    private CustEditText                    etInputEditText;      // 입력된 텍스트
    private ImageView ivInputEditTextSetBtn;

    private ImageView rotateBtn = null;
    /**
     * The sticker view holding the photo; getStickerView returns it and setStickerView configures
     * it.
     */
    private StickerFullView imgView = null;

    /**
     * Made visible when the input bar opens and hidden again when it closes.
     */
    private View    vDummy;
    /**
     * Index of the field the input bar is editing, 0 to 2. The shared bar watcher writes into
     * editTexts.get(mEditIndex), so this must be set before the watcher is attached.
     */
    private int mEditIndex = 0;
    private String enteredText = "";

    public NameCardPhotoAdapterItem(TemplateActivity context)
	{
		super(context, 4, R.layout.namecard_main_adapter_item);
	}

    // Keyboard 입력을 대체하는 입력창의 버튼 리스너
    View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Orientation is read once per click. The rotate button works in every orientation,
            // but the three field cases act only in landscape or undefined orientation, where the
            // input bar exists.
            int isRotate = getRotation();

            switch (v.getId())
            {
                case R.id.edit_mode_rotate:
                    if (isRotate == Configuration.ORIENTATION_LANDSCAPE || isRotate == Configuration.ORIENTATION_UNDEFINED) {
                        // The watcher is detached here and reattached only by a later
                        // setShowKeyboard, so bar text changes during rotation are not copied into
                        // a field.
                        etInputEditText.removeTextChangedListener(mTextWatcher);
                    }

                    // Goes through this class's processRotate, which turns the sticker view by 90
                    // degrees before the base class handles the rotation.
                    processRotate(90);

                    break;

                case R.id.namecard_name:
                    if (isRotate == Configuration.ORIENTATION_LANDSCAPE || isRotate == Configuration.ORIENTATION_UNDEFINED) {
                        // Removing first keeps a single registration, because setShowKeyboard adds
                        // mTextWatcher again and TextView keeps duplicate listeners.
                        etInputEditText.removeTextChangedListener(mTextWatcher);
                        mEditIndex = 0;
                        setShowKeyboard(mEditIndex);
                    }
                    break;

                case R.id.namecard_job:
                    if (isRotate == Configuration.ORIENTATION_LANDSCAPE || isRotate == Configuration.ORIENTATION_UNDEFINED) {
                        etInputEditText.removeTextChangedListener(mTextWatcher);
                        mEditIndex = 1;
                        setShowKeyboard(mEditIndex);
                    }
                    break;

                case R.id.namecard_info:
                    if (isRotate == Configuration.ORIENTATION_LANDSCAPE || isRotate == Configuration.ORIENTATION_UNDEFINED) {
                        etInputEditText.removeTextChangedListener(mTextWatcher);
                        mEditIndex = 2;
                        setShowKeyboard(mEditIndex);
                    }
                    break;
            }
        }
    };

    // 입력창 세팅 매 Update후
    private void setInputEditTextConfig(int nIndex)
    {
        // The info field is configured as multi-line with at most two lines and no IME action, so
        // Enter can insert a line break. Name and job are single-line with a Next action and
        // differ only in hint colour. setInputType runs before setSingleLine because setSingleLine
        // adjusts the multi-line flag of the input type, and a later setInputType would overwrite
        // that flag.
        if (nIndex == 2)
        {
            // An empty filter array clears any input filters on the shared bar before it edits the
            // info text.
            etInputEditText.setFilters(new InputFilter[] {});
            etInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            etInputEditText.setSingleLine(false);
            etInputEditText.setMaxLines(2);
            etInputEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
            etInputEditText.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_body));

        } else if (nIndex == 1)
        {
            etInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            etInputEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            etInputEditText.setSingleLine(true);
            etInputEditText.setMaxLines(1);
            etInputEditText.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_point));
        } else {
            etInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            etInputEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            etInputEditText.setSingleLine(true);
            etInputEditText.setMaxLines(1);
            etInputEditText.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_title));
        }

        // autoIntput 값은 Hint에서, 사용자가 정하는 곳은 Edit 에서 Load
        if (nIndex == 2)
            etInputEditText.setHint(getString(R.string.hint_input_text));
        else
            etInputEditText.setHint(editTexts.get(nIndex).getHint().toString());

        // Both branches copy the field's current text, and an empty field gives an empty bar, so
        // the bar always starts from what the chosen field shows.
        if ("".equals(editTexts.get(nIndex).getText().toString()))
            etInputEditText.setText("");
        else
            etInputEditText.setText(editTexts.get(nIndex).getText().toString());

        // Places the caret after the copied text, e.g. "Kim" puts it at 3, and an empty bar puts
        // it at 0.
        if (etInputEditText.getText().toString().length() > 0)
            etInputEditText.setSelection(etInputEditText.getText().toString().length());
        else
            etInputEditText.setSelection(0);
    }

    // 사용자가 입력하는 부분
    private Toast mToast_EditText_Max = null;
    /**
     * Watcher for the input bar only. Each change is mirrored into the field at mEditIndex, cut to
     * that field's limit first. Outside landscape or undefined orientation it does nothing.
     */
    private TextWatcher mTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count)
        {
            int isRotate = getRotation();
            if (isRotate == Configuration.ORIENTATION_LANDSCAPE || isRotate == Configuration.ORIENTATION_UNDEFINED) {
                // The info text is limited by wrapped lines, not by characters, so it is measured
                // in tvDummy.
                if (mEditIndex == 2) {  // Namecard 내용입력
                    tvDummy.setText(s.toString());

                    // Dummy 비교하여 최대 2줄까지만 남김
                    if (etInputEditText.getLineCount() > 2)
                    {
                        // Detached so the setText calls below do not re-enter this method. It is
                        // reattached after the rewrite.
                        etInputEditText.removeTextChangedListener(this);
                        boolean isExit = false;
                        // Grows a prefix of s from length 0 until tvDummy wraps past two lines,
                        // then keeps the prefix one character shorter. For example, if "abcdef"
                        // needs a third line only at 'f', the loop stops at prefix length 6 and
                        // keeps "abcde".
                        int i=0;
                        while (!isExit) {
                            if (s.length() == i) {
                                isExit = true;
                            } else {
                                tvDummy.setText(s.subSequence(0, i));
                                if (tvDummy.getLineCount() > 2) {
                                    isExit = true;
                                    tvDummy.setText(s.subSequence(0, i - 1));
                                }
                                ++i;
                            }
                        }

                        // The bar and the field are rewritten only when the measured prefix is
                        // shorter than the bar's text, and the caret then moves to the end.
                        if (etInputEditText.length() != tvDummy.length()) {
                            etInputEditText.setText(tvDummy.getText().toString());
                            etInputEditText.setSelection(etInputEditText.length());
                            editTexts.get(mEditIndex).setText(etInputEditText.getText().toString());
                        }
                        etInputEditText.addTextChangedListener(this);

                        if (mToast_EditText_Max == null)
                            mToast_EditText_Max = Toast.makeText(mContext,
                                    getString(R.string.dialog_input_text_full).replace("4", "2")
                                    , Toast.LENGTH_SHORT);
                        mToast_EditText_Max.setText(getString(R.string.dialog_input_text_full).replace("4", "2"));
                        mToast_EditText_Max.show();
                    } else {
                        // Within two lines, the text is copied to the info field unchanged.
                        editTexts.get(mEditIndex).setText(s.toString());
                    }
                } else {
                    // 입력최대조절
                    int iLength = 15;
                    if (mEditIndex == 1) {
                        iLength = 18;
                    }

                    if (etInputEditText.length() > iLength || s.length() > iLength) {
                        // Set Text
                        etInputEditText.removeTextChangedListener(this);
                        // Keeps the first iLength characters while the watcher is detached, then
                        // mirrors the shortened text into the field.
                        etInputEditText.setText(s.subSequence(0, iLength).toString());
                        // Set Cursor Position
                        etInputEditText.setSelection(etInputEditText.length());
                        editTexts.get(mEditIndex).setText(etInputEditText.getText().toString());
                        etInputEditText.addTextChangedListener(this);

                        if (mToast_EditText_Max == null)
                            mToast_EditText_Max = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
                        if (mEditIndex == 1)
                            mToast_EditText_Max.setText(getString(R.string.dialog_input_text_full_length).replace("25", "18"));
                        else
                            mToast_EditText_Max.setText(getString(R.string.dialog_input_text_full_length).replace("25", "15"));
                        mToast_EditText_Max.show();
                    } else {// - 입력최대조절
                        editTexts.get(mEditIndex).setText(s.toString());
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    /**
     * Created on first use and reused, so a new call can cancel the re-enable that an earlier call
     * left pending.
     */
    private Handler mHandler_ShowKeyboard = null;

    // 토글식 Keyboard
    private void setShowKeyboard(final int nIndex)
    {
        int isRotate = getRotation();
        if (isRotate == Configuration.ORIENTATION_LANDSCAPE || isRotate == Configuration.ORIENTATION_UNDEFINED) {
            // Button Disable
            for (int i = 0; i < editTexts.size(); i++)
                editTexts.get(i).setEnabled(false);

            if (mHandler_ShowKeyboard == null) {
                mHandler_ShowKeyboard = new Handler();
            } else {
                // Drops the earlier pending re-enable, so the 200 ms restart from the latest call.
                mHandler_ShowKeyboard.removeCallbacksAndMessages(null);
            }
            mHandler_ShowKeyboard.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 사용자터치 BLOCK 해제
                    for (int i = 0; i < editTexts.size(); i++)
                        editTexts.get(i).setEnabled(true);
                }
            }, 200);
            vDummy.setVisibility(View.VISIBLE);

            sendMessage(12289, 18, 0);

            // The fade-in plays only when the bar was hidden, so switching fields while the bar is
            // open does not replay it.
            if (rlInputEditTextArea.getVisibility() != View.VISIBLE) {
                Animation alphaAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);
                alphaAni.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (rlInputEditTextArea.getVisibility() == View.VISIBLE) {
                            // After the fade, equal left and right padding narrow the bar's text
                            // area to the info field's width. For example, a bar 600 wide and an
                            // info field 500 wide get 50 on each side, leaving 500 for text.
                            int iEditWidth = editTexts.get(2).getWidth();
                            int iInputWidth = etInputEditText.getWidth() - etInputEditText.getPaddingLeft() - etInputEditText.getPaddingRight();
                            if (iEditWidth != iInputWidth) {
                                int iInputPadding = (etInputEditText.getWidth() - editTexts.get(2).getWidth()) / 2;
                                etInputEditText.setPadding(iInputPadding, etInputEditText.getPaddingTop(), iInputPadding, etInputEditText.getPaddingBottom());
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rlInputEditTextArea.setAnimation(alphaAni);
            }
            rlInputEditTextArea.setVisibility(View.VISIBLE);

            InputMethodManager im =
                    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(etInputEditText,
                    InputMethodManager.SHOW_IMPLICIT);          // Show Keyboard

            etInputEditText.setFocusable(true);
            etInputEditText.setFocusableInTouchMode(true);
            etInputEditText.setCursorVisible(true);
            etInputEditText.setEnabled(true);
            // The bar is loaded before the watcher is attached, so the setText inside
            // setInputEditTextConfig does not fire the watcher and write back into the field.
            setInputEditTextConfig(nIndex);
            etInputEditText.addTextChangedListener(mTextWatcher);
            // Replaces any earlier listener. Next detaches the watcher and reopens the bar for the
            // next index; Done only detaches. Returning false lets the default handling of the
            // action still run.
            etInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_NEXT:
                            etInputEditText.removeTextChangedListener(mTextWatcher);
                            setShowKeyboard(++mEditIndex);
                            break;
                        case EditorInfo.IME_ACTION_DONE:
                            etInputEditText.removeTextChangedListener(mTextWatcher);
                            break;
                    }
                    return false;
                }
            });
        }

        // Sent on every call, including when the orientation check above skipped everything else.
        sendMessage(12289, 30, 1);
    }

    // Original Keyboard
    private void setHideKeyboard(int nIndex)
    {
        int isRotate = getRotation();
        if (isRotate == Configuration.ORIENTATION_LANDSCAPE || isRotate == Configuration.ORIENTATION_UNDEFINED) {
            if (vDummy != null && rlInputEditTextArea != null) {
                if (vDummy.getVisibility() == View.VISIBLE)
                    vDummy.setVisibility(View.GONE);

                // Detached so that later changes to the bar no longer write into the field.
                etInputEditText.removeTextChangedListener(mTextWatcher);
                sendMessage(12289, 18, 1);

                // Hide Keyboard
                InputMethodManager im =
                        (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(etInputEditText.getWindowToken(), 0);

                // The fade-out plays only if the bar is currently shown. INVISIBLE keeps the bar's
                // layout space, unlike GONE.
                if (rlInputEditTextArea.getVisibility() == View.VISIBLE) {
                    Animation alphaAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_hide);
                    rlInputEditTextArea.setAnimation(alphaAni);
                }
                rlInputEditTextArea.setVisibility(View.INVISIBLE);
            }
        }

        sendMessage(12289, 30, 1);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int isRotate = getRotation();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.namecard_name:
                        if (isRotate == Configuration.ORIENTATION_LANDSCAPE || isRotate == Configuration.ORIENTATION_UNDEFINED) {
                            etInputEditText.removeTextChangedListener(mTextWatcher);
                            mEditIndex = 0;
                            setShowKeyboard(mEditIndex);
                        }
                        break;

                    case R.id.namecard_job:
                        if (isRotate == Configuration.ORIENTATION_LANDSCAPE || isRotate == Configuration.ORIENTATION_UNDEFINED) {
                            etInputEditText.removeTextChangedListener(mTextWatcher);
                            mEditIndex = 1;
                            setShowKeyboard(mEditIndex);
                        }
                        break;

                    case R.id.namecard_info:
                        if (isRotate == Configuration.ORIENTATION_LANDSCAPE || isRotate == Configuration.ORIENTATION_UNDEFINED) {
                            etInputEditText.removeTextChangedListener(mTextWatcher);
                            mEditIndex = 2;
                            setShowKeyboard(mEditIndex);
                        }
                        break;

                    default:
                        break;
                } // switch (v.getId()) -end-
                break;
        }
        return false;
    }

    /**
     * Must run before any use of setting or editor. Mode 0 is private storage for the "namecard"
     * preferences file.
     */
    private void initSharedPreferences() {
        setting = mContext.getSharedPreferences("namecard", 0);
        editor = setting.edit();
    }

	@Override
    protected View onCreateView(LayoutInflater inflater, View rootView)
	{
        dragLayout = (DragRelativeLayout) rootView;

        initSharedPreferences();

        // One-shot layout listener: the preview bitmap needs measured sizes, so it is rendered
        // once after the first layout and the listener removes itself. The removal method name
        // differs before and from API 16.
        dragLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                processEdit();
                if (Build.VERSION.SDK_INT >= 16) {
                    dragLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    dragLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        vDummy = dragLayout.findViewById(R.id.vDummy);

        linearLayout = (TouchLinearLayout) dragLayout.findViewById(R.id.namecard_main_linearlayout);

        // Dragging stays off until onEditStart turns it on.
        dragLayout.setDragPossible(false);

        setStickerView((StickerFullView)dragLayout.findViewById(R.id.namecard_image_view));

        rotateBtn = (ImageView) dragLayout.findViewById(R.id.edit_mode_rotate);
        rotateBtn.setOnClickListener(mOnClickListener);

        // The add order below fixes the field indices 0, 1 and 2.
        editTexts = new ArrayList<EditText>();
        edit_hint = new ArrayList<String>();

        edit0 = (EditText) dragLayout.findViewById(R.id.namecard_name);
        edit0.setTypeface(AppFont.medium);
        edit0.setOnClickListener(mOnClickListener);
        editTexts.add(edit0);
        edit_hint.add(edit0.getHint().toString());

        edit1 = (EditText) dragLayout.findViewById(R.id.namecard_job);
        edit1.setTypeface(AppFont.regular);
        edit1.setOnClickListener(mOnClickListener);
        editTexts.add(edit1);
        edit_hint.add(edit1.getHint().toString());

        edit2 = (EditText) dragLayout.findViewById(R.id.namecard_info);
        edit2.setTypeface(AppFont.regular);
        edit2.setOnClickListener(mOnClickListener);
        editTexts.add(edit2);
        edit_hint.add(edit2.getHint().toString());

        tvDummy = (EditText) dragLayout.findViewById(R.id.tvDummy);
        tvDummy.setTypeface(AppFont.regular);

        // Used when the name field itself has focus, which happens only outside landscape or
        // undefined orientation. Next moves focus to the job field; Done hides the keyboard.
        // Returning true consumes the action.
        edit0.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        editTexts.get(1).requestFocus();
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        InputMethodManager im = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(edit0.getWindowToken(), 0);      //Edit class Keyboard Hide

                        sendMessage(12289, 30, 1);
                        break;
                }
                return true;
            }
        });
        // Same as for the name field: Next moves to the info field, Done hides the keyboard.
        edit1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        editTexts.get(2).requestFocus();
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        InputMethodManager im = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(edit1.getWindowToken(), 0);      //Edit class Keyboard Hide

                        sendMessage(12289, 30, 1);
                        break;
                }
                return true;
            }
        });

        // Namecard 내용입력
        edit2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Enter adds a line break only while the info field has fewer than two lines;
                    // otherwise the shared toast reports the limit.
                    case EditorInfo.IME_NULL:
                        if (edit2.getLineCount() < 2) {
                            String text = edit2.getText().toString() + "\n";
                            edit2.setText(text);
                            edit2.setSelection(edit2.getText().length());
                        } else {
                            if (mToast_EditText_Max == null)
                                mToast_EditText_Max = Toast.makeText(mContext,
                                        getString(R.string.dialog_input_text_full).replace("4", "2")
                                        , Toast.LENGTH_SHORT);
                            mToast_EditText_Max.setText(getString(R.string.dialog_input_text_full).replace("4", "2"));
                            mToast_EditText_Max.show();
                        }
                        break;

                    case EditorInfo.IME_ACTION_DONE:
                        // On Done, one trailing space or line break is removed, only one
                        // character. For example, "ab \n" becomes "ab ".
                        String str = edit2.getText().toString();

                        if (!"".equals(str)) {
                            if ( ' ' == str.charAt(str.length() - 1) ||
                                    '\n' == str.charAt(str.length() - 1))
                                str = str.substring(0, str.length() - 1).toString();

                            edit2.setText(str);
                            edit2.setSelection(edit2.getText().length());
                        }

                        InputMethodManager im = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(edit2.getWindowToken(), 0);      //Edit class Keyboard Hide

                        sendMessage(12289, 30, 1);
                        break;
                }

                return true;
            }
        });


        // 사용자가 입력하는 부분
        editTexts.get(0).addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int isRotate = getRotation();
                // 입력최대조절
                if (isRotate != Configuration.ORIENTATION_LANDSCAPE && isRotate != Configuration.ORIENTATION_UNDEFINED && s.length() > 15) {
                    // Set Text
                    editTexts.get(0).removeTextChangedListener(this);
                    // Keeps the first 15 characters while detached, so this setText does not call
                    // back into this watcher.
                    editTexts.get(0).setText(s.subSequence(0, 15).toString());
                    // Set Cursor Position
                    editTexts.get(0).setSelection(editTexts.get(0).length());
                    editTexts.get(0).addTextChangedListener(this);

                    if (mToast_EditText_Max == null)
                        mToast_EditText_Max = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

                    mToast_EditText_Max.setText(getString(R.string.dialog_input_text_full_length).replace("25", "15"));

                    mToast_EditText_Max.show();
                }
                // - 입력최대조절
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same as the name watcher, with a limit of 18 characters for the job field.
        editTexts.get(1).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                int isRotate = getRotation();
                // 입력최대조절
                if (isRotate != Configuration.ORIENTATION_LANDSCAPE && isRotate != Configuration.ORIENTATION_UNDEFINED && s.length() > 18) {
                    // Set Text
                    editTexts.get(1).removeTextChangedListener(this);
                    editTexts.get(1).setText(s.subSequence(0, 18).toString());
                    // Set Cursor Position
                    editTexts.get(1).setSelection(editTexts.get(1).length());
                    editTexts.get(1).addTextChangedListener(this);

                    if (mToast_EditText_Max == null)
                        mToast_EditText_Max = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
                    mToast_EditText_Max.setText(getString(R.string.dialog_input_text_full_length).replace("25", "18"));
                    mToast_EditText_Max.show();

                }
                // - 입력최대조절
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Namecard 내용입력
        editTexts.get(2).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                int isRotate = getRotation();
                if (isRotate != Configuration.ORIENTATION_LANDSCAPE && isRotate != Configuration.ORIENTATION_UNDEFINED) {
                    tvDummy.setText(s.toString());

                    // Dummy 비교하여 최대 2줄까지만 남김
                    if (editTexts.get(2).getLineCount() > 2)
                    {
                        editTexts.get(2).removeTextChangedListener(this);

                        boolean isExit = false;
                        int i=0;
                        while (!isExit) {
                            if (s.length() == i) {
                                isExit = true;
                            } else {
                                tvDummy.setText(s.subSequence(0, i));
                                if (tvDummy.getLineCount() > 2) {
                                    isExit = true;
                                    tvDummy.setText(s.subSequence(0, i - 1));
                                }
                                ++i;
                            }
                        }

                        if (editTexts.get(2).length() != tvDummy.length()) {
                            editTexts.get(2).setText(tvDummy.getText().toString());
                            editTexts.get(2).setSelection(editTexts.get(2).length());
                        }

                        editTexts.get(2).addTextChangedListener(this);

                        if (mToast_EditText_Max == null)
                            mToast_EditText_Max = Toast.makeText(mContext,
                                    getString(R.string.dialog_input_text_full).replace("4", "2")
                                    , Toast.LENGTH_SHORT);
                        mToast_EditText_Max.setText(getString(R.string.dialog_input_text_full).replace("4", "2"));
                        mToast_EditText_Max.show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {}
        });

        // Namecard 내용입력 힌트는 한 줄로 표시
        editTexts.get(2).setHint(getString(R.string.hint_put_your).replaceAll("\n", " "));

        // Loads the texts saved at print start, or "" if none were saved.
        editTexts.get(0).setText(setting.getString("namecard_name",""));
        editTexts.get(1).setText(setting.getString("namecard_job",""));
        editTexts.get(2).setText(setting.getString("namecard_info",""));

        // Snapshot of the texts at open. Back restores it, isStickerCompare compares against it,
        // and finishLayout overwrites it. commit writes it synchronously.
        editor.putString("before_namecard_name", editTexts.get(0).getText().toString());
        editor.putString("before_namecard_job", editTexts.get(1).getText().toString());
        editor.putString("before_namecard_info", editTexts.get(2).getText().toString());
        editor.commit();

        // Empty fields are hidden only when at least one field has text. For example, name "Kim"
        // with empty job and info hides job and info; if all three are empty, all stay visible
        // with their hints.
        boolean isInputText = false;
        for (int i = 0; i < editTexts.size(); i++){
            if(editTexts.get(i).getText().length() > 0){
                isInputText = true;
                break;
            }
        }

        for (int i = 0; i < editTexts.size(); i++){
            if(editTexts.get(i).getText().length() == 0){
                if(isInputText)
                    editTexts.get(i).setVisibility(View.INVISIBLE);
            }
        }

        // All five views report touches to onTouch, but only the three field ids are acted on
        // there.
        dragLayout.findViewById(R.id.namecard_main_linearlayout).setOnTouchListener(this);
        dragLayout.findViewById(R.id.namecard_name).setOnTouchListener(this);
        dragLayout.findViewById(R.id.namecard_job).setOnTouchListener(this);
        dragLayout.findViewById(R.id.namecard_info).setOnTouchListener(this);
        dragLayout.findViewById(R.id.namecard_image_view).setOnTouchListener(this);

        // 텍스트 입력창 부분 Init
        mEditIndex = 0;

        // The input bar views are looked up only in landscape or undefined orientation; in other
        // orientations these fields stay null.
        int isRotate = getRotation();
        if (isRotate == Configuration.ORIENTATION_LANDSCAPE || isRotate == Configuration.ORIENTATION_UNDEFINED) {
            try
            {
                rlInputEditTextArea = (RelativeLayout) dragLayout.findViewById(R.id.rlInputEditTextArea);
                etInputEditText = (CustEditText) dragLayout.findViewById(R.id.etInputEditText);
                etInputEditText.setTypeface(AppFont.regular);
                ivInputEditTextSetBtn = (ImageView) dragLayout.findViewById(R.id.ivInputEditTextSetBtn);

                ivInputEditTextSetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bar's set button closes the bar and the keyboard for the field being
                        // edited.
                        setHideKeyboard(mEditIndex);
                    }
                });
            }
            catch (Exception e)
            {}
        }

		return dragLayout;
	}

    /**
     * Renders the text layout to a bitmap and passes it to setPreview. It runs after every change
     * that affects what the preview shows.
     */
    private void processEdit()
    {
        Bitmap bm = viewToBitmap(linearLayout);
        setPreview(bm);
    }

    /**
     * True when any "before_" text is non-empty; its only caller here is the debug log in
     * onEditBackFinish.
     */
    private boolean isNameCardInfo(){
        boolean isInfo = false;

        if(!TextUtils.isEmpty(setting.getString("before_namecard_name",""))
                || !TextUtils.isEmpty(setting.getString("before_namecard_job",""))
                || !TextUtils.isEmpty(setting.getString("before_namecard_info",""))){
            isInfo = true;
        }

        return isInfo;
    }

    @Override
    protected void onEditStart()
	{
		rotateBtn.setVisibility(View.VISIBLE);
		setViewData(getStickerView().getViewData());

		getStickerView().getViewData().setEquals(true); // Default

        editTexts.get(0).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_title));
        editTexts.get(1).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_point));
        editTexts.get(2).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_edt_hint_body));

        String addHintText = "(" + getString(R.string.memo_hint) + ")";

        for (int i = 0; i < editTexts.size(); i++)
        {
            // The suffix "(memo_hint text)" is appended here and removed with replace in
            // onEditBackFinish and finishLayout.
            editTexts.get(i).setHint(editTexts.get(i).getHint().toString() + addHintText);
            editTexts.get(i).setEnabled(true);

            int isRotate = getRotation();
            if (isRotate == Configuration.ORIENTATION_LANDSCAPE || isRotate == Configuration.ORIENTATION_UNDEFINED) {
                editTexts.get(i).setCursorVisible(false);
                editTexts.get(i).setFocusable(false);
                editTexts.get(i).setFocusableInTouchMode(false);
            } else {
                editTexts.get(i).setCursorVisible(false);
                editTexts.get(i).setFocusable(true);
                editTexts.get(i).setFocusableInTouchMode(true);
            }
            editTexts.get(i).setVisibility(View.VISIBLE);
        }

        String strNotiPopupText;
        // The first time, the guide text is combined with the rotate warning and the guide flag is
        // set; after that only the rotate warning is shown.
        if(!isGuideDisplay()) {
            setGuideDisplay(true);
            strNotiPopupText = getString(R.string.touch_and_drag_to_move_this_image)
                    + "\n" + getString(R.string.toast_msg_donot_rotate_screen);
        }else{
            strNotiPopupText = getString(R.string.toast_msg_donot_rotate_screen);
        }

        if(!"".equals(strNotiPopupText)) {
            Toast toast = Toast.makeText(mContext, strNotiPopupText, Toast.LENGTH_SHORT);
            // Styles the toast through the first child of its view group.
            TextView messageTextView = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);

            messageTextView.setTypeface(AppFont.medium);
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
            messageTextView.setGravity(Gravity.CENTER);

            int[] button = new int[2];
            int[] bitmap = new int[2];

            rotateBtn.getLocationOnScreen(button);
            imgView.getLocationOnScreen(bitmap);

            // The x offset is half the image's left screen position and the y offset is just below
            // the rotate button. For example, an image at x 40 gives 20; a button at y 100 with
            // height 48 gives 148.
            int ofsX = (bitmap[0] / 2);
            int ofsY = button[1] + rotateBtn.getHeight();

            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ofsX, ofsY);
            toast.show();
        }

		getStickerView().invalidateViewData();

		dragLayout.setDragPossible(true);
    }

    @Override
    protected void onEditBackFinish(boolean reset)
    {
	    rotateBtn.setVisibility(View.INVISIBLE);
		getStickerView().restoreViewData(getViewData());

        PLog.d("backfinish isNameCardInfo() "+isNameCardInfo());

        editTexts.get(0).setText(setting.getString("before_namecard_name",""));
        editTexts.get(1).setText(setting.getString("before_namecard_job",""));
        editTexts.get(2).setText(setting.getString("before_namecard_info",""));

        editTexts.get(0).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_prv_hint_title));
        editTexts.get(1).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_prv_hint_point));
        editTexts.get(2).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_prv_hint_body));

        String addHintText = "(" + getString(R.string.memo_hint) + ")";

        for (int i = 0; i < editTexts.size(); i++)
        {
            editTexts.get(i).setHint(editTexts.get(i).getHint().toString().replace(addHintText, ""));
            editTexts.get(i).setFocusable(false);
            editTexts.get(i).setFocusableInTouchMode(false);
            editTexts.get(i).setEnabled(false);
            // Scrolls each field back to its start so the preview does not show a scrolled view.
            editTexts.get(i).scrollTo(0, 0);
        }

        setTextAreaVisible(true);

        boolean isInputText = false;
        for (int i = 0; i < editTexts.size(); i++){
            if(editTexts.get(i).getText().length() > 0){
                isInputText = true;
                break;
            }
        }

        for (int i = 0; i < editTexts.size(); i++){
            if(editTexts.get(i).getText().length() == 0){
                if(isInputText)
                    editTexts.get(i).setVisibility(View.INVISIBLE);
            }
        }

		dragLayout.setDragPossible(false);

        // In Edited mode every empty field is hidden, even when all three are empty.
        if(mCurrentMode == TypeDef.Mode.Edited) {
            for (int i = 0; i < editTexts.size(); i++) {
                if (editTexts.get(i).getText().length() == 0) {
                    editTexts.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }

        processEdit();

        super.onEditBackFinish(reset);
    }

    @Override
    protected boolean isStickerCompare()
	{
        boolean bResult = true;

		if (imgView != null) {
			bResult = getViewData().compare(imgView.getViewData());
		}

        if(bResult) {
            if (!setting.getString("before_namecard_name", "").equals(editTexts.get(0).getText().toString()))
                bResult = false;

            if (bResult && !setting.getString("before_namecard_job", "").equals(editTexts.get(1).getText().toString()))
                bResult = false;

            if (bResult && !setting.getString("before_namecard_info", "").equals(editTexts.get(2).getText().toString()))
                bResult = false;
        }

		return bResult;
	}

    @Override
    protected void onEditPrintStart()
	{
		setViewData(getStickerView().getViewData());

		for (int i = 0; i < editTexts.size(); i++)
        {
            if(editTexts.get(i).getText().length() == 0){
                editTexts.get(i).setVisibility(View.INVISIBLE);
            }
        }

        editor.putString("namecard_name", editTexts.get(0).getText().toString());
        editor.putString("namecard_job", editTexts.get(1).getText().toString());
        editor.putString("namecard_info", editTexts.get(2).getText().toString());
        editor.commit();

        SecLogger.insertLog(getApplicationContext(), "TEMP","name card");

        processEdit();
	}

    @Override
    protected void onEditPrintFinish()
    {
        // Locks the fields and stores the printed texts as the new "before_" snapshot.
        finishLayout();
    }

    @Override
    protected void onPageViewSelected(int currentItem)
	{
        processEdit();
	}

    @Override
    public void initImageViewData()
    {
    }

    public int getImageHeight()
    {
        // Returns 0 when no sticker view is bound.
        return getStickerView() != null ? getStickerView().getHeight() : 0;
    }

    @Override
    protected void onEditFinish(boolean backPossible)
    {
        setViewData(getStickerView().getViewData());
        finishLayout();

        super.onEditFinish(backPossible);
    }

    @Override
    protected void onTextAreaVisible(boolean visible)
	{
        setTextAreaVisible(visible);
		processEdit();
    }

    /**
     * With visible true: if any field has text, non-empty fields are shown and empty ones hidden;
     * if none has text, all are shown with hints. With visible false, only empty fields are hidden
     * and the others keep their current visibility.
     */
    private void setTextAreaVisible(boolean visible)
	{
        if(visible){
            boolean isWrited = false;
            for (int i = 0; i < editTexts.size(); i++){
                if (editTexts.get(i).getText().length() > 0){
                    isWrited = true;
                    break;
                }
            }

            for (int i = 0; i < editTexts.size(); i++) {
                if(isWrited) {
                    if (editTexts.get(i).getText().length() == 0) {
                        editTexts.get(i).setVisibility(View.INVISIBLE);
                    } else {
                        editTexts.get(i).setVisibility(View.VISIBLE);
                    }
                }else{
                    editTexts.get(i).setVisibility(View.VISIBLE);
                }
            }
        }else{
            for (int i = 0; i < editTexts.size(); i++) {
                if (editTexts.get(i).getText().length() == 0) {
                    editTexts.get(i).setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    @Override
    protected void onPenStart()
    {
		setViewData(getStickerView().getViewData());

        getStickerView().getViewData().setEquals(true);
		getStickerView().invalidateViewData();
    }

    @Override
    protected void onPenFinish()
    {
		// Closes pen mode like a finished edit, then shows the text area again.
		onEditFinish(true);
        setTextAreaVisible(true);
    }

    @Override
    protected void onScreen(boolean bBGLayout)
    {
    }

    @Override
	protected void processRotate(float rotate)
	{
		// The sticker view is turned before the base class handles the rotation.
		setRotateView(rotate);
		super.processRotate(rotate);
	}

	/**
	 * Accepts the edit. It copies the current texts into the "before_" snapshot so later back and
	 * compare calls use them, then locks the fields with preview colours and no memo suffix. It
	 * hides empty fields, all of them in Edited mode and otherwise only when another field has
	 * text, then disables drag and re-renders.
	 */
	private void finishLayout()
	{
		rotateBtn.setVisibility(View.INVISIBLE);

		editor.putString("before_namecard_name", editTexts.get(0).getText().toString());
		editor.putString("before_namecard_job", editTexts.get(1).getText().toString());
		editor.putString("before_namecard_info", editTexts.get(2).getText().toString());
		editor.commit();

		editTexts.get(0).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_prv_hint_title));
		editTexts.get(1).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_prv_hint_point));
		editTexts.get(2).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_temp_prv_hint_body));

		String addHintText = "(" + getString(R.string.memo_hint) + ")";

		for (int i = 0; i < editTexts.size(); i++)
		{
			editTexts.get(i).setHint(editTexts.get(i).getHint().toString().replace(addHintText, ""));
			editTexts.get(i).setFocusable(false);
			editTexts.get(i).setFocusableInTouchMode(false);
			editTexts.get(i).setEnabled(false);
			editTexts.get(i).scrollTo(0, 0);
		}

        if(mCurrentMode != TypeDef.Mode.Edited) {
            boolean isInputText = false;
            for (int i = 0; i < editTexts.size(); i++) {
                if (editTexts.get(i).getText().length() > 0) {
                    isInputText = true;
                    break;
                }
            }

            for (int i = 0; i < editTexts.size(); i++) {
                if (editTexts.get(i).getText().length() == 0) {
                    if (isInputText) {
                        editTexts.get(i).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }else{
            for(int i=0;i< editTexts.size();i++){
                if(editTexts.get(i).getText().length() == 0) {
                    editTexts.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }

		dragLayout.setDragPossible(false);

		processEdit();
	}

    private void setRotateView(float rotate)
    {
	    // The rotation is skipped when no sticker view is bound.
	    if(getStickerView() != null) {
		    getStickerView().rotate(rotate);
	    }
    }

	private StickerFullView getStickerView()
	{
		return imgView;
	}

	/**
	 * Configures the sticker with this item's template type, the saved view data, maximum scale,
	 * the original bitmap and touch input. A null view is stored as is and left unconfigured.
	 */
	private void setStickerView(StickerFullView view)
	{
		imgView = view;

		if (imgView != null)
		{
			imgView.setTemplate(getMType());
			imgView.setViewData(getViewData());
			imgView.setScaleMax(true);
			imgView.setImageBitmap(oriBitmap);
			imgView.setEnableTouchEvent(true);
		}
	}

	@Override
	protected void onScaleType(ImageView.ScaleType scaleType)
	{
		imgView.setScaleType(scaleType);
	}

    @Override
    public void onKeyboardControl(boolean bKeyboardShow)
    {
        if (!bKeyboardShow)
            setHideKeyboard(mEditIndex);
    }

    @Override
    protected boolean onEvent(int id, CParam p)
    {
        switch (id)
        {
            case 12290:
                switch (p.P1) {
                    default:
                        break;
                }
                break;
        }

        return super.onEvent(id, p);
    }

    public boolean getSuctomInputStatus()
    {
        // isShown is true only while the bar and all its ancestors are visible and attached to a
        // window.
        return rlInputEditTextArea.isShown();
    }

    public void setHideKeyboard()
    {
        rlInputEditTextArea.setVisibility(View.INVISIBLE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onPause()
    {
        if (AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (getCurrentMode() == TypeDef.Mode.Edit)
                getTempViewData().set(imgView.getViewData());
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (AppCore.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (getCurrentMode() == TypeDef.Mode.Edit) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgView.restoreViewData(getTempViewData());
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Frees the sticker view's resources before the base class tears down.
        if (imgView != null)
            imgView.recycle();

        super.onDestroy();
    }

    private StickerViewData getTempViewData()
    {
        return AppCore.getInstance().mTempViewData;
    }
}
