package com.sec.dsg.printer;

import android.app.Activity;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.sec.dsg.printer.network.HttpGetPacket;

import standin.StandInPrinter;
import standin.StandInUpdateServer;

/**
 * Starts the app as Android's launcher does, with the stand-in printer and update server on this
 * machine and a few photos in the media store, connects to the printer from the home screen as a
 * user does, and writes a picture of each screen shown to target/screens/. Run it with:
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final int[] COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFD54F, 0xFFBA68C8, 0xFF4DB6AC};
    private int n;

    @Test
    public void start() throws Exception {
        StandInPrinter printer = new StandInPrinter(new File("target/standin-printer"));
        StandInUpdateServer server = new StandInUpdateServer(new File("src/test/resources/update-server"), 0);
        printer.start();
        server.start();
        HttpGetPacket.FW_GLOBAL_URL = HttpGetPacket.FW_CN_URL = HttpGetPacket.API_URL = server.url();
        try {
            for (int i = 0; i < 6; i++) {
                MediaStoreHost.addPhoto("photo" + i, 640, 480, COLORS[i]);
            }
            Host.grantAll();
            show(Host.launch());
            // the user reads the terms and agrees
            show(Host.agree());
            // the user taps "go to connect" and picks the printer from the list
            Activity home = Host.front();
            Host.connectFromHome();
            Host.settle(3000);
            show(home);
            System.out.println("Printer status: "
                    + ((TextView) home.findViewById(R.id.bigPrintStatusText)).getText()
                    + ", commands the printer got: " + printer.commands.size());
        } finally {
            printer.stop();
            server.stop();
        }
    }

    private void show(Activity a) throws Exception {
        String name = String.format("%02d-%s", ++n, a.getClass().getSimpleName());
        System.out.println("Screen: " + a.getClass().getSimpleName() + " -> " + Host.picture(name));
    }
}
