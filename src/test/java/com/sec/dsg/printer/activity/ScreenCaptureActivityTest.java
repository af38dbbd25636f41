package com.sec.dsg.printer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.MediaStoreHost;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.ShadowWifiDirect;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.manager.PrinterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The printer's NFC tag: on a screen of the app it links to that printer; with no screen of the
 * app in front it starts tag-and-print by screen capture (ScreenCaptureActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCaptureActivityTest {

    @After
    public void end() throws Exception {
        Host.close();
        Phone.printerOff();
    }

    /** The app started on a phone with NFC, its first-start help on tag-and-print closed. */
    private static Activity home() throws Exception {
        Phone.nfc();
        Activity home = Host.home();
        Dialog help = ShadowDialog.getLatestDialog();
        if (help != null && help.isShowing()) {
            help.cancel();
        }
        Host.settle(300);
        return home;
    }

    private static void linkedAfterTag() throws Exception {
        Phone.tag(Phone.PRINTER_TAG);
        Phone.wait(3);
        Host.settle(2000);
        assertEquals(ShadowWifiDirect.PRINTER_ADDRESS, AppCore.targetDeviceAddress);
        assertTrue(ShadowWifiDirect.linked());
        assertNotEquals(PrinterManager.STATUS.DISCONNECTED, PrinterManager.getInstance().status);
    }

    @Test
    public void aTagOnTheHomeScreenLinksToThatPrinter() throws Exception {
        Phone.printerOn();
        home();
        linkedAfterTag();
    }

    @Test
    public void aTagOnTheOptionsScreenLinksToThatPrinter() throws Exception {
        Phone.printerOn();
        home().findViewById(R.id.menuBtn).performClick();
        Host.settle(500);
        assertTrue(Host.front() instanceof OptionActivity);
        linkedAfterTag();
    }

    @Test
    public void theTagRuleTakesOnlyURIsOf38CharactersAndMapsA4ToA6() throws Exception {
        home().onBackPressed(); // the user leaves the app
        Host.settle(500);
        assertNull(Host.front());
        // 37 characters: not a printer's tag
        AppCore.targetDeviceAddress = null;
        Phone.tag("http://printer.tag/m/a4:12:34:56:78:9");
        assertNull(AppCore.targetDeviceAddress);
        // 38 characters without "a4" at 21: the last 16 characters
        Phone.tag("http://printer.tag/m/12:34:56:78:9a:bc");
        assertEquals("2:34:56:78:9a:bc", AppCore.targetDeviceAddress);
        Phone.tag(Phone.PRINTER_TAG);
        assertEquals(ShadowWifiDirect.PRINTER_ADDRESS, AppCore.targetDeviceAddress);
    }

    @Test
    public void aTagWithNoScreenOfTheAppInFrontAsksToCaptureTheScreen() throws Exception {
        MediaStoreHost.addPhoto("photo", 640, 480, 0xFF64B5F6);
        home().onBackPressed();
        Host.settle(500);

        Activity capture = Phone.tag(Phone.PRINTER_TAG);
        assertTrue(capture instanceof ScreenCaptureActivity);
        Host.settle(1000);
        ShadowActivity.IntentForResult consent = shadowOf(capture).getNextStartedActivityForResult();
        assertTrue(consent.intent.getComponent().getClassName().contains("MediaProjection"));
        // the user refuses
        shadowOf(capture).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        Host.settle(1000);
        assertEquals(capture.getString(R.string.canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.front() instanceof MainActivity);

        // away from the app again, and this time the user agrees
        Host.front().onBackPressed();
        Host.settle(500);
        capture = Phone.tag(Phone.PRINTER_TAG);
        Host.settle(1000);
        consent = shadowOf(capture).getNextStartedActivityForResult();
        // Android's consent result carries the system's projection, which Robolectric cannot
        // give: the app's MediaProjection stays null, the capture fails, and the app goes home
        shadowOf(capture).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        Host.settle(3000);
        assertTrue(Host.front() instanceof MainActivity);
    }

    @Test
    public void aTagOnTheTemplateScreenLinksToThatPrinterAndPrintsThePhoto() throws Exception {
        MediaStoreHost.addPhoto("photo", 640, 480, 0xFF64B5F6);
        Phone.printerOn();
        Activity home = home();
        RecyclerView grid = home.findViewById(R.id.card_recycler_view);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_album_img).performClick();
        Host.settle(2000);
        assertTrue(Host.front() instanceof TemplateActivity);
        linkedAfterTag();
        Host.settle(5000);
        assertEquals(1, Phone.printer.received.size());
    }
}
