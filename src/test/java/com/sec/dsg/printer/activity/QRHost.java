package com.sec.dsg.printer.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.MediaStoreHost;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppCore;

/**
 * The host's part for the QR tag screen's runs: the way there as a user goes (home, a photo of the
 * media store, its template screen in Edit mode, the QR area), the device's position, the places
 * the platform's geocoder knows, and a phone with an app store installed.
 */
final class QRHost {

    /** The places the geocoder service knows, set by the run. */
    static final List<Address> places = new ArrayList<>();

    /** Whether the geocoder service was asked on the screens' (main) thread. */
    static boolean askedOnMainThread;

    private QRHost() {
    }

    /** When the photo of the runs was taken: 2018-03-01 10:20:30 here. */
    static final long TAKEN = new GregorianCalendar(2018, Calendar.MARCH, 1, 10, 20, 30).getTimeInMillis();

    /** Home, tap the photo taken at TAKEN, Edit: the template screen in Edit mode. */
    static TemplateActivity template() throws Exception {
        MediaStoreHost.addPhoto("qr", 640, 480, Color.BLUE);
        ContentValues taken = new ContentValues();
        taken.put(MediaStore.Images.ImageColumns.DATE_TAKEN, TAKEN);
        Host.app().getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, taken, null, null);
        Activity home = Host.home();
        RecyclerView grid = home.findViewById(R.id.card_recycler_view);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_album_img).performClick();
        Host.settle(1500);
        Host.front().findViewById(R.id.llEditBtn).performClick();
        Host.settle(500);
        return (TemplateActivity) Host.front();
    }

    /** The template screen in Edit mode, then its QR area: the QR tag screen in front. */
    static QRActivity open() throws Exception {
        template();
        return reopen();
    }

    /** Taps the QR area of the template screen in front. */
    static QRActivity reopen() throws Exception {
        Host.front().findViewById(R.id.qrImg).performClick();
        Host.settle(1000);
        return (QRActivity) Host.front();
    }

    /** A place the geocoder knows, by its region, city, street and number. */
    static Address place(double lat, double lon, String area, String city, String street, String number) {
        Address a = new Address(Locale.getDefault());
        a.setLatitude(lat);
        a.setLongitude(lon);
        a.setAdminArea(area);
        a.setLocality(city);
        a.setThoroughfare(street);
        a.setFeatureName(number);
        places.add(a);
        return a;
    }

    /** The device, its network location on, gets a fix at that place (also its last known location). */
    static void moveTo(Address a) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(a.getLatitude());
        fix.setLongitude(a.getLongitude());
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
    }

    /** "Add tag", the chosen types in its dialog, OK. */
    static void addTags(QRActivity qr, int... types) throws Exception {
        qr.findViewById(R.id.button).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        for (int type : types) {
            add.findViewById(type).performClick();
        }
        add.findViewById(R.id.okBtn).performClick();
        Host.settle(200);
    }

    /** The tag rows, in order: their text field, check box, the row. */
    static EditText edit(QRActivity qr, int row) {
        return row(qr, row).findViewById(R.id.tagEdit);
    }

    static CheckBox check(QRActivity qr, int row) {
        return row(qr, row).findViewById(R.id.tagCheck);
    }

    static View row(QRActivity qr, int row) {
        return ((LinearLayout) qr.findViewById(R.id.tagLy)).getChildAt(row);
    }

    static int rows(QRActivity qr) {
        return ((LinearLayout) qr.findViewById(R.id.tagLy)).getChildCount();
    }

    /** The text of the QR code an image view shows, read with zxing. */
    static String decode(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))), hints).getText();
    }

    /** The platform's geocoder service, answering for the places the run set. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            askedOnMainThread |= Looper.getMainLooper().isCurrentThread();
            List<Address> found = new ArrayList<>();
            for (Address a : places) {
                if (Math.abs(a.getLatitude() - lat) < 1e-4 && Math.abs(a.getLongitude() - lon) < 1e-4) {
                    found.add(a);
                }
            }
            return found;
        }

        @Implementation
        protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener listener) {
            listener.onGeocode(getFromLocation(lat, lon, max));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : places) {
                if ((a.getAdminArea() + " " + a.getLocality() + " " + a.getThoroughfare()).contains(name)) {
                    found.add(a);
                }
            }
            return found;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            listener.onGeocode(getFromLocationName(name, max));
        }
    }

    /** The app on a phone where the app store is installed before the app starts. */
    public static class StoreApp extends AppCore {
        @Override
        public void onCreate() {
            ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(getPackageManager()).addActivityIfNotPresent(store);
            shadowOf(getPackageManager()).addIntentFilterForActivity(store, launcher);
            super.onCreate();
        }
    }
}
