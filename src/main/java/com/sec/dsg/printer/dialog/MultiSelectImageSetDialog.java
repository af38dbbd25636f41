/*
 * Full-screen dialog that pages through the selected photos and lets the user choose, per photo,
 * between a crop-to-fill rendering and a fit-inside rendering. On confirmation, a background task
 * renders each photo onto a fixed 1080x1920 white canvas, saves it as a JPEG and adds it to the
 * printer queue. Each page's choice is held twice: in bSelectFitList, indexed by pager position,
 * which drives the page UI, and in each Photo's scale type, which the task reads back to pick the
 * transformation. Print and cancel each ask for confirmation, with both buttons disabled until the
 * user answers. A timer repaints an animated view until dismiss stops it and calls back into the
 * hosting MainActivity.
 */
package com.sec.dsg.printer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.activity.MainActivity;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.util.CommonUtils;
import com.sec.dsg.printer.util.FileUtil;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.view.FrameAnimationImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

/**
 * parentActivity must be a MainActivity, because dismiss, the cancel confirmation and print
 * completion cast it to call back into it; any other Activity would throw ClassCastException
 * there.
 */
public class MultiSelectImageSetDialog extends Dialog {
    private Activity parentActivity;
    private FrameLayout rootLy;
    private FrameAnimationImageView dashView;
    /**
     * dashTask and mTimer are created in setLayout and cancelled in dismiss; they are null if the
     * dialog is dismissed before onCreate runs, hence the null checks.
     */
    private TimerTask dashTask;
    private Timer mTimer;

    private ViewPager viewPager;
    private TextView tvPageNum;
    private Button printBtn;
    private Button cancelBtn;
    private ArrayList<Photo> mPhotoList;
    /**
     * Not used by this dialog itself; it is handed unchanged to
     * MainActivity.addMultiSelectImageToPrintQueue once every photo has been queued.
     */
    private boolean isMSType;

    /**
     * One flag per photo at the same index as mPhotoList: true means fit-to-image (FIT_CENTER),
     * false means fit-to-paper (CENTER_CROP). The array is sized at construction while getCount
     * reads the live list size, so the list must not grow while the dialog is open.
     */
    private boolean[] bSelectFitList;


    public MultiSelectImageSetDialog(Activity parentActivity, ArrayList<Photo> photoList,
                                     boolean isMS) {
        super(parentActivity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        this.parentActivity = parentActivity;
        this.mPhotoList = photoList;
        // Java initialises every flag to false, which matches the CENTER_CROP type set on every
        // photo just below.
        bSelectFitList = new boolean[this.mPhotoList.size()];
        this.isMSType = isMS;

        // Resets each photo to crop-to-fill so that the scale types start in agreement with the
        // all-false flags, even if an earlier dialog left some photos at FIT_CENTER.
        for (int j = 0; j < this.mPhotoList.size(); j++) {
            photoList.get(j).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

    } //MultiSelectImageSetDialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the dim background are set before the layout is inflated, and setLayout
        // must come after setContentView because it looks up the inflated views.
        setViewSoftArea();
        getWindow().setBackgroundDrawableResource(R.drawable.dim);
        setContentView(R.layout.dialog_multiselect_img_set);
        setLayout();
    }

    /**
     * Builds the decor view's system UI visibility by OR-ing extra flags onto the current value,
     * each guarded by the API level that supports it. The result is applied only when the
     * screen-ratio preference is off; when the preference is on, setLayout pads the root layout
     * instead.
     */
    public void setViewSoftArea() {
        int visibility = getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            visibility = visibility | 2;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            visibility = visibility | 4;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            visibility = visibility | 0x1000;
        }
        // Unlike the flags above, these bits are added on every API level.
        visibility = visibility | 0x700;
        if (!AppPreferences.getBooleanSharedPreferences(parentActivity, "pref_screen_ratio",
                "pref_screen_ratio_set")) {
            getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }


    /**
     * The print path reaches this from onPostExecute and the cancel path from its confirmation.
     * Cancelling the timer stops its task from posting repaints to the UI thread after the dialog
     * is gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dashTask != null) {
            dashTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        ((MainActivity) parentActivity).setMultiSelectDialog();
    }

    /**
     * Binds views, starts the repaint timer and wires the listeners. The print listener refers to
     * cancelBtn, which is assigned further down; this works because clicks can only arrive after
     * this method returns.
     */
    private void setLayout() {
        rootLy = findViewById(R.id.rootLy);

        //set a screen ratio
        if (AppPreferences.getBooleanSharedPreferences(parentActivity, "pref_screen_ratio",
                "pref_screen_ratio_set")) {
            // The padding from AppCore.mScreenRatio is applied in stored order for rotations 0 and
            // 2, and with left/top and right/bottom swapped for other rotations. For example,
            // stored (left 10, top 40, right 10, bottom 40) becomes (40, 10, 40, 10) at rotation
            // 1.
            WindowManager windowManager = (WindowManager) parentActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int screenRotation = display.getRotation();

            if (screenRotation == 2 || screenRotation == 0) {
                rootLy.setPadding(AppCore.mScreenRatio.getLeft(), AppCore.mScreenRatio.getTop(),
                        AppCore.mScreenRatio.getRight(), AppCore.mScreenRatio.getBottom());
            } else {
                rootLy.setPadding(AppCore.mScreenRatio.getTop(), AppCore.mScreenRatio.getLeft(),
                        AppCore.mScreenRatio.getBottom(), AppCore.mScreenRatio.getRight());
            }
            rootLy.setBackgroundResource(R.color.black);
        } else {
            rootLy.setBackgroundResource(R.color.white);
        }

        dashView = findViewById(R.id.dashView);
        // The Timer runs on its own thread, so each tick switches to the UI thread before touching
        // dashView.
        mTimer = new Timer();
        dashTask = new TimerTask() {
            @Override
            public void run() {
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dashView != null) {
                            dashView.setMode();
                            dashView.invalidate();
                        }
                    }
                });
            }
        };
        // The first tick fires after 200 ms and then every 50 ms, which is about 20 repaints a
        // second until dismiss cancels the timer.
        mTimer.schedule(dashTask, 200, 50);

        tvPageNum = findViewById(R.id.tvPageNum);
        // The counter is 1-based and onPageSelected keeps it current; for example, page index 2 of
        // 5 photos shows (3/5).
        tvPageNum.setText("(1/" + mPhotoList.size() + ")");

        printBtn = findViewById(R.id.printBtn);
        printBtn.setTypeface(AppFont.dialog_medium);
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are disabled here and again inside printingAlertDialog; only the
                // confirmation's cancel button re-enables them.
                printBtn.setEnabled(false);
                cancelBtn.setEnabled(false);
                printingAlertDialog();
            }
        });

        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setTypeface(AppFont.dialog_medium);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAlertDialog();
            }
        });

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(
                new CustomAdapter(parentActivity.getLayoutInflater())
        );

        ViewPager.OnPageChangeListener onPageChageListener
                = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                tvPageNum.setText("(" + (i + 1) + "/" + mPhotoList.size() + ")");

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        viewPager.addOnPageChangeListener(onPageChageListener);
    }


    /**
     * Builds one page per photo on demand. Each page's two buttons flip bSelectFitList[position]
     * and the photo's scale type, then reload the image with the matching transform. Because the
     * pager destroys pages that are far away and rebuilds them later, the initial render reads the
     * stored flag so that the choice survives scrolling away and back.
     */
    public class CustomAdapter extends PagerAdapter {
        LayoutInflater inflater;

        public CustomAdapter(LayoutInflater inflater) {
            this.inflater = inflater;

        }

        @Override
        public int getCount() {
            return mPhotoList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent and added to the container by hand at the end
            // of this method.
            View view = inflater.inflate(R.layout.item_multiselect_img_pager, null);
            ImageView ivPhoto = (ImageView) view.findViewById(R.id.img_viewpager_childimage);
            TextView tvFit2ImageBtn = (TextView) view.findViewById(R.id.tvFit2ImageBtn);
            TextView tvFit2PaperBtn = (TextView) view.findViewById(R.id.tvFit2PaperBtn);

            tvFit2ImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only on a change of choice: tapping fit-to-image while it is already
                    // selected does nothing, so the image is not reloaded needlessly.
                    if (!bSelectFitList[position]) {
                        bSelectFitList[position] = true;
                        tvFit2ImageBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_image_sel, 0, 0);
                        tvFit2ImageBtn.setTextColor(Color.parseColor("#37F0F0"));
                        tvFit2PaperBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_paper_nor, 0, 0);
                        tvFit2PaperBtn.setTextColor(Color.parseColor("#FAFAFA"));

                        // ImageFitAsyncTask later reads this scale type to decide how the printed
                        // image is framed; the flag only drives this page's buttons.
                        mPhotoList.get(position).setScaleType(ImageView.ScaleType.FIT_CENTER);

                        // The rotation runs before FitCenter, so the fit is computed on the
                        // portrait-turned bitmap. skipMemoryCache forces a fresh decode on each
                        // reload, while the RESULT disk cache can still serve the transformed
                        // image.
                        Glide.with(parentActivity)
                                .load(mPhotoList.get(position).getImgUri())
                                .transform(
                                        new DsTransformation(parentActivity, /*sensorOrientation*/0, null),
                                        new FitCenter(parentActivity)
                                )
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .skipMemoryCache(true)
                                .error(R.drawable.image_fail_bg)
                                .priority(Priority.HIGH)
                                .into(ivPhoto);
                    }
                }
            });

            tvFit2PaperBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (bSelectFitList[position]) {
                        bSelectFitList[position] = false;

                        tvFit2ImageBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_image_nor, 0, 0);
                        tvFit2ImageBtn.setTextColor(Color.parseColor("#FAFAFA"));
                        tvFit2PaperBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_paper_sel, 0, 0);
                        tvFit2PaperBtn.setTextColor(Color.parseColor("#37f0f0"));
                        mPhotoList.get(position).setScaleType(ImageView.ScaleType.CENTER_CROP);

                        Glide.with(parentActivity)
                                .load(mPhotoList.get(position).getImgUri())
                                .transform(
                                        new DsTransformation(parentActivity, /*sensorOrientation*/0, null),
                                        new CenterCrop(parentActivity)
                                )
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .skipMemoryCache(true)
                                .error(R.drawable.image_fail_bg)
                                .priority(Priority.HIGH)
                                .into(ivPhoto);

                    }
                }
            });


            // The initial render follows the stored flag, so a rebuilt page shows the previously
            // chosen framing and button states.
            if (bSelectFitList[position]) { //fit2image

                Glide.with(parentActivity)
                        .load(mPhotoList.get(position).getImgUri())
                        .transform(
                                new DsTransformation(parentActivity, /*sensorOrientation*/0, null),
                                new FitCenter(parentActivity)
                        )
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(true)
                        .error(R.drawable.image_fail_bg)
                        .priority(Priority.HIGH)
                        .into(ivPhoto);
                tvFit2ImageBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_image_sel, 0, 0);
                tvFit2ImageBtn.setTextColor(Color.parseColor("#37F0F0"));
                tvFit2PaperBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_paper_nor, 0, 0);
                tvFit2PaperBtn.setTextColor(Color.parseColor("#FAFAFA"));
            } else {

                Glide.with(parentActivity)
                        .load(mPhotoList.get(position).getImgUri())
                        .transform(
                                new DsTransformation(parentActivity, /*sensorOrientation*/0, null),
                                new CenterCrop(parentActivity)
                        )
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(true)
                        .error(R.drawable.image_fail_bg)
                        .priority(Priority.HIGH)
                        .into(ivPhoto);
                tvFit2ImageBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_image_nor, 0, 0);
                tvFit2ImageBtn.setTextColor(Color.parseColor("#FAFAFA"));
                tvFit2PaperBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rtp_printing_counting_btn_fit_to_paper_sel, 0, 0);
                tvFit2PaperBtn.setTextColor(Color.parseColor("#37f0f0"));
            }
            // The same view must be added to the container and returned, because isViewFromObject
            // matches pages to keys by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the position's flag and scale type stay in the dialog's
            // fields for when the page is rebuilt.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return (v == obj);
        }
    }

    /**
     * OK starts ImageFitAsyncTask and closes the prompt; the buttons stay disabled and this dialog
     * closes only in onPostExecute. Cancel re-enables both buttons.
     */
    private void printingAlertDialog() {
        printBtn.setEnabled(false);
        cancelBtn.setEnabled(false);
        final MyAlertDialog dialog = new MyAlertDialog(parentActivity);
        dialog.setTitleText("");
        dialog.setDesText(parentActivity.getString(R.string.multiselect_printing));
        dialog.setOkBtnText(parentActivity.getString(R.string.ok).toUpperCase());
        dialog.setCancelBtnText(parentActivity.getString(R.string.cancel));
        dialog.setCancelable(false);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string argument is ignored by doInBackground.
                new ImageFitAsyncTask().execute("");
                dialog.dismiss();
            }
        });

        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printBtn.setEnabled(true);
                cancelBtn.setEnabled(true);
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.hideTitle();
    }

    /**
     * OK tells MainActivity to cancel the multi-select, then closes the prompt and this dialog,
     * whose dismiss also stops the timer. Cancel re-enables both buttons.
     */
    public void cancelAlertDialog() {
        printBtn.setEnabled(false);
        cancelBtn.setEnabled(false);
        final MyAlertDialog dialog = new MyAlertDialog(parentActivity);
        dialog.setTitleText("");
        dialog.setDesText(parentActivity.getString(R.string.multiselect_cancel));
        dialog.setOkBtnText(parentActivity.getString(R.string.ok).toUpperCase());
        dialog.setCancelBtnText(parentActivity.getString(R.string.cancel));
        dialog.setCancelable(false);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) parentActivity).multiSelectCancel();
                dialog.dismiss();
                dismiss();
            }
        });

        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printBtn.setEnabled(true);
                cancelBtn.setEnabled(true);
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.hideTitle();
    }

    /**
     * Glide transformation that rotates by the given angle, plus another 90 degrees when the
     * decoded bitmap is wider than it is tall. This way, landscape photos are turned to portrait
     * before the FitCenter or CenterCrop that follows it.
     */
    public class DsTransformation extends BitmapTransformation {
        String id;
        private float rotate = 0f;

        public DsTransformation(Context context, float sensorRotation, String str) {
            super(context);

            this.rotate = sensorRotation;
            this.id = str;

        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Ignores the pool and the target size; sizing is left to the transformation chained
            // after this one.
            return rotateBitmap(toTransform, rotate);
        }

        /**
         * Glide uses this as a cache key. With the null id passed at every call site here, all
         * instances produce the same key, "DsTransformationnull", which matches their identical
         * rotate-by-0 behaviour.
         */
        @Override
        public String getId() {
            return "DsTransformation" + id;
        }

        /**
         * Example: a 4000x3000 source with angle 0 gets orientation 90 and comes back 3000x4000,
         * while a 3000x4000 source gets orientation 0. The filter flag smooths the resampling.
         */
        private Bitmap rotateBitmap(Bitmap source, float angle) {
            float landscapeRotate = 90f;
            float orientation = angle;
            if (source.getWidth() > source.getHeight()) {
                orientation += landscapeRotate;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
    }

    /**
     * Renders, saves and queues every photo off the UI thread, then hands control back to
     * MainActivity and closes the dialog.
     */
    private class ImageFitAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // With an empty list it goes straight to success, so onPostExecute still runs and the
            // dialog still closes.
            if (mPhotoList.size() > 0) {
                Bitmap targetBm = null;
                Bitmap makeBm = null;
                // A fixed output canvas in pixels, used both as Glide's target size and as the
                // size of every queued image.
                int screenWidth = 1080;
                int screenHeight = 1920;
                for (int i = 0; i < mPhotoList.size(); i++) {
                    // Recycles the bitmap decoded in the previous iteration before loading the
                    // next one; on the first pass targetBm is null.
                    CommonUtils.recycleBitmap(targetBm);
                    targetBm = null;
                    if (mPhotoList.get(i).getScaleType() == ImageView.ScaleType.FIT_CENTER) {
                        try {
                            // get() blocks this background thread until the decode finishes; that
                            // is only permissible because doInBackground does not run on the main
                            // thread.
                            targetBm = Glide.with(parentActivity)
                                    .load(mPhotoList.get(i).getImgUri())
                                    .asBitmap()
                                    .transform(
                                            new DsTransformation(parentActivity, /*sensorOrientation*/0, null),
                                            new FitCenter(getContext())
                                    )
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .skipMemoryCache(true)
                                    .format(DecodeFormat.PREFER_ARGB_8888)
                                    .into(screenWidth, screenHeight)
                                    .get();

                        } catch (InterruptedException | ExecutionException e) {
                            // A failed load leaves targetBm null, and the check below skips the
                            // photo, so it is never queued.
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            targetBm = Glide.with(parentActivity)
                                    .load(mPhotoList.get(i).getImgUri())
                                    .asBitmap()
                                    .transform(
                                            new DsTransformation(parentActivity, /*sensorOrientation*/0, null),
                                            new CenterCrop(getContext())
                                    )
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .skipMemoryCache(true)
                                    .format(DecodeFormat.PREFER_ARGB_8888)
                                    .into(screenWidth, screenHeight)
                                    .get();

                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                    if (targetBm == null) continue;
                    // A new white canvas is created for every photo; bitmapToPhoto recycles it
                    // after saving.
                    makeBm = Bitmap.createBitmap(screenWidth,
                            screenHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(makeBm);
                    canvas.drawColor(Color.WHITE);

                    assert targetBm != null;
                    int left;
                    int top;
                    // The first matching case decides the offsets. For example, a 4000x3000
                    // fit-to-image photo is rotated to 3000x4000 and scaled by min(1080/3000,
                    // 1920/4000) = 0.36 to 1080x1440. It hits the first case, giving left 0 and
                    // top (1920-1440)/2 = 240. A crop normally fills 1080x1920 exactly and reaches
                    // the last case with both offsets 0.
                    if (targetBm.getHeight() < screenHeight) {
                        left = 0;
                        top = (int) ((screenHeight - targetBm.getHeight()) / 2);
                    } else if (targetBm.getWidth() < screenWidth) {
                        left = (int) ((screenWidth - targetBm.getWidth()) / 2);
                        top = 0;
                    } else {
                        left = (int) ((screenWidth - targetBm.getWidth()) / 2);
                        top = (int) ((screenHeight - targetBm.getHeight()) / 2);
                    }
                    // Negative offsets, from a bitmap larger than the canvas, are clamped so
                    // drawing starts at the corner; the overflow is clipped by the canvas.
                    if (left <= 0) left = 0;
                    if (top <= 0) top = 0;

                    canvas.drawBitmap(targetBm, left, top, null);

                    // The queued Photo points at the saved JPEG and keeps the source URI as its
                    // original URI.
                    PrinterManager.getInstance().addPhotoToPrintQueue(bitmapToPhoto(makeBm, mPhotoList.get(i).getImgUri(),
                            mPhotoList.get(i).getScaleType()));
                }
            }
            // Always reports success; load failures are only logged and skipped.
            return "success";
        }//doInBackground

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread once every photo has been processed: it clears the stored
            // action intent, tells MainActivity to take over the queued images, then closes this
            // dialog.
            AppCore.setActionIntent(null);
            ((MainActivity) parentActivity).addMultiSelectImageToPrintQueue(isMSType);

            dismiss();
        }
    }

    /**
     * Saves the bitmap, fills a new Photo with the saved path, the original URI, a fixed image
     * type and the scale type, then recycles the bitmap; the caller must not use the bitmap
     * afterwards.
     */
    private Photo bitmapToPhoto(Bitmap bitmap, String originalImgUri, ImageView.ScaleType scaleType) {
        Photo photo = new Photo();
        String imgPath = saveFile(bitmap);
        if (imgPath != null) {
            photo.setOrgUri(originalImgUri);
            photo.setImgType(1);
            photo.setImgUri(imgPath);
            photo.setIsChanged(false);
            photo.setScaleType(scaleType);
        }
        CommonUtils.recycleBitmap(bitmap);
        return photo;
    }

    private String saveFile(Bitmap bitmap) {
        String path;
        String targetPath;
        long time;
        String file_name;

        // The folder depends on the option_last_print_save preference: PRINTED_FILE_PATH when it
        // is on, PRINTED_IMSI_FILE_FOLDER otherwise.
        path = AppPreferences.getBooleanSharedPreferences(parentActivity, AppPreferences.PREF_NAME,
                "option_last_print_save") ?
                PhotoManager.PRINTED_FILE_PATH :
                PhotoManager.PRINTED_IMSI_FILE_FOLDER;

        targetPath = path;
        time = System.currentTimeMillis();
        // The file name is the current millisecond clock value plus .jpg, and the method returns
        // the folder joined to that name with a slash.
        file_name = time + ".jpg";
        FileUtil.saveBitmapToFileCache(parentActivity, bitmap, targetPath, file_name);
        targetPath += "/" + file_name;
        path = targetPath;


        return path;
    }

}
