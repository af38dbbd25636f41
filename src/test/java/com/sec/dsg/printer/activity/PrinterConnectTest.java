/*
 * Connects to the printer from the home screen and checks the status panel before and after.
 * Before, the panel reads "disconnected". After, the first command the printer got is GET_INFO,
 * the manager is READY_TO_PRINT with the matching text, and the battery image is shown, made from
 * the drawable for the level the printer reports.
 */
package com.sec.dsg.printer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.PrinterRun;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.manager.PrinterManager;

import standin.StandInPrinter;

/** Job: connect to the printer from the home screen; its status and battery on the status panel. */
@RunWith(RobolectricTestRunner.class)
public class PrinterConnectTest {

    @Test
    public void goToConnectLinksThePrinterAndShowsItsStatusAndBattery() throws Exception {
        try (PrinterRun run = new PrinterRun()) {
            // Set before the home screen opens, so the reply to the first info command already
            // carries level 2, which must map to main_battery_2 below.
            run.printer.battery = 2;
            Activity home = Host.home();
            // The same view is read again after connecting, so the test proves that the panel
            // updates in place.
            TextView status = (TextView) home.findViewById(R.id.smallPrintStatusText);
            assertEquals(home.getString(R.string.disconnected), status.getText().toString());

            Host.connectFromHome();
            Host.settle(1000);

            // The command code sits at index 4 of the first command's bytes, so the info request
            // must come before any other command.
            assertEquals(StandInPrinter.GET_INFO, run.printer.commands.get(0)[4]);
            assertEquals(PrinterManager.STATUS.READY_TO_PRINT, PrinterManager.getInstance().status);
            assertEquals(home.getString(R.string.main_title_ready_to_print), status.getText().toString());
            ImageView battery = (ImageView) home.findViewById(R.id.batteryImage);
            assertEquals(View.VISIBLE, battery.getVisibility());
            assertEquals(R.drawable.main_battery_2, shadowOf(battery.getDrawable()).getCreatedFromResId());
        }
    }
}
