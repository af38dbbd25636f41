/*
 * Drives the options screen's firmware and TMD update against an update server built for each test
 * from a temporary folder, and a printer that records the commands and files it gets. offer lays
 * out a server folder and each test hands it to serve. The tests then click through the update
 * dialogs and check the text shown, the downloaded file in the app's files folder and what the
 * printer received. assertAskedFirst calls HttpGetPacket.isUpdateFirmware directly and swaps the
 * global and CN URLs between live and dead servers, to show which server is tried first.
 */
package com.sec.dsg.printer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.dialog.ConfirmDialog;
import com.sec.dsg.printer.dialog.FwUpdateDialog;
import com.sec.dsg.printer.dialog.FwUpdateDownloadProgressDialog;
import com.sec.dsg.printer.dialog.FwUpdateErrorDialog;
import com.sec.dsg.printer.dialog.FwUpdateWaitDialog;
import com.sec.dsg.printer.dialog.UrgentUpdateDialog;
import com.sec.dsg.printer.network.HttpGetPacket;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInPrinter;
import standin.StandInUpdateServer;

/** Firmware and TMD update from the options screen, with the stand-in printer and update server. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest extends OptionsRun {

    /**
     * Firmware offered by every server folder. The printer must end up with these exact bytes, and
     * its length of 3000 is the download size that isUpdateFirmware reports.
     */
    private static final byte[] FIRMWARE = new byte[3000];

    static {
        // One non-zero byte, so the byte comparison notices a transfer of the right length that is
        // empty or all zeros.
        FIRMWARE[0] = 42;
    }

    /** An update server folder offering this firmware and TMD (in its test list when test is set). */
    private File offer(String firmware, int tmd, boolean urgent, boolean test) throws Exception {
        // A fresh folder on each call, so a new offer never mixes with files from an earlier one.
        Path root = Files.createTempDirectory("update-server");
        // For example, offer("1.2.13", 12, false, true) writes smp_firmware/test/fw_1.2.13.bin and
        // smp_firmware/test/tmd_12.bin.
        Path dir = Files.createDirectories(root.resolve(test ? "smp_firmware/test" : "smp_firmware"));
        Files.write(dir.resolve("fw_" + firmware + ".bin"), FIRMWARE);
        // The version is carried by the file name. The TMD content is 20 zero bytes, which none of
        // these tests reads back.
        Files.write(dir.resolve("tmd_" + tmd + ".bin"), new byte[20]);
        if (urgent) {
            // Written empty, so it carries nothing beyond its name.
            Files.write(dir.resolve("urgent"), new byte[0]);
        }
        return root.toFile();
    }

    /**
     * Taps the update button and returns the FwUpdateDialog that shown finds.
     */
    private FwUpdateDialog updateRow(OptionActivity options) throws Exception {
        options.findViewById(R.id.updateBtn).performClick();
        return shown(FwUpdateDialog.class);
    }

    @Test
    public void newerFirmwareIsDownloadedSentToThePrinterAndInstalled() throws Exception {
        // The server has 1.2.12 and the printer 1.2.11, so a newer firmware is offered, but not as
        // urgent.
        serve(offer("1.2.12", 12, false, false));
        OptionActivity options = options(true);
        assertNull(shownBefore(UrgentUpdateDialog.class)); // not urgent: the home screen asked nothing
        // The update badge turns visible once the check has found the newer version, before any
        // tap.
        until(() -> options.findViewById(R.id.updateNum).getVisibility() == View.VISIBLE);

        FwUpdateDialog download = updateRow(options);
        assertEquals(options.getString(R.string.new_fw_download), text(download.getWindow(), R.id.desText));
        assertEquals(options.getString(R.string.fw_version_str) + " : V.1.2.12", text(download.getWindow(), R.id.server_version));
        download.findViewById(R.id.okBtn).performClick();
        FwUpdateDialog install = shown(FwUpdateDialog.class);
        // The install prompt is a second FwUpdateDialog, not the download dialog reused.
        assertTrue(install != download);
        FwUpdateDownloadProgressDialog progress = shownBefore(FwUpdateDownloadProgressDialog.class);
        assertEquals("100%", text(progress.getWindow(), R.id.download_percent));
        assertFalse(progress.isShowing());
        assertEquals(options.getString(R.string.new_fw_now_install), text(install.getWindow(), R.id.desText));
        // The download lands in the app's files folder under the server's file name.
        assertTrue(new File(options.getFilesDir(), "fw_1.2.12.bin").exists());

        install.findViewById(R.id.okBtn).performClick();
        FwUpdateErrorDialog done = shown(FwUpdateErrorDialog.class);
        assertEquals(options.getString(R.string.alert_the_update_was_completed), text(done.getWindow(), R.id.desText));
        assertFalse(shownBefore(FwUpdateWaitDialog.class).isShowing()); // shown from UPG_START to UPG_END
        // Byte 4 of the last command sent must equal StandInPrinter.UPG.
        byte[] upg = printer.commands.get(printer.commands.size() - 1);
        assertEquals(StandInPrinter.UPG, upg[4]);
        assertEquals(2, upg[15]); // firmware, not TMD
        assertArrayEquals(FIRMWARE, Files.readAllBytes(printer.received.get(0).toPath()));
        // After the install, the downloaded file is gone and the badge is hidden.
        assertFalse(new File(options.getFilesDir(), "fw_1.2.12.bin").exists());
        assertEquals(View.INVISIBLE, options.findViewById(R.id.updateNum).getVisibility());
    }

    @Test
    public void failedAckShowsTheUpdateFailedDialog() throws Exception {
        serve(offer("1.2.12", 12, false, false));
        OptionActivity options = options(true);
        // This test starts from a firmware file that is already downloaded.
        try (FileOutputStream downloaded = options.openFileOutput("fw_1.2.12.bin", 0)) {
            downloaded.write(FIRMWARE);
        }
        // Makes the printer fail its next acknowledgement, so the failure dialog is expected and
        // no file arrives.
        printer.failNextAck(1);
        updateRow(options).findViewById(R.id.okBtn).performClick();
        ConfirmDialog failed = shown(ConfirmDialog.class);
        assertEquals(options.getString(R.string.fw_update_failed), text(failed.getWindow(), R.id.desText));
        assertTrue(printer.received.isEmpty());
    }

    @Test
    public void serverVersionIsComparedWithThePrinters() throws Exception {
        OptionActivity options = options(true); // the printer has firmware V.1.2.11, TMD 12

        serve(offer("1.2.11", 13, false, false)); // same firmware, newer TMD
        FwUpdateDialog tmd = updateRow(options);
        assertEquals(options.getString(R.string.new_tmd_download), text(tmd.getWindow(), R.id.desText));
        assertEquals(options.getString(R.string.tmd_version_str) + " : 13", text(tmd.getWindow(), R.id.server_version));
        tmd.findViewById(R.id.cancelBtn).performClick();
        // Lets the cancelled dialog close before the next check starts.
        Host.settle(300);

        serve(offer("1.2.10", 14, false, false)); // older firmware: its TMD does not count
        options.findViewById(R.id.updateBtn).performClick();
        // With no update, the only sign is a toast, so the test waits for its text.
        until(() -> options.getString(R.string.alert_latest_version).equals(ShadowToast.getTextOfLatestToast()));

        // the trigger folder switches the check to the server's test list
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ysbjghjyjsi").mkdirs());
        // Only the test list offers 1.2.13, so seeing V.1.2.13 shows that the test list was read.
        serve(offer("1.2.13", 12, false, true));
        FwUpdateDialog test = updateRow(options);
        assertEquals(options.getString(R.string.fw_version_str) + " : V.1.2.13", text(test.getWindow(), R.id.server_version));
    }

    @Test
    public void urgentUpdateFromTheHomePopupOpensTheUpdate() throws Exception {
        serve(offer("1.2.12", 12, true, false));
        // The urgent offer is raised from the home screen, with no tap on the update row.
        home(true);
        UrgentUpdateDialog urgent = shown(UrgentUpdateDialog.class);
        urgent.findViewById(R.id.okBtn).performClick();
        Host.settle(500);
        // OK on the urgent popup brings the options screen to the front, started with the
        // urgent_update action, and the download dialog then opens on its own.
        OptionActivity options = (OptionActivity) Host.front();
        assertEquals("urgent_update", options.getIntent().getAction());
        FwUpdateDialog download = shown(FwUpdateDialog.class);
        assertEquals(options.getString(R.string.new_fw_download), text(download.getWindow(), R.id.desText));
    }

    /**
     * Returns the URL of a port that was free a moment ago and is closed on return, so a request
     * to it finds no server.
     */
    private static String deadServer() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    /**
     * The global server offers 1.2.12, the CN one 1.2.13: the version taken shows which is asked
     * first; then the first fails and the second answers; then both fail.
     */
    private void assertAskedFirst(boolean global) throws Exception {
        // Starts the test application before any HttpGetPacket call.
        Host.app();
        serve(offer("1.2.12", 12, false, false));
        // A second server on its own free port, offering a different version, so the two answers
        // can be told apart.
        StandInUpdateServer cn = new StandInUpdateServer(offer("1.2.13", 12, false, false), 0);
        cn.start();
        try {
            HttpGetPacket.FW_CN_URL = cn.url();
            // 1211 stands for the printer's 1.2.11. The result is 0 when an update is found, and
            // m_iFirmwareVersion then holds the answering server's 1212 or 1213.
            assertEquals(0, HttpGetPacket.isUpdateFirmware(1211, 1, 0));
            assertEquals(global ? 1212 : 1213, HttpGetPacket.m_iFirmwareVersion);
            assertEquals(FIRMWARE.length, (int) HttpGetPacket.m_iDownLoadFileSize);

            if (global) {
                // The server asked first is killed, so the version flips to the other server's,
                // which shows it is tried next.
                HttpGetPacket.FW_GLOBAL_URL = deadServer();
            } else {
                HttpGetPacket.FW_CN_URL = deadServer();
            }
            assertEquals(0, HttpGetPacket.isUpdateFirmware(1211, 1, 0));
            assertEquals(global ? 1213 : 1212, HttpGetPacket.m_iFirmwareVersion);

            HttpGetPacket.FW_GLOBAL_URL = HttpGetPacket.FW_CN_URL = deadServer();
            // With both servers down, the check returns 4 instead of 0.
            assertEquals(4, HttpGetPacket.isUpdateFirmware(1211, 1, 0));
        } finally {
            // The CN server is stopped even when an assertion fails.
            cn.stop();
        }
    }

    @Test
    public void withoutTheStoreAppTheCnServerIsAskedFirstThenTheGlobalOne() throws Exception {
        assertAskedFirst(false);
    }

    @Test
    @Config(application = OptionActivityTest.PhoneWithStore.class)
    public void withTheStoreAppTheGlobalServerIsAskedFirstThenTheCnOne() throws Exception {
        // The PhoneWithStore application stands for a phone with the store app, and with it the
        // global server is asked first.
        assertAskedFirst(true);
    }
}
