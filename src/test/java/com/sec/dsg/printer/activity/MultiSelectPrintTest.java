/*
 * Drives one multi-select print from the home screen against a local printer run. Three photos go
 * into the media store, two are checked, and the first-time guide is ticked away. The batch dialog
 * fits only the first photo to its image before printing. The test then reads back both pages the
 * printer received and the queue's rows, and checks that a second multi-select print skips the
 * guide because the tick was kept.
 */
package com.sec.dsg.printer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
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
import com.sec.dsg.printer.dialog.MultiSelectImageSetDialog;
import com.sec.dsg.printer.dialog.NoTitleCheckBoxConfirmDialog;

/** Job: print several photos chosen with the home screen's multi-select, fitted per photo in the batch dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiSelectPrintTest {

    /**
     * Opaque ARGB colours that both fill the photos and serve as the expected pixel colours of the
     * printed pages.
     */
    private static final int RED = 0xFFE53935, BLUE = 0xFF1E88E5, GREEN = 0xFF43A047;

    @Test
    public void selectedPhotosArePrintedEachAsFittedInTheBatchDialog() throws Exception {
        // The run is closed when the block ends, also when an assertion fails; its printer keeps
        // each page it receives.
        try (final PrinterRun run = new PrinterRun()) {
            // Red and green are landscape and blue is portrait; blue is picked only in the second
            // round.
            MediaStoreHost.addPhoto("red", 640, 480, RED);
            MediaStoreHost.addPhoto("blue", 480, 640, BLUE);
            MediaStoreHost.addPhoto("green", 640, 480, GREEN);
            Activity home = Host.home();
            Host.connectFromHome();

            // newest first: green, blue, red; the user checks green and red
            home.findViewById(R.id.tvMultiSelect).performClick();
            Host.settle(500);
            PrinterRun.tapPhoto(home, 0);
            // Positions 0 and 2 are green and red in newest-first order, so the counter reads two
            // checked.
            PrinterRun.tapPhoto(home, 2);
            assertEquals("2 / 10", ((TextView) home.findViewById(R.id.tvMultiSelectCnt)).getText().toString());
            home.findViewById(R.id.tvMultiSelectPrintBtn).performClick();
            // the first time, the guide: ticked so it does not show again, OK goes on to the print
            Dialog guide = ShadowDialog.getLatestDialog();
            assertTrue(guide instanceof NoTitleCheckBoxConfirmDialog && guide.isShowing());
            // This tick is what lets the second round at the end skip the guide.
            guide.findViewById(R.id.ivCheckBtn).performClick();
            guide.findViewById(R.id.okBtn).performClick();
            // The batch dialog may open only after some work, so this polls for up to 5 s.
            assertTrue(PrinterRun.until(() -> ShadowDialog.getLatestDialog() instanceof MultiSelectImageSetDialog
                    && ShadowDialog.getLatestDialog().isShowing(), 5000));
            // green fitted to the image (white bands), red left to fill the paper
            Dialog batch = ShadowDialog.getLatestDialog();
            ((ViewGroup) batch.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.tvFit2ImageBtn).performClick();
            batch.findViewById(R.id.printBtn).performClick();
            Host.settle(300);
            // Print asks for confirmation in a further dialog, and its OK sends both pages.
            ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
            // Waits up to 20 s for both pages at the printer and the print screen in front; the
            // settle after it lets the queue rows reach their final state.
            assertTrue(PrinterRun.until(() -> run.printer.received.size() == 2 && Host.front() instanceof PrintActivity, 20000));
            Host.settle(2000);

            // Page 0 is green, a 640x480 landscape fitted into the portrait 1080x1920 page, so
            // white bands make the corner at (5,5) white and the centre green; page 1 is red
            // filling the paper, red in both places.
            int[][] colors = {{Color.WHITE, GREEN}, {RED, RED}}; // corner, middle
            for (int i = 0; i < 2; i++) {
                Bitmap page = BitmapFactory.decodeFile(run.printer.received.get(i).getPath());
                assertEquals(1080, page.getWidth());
                assertEquals(1920, page.getHeight());
                TemplatePrintTest.assertNear(colors[i][0], page.getPixel(5, 5));
                TemplatePrintTest.assertNear(colors[i][1], page.getPixel(540, 960));
            }
            ViewGroup queue = (ViewGroup) Host.front().findViewById(R.id.print_queue_ly);
            assertEquals(2, queue.getChildCount());
            for (int i = 0; i < 2; i++) {
                assertEquals(home.getString(R.string.print_state_printed), ((TextView) queue.getChildAt(i)
                        .findViewById(R.id.print_item_state)).getText().toString());
            }

            // back home, the next multi-select print goes straight to the batch dialog
            Host.front().onBackPressed();
            Host.settle(1000);
            home.findViewById(R.id.tvMultiSelect).performClick();
            Host.settle(500);
            // Position 1 is blue, the photo not printed before.
            PrinterRun.tapPhoto(home, 1);
            home.findViewById(R.id.tvMultiSelectPrintBtn).performClick();
            // No guide click is needed here, because of the tick in the first round.
            assertTrue(PrinterRun.until(() -> ShadowDialog.getLatestDialog() instanceof MultiSelectImageSetDialog
                    && ShadowDialog.getLatestDialog().isShowing(), 5000));
        }
    }
}
