/*
 * Drives one print from the home screen while the run's printer is set to fail its next
 * acknowledgement. It checks that the print screen shows the no-paper error dialog and that the
 * manager moves to NO_PAPER, with the job still held. It then checks that the dialog's cancel
 * button empties the photo queue, sends one all-cancel command and returns to the main screen,
 * ready to print. The run is closed by try-with-resources even when an assertion fails.
 */
package com.sec.dsg.printer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.MediaStoreHost;
import com.sec.dsg.printer.PrinterRun;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.dialog.MyErrorDialog;
import com.sec.dsg.printer.manager.PrinterManager;

import standin.StandInPrinter;

/** Job: the printer answers a print with "paper empty"; the print screen's error dialog, and its cancel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintErrorTest {

    @Test
    public void paperEmptyShowsTheErrorDialogAndCancelClearsTheQueue() throws Exception {
        try (final PrinterRun run = new PrinterRun()) {
            MediaStoreHost.addPhoto("green", 640, 480, 0xFF43A047);
            Activity home = Host.home();
            Host.connectFromHome();
            PrinterRun.tapPhoto(home, 0);
            // Waits for the print screen to come to the front before the failure is armed, so the
            // connection made earlier is not affected by it.
            Host.settle(1000);
            // Arms the failure only for the next acknowledgement, which is the one the print
            // button's command gets.
            run.printer.failNextAck(3);
            Host.front().findViewById(R.id.llPrintBtn).performClick();
            // Polls for up to 10000 ms; until returns false on timeout, so a dialog that never
            // shows fails here rather than at a later lookup.
            assertTrue(PrinterRun.until(() -> ShadowDialog.getLatestDialog() instanceof MyErrorDialog
                    && ShadowDialog.getLatestDialog().isShowing(), 10000));

            Activity print = Host.front();
            assertTrue(print instanceof PrintActivity);
            Dialog error = ShadowDialog.getLatestDialog();
            assertEquals(print.getString(R.string.main_title_no_paper),
                    ((TextView) error.findViewById(R.id.titleText)).getText().toString());
            // The job has not gone: one print is still counted as active, and the printer has
            // received no data.
            assertEquals(PrinterManager.STATUS.NO_PAPER, PrinterManager.getInstance().status);
            assertEquals(1, PrinterManager.getInstance().getActiviePrintCount());
            assertEquals(0, run.printer.received.size());

            error.findViewById(R.id.cancelBtn).performClick();
            Host.settle(1000);
            assertTrue(PrinterManager.getInstance().getPhotoQueue().isEmpty());
            // Exactly one all-cancel command must be counted, so a second cancel sent by the
            // dialog would also fail this check.
            assertEquals(1, run.printer.count(StandInPrinter.ALLCANCEL));
            assertTrue(Host.front() instanceof MainActivity);
            assertEquals(PrinterManager.STATUS.READY_TO_PRINT, PrinterManager.getInstance().status);
        }
    }
}
