/*
 * Shows a color-palette popup above an anchor view and reports the chosen color to a listener. The
 * constructor reads dimensions and then builds the view tree in totalLayout(). It wires the close
 * button and the palette in setListener() only after that, because both views are created there.
 * show() places the window relative to the anchor and registers a layout listener so that update()
 * can recompute the position when the anchor moves. dismiss() calls close(), which removes that
 * listener and nulls most fields, so an instance cannot be shown again after it is dismissed.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pen.settingui.SpenColorPalleteView.OnColorChangedListener;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;
import com.samsung.android.spen.libwrapper.InputMethodManagerWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

class SpenTextFontColorPopup extends PopupWindow {

    private static final String TAG = "SpenTextFontColorPopup";

    // sdk version
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    private static final String popupBg = "note_handwriting_setting_bg";
    private static final String showDialogActionPath = "dialog_action_button";

    // layout
    private RelativeLayout mPopupLayout;
    private RelativeLayout mTotalLayout;
    private TextView mCloseButton;
    private ImageView mBgLayout;
    private Context mFontColorContext;
    private Resources mResources;

    /**
     * Starts black and is overwritten by the constructor argument; the palette callback keeps it
     * in step with the last selected color.
     */
    private int mCurrentColor = Color.BLACK;
    /**
     * Window top in window coordinates, recomputed by both show() and update().
     */
    private int mPositionY = 0;

    private int FONT_LAYOUT_WIDTH = 0;
    private int FONT_LAYOUT_HEIGHT = 0;
    private int FONT_LAYOUT_MARGINE_BOTTOM = 0;
    private int MIN_POSITION_Y = 0;

    protected static final int COLOR_NUM_MAX = 10;
    protected static final int COLOR_TABLE_NUM = 2;
    /**
     * Palette index of the color picker entry; selecting it dismisses the popup.
     */
    private static final int COLOR_PICKER_ITEM = 9;
    /**
     * Horizontal distance from the anchor's left edge to the popup's left edge; it is computed
     * once in show() and reused by update(), so update() before show() uses 0.
     */
    private int mXOffsetTmp = 0;

    private SpenColorPalleteView mColorPalleteView;

    private ImageView mIndicator;
    private final View mAnchor;
    private ColorChangedListener mColorChangedListener;

    private SPenUtilImage mUtilImage;
    private SpenUtilLayout mUtilLayout;
    private SPenUtilText mUtilText;
    private SpenShowButtonBgObserver mSpenSettingObserver;
    private AccessibilityManager mAccessibilityManager;

    private int RIPPLE_EFFECT_OPACITY;
    // Listener
    private OnColorChangedListener mOnColorChangedListener = new OnColorChangedListener() {

        @Override
        public void colorChanged(int color, int index, String colorDescrition) {

            Log.d(TAG, "Color: " + color + " - index: " + index + " - colorDescrition: "
                    + colorDescrition);

            // Stored before the external listener is notified, so the listener sees the popup
            // already holding the new color.
            mCurrentColor = color;

            if (mColorChangedListener != null) {
                mColorChangedListener.onColorChanged(color, index, colorDescrition);
            }

            // If select the item "color picker"
            if (index == COLOR_PICKER_ITEM) {
                // dismiss() also runs close(), which nulls this listener field; nothing after this
                // line may use popup state.
                dismiss();
            }
        }
    };

    private final OnClickListener mCloseButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private final OnLayoutChangeListener mLayoutChangeListener = new OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
            // After close() has cleared mFontColorContext, the callback does nothing; close() also
            // removes it from the anchor.
            if (mFontColorContext != null) {
                update();
            }
        }
    };

    public SpenTextFontColorPopup(Context context, View anchor, int current) {
        // Width and height are replaced with fixed dimensions once the content view exists.
        super(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mFontColorContext = context;
        mCurrentColor = current;
        mAnchor = anchor;
        // An empty BitmapDrawable background, together with setOutsideTouchable, lets a touch
        // outside the window dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        mResources = context.getResources();

        mUtilImage = new SPenUtilImage(context, "", 1f);
        mUtilLayout = new SpenUtilLayout(context);
        mUtilText = new SPenUtilText(context);
        mSpenSettingObserver = new SpenShowButtonBgObserver(context, mUtilImage);
        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        // These values must be read before totalLayout(), which sizes the root layout with
        // FONT_LAYOUT_WIDTH and FONT_LAYOUT_HEIGHT.
        FONT_LAYOUT_WIDTH = mResources
                .getDimensionPixelSize(R.dimen.common_total_layout_width);
        FONT_LAYOUT_HEIGHT = mResources
                .getDimensionPixelSize(R.dimen.text_font_color_popup_height);
        FONT_LAYOUT_MARGINE_BOTTOM = mResources
                .getDimensionPixelSize(R.dimen.text_font_color_popup_margine_bottom);
        MIN_POSITION_Y = mResources
                .getDimensionPixelSize(R.dimen.text_font_color_popup_min_y);
        RIPPLE_EFFECT_OPACITY = mResources.getInteger(R.integer.common_ripple_effect_opacity);
        totalLayout();
        setContentView(mPopupLayout);
        setWidth(FONT_LAYOUT_WIDTH);
        setHeight(FONT_LAYOUT_HEIGHT);
        setFocusable(true);

        setListener();

    }

    public void show(View view) {
        // When the accessory keyboard state is reported, the popup takes focus and the soft
        // keyboard is hidden; otherwise the popup stays non-focusable so focus remains where it
        // was.
        if (isAccessoryKeyboardState() != 0) {
            setFocusable(true);
            InputMethodManager mImm = (InputMethodManager) mFontColorContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            mImm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            setFocusable(false);
        }
        int[] location = new int[2];
        mAnchor.getLocationInWindow(location);

        // Places the popup above the anchor with a gap. For example, an anchor top of 800, height
        // 300 and margin 20 give 480. An anchor top of 200 gives -120, which is then clamped up to
        // MIN_POSITION_Y.
        mPositionY = location[1]
                - FONT_LAYOUT_HEIGHT
                - FONT_LAYOUT_MARGINE_BOTTOM;

        if (mPositionY < MIN_POSITION_Y) {
            mPositionY = MIN_POSITION_Y;
        }

        // Uses integer arithmetic to line up the indicator with the anchor centre. For example, a
        // right margin of 40, anchor width 100 and indicator width 20 give 40 - 50 + 10 = 0, so
        // the popup starts at the anchor's x.
        mXOffsetTmp = mResources
                .getDimensionPixelSize(R.dimen.text_color_indicator_right_margin)
                - mAnchor.getWidth() / 2
                + mResources.getDimensionPixelSize(R.dimen.common_indicator_width)
                / 2;
        int xOffSet = location[0] - mXOffsetTmp;

        showAtLocation(mAnchor, Gravity.NO_GRAVITY, xOffSet, mPositionY);
        // Registered only after the window is shown, so anchor relayouts move it through update().
        mAnchor.addOnLayoutChangeListener(mLayoutChangeListener);
    }

    /**
     * Returns 1 or 0 rather than a boolean. A PlatformException from the wrapper is printed and
     * treated as 0, meaning no accessory keyboard.
     */
    private int isAccessoryKeyboardState() {
        int state = 0;
        try {
            InputMethodManagerWrapper inputMethodManagerWrapper = InputMethodManagerWrapper.
                    create(mAnchor.getContext(), (InputMethodManager) mAnchor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            state = inputMethodManagerWrapper.isAccessoryKeyboardState() ? 1 : 0;
        } catch (PlatformException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * TalkBack is treated as on only when accessibility is enabled and touch exploration is
     * active.
     */
    private boolean isTalkBackOn() {
        return mAccessibilityManager.isEnabled()
                && mAccessibilityManager.isTouchExplorationEnabled();
    }

    private void setListener() {
        // Null checks cover the case where totalLayout() did not assign these views.
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(mCloseButtonClickListener);
        }
        if (mColorPalleteView != null) {
            mColorPalleteView.setColorChangeListener(mOnColorChangedListener);
        }
    }

    @Override
    public void dismiss() {
        // The window is dismissed first; close() then releases resources.
        super.dismiss();
        this.close();
    }

    @SuppressLint("InlinedApi")
    private void totalLayout() {
        mPopupLayout = new RelativeLayout(mFontColorContext);
        // Forces the popup root to left-to-right so the absolute x offset and indicator position
        // do not mirror under RTL locales; the title row below switches back to the locale
        // direction.
        if (SDK_VERSION >= 17) {
            mPopupLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        mTotalLayout = (RelativeLayout) mUtilLayout
                .getLayout("setting_font_color_layout_v42");

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                FONT_LAYOUT_WIDTH, FONT_LAYOUT_HEIGHT);

        mPopupLayout.setLayoutParams(mLayoutParams);

        // The inflated layout is read by child position: child 0 is the background image, child 1
        // the title row, and child 2 the palette container. Reordering the layout resource breaks
        // these casts.
        mBgLayout = (ImageView) mTotalLayout.getChildAt(0);

        // setBackground only exists from API 16, so older versions use the deprecated
        // setBackgroundDrawable.
        if (SDK_VERSION < 16) {
            mBgLayout
                    .setBackgroundDrawable(mUtilImage.setDrawableImg(popupBg));
        } else {
            mBgLayout.setBackground(mUtilImage.setDrawableImg(popupBg));
        }

        RelativeLayout mTitleLayout = (RelativeLayout) mTotalLayout
                .getChildAt(1); // title
        TextView title = (TextView) mTitleLayout.getChildAt(0);

        if (SDK_VERSION >= 17) {
            mTitleLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        }
        title.setText(mResources.getString(R.string.pen_string_font_color));

        mCloseButton = (TextView) ((RelativeLayout) mTitleLayout.getChildAt(1))
                .getChildAt(0); // title button

        mCloseButton.setText(mResources.getString(R.string.pen_string_close)
                .toUpperCase());

        mCloseButton.setContentDescription(mResources
                .getString(R.string.pen_string_close)
                + " "
                + mResources.getString(R.string.pen_string_popup)
                + ", "
                + mResources.getString(R.string.pen_string_button));

        // Shrinks both title and button text until they fit side by side in the popup width.
        findMinValue(title, mCloseButton, FONT_LAYOUT_WIDTH);

        // The ripple button background is only added above API 19.
        if (SDK_VERSION > 19) {
            mSpenSettingObserver.addButtonBackground(mCloseButton, showDialogActionPath,
                    Color.BLACK, Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0));
        }

        try {
            // Get selected font
            // : ex) From /system/fonts/monotype/BehobeBeta.ttf -> To BehobeBeta.ttf
            String selectedFont = mUtilText
                    .getFontPathFlipFont(mAnchor.getContext(), 1);
            // Keeps the last path segment. For example, "/system/fonts/monotype/BehobeBeta.ttf"
            // becomes "BehobeBeta.ttf". A string without "/" splits into one element and is kept
            // whole.
            String[] temp = selectedFont.split("/");
            if (temp != null && temp.length - 1 > 0) {
                selectedFont = temp[temp.length - 1];
            }
            // A "monotype", "default" or empty font name selects the condensed bold system font
            // for both views; any other name uses Typeface.DEFAULT.
            if (("monotype".equalsIgnoreCase(selectedFont)
                    || "default".equalsIgnoreCase(selectedFont) || ""
                    .equals(selectedFont))) {
                title.setTypeface(Typeface
                        .createFromFile("/system/fonts/RobotoCondensed-Bold.ttf"));
                mCloseButton.setTypeface(Typeface
                        .createFromFile("/system/fonts/RobotoCondensed-Bold.ttf"));
            } else {
                title.setTypeface(Typeface.DEFAULT);
                mCloseButton.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (java.lang.NoSuchMethodError e) {
            e.printStackTrace();
        }

        // ColorPalleteView
        mColorPalleteView = new SpenColorPalleteView(mFontColorContext, "", mCurrentColor);
        // The constructor already receives mCurrentColor; it is also set explicitly through
        // setColor().
        mColorPalleteView.setColor(mCurrentColor);
        if (isTalkBackOn()) {
            // With TalkBack active, the palette is told to move accessibility focus to the color.
            mColorPalleteView.setColorFocusOnTalkback(true);
        }

        RelativeLayout mpalletLayout = (RelativeLayout) mTotalLayout
                .getChildAt(2);
        // The palette is added into the third child of the inflated layout.
        mpalletLayout.addView(mColorPalleteView);

        mPopupLayout.addView(mTotalLayout, mLayoutParams);

        mIndicator = (ImageView) mTotalLayout
                .findViewById(R.id.spen_setting_text_color_indicator);

        mUtilImage.setSprViewBackground(mIndicator,
                "note_handwriting_setting_popup_picker");
    }

    @Override
    public void update() {
        // A null context means close() has run, so a late call after dismissal does nothing.
        if (mFontColorContext != null) {
            int[] location = new int[2];
            mAnchor.getLocationInWindow(location);

            mPositionY = location[1]
                    - FONT_LAYOUT_HEIGHT
                    - FONT_LAYOUT_MARGINE_BOTTOM;
            if (mPositionY < MIN_POSITION_Y) {
                mPositionY = MIN_POSITION_Y;
            }

            // Reuses the offset from show() instead of recomputing it, so a change in anchor width
            // after showing does not move the popup horizontally.
            int xOffSet = location[0] - mXOffsetTmp;
            update(xOffSet, mPositionY,
                    FONT_LAYOUT_WIDTH, FONT_LAYOUT_HEIGHT);
        }
    }

    private void close() {
        // mUtilImage is nulled at the end, so this guard makes a second dismiss() skip the
        // cleanup.
        if (mUtilImage != null) {
            // Removing the listener keeps the anchor from holding a reference to this popup after
            // dismissal.
            mAnchor.removeOnLayoutChangeListener(mLayoutChangeListener);
            mUtilImage.unbindDrawables(mPopupLayout);
            mUtilImage.unbindDrawables(mBgLayout);

            mBgLayout = null;
            if (mColorPalleteView != null) {
                // The palette and observer are closed before their references are dropped so that
                // they release their own resources.
                mColorPalleteView.close();
                mColorPalleteView = null;
            }

            if (mSpenSettingObserver != null) {
                mSpenSettingObserver.close();
                mSpenSettingObserver = null;
            }
            mFontColorContext = null;
            mAccessibilityManager = null;
            mColorChangedListener = null;
            mOnColorChangedListener = null;
            mUtilLayout = null;
            mUtilText = null;
            mUtilImage = null;
            mResources = null;
        }
    }

    /**
     * Each pass measures both views unconstrained and, if their summed width exceeds width, lowers
     * both sizes by one pixel. For example, 200 + 150 = 350 against 300 keeps shrinking until the
     * sum is at most 300. The final setTextSize calls reapply the sizes reached.
     */
    private void findMinValue(TextView left, TextView right, int width) {
        float currentFloat1 = left.getTextSize();
        float currentFloat2 = right.getTextSize();
        while (true) {
            // measure(0, 0) passes UNSPECIFIED specs, so the measured width is each text's natural
            // width.
            left.measure(0, 0);
            right.measure(0, 0);

            int leftCodeWidth = left.getMeasuredWidth();
            int rightCodeWidth = right.getMeasuredWidth();

            if (leftCodeWidth + rightCodeWidth <= width) {
                break;
            }

            currentFloat1 -= 1.0f;
            currentFloat2 -= 1.0f;
            left.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat1);
            right.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat2);
        }
        left.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat1);
        right.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat2);

    }

    /**
     * Moves the palette selection without firing the color callback through this class; after
     * close() it is a no-op.
     */
    public void setColorPalette(int color) {
        if (mColorPalleteView != null) {
            mColorPalleteView.setColor(color);
        }
    }

    /**
     * One listener is held at a time; setting a new one replaces the old one, and close() clears
     * it.
     */
    public void setColorChangeListener(ColorChangedListener listener) {
        this.mColorChangedListener = listener;
    }

    /**
     * Implemented by callers to receive palette selections forwarded from mOnColorChangedListener.
     */
    public interface ColorChangedListener {
        /**
         * Called when a color has been selected.
         * 
         * @param color
         *            Selected color.
         * @param index
         *            Selected index of color table.
         * @param colorDescription
         *            Selected color description.
         */
        void onColorChanged(int color, int index, String colorDescription);
    }

    /**
     * Forwarded to the palette; it is a no-op once close() has run.
     */
    public void setColorPickerEnable(boolean enable) {
        if (mColorPalleteView != null) {
            mColorPalleteView.setColorPickerEnable(enable);
        }
    }

    /**
     * Forwarded to the palette; after close() the palette is null and the call is ignored.
     */
    public void setColorSpuitEnable(boolean enable) {
        if (mColorPalleteView != null) {
            mColorPalleteView.setColorSpuitEnable(enable);
        }
    }
}
