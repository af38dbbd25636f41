package com.sec.dsg.printer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.widget.TextView;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.ShadowWifiDirect;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.network.HttpGetPacket;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInPrinter;
import standin.StandInUpdateServer;

/**
 * What the options screen's tests share: the stand-in printer and update server on 127.0.0.1 for
 * each test, the way from the home screen to the options screen, and waits for what the app shows.
 */
public abstract class OptionsRun {

    protected StandInPrinter printer;
    protected StandInUpdateServer server;

    @Before
    public void standIns() throws Exception {
        printer = new StandInPrinter(new File("target/standin-printer"));
        printer.start();
        serve(new File("src/test/resources/update-server"));
    }

    @After
    public void stop() throws Exception {
        ShadowWifiDirect.lose(); // the printer is switched off: the app sees the link go
        Host.settle(300);
        Host.close();
        printer.stop();
        server.stop();
    }

    /** Serves this folder instead, at a new address that the app's base URLs point at. */
    protected void serve(File folder) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new StandInUpdateServer(folder, 0);
        server.start();
        HttpGetPacket.FW_GLOBAL_URL = HttpGetPacket.FW_CN_URL = HttpGetPacket.API_URL = server.url();
    }

    /** The home screen, linked to the printer when asked ("go to connect", OK in the list of printers). */
    protected Activity home(boolean linked) throws Exception {
        Activity home = Host.home();
        if (linked) {
            home.findViewById(R.id.bigPrintStatusTextUnderline).performClick();
            shown(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            until(() -> AppCore.getInstance().getConnectedPeer() != null && printer.count(StandInPrinter.GET_INFO) > 0);
            Host.settle(500);
        }
        return home;
    }

    /** The home screen (linked when asked), then its menu button: the options screen. */
    protected OptionActivity options(boolean linked) throws Exception {
        home(linked).findViewById(R.id.menuBtn).performClick();
        Host.settle(1000);
        return (OptionActivity) Host.front();
    }

    /** Lets the app run until the condition holds, at most 15 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (condition.call()) {
                return;
            }
            Host.settle(100);
        }
        throw new AssertionError("the app did not get there");
    }

    /** Lets the app run until a dialog of this class is shown in front; returns it. */
    public static <T extends Dialog> T shown(Class<T> type) throws Exception {
        until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The last dialog of this class shown at some time, or null. */
    public static <T extends Dialog> T shownBefore(Class<T> type) {
        T last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) {
                last = type.cast(d);
            }
        }
        return last;
    }

    public static String text(Window window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }
}
