package com.sec.dsg.printer.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.PrinterRun;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.robolectric.shadows.ShadowNfcAdapter;

import standin.StandInPrinter;

/**
 * The phone's and the world's part in the home, share and tag runs: the stand-in printer with its
 * update server, a finger on the screen, the printer's NFC tag held to the phone, a small web
 * site on this machine, and time passing while the app waits on its main thread.
 */
final class Phone {

    /** A tag URI of 38 characters whose characters 21-22 are "a4": the rule gives the peer a6:12:34:56:78:9a. */
    static final String PRINTER_TAG = "http://printer.tag/m/a4:12:34:56:78:9a";

    static StandInPrinter printer;
    private static PrinterRun run;

    private Phone() {
    }

    /** Switches the stand-in printer on, with the update server of the same firmware. */
    static StandInPrinter printerOn() throws Exception {
        run = new PrinterRun();
        return printer = run.printer;
    }

    static void printerOff() throws Exception {
        if (run != null) {
            run.close();
            run = null;
            printer = null;
        }
    }

    /** A phone with NFC, switched on: set before the app starts. */
    static void nfc() {
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(Host.app())).setEnabled(true);
    }

    /**
     * Holds the tag to the phone. As Android's NFC service does, the screen in front that asked
     * for the foreground dispatch gets the tag; else the app's manifest entry for NDEF starts.
     */
    static Activity tag(String uri) throws Exception {
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(uri));
        tag.putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag());
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(NdefRecord.createUri(uri))});
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(Host.app()));
        Activity front = Host.front();
        if (front != null && nfc.getEnabledActivity() == front) {
            Intent dispatch = shadowOf(nfc.getIntent()).getSavedIntent();
            tag.setComponent(dispatch.getComponent()).addFlags(dispatch.getFlags());
        } else {
            // the entry starts in a task of its own, the one Android then reports as running
            tag.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = task.topActivity = tag.resolveActivity(Host.app().getPackageManager());
            shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        }
        return Host.start(tag);
    }

    /** A finger moving from y0 to y1 over the view. */
    static void swipe(View v, int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, y1, 0));
    }

    /** Time passing while the app only waits on its main thread (searches, retries). */
    static void wait(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Host.settle(300);
    }

    /** A web site on 127.0.0.1: path to content type and body. Returns its base URL. */
    static String site(final Map<String, Object[]> pages) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Object[] page = pages.get(exchange.getRequestURI().getPath());
            byte[] body = page == null ? new byte[0] : (byte[]) page[1];
            if (page != null) {
                exchange.getResponseHeaders().set("Content-Type", (String) page[0]);
            }
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A PNG of w x h pixels in one colour, as a web site serves it. */
    static Object[] image(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Object[] {"image/png", out.toByteArray()};
    }

    static Object[] page(String html) {
        return new Object[] {"text/html", html.getBytes()};
    }
}
