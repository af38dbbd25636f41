/*
 * Shows a full-screen pager of candidate photos, with the given url text and a title that tracks
 * the page as "(current/total)". OK makes the photo on the visible page the PhotoManager's current
 * target, starts TemplateActivity and dismisses; cancel only dismisses. Every dismissal calls
 * setSelectDialog on the parent, so the parent must be a MainActivity. The "pref_screen_ratio_set"
 * preference chooses between two layouts: hiding the system bars, or padding the root with the
 * AppCore.mScreenRatio insets.
 */
package com.sec.dsg.printer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.activity.MainActivity;
import com.sec.dsg.printer.activity.TemplateActivity;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.utils.AppPreferences;

import java.util.List;

public class SelectImageDialog extends Dialog {

    private Activity parentActivity;
    private FrameLayout rootLy;
    private int uiOption;
    private ViewPager viewPager;
    private TextView titleText;
    private TextView urlText;
    private Button okBtn;
    private Button cancelBtn;
    /**
     * Pager positions index straight into this list, so the adapter count, the title total and the
     * photo OK picks all come from it; it needs at least one photo for OK to have an item to read
     * at position 0.
     */
    private List<Photo> imgUriList;
    private String url;

    public SelectImageDialog(Activity parentActivity, List<Photo> imgUriList, String url) {
        // The full-screen theme gives the pager the whole display; onCreate then sets the dim
        // background over it.
        super(parentActivity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        this.parentActivity = parentActivity;
        this.imgUriList = imgUriList;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewSoftArea();
        getWindow().setBackgroundDrawableResource(R.drawable.dim);
        setContentView(R.layout.dialog_select_img);
        setLayout();
    }

    public void setViewSoftArea() {
        // Starts from the decor view's current flags so those already set are kept, then ORs in
        // more flags.
        uiOption = getWindow().getDecorView().getSystemUiVisibility();

        // Each flag is added only on an API level that defines it, so older devices never receive
        // an unknown bit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // These layout flags let content extend under the bars, and STABLE keeps the layout from
        // shifting when the bars reappear.
        uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        // 当 "pref_screen_ratio_set" 为 true 时， 不设定 setSystemUiVisibility()。
        if (AppPreferences.getBooleanSharedPreferences(parentActivity, "pref_screen_ratio", "pref_screen_ratio_set") == false)
            getWindow().getDecorView().setSystemUiVisibility(uiOption);
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first, then the cast; a parent that is not a MainActivity throws
        // ClassCastException here.
        super.dismiss();
        ((MainActivity) parentActivity).setSelectDialog();
    }

    private void setLayout() {
        rootLy = (FrameLayout) findViewById(R.id.rootLy);

        if (AppPreferences.getBooleanSharedPreferences(parentActivity, "pref_screen_ratio", "pref_screen_ratio_set")) {

            WindowManager wm = (WindowManager) parentActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int orientation = display.getRotation();
            // Rotation 0 or 2 (0° or 180°) keeps the insets as stored; 90° or 270° rotates them.
            // For example, insets left 10, top 40, right 10, bottom 20 become padding left 40, top
            // 10, right 20, bottom 10.
            if (orientation == 2 || orientation == 0) {
                rootLy.setPadding(AppCore.mScreenRatio.getLeft(), AppCore.mScreenRatio.getTop(), AppCore.mScreenRatio.getRight(), AppCore.mScreenRatio.getBottom());
            } else {
                rootLy.setPadding(AppCore.mScreenRatio.getTop(), AppCore.mScreenRatio.getLeft(), AppCore.mScreenRatio.getBottom(), AppCore.mScreenRatio.getRight());
            }

            rootLy.setBackgroundResource(R.color.color_93000000);
        }else{
            rootLy.setBackgroundResource(R.color.color_93000000);
        }


        titleText = (TextView) findViewById(R.id.titleText);
        // The pager opens on position 0, so the title starts at page 1; with three photos it reads
        // "(1/3)" after the string.
        titleText.setText(parentActivity.getString(R.string.select_image) + " (1/" + imgUriList.size() + ")");

        urlText = (TextView) findViewById(R.id.urlText);
        urlText.setText(url);

        okBtn = (Button) findViewById(R.id.okBtn);
        okBtn.setTypeface(AppFont.dialog_medium);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any pending action intent before the template screen starts, so that
                // screen works only from the target photo set on the next line.
                AppCore.setActionIntent(null);
                PhotoManager.getInstance().setCurrentTargetPhoto(imgUriList.get(viewPager.getCurrentItem()));

                Intent intent = new Intent(parentActivity, TemplateActivity.class);
                parentActivity.startActivity(intent);
                // Dismissing after startActivity also fires the MainActivity callback through the
                // overridden dismiss.
                dismiss();
            }
        });

        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setTypeface(AppFont.dialog_medium);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter reads imgUriList directly, so the page count follows that list.
        viewPager.setAdapter(new CustomAdapter(parentActivity.getLayoutInflater()));

        ViewPager.OnPageChangeListener onPageChageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so swiping to the third of five photos gives "(3/5)".
                titleText.setText(parentActivity.getString(R.string.select_image) + " (" + (position + 1) + "/" + imgUriList.size() + ")");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        viewPager.addOnPageChangeListener(onPageChageListener);
    }

    /**
     * Builds one page per list entry, each with an ImageView that Glide fills from the photo's
     * uri.
     */
    public class CustomAdapter extends PagerAdapter {

        LayoutInflater inflater;

        public CustomAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return imgUriList.size(); //페이지 수
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The page is inflated with no parent and added to the container by hand; the returned
            // view itself is the page key.
            View view = inflater.inflate(R.layout.item_select_img_pager, null);
            ImageView img = (ImageView) view.findViewById(R.id.img_viewpager_childimage);
            Glide.with(parentActivity).load(imgUriList.get(position).getImgUri()).into(img);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) { //뷰페이저에서 삭제하기 위한 메소드
            // Removes the exact view returned by instantiateItem, which the pager hands back as
            // object.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // Pages are keyed by the view itself, so identity comparison is enough.
            return v == obj;
        }
    }
}
