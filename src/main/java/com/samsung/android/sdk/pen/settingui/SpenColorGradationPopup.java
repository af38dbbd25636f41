/*
 * Shows a dialog with a circular hue/saturation wheel, a brightness seek bar and a row of recent
 * colors, and reports the chosen color to a listener. The HSV array mHsv is shared state: the
 * wheel writes hue and saturation, the seek bar writes value, and setColorForGradient rewrites all
 * three from a packed color. The view tree is built in initView and rebuilt the same way whenever
 * orientation changes. On Done the color goes to the listener and is pushed to the front of a
 * six-slot history kept in SharedPreferences; dismiss or back then releases views and drawables
 * through close().
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsSeekBar;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

@TargetApi(17)
class SpenColorGradationPopup extends Dialog {
	private static String TAG = "SpenColorGradationPopup";
    /**
     * Fill color for empty recent-color slots, i.e. slots whose stored value is 0.
     */
    private static final int DEFAULT_COLOR = 0xffe6e6e6;
    /**
     * Preferences file named after the package plus RECENT_COLORS; the history is stored in it
     * under the RECENT_COLORS key.
     */
    private final SharedPreferences mSharedPreferences;
    private static final String RECENT_COLORS = "RECENT_COLORS";
    /**
     * Number of recent-color slots. mColorButtons holds one more entry, the spuit button, at this
     * index.
     */
    private static int RECENT_COLOR_BUTTON_MAX = 6;

    private Context mColorGradationContext;
    private ViewGroup totalLayout;
    private TextView doneTextView;
    private RelativeLayout pickerRound;
    private GradientView mGradientView;
    private SeekBar mColorSeekBar;
    private RelativeLayout mParentlayout;
    private RelativeLayout mRecentColorLayout;

    /**
     * Width the title and Done text must fit into together, set in initView for the current
     * orientation.
     */
    private int TOTAL_LAYOUT_WITHD;
    private View pickedColorView;
    private ImageView mSpuitButtonView;

    /**
     * Two-stop gradient for the seek bar track: index 0 stays black and index 1 is the current hue
     * and saturation at full value.
     */
    private int[] mColors;
    private GradientDrawable progressDrawable;
    private View mColorFocusedCursor;

    /**
     * Once a focused button reports RTL this stays RTL, so later focus changes place the cursor
     * from the right margin.
     */
    private int mCurrenLayoutDirection = View.LAYOUT_DIRECTION_LTR;
    /**
     * Color the dialog will report on Done. The constructor forces it opaque, and the wheel, the
     * seek bar and the recent buttons overwrite it.
     */
    private int mCurrentColor = -1;

    /**
     * Half the wheel's pixel size; GradientView is 2 * mRadius square and draws everything around
     * (mRadius, mRadius).
     */
    private int mRadius;
    /**
     * Radius the cursor may reach, mRadius minus half CONTENT_POINT_SIZE, so the cursor stays
     * inside the disc.
     */
    private int ORBITAL_RADIUS;
    /**
     * Six stored recent colors, slot 0 the most recent; null when no valid history was loaded.
     */
    private int[] mColorTableSet;
    private View[] mColorButtons;
    private final int SDK_VERSION = Build.VERSION.SDK_INT;
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Set for good by setOrientationMode, after which mLayoutChangeListener no longer rebuilds the
     * layout.
     */
    private boolean mDisableOnLayoutChanged = false;

    private static final String colorPickerBg = "color_picker_dialog_bg_shape";
    private static final String colorFocusStringPath = "snote_popup_color_picker_focused";
    private static final String pointCircle = "color_picker_point_circle";
    private static final String mColorSpoidStringPath = "snote_color_spoid_sdk4";
    private static final String thumbColorSeekbar = "color_picker_point_circle_2";
    private static final String showDialogActionPath = "dialog_action_button";

    /**
     * Hue in degrees, saturation and value of the picked color, shared by the wheel, the seek bar
     * and setColorForGradient.
     */
    private float[] mHsv = new float[3];
    /**
     * These sizes are static, so every new popup overwrites them from resources in its constructor
     * and initView.
     */
    private static int SEEKBAR_OFFSET;
    private static int TRACK_SEEK_HEIHT;
    private static int THUMB_SEEK_SIZE;
    private static int PORTRAIT_POINT_SIZE;
    private static int PORTRAIT_POINT_SIZE_DP; /*set point on circle*/

    private static int PORTRAIT_WHEEL_SIZE;
    private static int COLOR_FOCUS_WHEEL_THICKNESS ;
    private static int SCROLL_VIEW_MARGIN_TOP;
    protected static int CONTENT_POINT_SIZE;
    private static int RIPPLE_EFFECT_OPACITY;

    private TextView mCurrentColorTextView;
    private TextView mNewColorTextView;
    private ColorPickerGradientChangedListener mColorPickerGradientChangedListener;
    /**
     * Color passed to the constructor, unchanged, shown in the "current" swatch next to the picked
     * one.
     */
    private final int mOldColor;

    private static final String COLOR_PICKER_LAYOUT_VERSION = "setting_color_picker_layout_v42";
    private static final String COLOR_PICKER_LAYOUT_VERSION_LAND = "setting_color_picker_layout_v41_land";
    /**
     * Draws the hue/saturation disc with a cursor and turns touches into hue and saturation. Hue
     * sweeps around the center and saturation grows with distance up to ORBITAL_RADIUS. Each touch
     * updates mHsv, mCurrentColor, the seek bar gradient and the picked swatch. It reads mRadius
     * and ORBITAL_RADIUS when built, so initView must set them before creating it.
     */
    public class GradientView extends View {
        private Bitmap mCursorBitmap;
        private Paint mCursorPaint = new Paint();
        private int[] mHueColors;
        private Paint mHuePaint;
        private Paint mSaturationPaint;
        private Paint mBorderPaint;
        private float mCurY;
        private float mCurX;

        public GradientView(Context context) {
            super(context);

            mCursorPaint.setAntiAlias(true);
            mCursorPaint.setFilterBitmap(true);
            mCursorPaint.setDither(true);
            // Seven sweep stops whose first and last entries are equal, so the sweep closes on
            // itself without a seam at 0 degrees.
            mHueColors = new int[] {
                    0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
                    0xFFFFFF00, 0xFFFF0000
            };
            // Passing null positions spaces the stops evenly around the center (mRadius, mRadius).
            Shader hueShader = new SweepGradient(mRadius, mRadius, mHueColors, null);
            mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mHuePaint.setShader(hueShader);
            mHuePaint.setStyle(Paint.Style.FILL);
            // Fades from opaque white at the center to transparent at ORBITAL_RADIUS, so the
            // center reads as saturation 0 and the orbit edge shows full hue; CLAMP keeps it
            // transparent beyond the orbit.
            Shader saturationShader = new RadialGradient(mRadius, mRadius, ORBITAL_RADIUS,
                    0xFFFFFFFF, 0x00000000, Shader.TileMode.CLAMP);
            mSaturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mSaturationPaint.setShader(saturationShader);

            mBorderPaint = new Paint();
            mBorderPaint.setColor(0xff8d8d8d);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(1);
            mBorderPaint.setAntiAlias(true);
            // The cursor image is loaded at the configured dp size but is centered in onDraw using
            // the pixel size PORTRAIT_POINT_SIZE.
            mCursorBitmap = ((BitmapDrawable) mUtilImage.setDrawableImg(pointCircle,PORTRAIT_POINT_SIZE_DP , PORTRAIT_POINT_SIZE_DP)).getBitmap();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mRadius * 2, mRadius * 2);
            setLayoutParams(layoutParams);
        }

        /**
         * Drops paints and recycles the cursor bitmap. onDraw must not run afterwards, because it
         * draws with these fields.
         */
        public void close() {
        	mCursorPaint = null;
        	mHueColors = null;
        	mHuePaint = null;
        	mSaturationPaint = null;
        	mBorderPaint = null;
            mUtilImage.unbindDrawables(this);
        	if (mCursorBitmap != null) {
        		mCursorBitmap.recycle();
        		mCursorBitmap = null;
        	}
        }

        /**
         * Inverse of the touch mapping. Example: hue 90, saturation 0.5, ORBITAL_RADIUS 100,
         * mRadius 110 gives radius 50 and angle pi/2, so the cursor lands at (110, 60), straight
         * above the center. Y is subtracted because screen Y grows downward.
         */
        protected void updateCursorPosition() {
            float radius = ORBITAL_RADIUS * mHsv[1];
            double angle = Math.PI * mHsv[0] / 180.;
            mCurX = (int) (mRadius + radius * Math.cos(angle));
            mCurY = (int) (mRadius - radius * Math.sin(angle));
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Drawn in order: hue disc, white saturation overlay, cursor, then the border ring
            // last so it stays on top.
            canvas.drawCircle(mRadius, mRadius, mRadius, mHuePaint);
            canvas.drawCircle(mRadius, mRadius, ORBITAL_RADIUS, mSaturationPaint);
            canvas.drawBitmap(mCursorBitmap, mCurX - (float) PORTRAIT_POINT_SIZE / 2.0f,
                    mCurY -(float) PORTRAIT_POINT_SIZE / 2.0f, mCursorPaint);
            canvas.drawCircle(mRadius, mRadius, mRadius, mBorderPaint);
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The context is nulled by close(), so touches after teardown are swallowed without
            // touching released views.
            if (mColorGradationContext == null) {
            	return true;
            }
            // A new press resets brightness to full, so picking on the wheel always starts from
            // value 1.0.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mColorSeekBar.setProgress(255);
                mHsv[2] = 1.0f;
            }
            final float x = event.getX();
            final float y = event.getY();
            float cx = x - mRadius;
            float cy = y - mRadius;
            // Distance of the touch from the wheel center, in pixels.
            float c = (float) Math.sqrt(Math.pow(cx, 2) + Math.pow(cy, 2));

            // Only a press outside the disc is refused. Returning false for ACTION_DOWN means this
            // view gets no moves for that gesture, while a drag that began inside may leave the
            // disc and is clamped below.
            if ((event.getAction() == MotionEvent.ACTION_DOWN) && c > mRadius) {
                return false;
            } else {
                mCurX = x;
                mCurY = y;
                if (getParent() != null) {
                	// Stops scroll containers from taking over the drag.
                	getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Touches past the orbit are pulled back onto it along the same direction.
                // Example: orbit 100, center 110, touch at (330, 110) with c = 220 places the
                // cursor at (210, 110).
                if (c > ORBITAL_RADIUS) {
                    mCurX = mRadius + ORBITAL_RADIUS * (x - mRadius) / c;
                    mCurY = mRadius + ORBITAL_RADIUS * (y - mRadius) / c;
                }
                // Mirrors updateCursorPosition. Cursor (110, 60) with center 110 gives atan2(-50,
                // 0) = -90 degrees, plus 180, so hue 90.
                mHsv[0] = (float) (180 * Math.atan2(mCurY - mRadius, mRadius - mCurX) / Math.PI) + 180;
                mHsv[1] = c / ORBITAL_RADIUS;
                mCurrentColor = Color.HSVToColor(mHsv);
                // The seek bar's bright end follows the new hue and saturation, so the track spans
                // black to this color.
                mColors[1] = mCurrentColor;
                // Below API 16 GradientDrawable has no setColors, so a new drawable is built and
                // inset 6 px top and bottom; newer versions mutate the existing one so changes do
                // not leak into shared drawable state.
                if (SDK_VERSION < 16) {
					progressDrawable = initProgressDrawable();
                	LayerDrawable ld = new LayerDrawable(new Drawable[] { progressDrawable });
                    ld.setLayerInset(0, 0, 6, 0, 6);
                    mColorSeekBar.setProgressDrawable(ld);
                } else {
                	progressDrawable.mutate();
                	progressDrawable.setColors(mColors);
                	mColorSeekBar.setProgressDrawable(progressDrawable);
                }
                pickedColorView.setBackgroundColor(mCurrentColor);
                pickedColorView.invalidate();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pickerRound.playSoundEffect(SoundEffectConstants.CLICK);
                }
                invalidate();
            }
            return true;
        }
    }

    /**
     * Whether the soft keyboard was showing when the popup opened, so dismiss can bring it back.
     */
    private boolean mStateSoftInput = false;
    /**
     * View whose layout changes drive rotation handling; kept so dismiss can remove the listener
     * and find focus.
     */
    private View mHostView;

    /**
     * Shows the popup over the given host view. The spuit button and the last recent slot share
     * one place in the row, so exactly one of them is visible.
     */
    @SuppressLint("InlinedApi")
    public void show(View view) {
        if( mIsColorPickerSpuitEnabled == true ){
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.GONE);
            ((View)mSpuitButtonView.getParent()).setVisibility(View.VISIBLE);
        } else {
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.VISIBLE);
            ((View)mSpuitButtonView.getParent()).setVisibility(View.GONE);
        }

        // The keyboard query is a vendor extension of InputMethodManager. Any failure is logged
        // and mStateSoftInput stays false.
        if (SDK_VERSION > Build.VERSION_CODES.M) {
            try {
                InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mStateSoftInput = mInputMethodManager.semIsInputMethodShown();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // FLAG_ALT_FOCUSABLE_IM keeps the popup window from interacting with the input method.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mHostView = view;
        view.addOnLayoutChangeListener(mLayoutChangeListener);
        show();
    }

    private SeekBar.OnSeekBarChangeListener mOnColorSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Only user drags change mHsv[2]. Calls to setProgress from code (wheel press,
        // setColorForGradient) just repaint the swatch with the current color. Example: progress
        // 128 gives value 128/255, about 0.50.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mHsv[2] = (float) progress / 255.0f;
                mCurrentColor = Color.HSVToColor(mHsv);
            }
            pickedColorView.setBackgroundColor(mCurrentColor);
            pickedColorView.invalidate();
        }
    };

    private View.OnTouchListener mColorSeekBarOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Keep the parent from intercepting touches while the seek bar is dragged.
            final ViewParent p = v.getParent();
            if (p != null) {
                p.requestDisallowInterceptTouchEvent(true);
            }
            return event.getAction() == MotionEvent.ACTION_DOWN;
        }
    };

    /**
     * Track drawable from mColors, left to right, corner radius TRACK_SEEK_HEIHT and intrinsic
     * height twice that, with a 1 px gray outline. mColors must be set first.
     */
    private GradientDrawable initProgressDrawable() {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mColors);
        gd.setCornerRadius(TRACK_SEEK_HEIHT);
        gd.setSize(0, TRACK_SEEK_HEIHT * 2);
        gd.setStroke(1, 0xff8d8d8d);
        return gd;
    }

    /**
     * Moves the focus ring over the focused recent-color button. The ring is
     * COLOR_FOCUS_WHEEL_THICKNESS larger on every side, so its margins are the button's margins
     * minus that thickness.
     */
    private View.OnFocusChangeListener mColorFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (mColorFocusedCursor == null) {
                return;
            }
            if (hasFocus) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                RelativeLayout.LayoutParams pointParams = (RelativeLayout.LayoutParams) mColorFocusedCursor.getLayoutParams();
                pointParams.topMargin = params.topMargin - COLOR_FOCUS_WHEEL_THICKNESS;
                if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1 && View.LAYOUT_DIRECTION_RTL == v.getLayoutDirection()) {
                    mCurrenLayoutDirection = View.LAYOUT_DIRECTION_RTL;
                    pointParams.rightMargin = params.rightMargin - COLOR_FOCUS_WHEEL_THICKNESS;
                    pointParams.leftMargin = 0;
                } else if (mCurrenLayoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    pointParams.rightMargin = params.leftMargin - COLOR_FOCUS_WHEEL_THICKNESS;
                    pointParams.leftMargin = 0;
                } else {
                    pointParams.leftMargin = params.leftMargin - COLOR_FOCUS_WHEEL_THICKNESS;
                    pointParams.rightMargin = 0;
                }
                mColorFocusedCursor.setLayoutParams(pointParams);
                mColorFocusedCursor.setVisibility(View.VISIBLE);
            } else {
                mColorFocusedCursor.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shared by the six recent buttons and the spuit button; the index in mColorButtons decides
     * the action.
     */
    private View.OnClickListener mRecentColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Searches all seven entries. Indexes 0 to 5 apply that stored color; index 6 (the
            // spuit) only notifies the listener.
            for (int i = 0; i < RECENT_COLOR_BUTTON_MAX + 1; i++) {
                if (v.equals(mColorButtons[i])) {
                    /** Recent color */
                    if (i < RECENT_COLOR_BUTTON_MAX) {
                        setColorForGradient(mColorTableSet[i]);
                        pickedColorView.setBackgroundColor(mColorTableSet[i]);
                        mCurrentColor = mColorTableSet[i];
                    }
                    /** Spuit */
                    else {
                        if (mColorPickerGradientChangedListener != null) {
                            mColorPickerGradientChangedListener.onColorPickerSpuit();
                        }
                    }
                    return;
                }
            }
        }
    };

    /**
     * Syncs wheel, seek bar and track to a packed color. Example: a color with value 0.5 sets
     * progress to (int)(0.5 * 255) = 127, and the track's bright end becomes the same hue and
     * saturation at value 1. Needs mColorSeekBar, mColors, progressDrawable and mGradientView from
     * initView.
     */
    private void setColorForGradient(int color) {
        Color.colorToHSV(color, mHsv);
        mColorSeekBar.setProgress((int) (mHsv[2] * 255));
        int colorTemp = Color.HSVToColor(new float[] {
                mHsv[0], mHsv[1], 1f
        });
        mColors[1] = colorTemp;
        if (SDK_VERSION < 16) {
        	progressDrawable = initProgressDrawable();
            // The 6 px inset LayerDrawable is used only when the seek bar is shown; otherwise the
            // bare drawable is set.
            if(mColorSeekBar.isShown()) {
                LayerDrawable ld_1 = new LayerDrawable(new Drawable[]{ progressDrawable });
                ld_1.setLayerInset(0, 0, 6, 0, 6);
                mColorSeekBar.setProgressDrawable(ld_1);
            } else {
                mColorSeekBar.setProgressDrawable(progressDrawable);
            }
        } else {
        	progressDrawable.mutate();
        	progressDrawable.setColors(mColors);
            mColorSeekBar.setProgressDrawable(progressDrawable);
        }
        mGradientView.updateCursorPosition();
    }

    /**
     * Reports mCurrentColor, records it in the history, then tears the dialog down.
     */
    private View.OnClickListener mDoneButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mColorPickerGradientChangedListener != null) {
                mColorPickerGradientChangedListener.onColorChanged(mCurrentColor);
            }
            saveRecentColors();
            dismiss();
            // dismiss() already calls close(); close() skips its work once mUtilImage is null, so
            // this second call does nothing.
            close();
        }
    };
    private View.OnClickListener mSpoidClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (mColorPickerGradientChangedListener != null) {
        		mColorPickerGradientChangedListener.onColorPickerSpuit();
        	}
        }
    };

    /**
     * Listener to catch layout change to rotate the popup.
     */
    private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        // Acts only when the configuration orientation differs from the last one seen. It rebuilds
        // the whole view tree, re-applies listeners and the current color, and restores focus to
        // Done or to the previously focused color button.
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (mColorGradationContext != null && !mDisableOnLayoutChanged) {
                final int orientation = mResources.getConfiguration().orientation;
                if (orientation != mCurrentOrientation) {
                    mCurrentOrientation = orientation;
                    Log.d(TAG, "mLayoutChangeListener orientation changed to = " + orientation);
                    if(mParentlayout != null){
                        boolean isTextFocus = doneTextView.isFocused();
                        int colorBtnFocused = getFocusedRecentColorIndex();
                        mParentlayout.removeAllViews();
                        initView();
                        setContentView(mParentlayout);
                        setListener();
                        setColorForGradient(mCurrentColor);
                        if (isTextFocus) {
                            doneTextView.requestFocus();
                        }
                        if (!isTextFocus && colorBtnFocused != -1) {
                            mColorButtons[colorBtnFocused].requestFocus();
                        }
                    }
                }
            }
        }
    };

    /**
     * Color is the starting color. mCurrentColor gets it forced opaque, while mOldColor keeps it
     * as given for the "current" swatch.
     */
    public SpenColorGradationPopup(Context context, int color) {
        super(context, R.style.GradationPopupTheme);

        mColorGradationContext = context;
        mResources = mColorGradationContext.getResources();
        mSharedPreferences = context.getSharedPreferences(context.getPackageName() + RECENT_COLORS, Context.MODE_PRIVATE);
        mUtilImage = new SPenUtilImage(context, "", 1.0f);
        mUtilText = new SPenUtilText(context);
        mUtilLayout = new SpenUtilLayout(context);
        mSpenSettingObserver = new SpenShowButtonBgObserver(context, mUtilImage);
        mCurrentColor = 0xff000000 | color;
        mOldColor = color;
        mCurrentOrientation = mResources.getConfiguration().orientation;

        // The static sizes are read before initView, which derives the wheel radius from
        // CONTENT_POINT_SIZE and builds views from the rest.
        PORTRAIT_POINT_SIZE_DP = mResources.getInteger(R.integer.color_picker_popup_point_circle_size);
        THUMB_SEEK_SIZE = mResources.getInteger(R.integer.color_picker_popup_seekbar_thumb_size);
        RIPPLE_EFFECT_OPACITY = mResources.getInteger(R.integer.common_ripple_effect_opacity);

        SEEKBAR_OFFSET = mResources.getDimensionPixelSize(R.dimen.color_picker_popup_seekbar_offset) ;
        TRACK_SEEK_HEIHT = mResources.getDimensionPixelSize(R.dimen.color_picker_popup_seekbar_track_height);
        PORTRAIT_POINT_SIZE = mResources.getDimensionPixelSize(R.dimen.color_picker_popup_point_size_v41);
        COLOR_FOCUS_WHEEL_THICKNESS = mResources.getDimensionPixelSize(R.dimen.color_picker_popup_color_focus_wheel_thickness);
        SCROLL_VIEW_MARGIN_TOP = mResources.getDimensionPixelSize(R.dimen.color_picker_popup_scroll_view_margin_top);
        CONTENT_POINT_SIZE = mResources.getDimensionPixelSize(R.dimen.color_picker_popup_content_point_size_v41_2);
        initView();
        setContentView(mParentlayout);
        // Called after initView, since it needs the seek bar, track drawable and wheel view
        // created there.
        setColorForGradient(color);
        setListener();
        // From Lollipop the dialog draws its own system bar backgrounds with a transparent
        // navigation bar.
        if (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Re-run after every initView, because each rebuild creates new Done and seek bar views.
     */
    private void setListener() {
        if (doneTextView != null) {
            doneTextView.setOnClickListener(mDoneButtonClickListener);
        }
        if (mColorSeekBar != null) {
            mColorSeekBar.setOnSeekBarChangeListener(mOnColorSeekBarChangeListener);
        }
    }
    private SPenUtilImage mUtilImage;
    private SPenUtilText mUtilText;
    private SpenUtilLayout mUtilLayout;
    private Resources mResources;
    private SpenShowButtonBgObserver mSpenSettingObserver;

    /**
     * Inflates the layout and reaches sections by child index under totalLayout: 0 title row, 1
     * current/new swatches, 2 wheel, 3 brightness bar, 4 recent colors. Wheel size and layout
     * width depend on the orientation at call time.
     */
    @TargetApi(17)
    private void initView() {
    	LayoutInflater inflater = (LayoutInflater) mColorGradationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.setting_color_picker_layout_v42, null);
        if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            PORTRAIT_WHEEL_SIZE = mResources.getDimensionPixelSize(R.dimen.color_picker_popup_lanscape_wheel_size) ;
            TOTAL_LAYOUT_WITHD = mResources.getDimensionPixelSize(R.dimen.color_picker_layout_land_width_v42);
        } else {
            PORTRAIT_WHEEL_SIZE = mResources.getDimensionPixelSize(R.dimen.color_picker_popup_portrait_wheel_size) ;
            TOTAL_LAYOUT_WITHD = mResources.getDimensionPixelSize(R.dimen.color_picker_width_v42);
        }
        mRadius = PORTRAIT_WHEEL_SIZE / 2;
        // Example: wheel 300 px and content point 40 px give mRadius 150 and ORBITAL_RADIUS 130.
        ORBITAL_RADIUS = mRadius - CONTENT_POINT_SIZE / 2;

        totalLayout = (ViewGroup) layout.getChildAt(0);
        mUtilImage.setViewBackground(totalLayout , mUtilImage.setDrawableImg(colorPickerBg));

        // The background container is hidden from accessibility; before Jelly Bean a non-breaking
        // space is used as its description instead.
        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
            totalLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            totalLayout.setContentDescription("\u00A0");
        }

        /*--------------------------------------------------------------------
         *                             TOP LAYOUT
         *--------------------------------------------------------------------*/

        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(mColorGradationContext);
        // Nesting in horizontal and vertical scroll views lets the fixed-size panel scroll when
        // the window is smaller than it.
        horizontalScrollView.addView(layout);
        horizontalScrollView.setScrollBarSize(20);
        ScrollView scroolView = new ScrollView(mColorGradationContext);
        scroolView.addView(horizontalScrollView);
        scroolView.setScrollBarSize(20);


        RelativeLayout.LayoutParams paramsScrollView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsScrollView.addRule(RelativeLayout.CENTER_IN_PARENT);
        paramsScrollView.alignWithParent = true;

        scroolView.setLayoutParams(paramsScrollView);

        mParentlayout = new RelativeLayout (mColorGradationContext);

        // Translucent dark backdrop behind the centered panel.
        mParentlayout.setBackgroundColor(Color.argb(33, 0, 0, 0));
        mParentlayout.addView(scroolView);

        RelativeLayout top = (RelativeLayout) totalLayout.getChildAt(0);
        TextView titleTextView = (TextView)top.getChildAt(0);
        titleTextView.setText(mResources.getString(R.string.pen_string_color_picker_tts));

        doneTextView = (TextView) top.getChildAt(1);
        doneTextView.setFocusable(true);
        doneTextView.setText(mResources.getString(R.string.pen_string_done).toUpperCase());

        doneTextView.setContentDescription(mResources.getString(R.string.pen_string_done) + " " + mResources.getString(R.string.pen_string_button));
        try{
            // Keeps only the last path segment of the font path for the check below.
            String str = mUtilText.getFontPathFlipFont(mColorGradationContext, 1);
            String[] temp = str.split("/");
            if(temp!=null){
                if(temp.length-1>0){
                    str = temp[temp.length-1];
                }
            }
            // Any named font other than "monotype" or "default" uses the system default typeface;
            // those two names or an empty one get the bundled Roboto Condensed Bold file.
            if (!"monotype".equalsIgnoreCase(str) && !"default".equalsIgnoreCase(str) && !"".equals(str)) {
                doneTextView.setTypeface(Typeface.DEFAULT);
                titleTextView.setTypeface(Typeface.DEFAULT);
            } else {
                doneTextView.setTypeface(Typeface.createFromFile("/system/fonts/RobotoCondensed-Bold.ttf"));
                titleTextView.setTypeface(Typeface.createFromFile("/system/fonts/RobotoCondensed-Bold.ttf"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }catch(NoSuchMethodError e)
        {
            e.printStackTrace();
        }
        // Shrinks both labels until they fit the layout width side by side.
        findMinValue(titleTextView, doneTextView, TOTAL_LAYOUT_WITHD);

        if (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
            mSpenSettingObserver.addButtonBackground(doneTextView, showDialogActionPath,
                    Color.BLACK, Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0));
        }

        /*--------------------------------------------------------------------
         *                            CURRENT && NEW COLOR
         *--------------------------------------------------------------------*/


        RelativeLayout currentAndNewLayout = (RelativeLayout) totalLayout.getChildAt(1);
        LinearLayout currentAndNewColorLayout = (LinearLayout) currentAndNewLayout.getChildAt(0);
        mCurrentColorTextView = (TextView) currentAndNewLayout.getChildAt(1);

        mCurrentColorTextView.setText(mResources.getString(R.string.pen_string_color_current));
        mNewColorTextView = (TextView) currentAndNewLayout.getChildAt(2);
        mNewColorTextView.setText(mResources.getString(R.string.pen_string_color_new));

        View currentColorView = (View) currentAndNewColorLayout.getChildAt(0);
        currentColorView.setBackgroundColor(mOldColor);

        pickedColorView = (View) currentAndNewColorLayout.getChildAt(1);
        pickedColorView.setBackgroundColor(mCurrentColor);

        /*--------------------------------------------------------------------
         *                               RING COLOR
         *--------------------------------------------------------------------*/
        RelativeLayout wheel = (RelativeLayout) totalLayout.getChildAt(2);
        pickerRound = (RelativeLayout) wheel.getChildAt(0);
        pickerRound.setSoundEffectsEnabled(true);
        pickerRound.setContentDescription(mResources.getString(R.string.pen_string_select_color) + " "+ mResources.getString(R.string.pen_string_color_tap_to_apply));

        // Created only after mRadius and ORBITAL_RADIUS are set above, since its constructor sizes
        // its shaders and layout from them.
        mGradientView = new GradientView(mColorGradationContext);
        pickerRound.addView(mGradientView);
        FrameLayout layout_1 = (FrameLayout) pickerRound.getChildAt(0);

        // The wheel's container is forced left-to-right so the hue geometry is not mirrored in RTL
        // locales.
        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layout_1.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        /*--------------------------------------------------------------------
         *                               COLOR SEEK BAR
         *--------------------------------------------------------------------*/
        initColorSeekBar();

        /*--------------------------------------------------------------------
         *                               RECENT COLORS
         *--------------------------------------------------------------------*/
        initColorPalette();

        // Same spuit/last-slot choice as in show(), applied again because a rebuild recreates both
        // views.
        if( mIsColorPickerSpuitEnabled == true ){
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.GONE);
            ((View)mSpuitButtonView.getParent()).setVisibility(View.VISIBLE);
        } else {
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.VISIBLE);
            ((View)mSpuitButtonView.getParent()).setVisibility(View.GONE);
        }
}

    /**
     * Measures both labels at natural width and lowers both sizes by 1 px per pass until their sum
     * fits. Example: widths 180 + 120 = 300 against 280 triggers shrinking until the sum is at
     * most 280.
     */
    private void findMinValue(TextView title, TextView doneTextView, int layoutWithd) {
        float titleSize = title.getTextSize();
        float doneTextSize = doneTextView.getTextSize();
        boolean flag = true;
        while (flag) {
            title.measure(0, 0);
            doneTextView.measure(0, 0);
            int size = title.getMeasuredWidth() + doneTextView.getMeasuredWidth();
            if (size > layoutWithd) {
                flag = true;
                titleSize-=1;
                doneTextSize-=1;
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                doneTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, doneTextSize);
            } else {
                flag = false;
            }
        }
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        doneTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, doneTextSize);
    }


    /**
     * Sets up the brightness bar: a black-to-color track with a custom thumb and, from Lollipop, a
     * ripple background.
     */
    @TargetApi(21)
    private void initColorSeekBar() {
        ViewGroup brightLayout = (ViewGroup) totalLayout.getChildAt(3);
        brightLayout.setClickable(true);
        brightLayout.getChildAt(0).setContentDescription(mResources.getString(R.string.pen_string_select_color) + " "+ mResources.getString(R.string.pen_string_color_tap_to_apply));
        mColorSeekBar = (SeekBar) brightLayout.getChildAt(1);
        if (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // setSplitTrack is called by reflection; false draws the track continuously under
                // the thumb. Any reflection failure is only logged.
                Method method = AbsSeekBar.class.getMethod("setSplitTrack", boolean.class);
                try {
                    method.invoke(mColorSeekBar, false);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        // Starts black to white; setColorForGradient and the wheel later replace index 1.
        mColors = new int[] {
                Color.BLACK, Color.WHITE
        };
        progressDrawable = initProgressDrawable();
        mUtilImage.setViewBackground(mColorSeekBar, null);
        mColorSeekBar.setProgressDrawable(progressDrawable);
        mColorSeekBar.setThumb(mUtilImage.setDrawableImg(thumbColorSeekbar, THUMB_SEEK_SIZE, THUMB_SEEK_SIZE));
        mColorSeekBar.setThumbOffset(SEEKBAR_OFFSET);
        mColorSeekBar.setOnTouchListener(mColorSeekBarOnTouchListener);

        if (SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP) {
            mColorSeekBar.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0)), null, null)) ;
        }

    }


    /*--------------------------------------------------------------------
    *                               RECENT COLORS
    *--------------------------------------------------------------------*/
    private void initColorPalette() {
        // Slots whose stored value is 0, or all slots when no history exists, are shown as
        // disabled gray placeholders.
        mColorTableSet = loadRecentColors();
        GradientDrawable mGradient;

        mRecentColorLayout = (RelativeLayout) totalLayout.getChildAt(4);

        mColorFocusedCursor = new View(mColorGradationContext);
        // The focus ring is sized from the first color button, two ring thicknesses larger in each
        // dimension.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (mRecentColorLayout.getChildAt(1).getLayoutParams().width + COLOR_FOCUS_WHEEL_THICKNESS * 2),
                (mRecentColorLayout.getChildAt(1).getLayoutParams().height + COLOR_FOCUS_WHEEL_THICKNESS * 2));
        mColorFocusedCursor.setLayoutParams(layoutParams);
        mUtilImage.setViewBackground(mColorFocusedCursor, mUtilImage.setDrawableImg(colorFocusStringPath));
        mColorFocusedCursor.setVisibility(View.GONE);
        mRecentColorLayout.addView(mColorFocusedCursor);

        TextView title = (TextView) mRecentColorLayout.getChildAt(0);
        title.setText(mResources.getString(R.string.pen_string_recent_color));

        mRecentColorLayout.setVisibility(View.VISIBLE);
        // Six color slots plus the spuit button at index RECENT_COLOR_BUTTON_MAX.
        mColorButtons = new View[RECENT_COLOR_BUTTON_MAX + 1];

        for (int i = 0; i < RECENT_COLOR_BUTTON_MAX; i++) {
        	View view_1 = mRecentColorLayout.getChildAt(i + 1);
            // Above KitKat the circle shape sits inside a ripple, and its GradientDrawable is
            // layer 0 of that ripple; below, the shape itself is the background.
            if (SDK_VERSION > Build.VERSION_CODES.KITKAT) {
                view_1.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(61, 0, 0, 0)), mUtilImage.setDrawableImg("color_circle_shape"), null));
                mGradient = (GradientDrawable)((RippleDrawable)view_1.getBackground()).getDrawable(0);
            } else {
                mUtilImage.setViewBackground(view_1, mUtilImage.setDrawableImg("color_circle_shape"));
                mGradient = (GradientDrawable)view_1.getBackground();
            }
            // A stored 0 means empty: the slot is grayed, disabled, unfocusable and hidden from
            // accessibility.
            if (mColorTableSet != null && mColorTableSet[i] != 0) {
                mGradient.setColor(mColorTableSet[i]);
                view_1.setOnClickListener(mRecentColorClickListener);
                view_1.setFocusable(true);
                view_1.setOnFocusChangeListener(mColorFocusChangeListener);
                view_1.setContentDescription(mResources.getString(R.string.pen_string_color) + " "+ mResources.getString(R.string.pen_string_color_tap_to_apply));
            } else {
                mGradient.setColor(DEFAULT_COLOR);
            	view_1.setEnabled(false);
                view_1.setFocusable(false);
                if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
                    view_1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    view_1.setContentDescription("\u00A0");
                }
            }
            mColorButtons[i] = view_1;
        }
        mSpuitButtonView = (ImageView) mRecentColorLayout.findViewById(R.id.color_picker_spuitBtn_view);
        if (SDK_VERSION > Build.VERSION_CODES.KITKAT) {
            mSpuitButtonView.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(61, 0, 0, 0)), mUtilImage.setDrawableImg("note_spuit_color_picker_circle_shape"), null));
            mGradient = (GradientDrawable)((RippleDrawable)mSpuitButtonView.getBackground()).getDrawable(0);
        } else {
            mUtilImage.setViewBackground(mSpuitButtonView, mUtilImage.setDrawableImg("note_spuit_color_picker_circle_shape"));
            mGradient = (GradientDrawable)mSpuitButtonView.getBackground();
        }
        // The spuit shares the recent-color click listener, which finds it at the last index.
        mSpuitButtonView.setOnClickListener(mRecentColorClickListener);
        mSpuitButtonView.setEnabled(true);
        mSpuitButtonView.setFocusable(true);
        mUtilImage.setSprImageViewDrawable(mSpuitButtonView, mColorSpoidStringPath);
        mColorButtons[RECENT_COLOR_BUTTON_MAX] = mSpuitButtonView;
    }

    /**
     * Index in mColorButtons of the button holding focus, or -1 when none has focus or the array
     * is null.
     */
    private int getFocusedRecentColorIndex() {
        int colorBtnFocused = -1;
        for (int i = 0; mColorButtons != null && i < mColorButtons.length; i++) {
            View button = mColorButtons[i];
            if (button != null && button.hasFocus()) {
                colorBtnFocused = i;
                break;
            }
        }

        return colorBtnFocused;
    }

    /**
     * Releases listeners, views and drawables and nulls the fields. The mUtilImage guard makes
     * later calls do nothing, so calling it from Done, dismiss and back is harmless. The popup
     * cannot be shown or rebuilt afterwards.
     */
    protected void close() {
        Log.d(TAG, "Color gradient picker close!");
        if(mUtilImage!=null) {
            // With the context nulled, wheel touches and the layout-change listener stop early.
            mColorGradationContext = null;

            if (mSpenSettingObserver != null) {
                mSpenSettingObserver.close();
                mSpenSettingObserver = null;
            }
            if (mColorFocusChangeListener != null) {
                mColorFocusChangeListener = null;
            }
            if (mDoneButtonClickListener != null) {
                mDoneButtonClickListener = null;
            }
            if (mColorPickerGradientChangedListener != null) {
                mColorPickerGradientChangedListener = null;
            }
            if (mRecentColorClickListener != null) {
                mRecentColorClickListener = null;
            }
            if (mColorSeekBarOnTouchListener != null) {
                mColorSeekBarOnTouchListener = null;
            }
            if (mOnColorSeekBarChangeListener != null) {
                mOnColorSeekBarChangeListener = null;
            }
            mUtilImage.unbindDrawables(pickedColorView);
            pickedColorView = null;
            mUtilImage.unbindDrawables(doneTextView);
            doneTextView = null;
            mUtilImage.unbindDrawables(mRecentColorLayout);
            mRecentColorLayout = null;
            mUtilImage.unbindDrawables(pickerRound);
            pickerRound = null;
            mUtilImage.unbindDrawables(totalLayout);
            totalLayout = null;
            mUtilImage.unbindDrawables(mParentlayout);
            mParentlayout = null;
            if (mGradientView != null) {
                mGradientView.close();
                mGradientView = null;
            }
            if (mColorButtons != null) {
                for (int i = 0; i < mColorButtons.length; i++) {
                    mUtilImage.unbindDrawables(mColorButtons[i]);
                    mColorButtons[i] = null;
                }
                mColorButtons = null;
            }
            progressDrawable = null;
            mColorFocusedCursor = null;
            mColors = null;
            mHsv = null;
            mColorTableSet = null;
            mUtilLayout = null;

            mUtilText = null;
            mUtilImage = null;
            mResources = null;
        }
    }

    /**
     * onColorChanged receives the final color on Done; onColorPickerSpuit is called when the spuit
     * button is pressed.
     */
    public interface ColorPickerGradientChangedListener {
    	void onColorChanged(int color);
    	void onColorPickerSpuit();
    }

    public void setColorPickerGradientChangeListener(ColorPickerGradientChangedListener mListener) {
    	mColorPickerGradientChangedListener = mListener;
    }

    /**
     * Moves mCurrentColor to slot 0 and saves all six slots as space-separated ints. With
     * [A,B,C,D,E,F] and current C, the search stops at 2 and the shift gives [C,A,B,D,E,F]. A new
     * color or F stops at index 5, so the oldest entry drops: [new,A,B,C,D,E].
     */
    private void saveRecentColors() {
        // Without history a zero-filled table is made and only slot 0 gets the color.
        if (mColorTableSet == null) {
            mColorTableSet = new int[RECENT_COLOR_BUTTON_MAX];
            Arrays.fill(mColorTableSet, 0);
        } else {
            int j;
            for (j = 0; j < RECENT_COLOR_BUTTON_MAX - 1; j++) {
                if (mCurrentColor == mColorTableSet[j]) break;
            }
            for (int i = j; i > 0; i--) {
                mColorTableSet[i] = mColorTableSet[i - 1];
            }
        }
        mColorTableSet[0] = mCurrentColor;

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < RECENT_COLOR_BUTTON_MAX; i++) {
            sb.append(mColorTableSet[i]).append(" ");
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(RECENT_COLORS, sb.toString());
        // commit writes synchronously, so the history is stored before the dialog closes.
        editor.commit();
    }

    /**
     * Adds a color to the stored history from outside the dialog, reloading the saved table first
     * so it is current.
     */
    protected void saveRecentColors(int color) {
        mColorTableSet = loadRecentColors();
        mCurrentColor = color;
        saveRecentColors();
    }

    /**
     * Parses the stored space-separated ints. Fewer than six tokens make the whole history null,
     * so every slot shows as empty.
     */
    private int[] loadRecentColors() {
        int[] colorSet = null;
        if (mSharedPreferences.contains(RECENT_COLORS)) {
            String tmp = mSharedPreferences.getString(RECENT_COLORS, "");
            String[] arr = tmp.split(" ");
            colorSet = new int[RECENT_COLOR_BUTTON_MAX];
            for (int i = 0; i < RECENT_COLOR_BUTTON_MAX; i++) {
                try {
                    colorSet[i] = Integer.parseInt(arr[i]);
                } catch (IndexOutOfBoundsException e) {
                    colorSet = null;
                    break;
                }
            }
        }
        return colorSet;
    }


    /**
     * Unhooks the host layout listener and, if the keyboard was showing at show(), asks to show it
     * again for the view focused in the host's window, then tears down through close().
     */
    @Override
    public void dismiss() {
        super.dismiss();
        Log.d(TAG, "dismiss");
        if (mHostView != null) {
            mHostView.removeOnLayoutChangeListener(mLayoutChangeListener);
        }
        if (SDK_VERSION > Build.VERSION_CODES.M) {
            try {
                if (mStateSoftInput) {
                    InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focused = mHostView != null ? mHostView.getRootView().findFocus() : null;
                    mInputMethodManager.showSoftInput(focused, 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        mHostView = null;
        close();
    }

    /**
     * Runs close() after the default back handling, in case the dialog stays open.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close();
    }

    /**
     * Rebuilds the layout for an orientation given by the caller, keeping color and focus as the
     * layout listener does. It also disables that listener's rebuilds from now on, so only this
     * method handles later rotations.
     */
    public void setOrientationMode(int orientation) {
        Log.d(TAG, "setOrientationMode = " + orientation);
        mDisableOnLayoutChanged = true;
        mCurrentOrientation = orientation;
        boolean isTextFocus = doneTextView.isFocused();
        int colorBtnFocused = getFocusedRecentColorIndex();
        mParentlayout.removeAllViews();
        initView();
        setContentView(mParentlayout);
        setListener();
        setColorForGradient(mCurrentColor);
        if (isTextFocus) {
            doneTextView.requestFocus();
        }
        if (!isTextFocus && colorBtnFocused != -1) {
            mColorButtons[colorBtnFocused].requestFocus();
        }
        mParentlayout.invalidate();
    }

    /**
     * Takes effect at the next show() or rebuild, which choose between the spuit button and the
     * last recent slot.
     */
    public void setColorPickerSpuitEnable(boolean isEnabled){
        mIsColorPickerSpuitEnabled = isEnabled;
    }
    private boolean mIsColorPickerSpuitEnabled = true;
}
