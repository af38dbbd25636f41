/*
 * Offers one button per sharing app; each passes a package name and a fallback to onShareClick,
 * together with the photo uri as a file path. When AppCore.isGooglePlay() is true the fallback is
 * a display name and the store page is built from the package; otherwise the fallback is a URL
 * opened directly. onShareClick looks up activities that accept an ACTION_SEND of image/jpeg,
 * keeps the first whose package contains the given name, and opens a chooser with it. The dialog
 * dismisses itself after every onShareClick call. The two constructors pick a windowed or a
 * translucent full-screen theme, and the full-screen flag decides whether the root layout also
 * covers the status bar height.
 */
package com.sec.dsg.printer.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.application.AppFont;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.util.DisplayUtil;
import com.sec.dsg.printer.util.PLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareToSNSDialog extends Dialog {

    /**
     * Log tag, set to the full class name.
     */
    final static String TAG = ShareToSNSDialog.class.getName();

    Activity parentActivity;
    FrameLayout rootLy;
    Photo photo;

    TextView cancelBtn;
    LinearLayout facebookBtn;
    LinearLayout instagramBtn;
    LinearLayout twitterBtn;
    LinearLayout googlePhotoBtn;
    LinearLayout tencentQQBtn;
    LinearLayout wechatBtn;


    // 是否全螢幕。
    private boolean mFullScreen = false;

    /**
     * Uses the windowed dialog theme; the root is later sized to the screen minus the status bar.
     */
    public ShareToSNSDialog(Activity mainActivity, Photo photo) {
        super(mainActivity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        this.parentActivity = mainActivity;
        this.photo = photo;
        mFullScreen = false;
    }

    /**
     * Uses the translucent full-screen theme; with bFullScreen false, the root is still shortened
     * by the status bar height.
     */
    public ShareToSNSDialog(Activity mainActivity, Photo photo, boolean bFullScreen) {
        super(mainActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.parentActivity = mainActivity;
        this.photo = photo;
        mFullScreen = bFullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.dim);
        setContentView(R.layout.dialog_share_sns);
        setLayout();
        setEvent();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void setLayout() {
        rootLy = (FrameLayout) findViewById(R.id.rootLy);
        DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();

        if (mFullScreen) {
            // Sizes the root to the full display metrics so the dim layer covers the whole screen.
            rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
        } else {
            // Subtracts the status bar height so the root fits below it; on a 1920-pixel-tall
            // display with a 72-pixel bar the root is 1848 pixels tall.
            rootLy.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels - DisplayUtil.getDisplayStatusBarPixels(parentActivity)));
        }

        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setTypeface(AppFont.dialog_medium);

        facebookBtn = (LinearLayout) findViewById(R.id.facebookBtn);
        instagramBtn = (LinearLayout) findViewById(R.id.instagramBtn);
        twitterBtn = (LinearLayout) findViewById(R.id.twitterBtn);
        googlePhotoBtn = (LinearLayout) findViewById(R.id.googlePhotoBtn);
        tencentQQBtn = (LinearLayout) findViewById(R.id.tencentQQBtn);
        wechatBtn = (LinearLayout) findViewById(R.id.wechatBtn);

        cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        cancelBtn.setTypeface(AppFont.dialog_medium);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File files = new File(photo.getImgUri().toString());
                if(files.exists()){

                }

                // The second argument to onShareClick changes meaning with the build: under
                // isGooglePlay() it is only a label, otherwise it is the URL that onShareClick
                // opens when the app is absent.
                if (AppCore.getInstance().isGooglePlay()) {
                    onShareClick("com.facebook.katana", "facebook", photo.getImgUri().toString());
                } else {
                    onShareClick("com.facebook.katana", "https://mobile.baidu.com/item?type=soft&docid=3452633", photo.getImgUri().toString());
                }
            }
        });

        instagramBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (AppCore.getInstance().isGooglePlay()) {
                                                    onShareClick("com.instagram.android", "instagram", photo.getImgUri().toString());
                                                } else {
                                                    // An empty fallback means that, outside the Play
                                                    // build, nothing opens when this app is not
                                                    // installed; onShareClick only dismisses.
                                                    onShareClick("com.instagram.android", "", photo.getImgUri().toString());
                                                }
                                            }
                                        }
        );

        twitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppCore.getInstance().isGooglePlay()) {
                    onShareClick("com.twitter.android", "twitter", photo.getImgUri().toString());
                } else {
                    onShareClick("com.twitter.android", "https://mobile.baidu.com/item?type=soft&docid=11348026", photo.getImgUri().toString());
                }
            }
        });

        googlePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppCore.getInstance().isGooglePlay()) {
                    onShareClick("com.google.android.apps.photos", "google photos", photo.getImgUri().toString());
                } else {
                    onShareClick("com.google.android.apps.photos", "https://mobile.baidu.com/item?type=soft&docid=9509772", photo.getImgUri().toString());
                }
            }
        });

        tencentQQBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppCore.getInstance().isGooglePlay()) {
                    onShareClick("com.tencent.mobileqq", "QQ", photo.getImgUri().toString());
                } else {
                    onShareClick("com.tencent.mobileqq", "https://mobile.baidu.com/item?type=soft&docid=11438757", photo.getImgUri().toString());
                }
            }
        });

        wechatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppCore.getInstance().isGooglePlay()) {
                    onShareClick("com.tencent.mm", "WeChat", photo.getImgUri().toString());
                } else {
                    onShareClick("com.tencent.mm", "https://mobile.baidu.com/item?type=soft&docid=11230924", photo.getImgUri().toString());
                }
            }
        });
    }

    private void setEvent() {
    }

    private void createShareIntent(String packageNmae, String type, String mediaPath) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setPackage(packageNmae);
        share.setType(type);

        File media = new File(mediaPath);
        Uri uri = Uri.fromFile(media);

        share.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            parentActivity.startActivity(share);
        } catch (ActivityNotFoundException ex) {
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageNmae));
            parentActivity.startActivity(viewIntent);
        }
    }

    /**
     * Builds the share intent for one package from a local file path. It either opens a chooser
     * for that package or falls back to a store or web page, and it ends by dismissing the dialog
     * through finally.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public void onShareClick(String pkName, String nameApp, String imagePath) {
        List<Intent> targetShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // This probe intent carries no data; it is used only to query which activities accept a
        // JPEG send.
        shareIntent.setType("image/jpeg");

        PackageManager mPackageManager = parentActivity.getPackageManager();
        // Flags 0 requests every matching activity with no filtering; an empty result skips every
        // branch, so only the dismiss in finally runs.
        List<ResolveInfo> list = mPackageManager.queryIntentActivities(shareIntent, 0);

        try {
            List<ResolveInfo> resInfos = list;
            if (!resInfos.isEmpty()) {
                for (ResolveInfo resInfo : resInfos) {
                    String packageName = resInfo.activityInfo.packageName;
                    // The match uses contains rather than equals, so any installed package whose
                    // name includes pkName qualifies, and so can several activities of the same
                    // package.
                    if (packageName.contains(pkName)) {
                        Intent packageIntent = new Intent();
                        packageIntent.setAction(Intent.ACTION_SEND);
                        packageIntent.setType("image/jpeg");
                        packageIntent.putExtra(Intent.EXTRA_SUBJECT, "Image Stamp");
                        // The photo uri string is treated as a filesystem path and turned into a
                        // file uri for the stream extra.
                        packageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                        packageIntent.putExtra("android.intent.extra.EXCLUDE_COMPONENTS", resInfo.activityInfo.name);
                        packageIntent.setPackage(packageName);
                        targetShareIntents.add(packageIntent);
                    }
                }
                if (!targetShareIntents.isEmpty()) {
                    Log.d(TAG, "targetShareIntents.size():" + targetShareIntents.size());
                    if (targetShareIntents.size() > 1) {
                        // Removes from the end down to index 1, so only the first match is kept;
                        // with three matches, indexes 2 and then 1 are removed.
                        for(int i = targetShareIntents.size() - 1; i > 0; i--) {
                            targetShareIntents.remove(i);
                        }
                    }

                    Intent targetIntent = targetShareIntents.get(0);
                    // The chooser wraps this single package-targeted intent, titled with the
                    // Choose_app_to_share string.
                    Intent chooserIntent = Intent.createChooser(targetIntent,
                            parentActivity.getString(R.string.Choose_app_to_share));
                    parentActivity.startActivity(chooserIntent);
                } else {
                    // No installed activity matched, so the user is sent to get the app: the store
                    // page built from pkName under isGooglePlay(), otherwise the nameApp URL.
                    if (AppCore.getInstance().isGooglePlay()) {
                        parentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + pkName)));
                    } else {
                        // Outside the Play build, a null or empty nameApp opens nothing.
                        if (nameApp != null && nameApp.length() > 0) {
                            parentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(nameApp)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while querying or starting activities is logged here and goes no
            // further, so the click handler never sees it.
            PLog.e(Log.getStackTraceString(e));
        } finally {
            // Runs on success, on no match and on an exception, so every share button click closes
            // the dialog.
            dismiss();
        }
    }
}
