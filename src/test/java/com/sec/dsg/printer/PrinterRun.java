package com.sec.dsg.printer;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import com.sec.dsg.printer.network.HttpGetPacket;

import standin.StandInPrinter;
import standin.StandInUpdateServer;

/**
 * The stand-in printer (in a fresh folder) and update server on 127.0.0.1 for one test, with the
 * app's server settings pointed at them, as the start command has them.
 */
public final class PrinterRun implements AutoCloseable {

    public final StandInPrinter printer;
    private final StandInUpdateServer server;

    public PrinterRun() throws Exception {
        printer = new StandInPrinter(Files.createTempDirectory("standin-printer").toFile());
        printer.start();
        server = new StandInUpdateServer(new File("src/test/resources/update-server"), 0);
        server.start();
        HttpGetPacket.FW_GLOBAL_URL = HttpGetPacket.FW_CN_URL = HttpGetPacket.API_URL = server.url();
    }

    /** Lets the app run until done holds or ms milliseconds of real time have passed; returns done. */
    public static boolean until(Callable<Boolean> done, long ms) throws Exception {
        long end = System.nanoTime() + ms * 1000000L;
        while (!done.call() && System.nanoTime() < end) {
            Host.settle(100);
        }
        return done.call();
    }

    /** Taps the i-th photo of the home screen's grid, as a user does. */
    public static void tapPhoto(Activity home, int i) {
        ((RecyclerView) home.findViewById(R.id.card_recycler_view)).getChildAt(i)
                .findViewById(R.id.item_album_img).performClick();
    }

    @Override
    public void close() throws Exception {
        printer.stop();
        server.stop();
    }
}
