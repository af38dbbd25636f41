/*
 * Provides screen measurements and unit conversions, and works out letterbox padding that fits a
 * 16:9 area on screens of other proportions. Width, height and a fixed status bar height are
 * cached together in static fields on first request, with 0 meaning not yet loaded.
 * getDisplayRatio reduces the real screen size to its simplest ratio. Unless that ratio is 16:9 or
 * 9:16, or both sides are 2560 or 1600, it calls makeScreenPadding, which writes padding into
 * AppCore.mScreenRatio and saves it to preferences. getDisplayRatio and getSoftButtonsBarHeight
 * cast the context to Activity.
 */
package com.sec.dsg.printer.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.utils.AppPreferences;

public class DisplayUtil {

    private static int DisplayWidthPixels = 0;
    private static int DisplayheightPixels = 0;
    private static int DisplaystatusBarPixels = 0;


    /*
     * get display metrics
     */
    private static void getDisplayMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        DisplayWidthPixels = dm.widthPixels;
        DisplayheightPixels = dm.heightPixels;
        // The status bar height is not measured. It is a fixed 25 dp converted to pixels, giving
        // 75 at density 3.0.
        DisplaystatusBarPixels = dip2px(context, 25);
    }

    /*
     * get screen widthPixels
     */
    public static int getDisplayWidthPixels(Context context) {
        if (context == null)
            return -1;
        // A cached value of 0 triggers loading all three metrics at once. A null context returns
        // -1 without touching the cache.
        if (DisplayWidthPixels == 0)
            getDisplayMetrics(context);

        return DisplayWidthPixels;
    }

    /*
     * get screen heightPixels
     */
    public static int getDisplayheightPixels(Context context) {
        if (context == null)
            return -1;
        if (DisplayheightPixels == 0)
            getDisplayMetrics(context);

        return DisplayheightPixels;
    }

    /*
     * get screen statusbar height
     */
    public static int getDisplayStatusBarPixels(Context context) {
        if (context == null)
            return -1;
        if (DisplaystatusBarPixels == 0)
            getDisplayMetrics(context);

        return DisplaystatusBarPixels;
    }

    /*
     * px convert to dip
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest integer. For
        // example, 50 px at density 3.0 is 16.67, plus 0.5 is 17.17, which becomes 17.
        return (int) (pxValue / scale + 0.5f);
    }

    /*
     * dip convert to px
     */
    public static int dip2px(Context context, float dipValue) {
        if (context == null)
            return 0;

        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as px2dip. 25 dp at density 2.625 gives 65.625 + 0.5, which truncates to
        // 66.
        return (int) (dipValue * scale + 0.5f);
    }

    /*
     * px convert to sp
     */
    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font-size setting, so sp conversions differ from dp
        // ones whenever that setting is not the default.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /*
     * sp convert to px
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static float getScale(Context context) {
        if (context == null)
            return 0;

        final float scale = context.getResources().getDisplayMetrics().density;

        return scale;
    }

    public static boolean getDisplayRatio(Context context) {
        boolean bRtn = false;
        // Real metrics include the navigation bar area, whereas getMetrics leaves it out.
        DisplayMetrics disp = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getRealMetrics(disp);
        int softKeyHeight = getSoftButtonsBarHeight(context);
        int rwidth = disp.widthPixels, rheight = disp.heightPixels;
        int max, min;
        if (rwidth < rheight) {
            min = rwidth;
            max = rheight;
        } else {
            min = rheight;
            max = rwidth;
        }
        int temp;
        // Euclid's algorithm leaves the greatest common divisor in min. 1080x1920 gives 120, which
        // reduces to 9:16. 1440x2960 gives 80, which reduces to 18:37 and needs padding.
        while ((temp = max%min) != 0) {
            max = min;
            min = temp;
        }
        int war = rwidth / min;
        int har = rheight / min;
        // Only a reduced ratio of exactly 9:16 or 16:9 passes here. A null mScreenRatio stands for
        // no padding, and true is returned only when padding was computed.
        if ((war != 9 && war != 16) || (har != 9 && har != 16)){
            if((rwidth == 2560 || rwidth == 1600) && (rheight == 2560 || rheight == 1600)) { // 2560x1600 2560x2560
                AppCore.mScreenRatio = null;
            } else {
                makeScreenPadding(context, disp.widthPixels, disp.heightPixels, softKeyHeight);
                bRtn = true;
            }
        } else { // 16:9 ratio
            AppCore.mScreenRatio = null;
        }
        return bRtn;
    }

    private static void makeScreenPadding(Context context, int width, int height, int softKeyHeight){
        int baseSizeSmall = 0, baseSizeBig = 0;
        int remainder = 0, remainderA = 0, remainderB = 0;
        int makeHeight = 0, makeWidth = 0;

        // Each side is snapped down to the nearest standard size: 720, 1080 or 1440 for the short
        // side, and 1280, 1920 or 2560 for the long side. A side smaller than the lowest standard
        // keeps its own value. A base size is therefore 0 only when that side is 0.
        if(width < height) {
            if(width >= 720 && width < 1080) {
                baseSizeSmall = 720;
            } else if(width >= 1080 && width < 1440) {
                baseSizeSmall = 1080;
            } else if(width >= 1440) {
                baseSizeSmall = 1440;
            }else {
                baseSizeSmall = width;
            }
            if(height >= 1280 && height < 1920) {
                baseSizeBig = 1280;
            } else if(height >= 1920 && height < 2560) {
                baseSizeBig = 1920;
            } else if(height >= 2560) {
                baseSizeBig = 2560;
            } else {
                baseSizeBig = height;
            }
        } else {
            if(width >= 1280 && width < 1920) {
                baseSizeBig = 1280;
            } else if(width >= 1920 && width < 2560) {
                baseSizeBig = 1920;
            } else if(width >= 2560) {
                baseSizeBig = 2560;
            } else {
                baseSizeBig = width;
            }
            if(height >= 720 && height < 1080) {
                baseSizeSmall = 720;
            } else if(height >= 1080 && height < 1440) {
                baseSizeSmall = 1080;
            } else if(height >= 1440) {
                baseSizeSmall = 1440;
            } else {
                baseSizeSmall = height;
            }
        }

        if(baseSizeSmall != 0 && baseSizeBig != 0) {
            AppCore.mScreenRatio = new AppCore.ScreenRatio();
            if(width < height) {
                makeHeight = height;
                // When the width is exactly a standard size, the height is cut down to the
                // matching standard height. For example, 1440x2960 gives a remainder of 400 and a
                // makeHeight of 2560.
                if(width == baseSizeSmall && height > baseSizeBig) {
                    remainder = height - baseSizeBig;
                    makeHeight = height - remainder;
                }
                // If the 16:9 width for makeHeight would be wider than the screen, the height is
                // instead derived from the width.
                if(makeHeight / 16 * 9 > width) {
                    remainder = height - width / 9 * 16;
                    makeHeight = height - remainder;
                }
                // Stepping down to a multiple of 16 makes makeHeight/16*9 an exact division.
                while(makeHeight % 16 != 0) {
                    makeHeight--;
                }
                makeWidth = makeHeight / 16 * 9;

                // remainderA is the height left after the cut remainder, the soft-key bar and the
                // 16:9 area. Top and bottom each get half of remainderA + remainder, with the top
                // getting one more when remainderA is odd. For 1440x2960 with no soft keys,
                // remainderA is 0, so top and bottom are 200 each and left and right are 0.
                remainderA = height - remainder - softKeyHeight - makeHeight;
                remainderB = width - makeWidth;

                if(remainderB % 2 == 1) {
                    AppCore.mScreenRatio.setLeft(remainderB / 2 + 1);
                    AppCore.mScreenRatio.setRight(remainderB / 2);
                } else {
                    AppCore.mScreenRatio.setLeft(remainderB / 2);
                    AppCore.mScreenRatio.setRight(remainderB / 2);
                }

                if(remainderA % 2 == 1) {
                    AppCore.mScreenRatio.setTop((remainderA + remainder) / 2 + 1);
                    AppCore.mScreenRatio.setBottom((remainderA + remainder) / 2);
                } else {
                    AppCore.mScreenRatio.setTop((remainderA + remainder) / 2);
                    AppCore.mScreenRatio.setBottom((remainderA + remainder) / 2);
                }
            } else {
                // Landscape mirrors the portrait steps with width and height swapped. In this case
                // the soft-key height is taken from the horizontal padding.
                makeWidth = width;
                if(height == baseSizeSmall && width > baseSizeBig) {
                    remainder = width - baseSizeBig;
                    makeWidth = width - remainder;
                }
                if(makeWidth / 16 * 9 > height) {
                    remainder = width - height / 9 * 16;
                    makeWidth = width - remainder;
                }

                while (makeWidth % 16 != 0) {
                    makeWidth--;
                }
                makeHeight = makeWidth / 16 * 9;

                remainderA = width - remainder - softKeyHeight - makeWidth;
                remainderB = height - makeHeight;

                if(remainderA % 2 == 1) {
                    AppCore.mScreenRatio.setLeft((remainderA + remainder) / 2 + 1);
                    AppCore.mScreenRatio.setRight((remainderA + remainder) / 2);
                } else {
                    AppCore.mScreenRatio.setLeft((remainderA + remainder) / 2);
                    AppCore.mScreenRatio.setRight((remainderA + remainder) / 2);
                }

                if(remainderB % 2 == 1) {
                    AppCore.mScreenRatio.setTop(remainderB / 2 + 1);
                    AppCore.mScreenRatio.setBottom(remainderB / 2);
                } else {
                    AppCore.mScreenRatio.setTop(remainderB / 2);
                    AppCore.mScreenRatio.setBottom(remainderB / 2);
                }
            }
            // Only this branch saves values: a flag and the four padding sides go into the
            // pref_screen_ratio preferences.
            AppPreferences.setBooleanSharedPreferences(context, "pref_screen_ratio", "pref_screen_ratio_set", true);
            AppPreferences.setIntToPref(context, "pref_screen_ratio", "pref_screen_ratio_padding_left", AppCore.mScreenRatio.getLeft());
            AppPreferences.setIntToPref(context, "pref_screen_ratio", "pref_screen_ratio_padding_top", AppCore.mScreenRatio.getTop());
            AppPreferences.setIntToPref(context, "pref_screen_ratio", "pref_screen_ratio_padding_right", AppCore.mScreenRatio.getRight());
            AppPreferences.setIntToPref(context, "pref_screen_ratio", "pref_screen_ratio_padding_bottom", AppCore.mScreenRatio.getBottom());
        } else {
            // With a zero base size, a new ScreenRatio is set with no sides assigned, and nothing
            // is saved.
            AppCore.mScreenRatio = new AppCore.ScreenRatio();
        }
    }

    public static int getSoftButtonsBarHeight(Context context) {
        // getMetrics gives the height usable by the app and getRealMetrics gives the full panel.
        // Their difference is taken as the soft-key bar: 2960 minus 2816 gives 144, and it is 0
        // when there is no bar.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        ((Activity)context).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }
}
