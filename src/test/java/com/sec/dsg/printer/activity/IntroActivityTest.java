package com.sec.dsg.printer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.MediaStoreHost;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.dialog.MultiSelectImageSetDialog;
import com.sec.dsg.printer.manager.PhotoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInPrinter;

/** Shares from other apps: the launcher entry hands them to the home screen, which opens what fits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntroActivityTest {

    @After
    public void end() throws Exception {
        Host.close();
        Phone.printerOff();
    }

    /**
     * Another app shares, as its startActivity does: Android picks the app's entry by the intent's
     * type. At the app's first start the user agrees to the terms.
     */
    private static void share(Intent intent) throws Exception {
        Host.grantAll();
        boolean firstStart = !AppCore.getInstance().isTACAgree();
        Host.start(intent);
        if (firstStart) {
            Host.agree();
        }
    }

    @Test
    public void aSharedImageReachesTheTemplateScreen() throws Exception {
        Uri shared = MediaStoreHost.addPhoto("shared", 640, 480, Color.MAGENTA);
        share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared));
        Host.settle(1000);
        assertTrue(Host.front() instanceof TemplateActivity);
        // a copy of it under Pictures/ShareToMobilePrinter is what the screen edits
        assertTrue(PhotoManager.getInstance().getCurrentTargetPhoto().getImgUri().startsWith(PhotoManager.SHARE_TO_IMAGESTAMP_DOWNLOAD_FILE_PATH));

        // back home, another share while the home screen runs: its template screen stays in front
        Host.front().onBackPressed();
        Host.settle(1000);
        assertTrue(Host.front() instanceof MainActivity);
        share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, MediaStoreHost.addPhoto("next", 480, 640, Color.CYAN)));
        Host.settle(1000);
        assertTrue(Host.front() instanceof TemplateActivity);
        TemplatePrintTest.assertNear(Color.CYAN, BitmapFactory.decodeFile(PhotoManager.getInstance().getCurrentTargetPhoto().getImgUri()).getPixel(240, 320));
    }

    @Test
    public void sharedTextWithALinkToAnImageOpensThatImage() throws Exception {
        Map<String, Object[]> pages = new HashMap<>();
        String site = Phone.site(pages);
        pages.put("/photo.png", Phone.image(800, 600, Color.CYAN));
        share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Our trip " + site + "/photo.png"));
        Host.settle(3000);
        assertTrue(Host.front() instanceof TemplateActivity);
        assertEquals(site + "/photo.png", PhotoManager.getInstance().getCurrentTargetPhoto().getImgUri());
    }

    @Test
    public void sharedImagesAreCutToTheFreeQueueSpaceAndSetForPrinting() throws Exception {
        ArrayList<Uri> shared = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            shared.add(MediaStoreHost.addPhoto("shared" + i, 320, 240, Color.YELLOW));
        }
        Phone.printerOn();
        Host.home(); // the app was opened before, its printer not linked yet
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
        // the sender's Android carries the streams in the clip data too
        ClipData clip = ClipData.newRawUri("", shared.get(0));
        for (int i = 1; i < shared.size(); i++) {
            clip.addItem(new ClipData.Item(shared.get(i)));
        }
        send.setClipData(clip);
        share(send);
        // not linked yet: the app searches, the user picks the printer
        Host.connectFromHome();

        // 11 shared, 10 free in the queue: the app says it keeps 10
        Dialog cut = ShadowDialog.getLatestDialog();
        assertEquals(Host.front().getString(R.string.multiselect_add2), ((TextView) cut.findViewById(R.id.desText)).getText().toString());
        cut.findViewById(R.id.okBtn).performClick();
        Host.settle(3000);
        Dialog set = ShadowDialog.getLatestDialog();
        assertTrue(set instanceof MultiSelectImageSetDialog && set.isShowing());
        assertEquals("(1/10)", ((TextView) set.findViewById(R.id.tvPageNum)).getText().toString());
    }

    @Test
    public void sharedImagesMeetAFullQueueWithItsAlert() throws Exception {
        ArrayList<Uri> photos = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            photos.add(MediaStoreHost.addPhoto("photo" + i, 320, 240, Color.YELLOW));
        }
        Phone.printerOn().stopNextPrintWith(StandInPrinter.PAPER_EMPTY);
        Activity home = Host.home();
        Host.connectFromHome();
        // ten photos printed from the home screen: the paper runs out at the first, all ten wait
        home.findViewById(R.id.tvMultiSelect).performClick();
        Host.settle(1000);
        RecyclerView grid = home.findViewById(R.id.card_recycler_view);
        for (int i = 0; i < 10; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_album_img).performClick();
            Host.settle(100);
        }
        home.findViewById(R.id.tvMultiSelectPrintBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick(); // the multi-select guide
        Host.settle(3000);
        ShadowDialog.getLatestDialog().findViewById(R.id.printBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        Host.settle(8000);

        // another app shares one more
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(photos.subList(0, 1)));
        send.setClipData(ClipData.newRawUri("", photos.get(0)));
        share(send);
        Dialog full = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.alert_photo_list_full), ((TextView) full.findViewById(R.id.desText)).getText().toString());
    }
}
