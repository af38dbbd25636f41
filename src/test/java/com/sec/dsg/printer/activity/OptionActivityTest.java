/*
 * Exercises the options screen that the home screen's menu button opens. Each test gets a fresh
 * printer and update server from OptionsRun and reaches the screen through options(linked), which
 * first links to the printer when asked. The tests press rows and switches, then wait with until
 * or shown while the app talks to the printer or server. They check the labels, dialogs, started
 * intents, stored preference and saved files that result. The printer counts the requests it gets
 * by kind, so a test can wait for a new GET_INFO or LOG request.
 */
package com.sec.dsg.printer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.VideoView;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.MediaStoreHost;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.ShadowWifiDirect;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.dialog.ApplicationTermsOfServiceDialog;
import com.sec.dsg.printer.dialog.HelpDialog;
import com.sec.dsg.printer.dialog.OpenSourceLicencesDialog;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.network.HttpGetPacket;
import com.sec.dsg.printer.utils.AppPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInPrinter;

/** The options screen's jobs, opened from the home screen's menu button, with the stand-ins on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest extends OptionsRun {

    @Test
    public void wifiDirectSwitchSearchesConnectsAndDisconnects() throws Exception {
        // Opened unlinked, so the switch starts off.
        OptionActivity options = options(false);
        Switch wifi = options.findViewById(R.id.wifiSwitch);
        assertFalse(wifi.isChecked());

        wifi.performClick();
        // Turning the switch on first asks in an AlertDialog; its positive button starts the
        // search, and the wait ends once the printer has answered an info request.
        shown(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> printer.count(StandInPrinter.GET_INFO) > 0);
        Host.settle(500);
        assertTrue(ShadowWifiDirect.linked());
        assertTrue(wifi.isChecked());
        // Once linked, this row shows a time in minutes; after the disconnect below it shows the
        // disconnected text instead.
        assertEquals("3" + options.getString(R.string.min), text(options.getWindow(), R.id.minText));

        wifi.performClick();
        // The second click drops the link, and the switch only follows after the app sees the link
        // go.
        until(() -> !ShadowWifiDirect.linked());
        Host.settle(500);
        assertFalse(wifi.isChecked());
        assertEquals(options.getString(R.string.disconnected), text(options.getWindow(), R.id.minText));
    }

    @Test
    public void keepLastPrintSwitchSetsThePreferenceAndTheHomeGrid() throws Exception {
        // The media store is set up before the screen opens, so the home grid shows these two
        // photos when the test goes back to it.
        MediaStoreHost.install();
        MediaStoreHost.addPhoto("one", 64, 48, 0xFF64B5F6);
        MediaStoreHost.addPhoto("two", 64, 48, 0xFF81C784);
        OptionActivity options = options(false);
        Switch keep = options.findViewById(R.id.lastPrintSaveSwitch);
        assertFalse(keep.isChecked());

        // Clicking the row, not the switch itself, toggles the switch and stores the preference
        // under this key.
        options.findViewById(R.id.flLastPrintSave).performClick();
        assertTrue(keep.isChecked());
        assertTrue(AppPreferences.getBooleanSharedPreferences(options, AppPreferences.PREF_NAME, "option_last_print_save"));
        options.findViewById(R.id.backBtn).performClick();
        Host.settle(500);
        RecyclerView grid = Host.front().findViewById(R.id.card_recycler_view);
        // The grid has three cells: the two photos plus the cell that keeping the last print adds
        // in front.
        until(() -> grid.getAdapter().getItemCount() == 3); // the last print's cell, then the photos
    }

    @Test
    public void autoPowerOffIsSentToThePrinterAndShownFromItsAnswer() throws Exception {
        OptionActivity options = options(true);
        options.findViewById(R.id.minText).performClick();
        assertEquals(View.VISIBLE, options.findViewById(R.id.minLy).getVisibility());
        // The count is taken before the choice, so the wait below ends on the request made after
        // the new setting and not on an earlier one.
        int asked = printer.count(StandInPrinter.GET_INFO);

        options.findViewById(R.id.min5text).performClick();
        until(() -> printer.count(StandInPrinter.GET_INFO) > asked);
        Host.settle(500);
        // Choosing a time hides the chooser again; the printer then holds the value sent and the
        // row shows the chosen minutes.
        assertEquals(View.INVISIBLE, options.findViewById(R.id.minLy).getVisibility());
        assertEquals(0x08, printer.autoPower);
        assertEquals("5" + options.getString(R.string.min), text(options.getWindow(), R.id.minText));

        // the printer's setting changes on the device; the screen opened again shows what it answers
        printer.autoPower = 0x0C;
        options.findViewById(R.id.backBtn).performClick();
        Host.settle(1500);
        Host.front().findViewById(R.id.menuBtn).performClick();
        Host.settle(1000);
        until(() -> ("10" + options.getString(R.string.min)).equals(text(Host.front().getWindow(), R.id.minText)));
    }

    @Test
    public void nfcRowOpensTheSettingsAndItsLabelFollowsTheAdapter() throws Exception {
        // Both the NFC feature and an enabled adapter are set before the screen is created, so the
        // label starts as on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        OptionActivity options = options(false);
        assertEquals(options.getString(R.string.on), text(options.getWindow(), R.id.nfcStatus));

        options.findViewById(R.id.nfcBtn).performClick();
        // The row does not toggle NFC itself; it starts the system's NFC settings.
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(options).getNextStartedActivity().getAction());

        // The screen follows the adapter through this broadcast, so an off state turns the label
        // to off without reopening the screen.
        options.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
                .putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF));
        Host.settle(200);
        assertEquals(options.getString(R.string.off), text(options.getWindow(), R.id.nfcStatus));
    }

    @Test
    public void helpButtonsPlayTheirVideosWithSubtitles() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        OptionActivity options = options(false);
        // The four arrays are read by the same index: the button, the dialog title, the video
        // resource id that ends the video URI, and the first subtitle line.
        int[] buttons = {R.id.tpBtn, R.id.qpBtn, R.id.stBtn, R.id.puBtn};
        int[] titles = {R.string.tag_printing, R.string.qr_play, R.string.suitable_templete, R.string.preview_use};
        int[] videos = {0x7f070007, 0x7f070006, 0x7f070000, 0x7f070005};
        int[] firstCues = {R.string.smi_tag_print_guide_01, R.string.smi_qr_play_01, R.string.smi_templates_01,
                R.string.smi_pen_drawing_01};
        for (int i = 0; i < buttons.length; i++) {
            options.findViewById(buttons[i]).performClick();
            HelpDialog help = shown(HelpDialog.class);
            assertEquals(options.getString(titles[i]), text(help.getWindow(), R.id.titleText));
            VideoView video = help.findViewById(R.id.videoView);
            assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + videos[i]));
            video.seekTo(1000); // the player has reached 1 s
            // The settle gives the dialog time to show the subtitle for the new position before
            // the first cue is read.
            Host.settle(700);
            assertEquals(options.getString(firstCues[i]), text(help.getWindow(), R.id.textView2));
            help.findViewById(R.id.closeBtn).performClick();
            assertFalse(help.isShowing());
        }
    }

    /** A phone with the store app: the app then asks the URL server for the manual. */
    public static class PhoneWithStore extends AppCore {
        @Override
        public void onCreate() {
            // The store activity gets a MAIN/LAUNCHER filter before super.onCreate, so it is
            // already in the package manager when the app's own start-up runs.
            ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(getPackageManager()).addActivityIfNotPresent(store);
            shadowOf(getPackageManager()).addIntentFilterForActivity(store, launcher);
            super.onCreate();
        }
    }

    /**
     * Runs with PhoneWithStore as the application, so the phone has the store app that makes the
     * app ask for the manual.
     */
    @Test
    @Config(application = PhoneWithStore.class)
    public void manualRowOpensTheManualUrlTheServerGives() throws Exception {
        OptionActivity options = options(false);
        options.findViewById(R.id.mdBtn).performClick();
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // hands out each started intent only once.
        Intent[] browser = new Intent[1];
        until(() -> (browser[0] = shadowOf(options).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        // The address is built on the server's base URL, which serve set as the app's API_URL.
        assertEquals(server.url() + "/manual.html", browser[0].getDataString());

        server.stop(); // the URL server is gone: the manual's URL is not got
        // The request cannot reach the server, and the call returns 4.
        assertEquals(4, HttpGetPacket.getBuypaperUrl("en"));
    }

    @Test
    public void licencesAndTermsOfServiceShowTheirTexts() throws Exception {
        OptionActivity options = options(false);
        options.findViewById(R.id.oslBtn).performClick();
        Dialog licences = shown(OpenSourceLicencesDialog.class);
        assertFalse(text(licences.getWindow(), R.id.tvBody).isEmpty());
        // Each body must hold text; the licences dialog is closed with OK before the terms are
        // opened.
        licences.findViewById(R.id.okBtn).performClick();

        options.findViewById(R.id.atosBtn).performClick();
        Dialog terms = shown(ApplicationTermsOfServiceDialog.class);
        assertFalse(text(terms.getWindow(), R.id.tvBody).isEmpty());
    }

    @Test
    public void hiddenLogRowSavesThePrinterLogUnderIsFwLog() throws Exception {
        OptionActivity options = options(true);
        // Nine clicks on the hidden row start the log transfer, which a toast announces.
        for (int i = 0; i < 9; i++) {
            options.findViewById(R.id.get_log).performClick();
        }
        assertEquals("F/W log transfer", ShadowToast.getTextOfLatestToast());
        // Exactly one LOG request reaches the printer, and the settle after it gives the app time
        // to write the file.
        until(() -> printer.count(StandInPrinter.LOG) == 1);
        Host.settle(1000);
        assertTrue(PhotoManager.FWLOG_FILE_PATH.endsWith("/Pictures/IsFwLog"));
        // Only .txt files count, and there must be exactly one, whose text starts with the log the
        // printer sent.
        File[] logs = new File(PhotoManager.FWLOG_FILE_PATH).listFiles((dir, name) -> name.endsWith(".txt"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).startsWith("stand-in printer log"));
    }
}
