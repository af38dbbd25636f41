package com.sec.dsg.printer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Android host's part for runs and tests under Robolectric: it grants what a user grants at the
 * prompt, starts the activities and services that the app asks the system for, lets time pass and
 * takes pictures of the screens. It supplies nothing that the app itself should hold.
 */
public final class Host {

    private static final Map<String, Service> services = new HashMap<>();
    private static Activity front;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants every permission the manifest asks for, as a user answering each prompt with yes. */
    public static void grantAll() throws Exception {
        PackageInfo info = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    /** Starts the launcher's entry of the app, as the home screen does. */
    public static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts the activity that the system would pick for this intent. */
    public static Activity start(Intent intent) throws Exception {
        ComponentName cn = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app().getPackageManager());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        front = Robolectric.buildActivity(cls, intent).setup().get();
        settle(200);
        return front;
    }

    /** The screen in front: the last one started and not finished. */
    public static Activity front() {
        return front;
    }

    /**
     * Lets the app run for about ms milliseconds: the main looper with its delayed posts, and the
     * app's own threads in real time. Then starts what the app asked for meanwhile.
     */
    public static void settle(long ms) throws Exception {
        long end = SystemClock.uptimeMillis() + ms;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runServices();
        } while (SystemClock.uptimeMillis() < end);
    }

    /** Creates each service the app started, once, and hands it every start command. */
    public static void runServices() throws Exception {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            Service s = services.get(name);
            if (s == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                s = Robolectric.buildService(cls, next).create().get();
                services.put(name, s);
            }
            s.onStartCommand(next, 0, 1);
        }
    }

    /** Follows the activities the app started, in order; returns the last one, or null. */
    public static Activity follow() throws Exception {
        Activity last = null;
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            last = start(next);
        }
        return last;
    }

    /** A PNG of the window in front (a shown dialog if there is one) under target/screens/. */
    public static File picture(String name) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView()
                : front.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        root.draw(c);
        File dir = new File("target/screens");
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
