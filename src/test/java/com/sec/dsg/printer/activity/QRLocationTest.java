package com.sec.dsg.printer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.location.Address;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.dialog.GetLocationBaiduDialog;
import com.sec.dsg.printer.dialog.GetLocationDialog;

/**
 * The location tag, on a phone without an app store (the map/location SDK and its dialog) and on
 * one with a store (Android's location services and GetLocationDialog): the address of the
 * device's position fills the tag (up to its 40 characters), and one too long for the QR code's
 * 200 bytes is refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = QRHost.PlaceGeocoder.class)
public class QRLocationTest {

    /** The address there, as the location tag keeps it: its first 40 characters. */
    private static final String BUSAN_TAG = "Busan Metropolitan City Jung-gu Jungang-";

    private Address seoul;
    private Address busan;
    private Address farAway;

    @Before
    public void places() {
        QRHost.places.clear();
        QRHost.askedOnMainThread = false;
        seoul = QRHost.place(37.5, 127.03, "Seoul", "Gangnam-gu", "Teheran-ro", "152");
        busan = QRHost.place(35.1, 129.04, "Busan Metropolitan City", "Jung-gu", "Jungang-daero", "26");
        StringBuilder longName = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            longName.append("Long Street ");
        }
        farAway = QRHost.place(-45.0, 170.5, "Otago", "Dunedin", longName.toString().trim(), "1");
        QRHost.moveTo(seoul);
    }

    @Test
    public void withoutStoreTheMapDialogFillsTheTag() throws Exception {
        QRActivity qr = QRHost.open();
        assertFalse(AppCore.getInstance().isGooglePlay());
        assertEquals("Seoul Gangnam-gu Teheran-ro 152", QRHost.edit(qr, 1).getText().toString());
        pickThenRefuse(qr, GetLocationBaiduDialog.class, R.id.dglb_bt_myloc, R.id.dglb_doneBtn);
    }

    @Test
    @Config(application = QRHost.StoreApp.class)
    public void withStoreTheLocationDialogFillsTheTag() throws Exception {
        QRActivity qr = QRHost.open();
        assertTrue(AppCore.getInstance().isGooglePlay());
        assertEquals("Seoul Gangnam-gu Teheran-ro 152 ", QRHost.edit(qr, 1).getText().toString());
        pickThenRefuse(qr, GetLocationDialog.class, R.id.dgl_bt_myloc, R.id.dgl_doneBtn);
    }

    @Test
    @Config(application = QRHost.StoreApp.class)
    public void withStoreAnAddedTagGetsTheDevicesAddressAwayFromTheScreensThread() throws Exception {
        QRHost.template();
        // the photo was taken in Busan: 35 6' 0", 129 2' 24"
        ExifInterface exif = new ExifInterface(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Camera/qr.jpg").getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "35/1,6/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "129/1,2/1,24/1");
        exif.saveAttributes();
        QRActivity qr = QRHost.reopen();
        assertEquals(BUSAN_TAG, QRHost.edit(qr, 1).getText().toString());

        QRHost.addTags(qr, R.id.tag_1);
        Host.settle(500);
        assertEquals("Seoul Gangnam-gu Teheran-ro 152", QRHost.edit(qr, 2).getText().toString());
        assertFalse(QRHost.askedOnMainThread);
    }

    /** In Busan the dialog of that type fills the tag; far away, its address is too long. */
    private void pickThenRefuse(QRActivity qr, Class<? extends Dialog> type, int myLocation, int done) throws Exception {
        assertTrue(type.isInstance(pick(qr, busan, myLocation, done)));
        assertEquals(BUSAN_TAG, QRHost.edit(qr, 1).getText().toString());

        pick(qr, farAway, myLocation, done);
        assertEquals(qr.getString(R.string.error_qr_max_byte), ShadowToast.getTextOfLatestToast());
        assertEquals(BUSAN_TAG, QRHost.edit(qr, 1).getText().toString());
    }

    /** Taps the location tag, then "my location" where the device is now, then Done. */
    private Dialog pick(QRActivity qr, Address where, int myLocation, int done) throws Exception {
        QRHost.edit(qr, 1).performClick();
        Host.settle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        QRHost.moveTo(where);
        d.findViewById(myLocation).performClick();
        QRHost.moveTo(where);
        Host.settle(1500);
        d.findViewById(done).performClick();
        Host.settle(300);
        assertFalse(d.isShowing());
        return d;
    }
}
