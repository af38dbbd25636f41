/*
 * A five-button pen-size picker. The constructor fixes a canvas size from the display and reads a
 * ratio and margin from resources, then inflates a layout holding five size buttons, their pen
 * previews and a selector image. setPenInfo must run before the picker is useful: it derives five
 * stroke sizes from the current pen plugin's min and max values, fills the previews and moves the
 * selector to the matching button. Clicks then report the stored size for the tapped button
 * through ActionListener. mPenSizeList is written by setPenInfo and read by the click listener, so
 * clicks before setPenInfo report zero. close releases the previews and drawables.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;

import java.util.ArrayList;

public class SpenHandwritingSizeView extends RelativeLayout {
    private static final String TAG = "SpenHandwritingSizeView";
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * Plugin min and max values are scaled by mCanvasSize / 360, so they act as units of a
     * 360-wide screen; on a 1440-pixel canvas a value of 1 becomes 4 pixels.
     */
    private static final float SCREEN_UNIT = 360f;
    private static final int SCREEN_WIDTH_WQHD = 1440;
    private static final int SCREEN_WIDTH_WQHD_TB = 1520;
    private static final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;
    /**
     * Static, yet every constructor reassigns both this and PREVIEW_STROKE_END_MARGIN from
     * resources, so all instances share the value loaded last.
     */
    private static float SIZE_RATIO;
    private static int PREVIEW_STROKE_END_MARGIN = 0;

    private ActionListener mActionListener;

    private RelativeLayout mTotalLayout;

    private ImageView mSizeSelector;

    private RelativeLayout mSizeButton[];

    private SpenPenPreview mPenPreview[];

    /**
     * Shorter display side in pixels, used as the base for pixel sizes in setPenInfo.
     */
    int mCanvasSize = 0;

    /**
     * Written only by setPenInfo and read by its delayed redraw; clicks do not change it.
     */
    int mSelectedIndex = 0;

    private SpenPenPluginManager mPenPluginManager;
    private Context mContext;
    private SPenUtilImage mUtilImage;
    private SpenUtilLayout mUtilLayout;
    private ArrayList<SpenPenPluginInfo> mPenPluginInfoList;

    /**
     * Pixel stroke size for each of the five buttons, indexed like mSizeButton.
     */
    private int[] mPenSizeList;
    private String mCustom_imagepath;

    public SpenHandwritingSizeView(Context context, String custom_imagepath, SpenPenPluginManager penPluginManager) {
        super(context);

        mContext = context;
        mCustom_imagepath = custom_imagepath;
        mUtilImage = new SPenUtilImage(mContext, mCustom_imagepath, 1f);
        mUtilLayout = new SpenUtilLayout(mContext);
        mPenPluginManager = penPluginManager;
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
        mPenSizeList = new int[5];

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Taking the smaller side keeps the sizes the same in portrait and landscape.
        if (metrics.widthPixels < metrics.heightPixels) {
            mCanvasSize = metrics.widthPixels;
        } else {
            mCanvasSize = metrics.heightPixels;
        }
        Log.i(TAG, "canvas size: " + mCanvasSize);
        // A zero reading, or either of the two named wider widths, is treated as the 1440 width so
        // those screens share one scale.
        if ((mCanvasSize == 0)
                || (mCanvasSize == SCREEN_WIDTH_WQHD_TB)
                || (mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL)) {
            mCanvasSize = SCREEN_WIDTH_WQHD;
        }
        PREVIEW_STROKE_END_MARGIN = mContext.getResources().getDimensionPixelSize(R.dimen.handwriting_size_setting_preview_end_margin);
        TypedValue typedValue = new TypedValue();
        // With reference resolving on, getFloat needs the dimen resource to be stored as a float
        // value.
        getResources().getValue(R.dimen.handwriting_size_setting_ratio, typedValue, true);
        SIZE_RATIO = typedValue.getFloat();
        initView();
    }

    private void initView() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                mContext.getResources().getDimensionPixelSize(R.dimen.handwriting_total_layout_width),
                mContext.getResources().getDimensionPixelSize(R.dimen.handwriting_size_setting_height));
        this.setLayoutParams(param);

        mTotalLayout = (RelativeLayout) mUtilLayout.getLayout("setting_handwriting_size_view");

        mSizeButton = new RelativeLayout[5];
        mSizeButton[0] = (RelativeLayout) mTotalLayout.findViewById(R.id.handwriting_size_button_1);
        // The first button's left focus and the last button's right focus point at themselves, so
        // D-pad movement stops at the row ends instead of leaving the view.
        mSizeButton[0].setNextFocusLeftId(mSizeButton[0].getId());
        mSizeButton[1] = (RelativeLayout) mTotalLayout.findViewById(R.id.handwriting_size_button_2);
        mSizeButton[2] = (RelativeLayout) mTotalLayout.findViewById(R.id.handwriting_size_button_3);
        mSizeButton[3] = (RelativeLayout) mTotalLayout.findViewById(R.id.handwriting_size_button_4);
        mSizeButton[4] = (RelativeLayout) mTotalLayout.findViewById(R.id.handwriting_size_button_5);
        mSizeButton[4].setNextFocusRightId(mSizeButton[4].getId());

        for (RelativeLayout btn : mSizeButton) {
            btn.setOnClickListener(mSizeClickListenter);

            // Each button gets a ripple with an oval mask. The focused state shows black at alpha
            // 41 of 255 and the unfocused state is transparent, so the highlight appears only
            // under keyboard focus.
            if (SDK_VERSION > 19) {
                int[][] states = new int[][] {
                        new int[] {android.R.attr.state_focused,},
                        new int[] {-android.R.attr.state_focused,},
                };

                int[] colors = new int[] {
                        Color.argb(41, 0, 0, 0),
                        Color.TRANSPARENT,
                };
                btn.setBackground(new RippleDrawable(new ColorStateList(states, colors), null, new ShapeDrawable(new OvalShape())));
            }
        }

        mPenPreview = new SpenPenPreview[5];
        mPenPreview[0] = (SpenPenPreview) mTotalLayout.findViewById(R.id.handwriting_size_button_preview_1);
        mPenPreview[1] = (SpenPenPreview) mTotalLayout.findViewById(R.id.handwriting_size_button_preview_2);
        mPenPreview[2] = (SpenPenPreview) mTotalLayout.findViewById(R.id.handwriting_size_button_preview_3);
        mPenPreview[3] = (SpenPenPreview) mTotalLayout.findViewById(R.id.handwriting_size_button_preview_4);
        mPenPreview[4] = (SpenPenPreview) mTotalLayout.findViewById(R.id.handwriting_size_button_preview_5);

        for (SpenPenPreview btn : mPenPreview) {
            btn.setPenPlugin(mPenPluginManager);
        }

        mSizeSelector = (ImageView) mTotalLayout.findViewById(R.id.handwriting_size_selector);
        mUtilImage.setSprImageViewDrawable(mSizeSelector, "memo_handwriting_setting_selected");

        RelativeLayout.LayoutParams buttonParam = (RelativeLayout.LayoutParams) mSizeButton[0]
                .getLayoutParams();
        // The selector starts at the first button's margins until setPenInfo or a click moves it.
        LayoutParams params = (LayoutParams) mSizeSelector.getLayoutParams();
        params.topMargin = buttonParam.topMargin;
        params.leftMargin = buttonParam.leftMargin;
        mSizeSelector.setLayoutParams(params);

        addView(mTotalLayout);
    }

    /**
     * Precondition: info.name must name a plugin the manager knows, because the returned index is
     * used directly; the plugin is loaded on demand first. Example with canvas 1440, min 1, max
     * 20, SIZE_RATIO 1: minValue 4, maxValue 80, diff 15, sizes 4, 19, 34, 49, 80. With info.size
     * 30, index 2 (34) is selected, and since 30 differs from 34 the listener receives 34. Must
     * not be called after close, since mPenPreview is null then.
     */
    public void setPenInfo(SpenSettingPenInfo info) {
        int penIndex = mPenPluginManager.getPenPluginIndexByPenName(info.name);
        if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mContext, info.name);
        }
        float min = mPenPluginInfoList.get(penIndex).getPenPluginObject()
                .getMinSettingValue();
        float max = mPenPluginInfoList.get(penIndex).getPenPluginObject()
                .getMaxSettingValue();
        String advSetting = mPenPluginInfoList.get(penIndex).getPenPluginObject()
                .getAdvancedSetting();
        int minValue = Math.round(mCanvasSize * min / SCREEN_UNIT);
        // Only the maximum is divided by SIZE_RATIO, which narrows the upper end of the range.
        int maxValue = Math.round(mCanvasSize * max / SCREEN_UNIT / SIZE_RATIO);
        // Integer division drops the remainder; index 4 uses maxValue directly, so the last step
        // absorbs it (80 - 49 = 31 above instead of 15).
        int size, diff = (maxValue - minValue) / 5;
        boolean isFound = false;

        Log.d(TAG, "setPenInfo name=" + info.name);
        Log.d(TAG, "setPenInfo size=" + info.size);
        Log.d(TAG, "setPenInfo minValue=" + minValue);
        Log.d(TAG, "setPenInfo maxValue=" + maxValue);

        // Rounds the caller's object in place, so the comparison below uses whole pixels.
        info.size = Math.round(info.size);
        for (int i = 0; i < 5; i++) {
            mPenPreview[i].setPenType(info.name);
            mPenPreview[i].setStrokeColor(info.color);
            // Fixed alpha of 76 of 255 for every preview stroke.
            mPenPreview[i].setStrokeAlpha(76);
            if (advSetting != null) {
                mPenPreview[i].setStrokeAdvancedSetting(advSetting);
            }

            if (i == 4) {
                size = maxValue;
            } else {
                size = minValue + diff * i;
            }

            Log.d(TAG, "setPenInfo i=" + i + " : size=" + size);
            mPenPreview[i].setOriginalStrokeSize(info.size);
            mPenPreview[i].setStrokeSize(size);
            mPenSizeList[i] = size;
            // Pens whose name contains "Marker" draw a 4-point preview stroke; all others draw 10.
            if (info.name.contains("Marker")) {
                mPenPreview[i].setStrokePointNum(4);
            } else {
                mPenPreview[i].setStrokePointNum(10);
            }
            mPenPreview[i].setStrokeEndMargin(PREVIEW_STROKE_END_MARGIN);

            // The first size not below the current size wins. If info.size exceeds maxValue, no
            // button matches: the selector stays where it was and every button is described as not
            // selected.
            if ((info.size <= size) && !isFound) {
                Log.d(TAG, "setPenInfo - found !! index=" + i);
                isFound = true;
                mSelectedIndex = i;
                RelativeLayout.LayoutParams buttonParam = (RelativeLayout.LayoutParams) mSizeButton[i]
                        .getLayoutParams();
                // The selector takes the button's own layout params object, so it is laid out
                // exactly over that button.
                mSizeSelector.setLayoutParams(buttonParam);
                // A current size between steps is snapped up to the step, and the listener is told
                // the new size.
                if (info.size != size) {
                    if (mActionListener != null) {
                        Log.d(TAG, "setPenInfo, onSizeChanged=" + mPenSizeList[i]);
                        mActionListener.onSizeChanged(mPenSizeList[i]);
                    }
                }
                String string_size_selected = mContext.getResources().getString(R.string.pen_string_size)
                        + " " + Integer.toString(i + 1) + " "
                        + mContext.getResources().getString(R.string.pen_string_selected);
                mSizeButton[i].setContentDescription(string_size_selected);
            } else {
                mPenPreview[i].invalidate();
                String string_size_not_selected = mContext.getResources().getString(R.string.pen_string_size)
                        + " " + Integer.toString(i + 1) + " "
                        + mContext.getResources().getString(R.string.pen_string_not_selected);
                mSizeButton[i].setContentDescription(string_size_not_selected);
            }
        }

        // A zero-delay post on the calling thread's looper redraws the selected preview after the
        // present work finishes. The null check covers close having run in between.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPenPreview != null) {
                    mPenPreview[mSelectedIndex].invalidate();
                }
            }
        }, 0);
    }

    public interface ActionListener {
        void onSizeChanged(int size);
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Finds the tapped button by comparing the view with each entry, reports its stored size,
     * moves the selector onto it and rewrites every button's accessibility description.
     */
    private final View.OnClickListener mSizeClickListenter = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            for (int i = 0; i < 5; i++) {
                if (mSizeButton[i].equals(view)) {
                    if (mActionListener != null) {
                        Log.d(TAG, "onClick, size=" + mPenSizeList[i]);
                        mActionListener.onSizeChanged(mPenSizeList[i]);
                    }
                    RelativeLayout.LayoutParams buttonParam = (RelativeLayout.LayoutParams) mSizeButton[i]
                            .getLayoutParams();
                    mSizeSelector.setLayoutParams(buttonParam);
                    String string_size_selected = mContext.getResources().getString(R.string.pen_string_size)
                            + " " + Integer.toString(i + 1) + " "
                            + mContext.getResources().getString(R.string.pen_string_selected);
                    mSizeButton[i].setContentDescription(string_size_selected);
                } else {
                    String string_size_not_selected = mContext.getResources().getString(R.string.pen_string_size)
                            + " " + Integer.toString(i + 1) + " "
                            + mContext.getResources().getString(R.string.pen_string_not_selected);
                    mSizeButton[i].setContentDescription(string_size_not_selected);
                }
            }
        }
    };

    /**
     * The mContext check makes a second call do nothing, because the first call sets mContext to
     * null.
     */
    public void close() {
        Log.d(TAG, "close");

        if (mContext != null) {
            mActionListener = null;
            for (SpenPenPreview btn : mPenPreview) {
                btn.close();
            }
            mPenPreview = null;

            mUtilLayout = null;
            mUtilImage.unbindDrawables(this);
            mUtilImage = null;

            mContext = null;
        }
    }
}
