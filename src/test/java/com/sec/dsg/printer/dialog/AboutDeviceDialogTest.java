/*
 * Tests the about-device dialog against the printer that OptionsRun provides. about() opens the
 * dialog from OptionActivity's button and returns it once shown, and tap clicks one label
 * repeatedly, 150 ms apart. The tests check the values shown from the printer's state and the
 * three tap sequences. Five taps on the app version open a channel dialog whose OK sends SET_INFO,
 * and five taps on the device name fetch and show detailed info. Nine title taps reset the printer
 * only after a given folder exists on external storage. Command counts are read before tapping, so
 * traffic from opening the screen does not skew them.
 */
package com.sec.dsg.printer.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Spinner;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.activity.OptionActivity;
import com.sec.dsg.printer.activity.OptionsRun;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInPrinter;

/** About device from the options screen, and its hidden taps, with the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class AboutDeviceDialogTest extends OptionsRun {

    /**
     * options(true) and shown come from OptionsRun; shown is called only after the click, once the
     * dialog has had its chance to appear.
     */
    private AboutDeviceDialog about() throws Exception {
        OptionActivity options = options(true);
        options.findViewById(R.id.aboutDeviceBtn).performClick();
        return shown(AboutDeviceDialog.class);
    }

    /** Taps a label a number of times, as a user does, a little apart. */
    private static void tap(AboutDeviceDialog about, int id, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            about.findViewById(id).performClick();
            // The pause after each click lets it be handled as a separate tap before the next one.
            Host.settle(150);
        }
    }

    @Test
    public void showsThePrintersNameVersionsPagesAndBattery() throws Exception {
        printer.printCount = 42;
        // Battery level 1 must select the battery_1 drawable; the check compares the resource the
        // drawable was created from.
        printer.battery = 1;
        Window w = about().getWindow();
        assertEquals("SMP-200 Printer", text(w, R.id.device_name_text));
        assertEquals("V.1.2.11", text(w, R.id.fw_version_text));
        assertEquals("0012", text(w, R.id.tmd_version_text));
        assertEquals("42", text(w, R.id.printed_number_text));
        ImageView battery = w.findViewById(R.id.battery_image);
        assertEquals(R.drawable.battery_1, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void versionLabelTapsOpenTheChannelDialogThatSetsTheChannel() throws Exception {
        AboutDeviceDialog about = about();
        int asked = printer.count(StandInPrinter.GET_INFO);
        tap(about, R.id.app_version_text, 5);
        // Only the first of the five taps sends GET_INFO, so the count rises by exactly one.
        assertEquals(asked + 1, printer.count(StandInPrinter.GET_INFO)); // the first tap asks the printer
        ChannelDialog channels = shown(ChannelDialog.class);
        Spinner spinner = channels.findViewById(R.id.ch_spinner);
        assertEquals(0, spinner.getSelectedItemPosition()); // the printer's channel 1
        // Spinner position 0 is channel 1, so position 5 picks channel 6.
        spinner.setSelection(5);
        Host.settle(100);
        channels.findViewById(R.id.okBtn).performClick();
        // The command goes out asynchronously, so the test waits for the printer's channel to read
        // 6 before inspecting commands.
        until(() -> printer.channel == 6);
        // The newest command must be the SET_INFO; byte 4 holds its command code.
        byte[] set = printer.commands.get(printer.commands.size() - 1);
        assertEquals(StandInPrinter.SET_INFO, set[4]);
        assertEquals(0x04, set[17]); // auto power-off kept at 3 minutes
        assertFalse(channels.isShowing());
    }

    @Test
    public void deviceNameTapsShowTheDetailedInfo() throws Exception {
        AboutDeviceDialog about = about();
        tap(about, R.id.device_name_text2, 5);
        assertEquals(1, printer.count(StandInPrinter.DETAILED_INFO));
        Window w = shown(DetailedDeviceInfoDialog.class).getWindow();
        assertEquals("3.85", text(w, R.id.detail_battery_volt));
        assertEquals("30.5°C", text(w, R.id.detail_temp_tph));
        assertEquals("4.2", text(w, R.id.detail_tph_voltage));
        assertEquals("true", text(w, R.id.detail_mcal_tune));
        assertEquals("1", text(w, R.id.detail_wifi_channel));
        assertEquals("24 / 1", text(w, R.id.manufactureDate));
    }

    @Test
    public void titleTapsResetThePrinterOnlyWhereTheTriggerFolderIs() throws Exception {
        AboutDeviceDialog about = about();
        tap(about, R.id.titleText, 9);
        // Without the folder, nine title taps send no reset at all.
        assertEquals(0, printer.count(StandInPrinter.FACTORY_RESET));

        // mkdirs returning true shows the folder did not exist before this point.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ysbjgysb").mkdirs());
        int asked = printer.count(StandInPrinter.GET_INFO);
        tap(about, R.id.titleText, 9);
        assertEquals("Factory Reset", ShadowToast.getTextOfLatestToast());
        // The reset count and the dialog's closing are checked only after this later GET_INFO has
        // arrived.
        until(() -> printer.count(StandInPrinter.GET_INFO) > asked); // asked again 1 s later
        assertEquals(1, printer.count(StandInPrinter.FACTORY_RESET));
        assertFalse(about.isShowing());
    }
}
