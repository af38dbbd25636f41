package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stand-in for the pen SDK's image helper: drawables looked up by name among the app's resources
 * (where the pen resources are), sizes in dp. A folder of custom images is not looked in.
 */
public class SPenUtilImage {

    private final Context mContext;
    private final float mRatio;

    public SPenUtilImage(Context context, String customImagePath, float ratio) {
        mContext = context;
        mRatio = ratio;
    }

    public Drawable setDrawableImg(String name) {
        int id = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
        return id == 0 ? null : mContext.getResources().getDrawable(id);
    }

    /** A bitmap drawable comes back scaled to the size; any other drawable gets it as bounds. */
    public Drawable setDrawableImg(String name, int widthDp, int heightDp) {
        Drawable drawable = setDrawableImg(name);
        float density = mContext.getResources().getDisplayMetrics().density * mRatio;
        int width = Math.round(widthDp * density);
        int height = Math.round(heightDp * density);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), width, height, true);
            return new BitmapDrawable(mContext.getResources(), bitmap);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }

    public void setViewBackground(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    public void setSprViewBackground(View view, String name) {
        view.setBackgroundDrawable(setDrawableImg(name));
    }

    public void setSprImageViewDrawable(ImageView view, String name) {
        view.setImageDrawable(setDrawableImg(name));
    }

    public ColorStateList getColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }

    /** Detaches the drawables of a view and of the views inside it. */
    public void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
