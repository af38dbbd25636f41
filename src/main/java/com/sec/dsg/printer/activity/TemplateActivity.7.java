package com.sec.dsg.printer.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.adapter.TypeDef.Mode;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.common.ui.CActivity;
import com.sec.dsg.printer.manager.OrientationManager;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.network.ConnectionService;
import com.sec.dsg.printer.util.CommonUtils;
import com.sec.dsg.printer.util.DisplayUtil;
import com.sec.dsg.printer.util.PLog;
import com.sec.dsg.printer.view.FrameAnimationImageView;
import com.sec.dsg.printer.view.PhotoViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

/**
 * Screen that previews the target photo, connects to a printer over Wi-Fi Direct and starts
 * printing. When moveToTaskbackreservedNfcTaggingPhoto is set it runs a three-second countdown
 * after connecting and then prints on its own.
 */
public class TemplateActivity extends CActivity implements View.OnClickListener {

    private Mode mCurrentMode = Mode.Preview;

    private AppCore mApp;
    private LinearLayout llBottomBtnsLy;
    private Vector<Dialog> dialogList = new Vector<>();
    private PhotoViewPager viewPager = null;
    private Bitmap targetBitmap = null;
    private Handler mHandler_ProgressDialogOff = null;
    private ProgressDialog progressDialog;
    private boolean moveToTaskbackreservedNfcTaggingPhoto = false;
    /**
     * QR TAGGING
     */
    private FrameLayout readyToPrintLy;
    private FrameLayout qrLy;
    private FrameLayout pagerIndicatorLy;
    private DonutProgress donutProgress;
    private TextView progressText;
    private Thread mConnectedThread = null;
    private boolean mBackPress = false;
    /**
     * Static, so it is shared by every instance of this activity. Setting it from any of them
     * stops the countdown loop started in connected().
     */
    private static boolean isConnectedExit = false;
    /**
     * Zero means "not set": init() refreshes the adapter only when this is non-zero.
     */
    private int mHashCode = 0;
    private FrameAnimationImageView dash_view;
    private int ConnectedReadyToPrintProgress;
    private int taggedOnce = 0;
    private String clip_url = null;
    private Photo photo;
    private boolean isTaggingSelectFit = false;
    private int mCount = 0;

    /**
     * A null address never starts a connection; it only re-shows the popup.
     */
    public void connect(final String address) {
        if (address == null) {

            refreshPopup();
            return;
        }

        AppCore.targetDeviceAddress = address;
        final WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = address;
        // Push-button WPS with a group owner intent of 0, the lowest value, so the printer side
        // should become the group owner.
        config.wps.setup = WpsInfo.PBC;
        config.groupOwnerIntent = 0;

        if (mApp.mP2pMan != null && mApp.mP2pChannel != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (config.deviceAddress == null) {
                        dismissProgressDialog();
                        refreshPopup();
                    } else {
                        // Takes the last five characters of the address for the dialog title, e.g.
                        // "02:11:22:33:44:55" gives "PRINTER-44:55". An address shorter than five
                        // characters throws here.
                        String target_SSID = config.deviceAddress.substring(config.deviceAddress.length() - 5, config.deviceAddress.length());

                        createProgressDialog(getString(R.string.connecting_dot) + "\nPRINTER-" + target_SSID.toUpperCase());
                    }
                }
            });

            if (config != null) {

                mApp.mP2pMan.connect(mApp.mP2pChannel, config, new ActionListener() {

                    @Override
                    public void onSuccess() {


                    }

                    @Override
                    public void onFailure(int reason) {
                        PLog.d("connect fail. Reason : " + reason);

                        taggedOnce = 0;
                        AppCore.setReservedNfcTaggingPhoto(false);
                        // 2 is WifiP2pManager.BUSY. In that case no toast is shown and the
                        // progress dialog and its retry timer stay as they are. Any other failure
                        // also clears the tagging reservation before reaching this point.
                        if (reason != 2) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    AppCore.getInstance().showToast(TemplateActivity.this, getString(R.string.check_device_power));
                                    // In the tagging flow a failed connect closes the screen;
                                    // otherwise the user gets the popup again.
                                    if (moveToTaskbackreservedNfcTaggingPhoto) {
                                        finish();
                                    } else {
                                        dismissProgressDialog();
                                        refreshPopup();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows a blocking progress dialog and starts a 30-second watchdog. Each firing cancels the
     * pending connect and searches again. After the fourth firing (about two minutes) it gives up
     * and shows the popup.
     */
    private void createProgressDialog(final String message) {
        PLog.d("createProgressDialog");

        if (mHandler_ProgressDialogOff == null) {
            mHandler_ProgressDialogOff = new Handler();
        } else {
            // Drops any watchdog still pending from an earlier dialog, so only one retry chain
            // runs at a time.
            mHandler_ProgressDialogOff.removeCallbacksAndMessages(null);
        }

        Runnable retry = new Runnable() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // mCount is reset only on the give-up path below. A chain that ends by
                        // dismissing the dialog leaves its count for the next one.
                        mCount++;
                        if (mCount > 3) {
                            PLog.d("onProgress - retry fail");

                            dismissProgressDialog();
                            refreshPopup();
                            mCount = 0;
                            taggedOnce = 0;
                        } else {
                            PLog.d("onProgress - retry " + mCount);

                            if (mApp.mP2pMan != null && mApp.mP2pChannel != null) {
                                mApp.mP2pMan.cancelConnect(mApp.mP2pChannel, new ActionListener() {

                                    @Override
                                    public void onSuccess() {
                                        PLog.d("onProgress - cancelConnect success");
                                        dismissReSearchDialog();
                                        // Both outcomes of cancelConnect lead to the same new
                                        // search; a failed cancel does not stop the retry.
                                        ConnectionService.getInstance().findP2pChannel(TemplateActivity.this, getDiscoverImpl(), R.string.searching, 1000, true);
                                    }

                                    @Override
                                    public void onFailure(int reason) {
                                        PLog.d("onProgress - cancelConnect fail");
                                        dismissReSearchDialog();
                                        ConnectionService.getInstance().findP2pChannel(TemplateActivity.this, getDiscoverImpl(), R.string.searching, 1000, true);
                                    }
                                });
                            }

                            // `this` is the inner runnable, so later rounds run the counting step
                            // directly from the handler without another runOnUiThread wrap.
                            mHandler_ProgressDialogOff.postDelayed(this, 30000);
                        }
                    }
                });
            }
        };
        mHandler_ProgressDialogOff.postDelayed(retry, 30000);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Showing a dialog on a finishing activity throws, so nothing is shown then.
                if (isFinishing())
                    return;

                try {
                    if (progressDialog != null) {

                        progressDialog.setMessage(message);
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(true);
                        progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
                        progressDialog.show();
                    } else {

                        try {
                            progressDialog = new ProgressDialog(TemplateActivity.this);
                            progressDialog.setMessage(message);
                            progressDialog.setCancelable(false);
                            progressDialog.setIndeterminate(true);
                            progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
                            // Kept in dialogList so it can be found and dismissed elsewhere.
                            // dismissProgressDialog() removes it again.
                            dialogList.add(progressDialog);
                            progressDialog.show();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            PLog.e(Log.getStackTraceString(new Throwable()));
                        }
                    }

                    // A single-space message is used to clear the dialog. The dismiss also removes
                    // the watchdog posted above.
                    if (message.equals(" ")) {
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PLog.e(Log.getStackTraceString(new Throwable()));
                }
            }
        });
    }

    /**
     * Cancels the watchdog at once, then closes the dialog on the UI thread. Calling it when
     * nothing is showing is harmless, and exceptions are swallowed.
     */
    private void dismissProgressDialog() {
        PLog.d("dismissProgressDialog");

        if (mHandler_ProgressDialogOff != null) {
            mHandler_ProgressDialogOff.removeCallbacksAndMessages(null);

        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    if (progressDialog != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        dialogList.remove(progressDialog);
                        progressDialog = null;
                    }
                    dismissReSearchDialog();

                } catch (Exception e) {
                }
            }
        });
    }


    public void disconnect() {
        dismissProgressDialog();
        if (mApp.mP2pMan != null && mApp.mP2pChannel != null) {

            mApp.mP2pMan.removeGroup(mApp.mP2pChannel, new ActionListener() {

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int reasonCode) {
                    AppCore.getInstance().showToast(TemplateActivity.this, getString(R.string.disconnect_failed));
                }
            });
        }
    }

    public void disconnected() {
        // Status is set before refreshPopup() so the popup reflects the disconnect.
        PrinterManager.getInstance().status = PrinterManager.STATUS.DISCONNECTED;
        refreshPopup();
    }


    public void connected() {
        AppCore.getInstance().showToast(this, getString(R.string.connect_success));

        dismissProgressDialog();

        if (moveToTaskbackreservedNfcTaggingPhoto) {

            readyToPrintLy.setVisibility(View.VISIBLE);
            pagerIndicatorLy.setVisibility(View.GONE);
            llBottomBtnsLy.setVisibility(View.GONE);
            dash_view.setVisibility(View.VISIBLE);

            if (photo.getvCard() == null) {

                qrLy.setVisibility(View.GONE);
            }

            ConnectedReadyToPrintProgress = 0;
            donutProgress.setProgress(ConnectedReadyToPrintProgress);
            donutProgress.setRotation(270);
            progressText.setText("3");

            isTaggingSelectFit = true;
            viewPager.setPagingEnabled(false);
            isConnectedExit = false;

            // Ticks every 30 ms and stops raising progress at 101. About 100 ticks (around 3 s)
            // bring it to 100, which triggers the print step below.
            mConnectedThread = new Thread() {
                public void run() {
                    try {
                        while (!isConnectedExit) {
                            Thread.sleep(30);
                            try {
                                if (ConnectedReadyToPrintProgress < 101) {
                                    ConnectedReadyToPrintProgress++;
                                }

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        donutProgress.setProgress(ConnectedReadyToPrintProgress * 3);
                                        // Countdown text: progress 0–32 shows 3, 33–65 shows 2,
                                        // 66–98 shows 1, and 99 or more shows blank.
                                        int intTime = 3 - (ConnectedReadyToPrintProgress / 33);
                                        int intCountDown = (intTime > 0) ? intTime : 0;
                                        if (intCountDown > 0) {
                                            progressText.setText("" + intCountDown);
                                        } else {
                                            progressText.setText("");
                                            if (ConnectedReadyToPrintProgress > 101) {
                                                isConnectedExit = true;
                                            }
                                        }
                                        // Back press ends the countdown without printing and hands
                                        // orientation back to the sensor.
                                        if (mBackPress) {
                                            isConnectedExit = true;
                                            OrientationManager.getInstance().setFixedOrientation(TemplateActivity.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                            OrientationManager.getInstance().setOrientationStatus(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                            return;
                                        }

                                        // The print step is tied to the value being exactly 100
                                        // when this UI runnable reads it.
                                        if (ConnectedReadyToPrintProgress == 100) {
                                            readyToPrintLy.setVisibility(View.GONE);
                                            dash_view.setVisibility(View.VISIBLE);
                                            setPhotoAdapterMode(Mode.Print);
                                            WifiP2pDevice device = AppCore.getInstance().getConnectedPeer();
                                            if (device != null) {
                                                // Printing needs both a connected peer and an open
                                                // socket channel; otherwise a device search starts
                                                // with a matching message.
                                                if (mApp.mSocketCh != null) {
                                                    // Edit, pen and edited modes never auto-print, so
                                                    // the user's changes are not sent unfinished.
                                                    if (mCurrentMode == Mode.Edit || mCurrentMode == Mode.Pen || mCurrentMode == Mode.Edited) {
                                                        //nothing to do
                                                    } else {
                                                        print();
                                                    }
                                                } else {
                                                    ConnectionService.getInstance().startSearchDevice(TemplateActivity.this, getDiscoverImpl(), R.string.processing);
                                                }

                                            } else {
                                                ConnectionService.getInstance().startSearchDevice(TemplateActivity.this, getDiscoverImpl(), R.string.searching);

                                            }
                                            isConnectedExit = true;
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                                PLog.e(Log.getStackTraceString(new Throwable()));
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        PLog.e(Log.getStackTraceString(new Throwable()));
                    }
                }
            };
            mConnectedThread.start();


        } else {
            setPhotoAdapterMode(Mode.Print);
            // Outside the tagging flow only Edit and Pen block the automatic print.
            if (mCurrentMode == Mode.Edit || mCurrentMode == Mode.Pen) {
                //nothing to do
            } else {
                print();
            }
        }
    }

    /**
     * Classifies clip_url by substring, and the first match wins. Any match marks the photo as a
     * remote image (imgType 1, which init() loads from a URI rather than a file) and turns off the
     * first auto-scroll. A URL with no match leaves the photo unchanged.
     */
    private void checkClipUrl() {

        if (clip_url != null) {

            if (clip_url.contains("instagram")) {
                AppCore.firstAutoScroll = false;
                photo.setImgType(1);
                photo.setSnsType(1);
            } else if (clip_url.contains("youtu.be")) {
                AppCore.firstAutoScroll = false;
                photo.setImgType(1);
                photo.setSnsType(4);
            } else if (clip_url.contains("goo.gl")) {
                AppCore.firstAutoScroll = false;
                photo.setImgType(1);
                photo.setSnsType(5);
            } else if (clip_url.contains("photos.google.com")) {
                AppCore.firstAutoScroll = false;
                photo.setImgType(1);
                photo.setSnsType(5);
            } else if (clip_url.contains("google.android.apps.photos")) {
                AppCore.firstAutoScroll = false;
                photo.setImgType(1);
                photo.setSnsType(5);
            } else if (clip_url.contains("com.tencent.mobileqq")) {
                AppCore.firstAutoScroll = false;
                photo.setImgType(1);
                photo.setSnsType(6);
            } else if (clip_url.contains("com.tencent.mm")) {
                AppCore.firstAutoScroll = false;
                photo.setImgType(1);
                photo.setSnsType(7);
            }
        }

    }

    /**
     * Maps a content URI to its MediaStore DATA file path. Returns null when the query yields no
     * cursor. It assumes the cursor has at least one row. The cursor is closed on every path,
     * including the return.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Linear scan of every gallery photo for one whose image URI equals the resolved path. When
     * none matches, including a null path, it returns a fresh empty Photo.
     */
    private Photo getGalleryPhotoData(Uri contentUri) {
        Photo photo = new Photo();

        String path = getRealPathFromURI(contentUri);

        ArrayList<Photo> photos = PhotoManager.getInstance().getAllPhotos(this);
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getImgUri().equals(path)) {
                photo = photos.get(i);
                break;
            }
        }

        return photo;
    }

    /**
     * Chooses the photo to show and then calls init(), or closes the screen when there is none.
     * The stored action intent takes precedence over getIntent(), but the "from_nfc" check reads
     * getIntent()'s action.
     */
    private void checkCurrentTargetPhoto() {

        String checkIntent = "intentCheck";

        if (getIntent() != null && getIntent().getAction() != null)
            checkIntent = getIntent().getAction();

        Intent intent;
        if (AppCore.getActionIntent() != null) {
            intent = AppCore.getActionIntent();
        } else {
            intent = getIntent();
        }

        if ((Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) && intent.getType() != null && intent.getType().startsWith("image/")) {

            // For "from_nfc" the photo is already in PhotoManager, so the shared URI is ignored.
            if (!checkIntent.equals("from_nfc")) {
                Uri imageUri;
                if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                } else {
                    // With several shared images only the first one is used.
                    int index = 0;
                    ArrayList<Uri> uriList = AppCore.getActionIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (uriList != null && uriList.size() > 0) {
                        imageUri = uriList.get(index);
                        PLog.d("DEBUG - checkCurrentTargetPhoto() - uri : " + imageUri);
                        PLog.d("DEBUG - checkCurrentTargetPhoto() - list.size() : " + uriList.size());
                    } else {
                        imageUri = null;
                    }
                }

                if (imageUri != null) {

                    // Gallery media is matched against the local photo list. clip_url is set to ""
                    // (non-null) because there is no web link to classify.
                    if (imageUri.toString().contains("@media/external")) {
                        photo = getGalleryPhotoData(imageUri);
                        clip_url = "";
                        PhotoManager.getInstance().setCurrentTargetPhoto(photo);
                    } else {
                        photo = PhotoManager.getInstance().setImageUriToTargetPhoto(this.getApplicationContext(), imageUri);
                        // Any other URI is treated as a clip link, stored on the photo and
                        // classified by checkClipUrl().
                        photo.setvCard(null);

                        clip_url = imageUri.toString();
                        photo.setUrl(clip_url);
                        checkClipUrl();
                    }
                    init();
                } else {
                    finish();
                }

            } else {
                photo = PhotoManager.getInstance().getCurrentTargetPhoto();
                if (photo != null) {
                    photo.setvCard(null);
                    clip_url = PhotoManager.getInstance().getCurrentTargetUrl();
                    init();

                } else {
                    finish();
                }
            }

        } else {
            photo = PhotoManager.getInstance().getCurrentTargetPhoto();
            if (photo != null) {
                photo.setvCard(null);
                clip_url = PhotoManager.getInstance().getCurrentTargetUrl();
                init();

            } else {
                finish();
            }
        }
    }

    /**
     * Zero means no hash has been set.
     */
    private int getHashCode() {
        return mHashCode;
    }

    /**
     * Decodes the target photo off the main thread. Glide's get() blocks, so it cannot run on the
     * UI thread. THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queuing
     * behind them.
     */
    private void init() {

        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... params) {

                int w = DisplayUtil.getDisplayWidthPixels(TemplateActivity.this);
                int h = DisplayUtil.getDisplayheightPixels(TemplateActivity.this);
                // Caps the decode size, e.g. a 1440x2560 display decodes at most 1080x1920.
                if (w > 1080) {
                    w = 1080;
                }
                if (h > 1920) {
                    h = 1920;
                }

                // imgType 0 is a local file and 1 is a URI. Any other value loads nothing.
                if (photo.getImgType() == 0) {
                    String url = null;
                    // birthType 1 prefers the original URI and falls back to imgUri when that is
                    // null.
                    if (photo.getBirthType() == 1)
                        url = photo.getOrgUri();

                    if (url == null)
                        url = photo.getImgUri();

                    try {
                        // The previous bitmap is recycled before the replacement is decoded.
                        CommonUtils.recycleBitmap(targetBitmap);
                        // The signature keys the result on path and file date. Memory and disk
                        // caching are both turned off, so every call decodes afresh.
                        targetBitmap = Glide.
                                with(TemplateActivity.this).
                                load(new File(url)).
                                asBitmap().
                                fitCenter().
                                diskCacheStrategy(DiskCacheStrategy.RESULT).
                                signature(new StringSignature("preview-" + url + photo.getFileDate())).
                                diskCacheStrategy(DiskCacheStrategy.NONE). //disable disk caching
                                skipMemoryCache(true).
                                format(DecodeFormat.PREFER_ARGB_8888).
                                into(w, h).
                                get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        PLog.e(Log.getStackTraceString(new Throwable()));
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        PLog.e(Log.getStackTraceString(new Throwable()));
                    }
                } else if (photo.getImgType() == 1) {
                    try {

                        CommonUtils.recycleBitmap(targetBitmap);
                        targetBitmap = Glide.
                                with(TemplateActivity.this).
                                load(photo.getImgUri()).
                                asBitmap().
                                fitCenter().
                                diskCacheStrategy(DiskCacheStrategy.NONE). //disable disk caching
                                skipMemoryCache(true).
                                format(DecodeFormat.PREFER_ARGB_8888).
                                into(w, h).
                                get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        PLog.e(Log.getStackTraceString(new Throwable()));
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        PLog.e(Log.getStackTraceString(new Throwable()));
                    }
                }

                if (targetBitmap != null) {
                }

                return targetBitmap;

            }

            @Override
            protected void onPostExecute(Object result) {

                // The adapter is refreshed only once a hash is set and a bitmap was decoded.
                if (getHashCode() != 0 && targetBitmap != null) {
                    refreshAdpaterItems();
                }

                super.onPostExecute(result);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
