package com.sec.dsg.printer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.MediaStoreHost;
import com.sec.dsg.printer.PrinterRun;
import com.sec.dsg.printer.activity.TemplateActivity;

import standin.StandInPrinter;

/**
 * Job: the keep-alive while the printer is linked. The timer is a java.util.Timer, which runs on
 * the machine's real clock, so this test waits the real 50 seconds between two packets.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTimeOffTest {

    @Test
    public void aScreenSendsAliveOneSecondAfterItResumesThenEvery50Seconds() throws Exception {
        try (final PrinterRun run = new PrinterRun()) {
            MediaStoreHost.addPhoto("photo", 640, 480, 0xFF1E88E5);
            Activity home = Host.home();
            Host.connectFromHome();
            final int before = run.printer.count(StandInPrinter.ALIVE);

            // the template screen resumes (the home screen's timer stops as it pauses)
            PrinterRun.tapPhoto(home, 0);
            long resumed = System.nanoTime();
            assertTrue(PrinterRun.until(() -> Host.front() instanceof TemplateActivity
                    && run.printer.count(StandInPrinter.ALIVE) == before + 1, 3000));
            long first = System.nanoTime();
            assertTrue((first - resumed) / 1000000 >= 900);

            assertTrue(PrinterRun.until(() -> run.printer.count(StandInPrinter.ALIVE) == before + 2, 55000));
            long gap = (System.nanoTime() - first) / 1000000;
            assertTrue("" + gap, gap >= 49000 && gap <= 51500);
            assertEquals(before + 2, run.printer.count(StandInPrinter.ALIVE));
        }
    }
}
