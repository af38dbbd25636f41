/*
 * Drives one print from start to end on Robolectric with native graphics, so decoded bitmaps carry
 * real pixels. It adds one blue 480 x 640 photo, connects from the home screen, taps the photo to
 * open the template screen, then taps print. It waits until the printer has counted exactly one
 * PRINT and received exactly one file while PrintActivity is in front. It then checks that file
 * matches, byte for byte, the current target photo PhotoManager holds, is sized like the page view
 * and is blue at its centre, and that the print screen shows the printed state.
 */
package com.sec.dsg.printer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.MediaStoreHost;
import com.sec.dsg.printer.PrinterRun;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.manager.PhotoManager;

import standin.StandInPrinter;

/** Job: print one photo from the template screen (Basic template) on the linked printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplatePrintTest {

    /**
     * The same colour fills the added photo and is expected at the printed page's centre; only its
     * red, green and blue are compared.
     */
    private static final int BLUE = 0xFF1E88E5;

    @Test
    public void printSendsTheComposedPageAndShowsItPrinted() throws Exception {
        // Try-with-resources runs the run's close even when an assertion fails.
        try (final PrinterRun run = new PrinterRun()) {
            MediaStoreHost.addPhoto("blue", 480, 640, BLUE);
            Activity home = Host.home();
            Host.connectFromHome();
            PrinterRun.tapPhoto(home, 0);
            // The settle gives the screen change time to finish before the front activity is read.
            Host.settle(1000);
            Activity template = Host.front();
            assertTrue(template instanceof TemplateActivity);
            // The page view is taken before printing because its measured size is the size the
            // printed image must have.
            View page = template.findViewById(R.id.targetImageLy);

            template.findViewById(R.id.llPrintBtn).performClick();
            // Polls for up to 10000 ms, and all three conditions must hold at the same moment.
            assertTrue(PrinterRun.until(() -> run.printer.count(StandInPrinter.PRINT) == 1
                    && run.printer.received.size() == 1 && Host.front() instanceof PrintActivity, 10000));
            Host.settle(2000);

            // the printer got the JPEG the screen composed: the page, the photo in its middle
            File got = run.printer.received.get(0);
            // The target photo's image URI is used directly as a file path, the file the screen
            // composed.
            File composed = new File(PhotoManager.getInstance().getCurrentTargetPhoto().getImgUri());
            assertArrayEquals(Files.readAllBytes(composed.toPath()), Files.readAllBytes(got.toPath()));
            Bitmap image = BitmapFactory.decodeFile(got.getPath());
            assertEquals(page.getWidth(), image.getWidth());
            assertEquals(page.getHeight(), image.getHeight());
            // JPEG encoding shifts colours a little, so the centre pixel is compared with a
            // tolerance rather than exactly.
            assertNear(BLUE, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));

            Activity print = Host.front();
            TextView state = (TextView) print.findViewById(R.id.print_item_state);
            assertEquals(print.getString(R.string.print_state_printed), state.getText().toString());
        }
    }

    /**
     * Passes when red, green and blue each differ by less than 12, and alpha is never compared;
     * for example 0xFF1E88E5 against 0xFF2088E0 differs by 2, 0 and 5 and passes. On failure the
     * message is the actual colour in hex.
     */
    static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }
}
