/*
 * Shows a four-column photo grid in a full-screen dialog: either the device gallery or the printed
 * photos from PhotoManager, picked by the mode given to the constructor. Tapping a photo stores it
 * as PhotoManager's current target, closes the dialog, launches TemplateActivity and finishes the
 * activity that opened the dialog.
 */
package com.sec.dsg.printer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sec.dsg.printer.R;
import com.sec.dsg.printer.activity.TemplateActivity;
import com.sec.dsg.printer.adapter.AlbumAdapter;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.util.DisplayUtil;

import java.util.ArrayList;

public class AlbumDialog extends Dialog
{

    TextView titleText;

    FrameLayout rootLy;

    RecyclerView recyclerView;

    Activity parentActivity;

    /**
     * ALBUM_MODE_GALLERY picks the gallery; any other value shows the printed photos.
     */
    int albumMode;

    public static final int ALBUM_MODE_GALLERY = 0;

    public static final int ALBUM_MODE_PRINTED = 1;

    /**
     * Builds and shows a dialog in one call without returning it.
     */
    public static void show(Activity activity, int mode)
    {
        AlbumDialog albumDialog = new AlbumDialog(activity, mode);
        albumDialog.show();
    }

    public AlbumDialog(Activity activity, int mode)
    {
        super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);

        parentActivity = activity;
        albumMode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.dim);

        setContentView(R.layout.dialog_album);

        setLayout();
        setEvent();
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    private void setLayout()
    {
        rootLy = (FrameLayout)findViewById(R.id.rootLy);

        // Screen width by screen height minus the status bar, all from DisplayUtil.
        rootLy.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtil.getDisplayWidthPixels(parentActivity),
                                                            DisplayUtil.getDisplayheightPixels(parentActivity) - DisplayUtil.getDisplayStatusBarPixels(parentActivity)));

        titleText = (TextView)findViewById(R.id.titleText);

        recyclerView = (RecyclerView)findViewById(R.id.card_recycler_view);

        // Lets RecyclerView skip re-measuring itself when the adapter's items change.
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(parentActivity.getApplicationContext(), 4);

        recyclerView.setLayoutManager(mLayoutManager);

        ArrayList<Photo> photos = null;

        if (albumMode == ALBUM_MODE_GALLERY)
        {
            titleText.setText(parentActivity.getString(R.string.gallery));
            photos = PhotoManager.getInstance().getPhotos(parentActivity);
        }
        else
        {
            titleText.setText(parentActivity.getString(R.string.print_gallery));
            photos = PhotoManager.getInstance().getPrintedPhotos();
        }

        // If the manager returns null, no adapter is set and the grid stays empty.
        if (photos != null)
        {
            AlbumAdapter adapter = new AlbumAdapter(parentActivity, photos, 0) {
                @Override
                public void onItemClick(Photo photo, int position) {
                    startTempleteActiviy(photo);
                }

                @Override
                public void onCheckFull() {

                }

                @Override
                public void onModeChange(int mode) {

                }
            };

            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The target photo is stored before TemplateActivity starts; finishing the parent removes it
     * from the back stack, so Back from TemplateActivity does not return to it.
     */
    private void startTempleteActiviy(Photo photo) {

        PhotoManager.getInstance().setCurrentTargetPhoto(photo);
        dismiss();

        Intent intent = new Intent(parentActivity, TemplateActivity.class);
        parentActivity.startActivity(intent);
        parentActivity.finish();

    }

    private void setEvent()
    {
    }

}
