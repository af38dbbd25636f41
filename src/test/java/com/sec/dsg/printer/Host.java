package com.sec.dsg.printer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Android host's part for runs and tests under Robolectric: it grants what a user grants at the
 * prompt, keeps the app's screens in a task as Android's activity manager does (starting, pausing,
 * bringing back, finishing, handing back results), creates the services the app starts, lets time
 * pass and takes pictures of the screens. It supplies nothing that the app itself should hold.
 */
public final class Host {

    /** One screen in the task: its controller, whether it is in front, and who asked for a result. */
    private static final class Screen {
        final ActivityController<? extends Activity> c;
        final Intent intent;
        final Activity caller;
        final int requestCode;
        boolean resumed = true;
        boolean destroyed;

        Screen(ActivityController<? extends Activity> c, Intent intent, Activity caller, int requestCode) {
            this.c = c;
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final List<Screen> task = new ArrayList<>();
    private static Application owner;

    private Host() {
    }

    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        if (owner != app) {
            // A new test in the same JVM: the last one's process ends, its screens and services
            // with it, so that the app's statics (e.g. the running service) are let go.
            close();
            owner = app;
        }
        return app;
    }

    /**
     * Ends the app's screens and services, as when its process ends. A test that leaves screens
     * calls it when done (@After): then they end while their receivers are still registered.
     */
    public static void close() {
        for (Screen s : task) {
            end(s);
        }
        for (ServiceController<? extends Service> c : services.values()) {
            try {
                c.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        task.clear();
        services.clear();
        MediaStoreHost.reset();
        ShadowWifiDirect.reset();
    }

    /** Grants every permission the manifest asks for, as a user answering each prompt with yes. */
    public static void grantAll() throws Exception {
        PackageInfo info = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    /** Starts the launcher's entry of the app, as the home screen does. */
    public static Activity launch() throws Exception {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /**
     * The way to the home screen that every job starts from: permissions granted, the launcher
     * entry started, the terms agreed with their OK button as a user does. Returns MainActivity.
     */
    public static Activity home() throws Exception {
        grantAll();
        launch();
        return agree();
    }

    /** OK on the terms shown at the first start, as the user agrees; returns the screen in front. */
    public static Activity agree() throws Exception {
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing()) {
            terms.findViewById(R.id.okBtn).performClick();
        }
        settle(1000);
        return front();
    }

    /**
     * Connects to the stand-in printer from the home screen as a user does: "go to connect", then
     * OK in the list of printers found. The stand-in printer must be running.
     */
    public static void connectFromHome() throws Exception {
        Activity home = front();
        home.findViewById(R.id.bigPrintStatusTextUnderline).performClick();
        settle(3000);
        Dialog peers = ShadowDialog.getLatestDialog();
        if (peers instanceof android.support.v7.app.AlertDialog && peers.isShowing()) {
            ((android.support.v7.app.AlertDialog) peers).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle(3000);
    }

    /** Starts the activity that the system picks for this intent, as startActivity does. */
    public static Activity start(Intent intent) throws Exception {
        return start(intent, null, -1);
    }

    private static Activity start(Intent intent, Activity caller, int requestCode) throws Exception {
        ComponentName cn = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app().getPackageManager());
        ActivityInfo info = app().getPackageManager().getActivityInfo(cn, 0);
        Screen top = top();
        Screen existing = null;
        for (Screen s : task) {
            if (!s.destroyed && s.c.get().getClass().getName().equals(cn.getClassName())) {
                existing = s;
            }
        }
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if (existing != null && (clearTop || (singleTop && existing == top))) {
            for (int i = task.size() - 1; task.get(i) != existing; i--) {
                end(task.get(i));
            }
            if (existing.resumed) {
                existing.c.pause();
            }
            existing.c.newIntent(intent);
            bringBack(existing);
        } else {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (Screen s : new ArrayList<>(task)) {
                    end(s);
                }
            } else if (top != null && top.resumed) {
                top.c.pause().stop();
                top.resumed = false;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            task.add(new Screen(c, intent, caller, requestCode));
            c.setup();
        }
        settle(200);
        return front();
    }

    private static void bringBack(Screen s) {
        if (!s.resumed) {
            s.c.restart().resume();
            s.resumed = true;
        } else {
            s.c.resume();
        }
    }

    private static void end(Screen s) {
        if (s.destroyed) {
            return;
        }
        s.destroyed = true;
        try {
            if (s.resumed) {
                s.c.pause();
            }
            s.c.stop().destroy();
        } catch (RuntimeException ignored) {
        }
    }

    private static Screen top() {
        for (int i = task.size() - 1; i >= 0; i--) {
            if (!task.get(i).destroyed) {
                return task.get(i);
            }
        }
        return null;
    }

    /** The screen in front, or null when the app has no screen left. */
    public static Activity front() {
        Screen top = top();
        return top == null ? null : top.c.get();
    }

    /**
     * Lets the app run for about ms milliseconds: the main looper with its delayed posts, and the
     * app's own threads in real time. Meanwhile it does what the app asked of the system: starts
     * services and screens, ends finished screens and hands their results back.
     */
    public static void settle(long ms) throws Exception {
        long end = SystemClock.uptimeMillis() + ms;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runServices();
            follow();
            endFinished();
        } while (SystemClock.uptimeMillis() < end);
    }

    /** Creates each service the app started, once, and hands it every start command. */
    private static void runServices() throws Exception {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            if (s == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                s = Robolectric.buildService(cls, next).create();
                services.put(name, s);
            }
            s.get().onStartCommand(next, 0, 1);
        }
    }

    /**
     * Starts the screens the app asked for, those of this app only, oldest first as Android's
     * activity manager does (Robolectric hands out the newest first).
     */
    private static void follow() throws Exception {
        Screen top = top();
        if (top == null) {
            return;
        }
        ShadowActivity shadow = shadowOf(top.c.get());
        List<ShadowActivity.IntentForResult> asked = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadow.peekNextStartedActivityForResult()) != null) {
            ComponentName cn = next.intent.getComponent() != null ? next.intent.getComponent()
                    : next.intent.resolveActivity(app().getPackageManager());
            if (cn == null || !cn.getPackageName().equals(app().getPackageName())) {
                break; // another app's screen (a picker, the settings): the test plays its part
            }
            asked.add(0, shadow.getNextStartedActivityForResult());
            shadowOf(app()).getNextStartedActivity();
        }
        for (ShadowActivity.IntentForResult r : asked) {
            start(r.intent, top.c.get(), r.requestCode);
        }
    }

    /** Ends the screens that finished, hands back their results and resumes the one below. */
    private static void endFinished() {
        boolean changed = false;
        for (Screen s : new ArrayList<>(task)) {
            if (!s.destroyed && s.c.get().isFinishing()) {
                end(s);
                changed = true;
                if (s.caller != null && s.requestCode >= 0 && !s.caller.isFinishing()) {
                    ShadowActivity r = shadowOf(s.c.get());
                    shadowOf(s.caller).receiveResult(s.intent, r.getResultCode(), r.getResultIntent());
                }
            }
        }
        Screen top = top();
        if (changed && top != null && !top.resumed) {
            bringBack(top);
        }
    }

    /** A PNG of the window in front (a shown dialog if there is one) under target/screens/. */
    public static File picture(String name) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView()
                : front().getWindow().getDecorView();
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
