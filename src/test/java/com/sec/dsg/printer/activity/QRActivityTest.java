/*
 * Runs the QR tag screen, reached through QRHost from home by way of a media-store photo and the
 * template screen in Edit mode, with the device placed in Seoul before each test. Tests read tag
 * rows by index from the tag layout and decode the shown QR image with zxing, comparing it with
 * vCard text built by card(). The byte counter counts each field line together with its newline,
 * never the 38-byte envelope of an empty card, and stops at 200. Tests also cover the
 * ten-checked-tags limit, the permission step for a location tag, and how a saved card is split
 * back into rows.
 */
package com.sec.dsg.printer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.application.AppCore;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

/**
 * The QR tag screen as the template screen opens it in Edit mode: its tags from the photo, the
 * date and time pickers, typed and added tags, the live code and byte counter, the code handed
 * back to the page; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = QRHost.PlaceGeocoder.class)
public class QRActivityTest {

    /**
     * The location tag's text for the place set in device(): region, city, street and number
     * joined by spaces, so "Seoul", "Gangnam-gu", "Teheran-ro", "152" gives this string.
     */
    private static final String SEOUL = "Seoul Gangnam-gu Teheran-ro 152";
    private static final String WEB = "http://example.com/p/1";

    /**
     * The places list is static, so it is cleared first; otherwise places from earlier tests would
     * also match the device's fix.
     */
    @Before
    public void device() {
        QRHost.places.clear();
        QRHost.moveTo(QRHost.place(37.5, 127.03, "Seoul", "Gangnam-gu", "Teheran-ro", "152"));
    }

    @Test
    public void openingFillsTheDateLinkAndLocationOfThePhoto() throws Exception {
        TemplateActivity template = QRHost.template();
        // the photo came from a link, as the home screen's link card marks it
        template.getPhoto().setUrl(WEB);
        // Reopened after the URL is set, because the screen reads the photo's link only when it
        // opens.
        QRActivity qr = QRHost.reopen();

        // With a link, a third row sits between date and location; without one, as in the other
        // tests, location is row 1.
        assertEquals(3, QRHost.rows(qr));
        assertEquals(date(QRHost.TAKEN), text(qr, 0));
        assertEquals(WEB, text(qr, 1));
        assertEquals(SEOUL, text(qr, 2));
        for (int i = 0; i < 3; i++) {
            assertTrue(QRHost.check(qr, i).isChecked());
        }
    }

    @Test
    public void datePickerThenTimePickerSetTheQrDate() throws Exception {
        QRActivity qr = QRHost.open();
        QRHost.edit(qr, 0).performClick();
        Host.settle(300);
        // The date picker and the later time picker are both found under the set_date tag.
        DatePickerDialog dates = (DatePickerDialog) qr.getFragmentManager().findFragmentByTag(qr.getString(R.string.set_date));
        // it opens on the tag's date, the day the photo was taken
        assertEquals(1, dates.getSelectedDay().getDay());
        assertEquals(Calendar.MARCH, dates.getSelectedDay().getMonth());
        // Selects the day as a tap on the calendar would, before OK.
        dates.onDayOfMonthSelected(2019, Calendar.MAY, 17);
        dates.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        Host.settle(300);
        // After the date's OK the time picker has taken the same tag, so this lookup now returns
        // it.
        TimePickerDialog times = (TimePickerDialog) qr.getFragmentManager().findFragmentByTag(qr.getString(R.string.set_date));
        ((RadialPickerLayout) times.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker))
                .setTime(new Timepoint(9, 45));
        times.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        Host.settle(300);

        // Built in the default time zone with seconds at zero; the tag shows it through date(),
        // and the photo keeps the exact millis as its QR date.
        long set = new GregorianCalendar(2019, Calendar.MAY, 17, 9, 45, 0).getTimeInMillis();
        assertEquals(date(set), text(qr, 0));
        assertEquals(set, AppCore.templateActivity.getPhoto().getQRDate());
    }

    @Test
    public void addTagDialogAddsRowsOfTheChosenTypesLocationAfterThePermission() throws Exception {
        QRActivity qr = QRHost.open();
        // Denied first, so choosing the location type has to ask for the permission.
        shadowOf(qr.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        qr.findViewById(R.id.button).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.tag_1).performClick();
        assertEquals(QRActivity.RC_PERMISSIONS2, shadowOf(qr).getLastRequestedPermission().requestCode);
        // OK stays disabled while the permission is pending.
        assertFalse(add.findViewById(R.id.okBtn).isEnabled());
        // the user allows it at the system's prompt
        shadowOf(qr.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by calling the result callback directly with PERMISSION_GRANTED
        // under the same request code.
        qr.onRequestPermissionsResult(QRActivity.RC_PERMISSIONS2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        add.findViewById(R.id.tag_3).performClick();
        add.findViewById(R.id.tag_5).performClick();
        add.findViewById(R.id.okBtn).performClick();
        Host.settle(300);

        assertFalse(add.isShowing());
        // Two starting rows plus three added give 5; the new rows follow in the order location,
        // phone, memo, each unchecked and with its field disabled.
        assertEquals(5, QRHost.rows(qr));
        int[] types = {R.drawable.qr_code_ic_location, R.drawable.qr_code_ic_phone, R.drawable.qr_code_ic_memo};
        for (int i = 0; i < 3; i++) {
            ImageView icon = QRHost.row(qr, 2 + i).findViewById(R.id.tagImg);
            assertEquals(types[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertFalse(QRHost.check(qr, 2 + i).isChecked());
            assertFalse(QRHost.edit(qr, 2 + i).isEnabled());
        }
    }

    @Test
    public void typedTagsKeepTheirLengthCaps() throws Exception {
        QRActivity qr = QRHost.open();
        // Unchecks date and location so that only the typed tags reach the card.
        QRHost.check(qr, 0).performClick();
        QRHost.check(qr, 1).performClick();
        // Adds rows 2 to 5, which the card below shows as URL, TEL, EMAIL and NOTE.
        QRHost.addTags(qr, R.id.tag_2, R.id.tag_3, R.id.tag_4, R.id.tag_5);
        int[] caps = {40, 30, 40, 60};
        String[] typed = {WEB, "+82 2 555 0100", "kim@example.com", "Lunch by the river"};
        for (int i = 0; i < 4; i++) {
            EditText edit = QRHost.edit(qr, 2 + i);
            QRHost.check(qr, 2 + i).performClick();
            assertTrue(edit.isEnabled());
            if (i == 0) {
                // a web tag is checked with "http://" to go on from, and left empty when unchecked so
                assertEquals(qr.getString(R.string.web_hint), text(qr, 2));
                QRHost.check(qr, 2).performClick();
                assertEquals("", text(qr, 2));
                assertFalse(edit.isEnabled());
                QRHost.check(qr, 2).performClick();
            }
            edit.setText("");
            // Appends 70 digits; the field keeps only its cap, so the phone row ends at 30
            // characters and the memo row at 60.
            edit.append("0123456789012345678901234567890123456789012345678901234567890123456789");
            assertEquals(caps[i], edit.length());
            edit.setText(typed[i]);
        }
        // Done on the last field commits the text and redraws the code; the unchecked date and
        // location give no lines.
        QRHost.edit(qr, 5).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(card("URL:" + typed[0], "TEL:" + typed[1], "EMAIL:" + typed[2], "NOTE:" + typed[3]),
                QRHost.decode((ImageView) qr.findViewById(R.id.qrImg)));
    }

    @Test
    public void atMostTenTagsAreChecked() throws Exception {
        QRActivity qr = QRHost.open();
        // Three rounds of four added tags give 12 rows, plus the 2 starting rows, 14 in all.
        for (int i = 0; i < 3; i++) {
            QRHost.addTags(qr, R.id.tag_2, R.id.tag_3, R.id.tag_4, R.id.tag_5);
        }
        assertEquals(14, QRHost.rows(qr));
        // select all checks the first ten and tells the limit
        qr.findViewById(R.id.allCheck).performClick();
        for (int i = 0; i < 14; i++) {
            assertEquals("row " + i, i < 10, QRHost.check(qr, i).isChecked());
        }
        assertEquals("10/10", tagCount(qr));
        assertLimitShown();
        // Dismissed so that the next assertLimitShown proves the dialog was shown again rather
        // than still open.
        ShadowDialog.getLatestDialog().dismiss();
        // and again clears them all
        qr.findViewById(R.id.allCheck).performClick();
        assertEquals("0/10", tagCount(qr));

        // Checks rows 0 to 10 one by one: the first ten are taken and the eleventh is refused.
        for (int i = 0; i < 11; i++) {
            QRHost.check(qr, i).performClick();
        }
        assertTrue(QRHost.check(qr, 9).isChecked());
        assertFalse(QRHost.check(qr, 10).isChecked());
        assertEquals("10/10", tagCount(qr));
        assertLimitShown();
        // Unchecking one frees a slot and the count drops to 9.
        QRHost.check(qr, 0).performClick();
        assertEquals("9/10", tagCount(qr));
    }

    @Test
    public void previewCounterAndBackGiveTheTemplateItsQrCode() throws Exception {
        QRActivity qr = QRHost.open();
        ImageView preview = qr.findViewById(R.id.qrImg);
        assertEquals(card("TITLE:" + date(QRHost.TAKEN), "ADR:" + SEOUL), QRHost.decode(preview));
        // Each line is counted with its newline: "TITLE:" plus a newline is 7, and "ADR:" plus a
        // newline is 5, added to the lengths of the two values.
        assertEquals(counter(qr, 7 + date(QRHost.TAKEN).length() + 5 + SEOUL.length()), counterText(qr));

        // Unchecking the location row drops its ADR line from the code.
        QRHost.check(qr, 1).performClick();
        assertEquals(card("TITLE:" + date(QRHost.TAKEN)), QRHost.decode(preview));
        QRHost.addTags(qr, R.id.tag_5);
        QRHost.check(qr, 2).performClick();
        QRHost.edit(qr, 2).append("Hello");
        // A memo line adds 6 for "NOTE:" and its newline, plus 5 for "Hello"; the counter is read
        // as soon as the text changes, and the preview only after Done.
        assertEquals(counter(qr, 7 + date(QRHost.TAKEN).length() + 6 + 5), counterText(qr));
        QRHost.edit(qr, 2).onEditorAction(EditorInfo.IME_ACTION_DONE);
        String expected = card("TITLE:" + date(QRHost.TAKEN), "NOTE:Hello");
        assertEquals(expected, QRHost.decode(preview));

        // Back hands the card to the template screen, whose own QR image must decode to the same
        // text.
        qr.findViewById(R.id.backBtn).performClick();
        Host.settle(500);
        TemplateActivity template = (TemplateActivity) Host.front();
        assertEquals(expected, QRHost.decode((ImageView) template.findViewById(R.id.qrImg)));
        assertEquals(View.VISIBLE, template.findViewById(R.id.deleteQrBtn).getVisibility());
    }

    @Test
    public void byteBudgetIs200BytesAfterThe38OfAnEmptyCard() throws Exception {
        QRActivity qr = QRHost.open();
        QRHost.check(qr, 0).performClick();
        QRHost.check(qr, 1).performClick();
        // With no tags checked the counter reads 0: the 38 bytes of an empty card are not counted.
        assertEquals(counter(qr, 0), counterText(qr));
        QRHost.addTags(qr, R.id.tag_2, R.id.tag_3, R.id.tag_4, R.id.tag_5);
        QRHost.check(qr, 3).performClick();
        QRHost.edit(qr, 3).setText("012345678901234567890123456789");
        // Row 3 is the phone tag: 4 for "TEL:" plus 1 for the newline, plus the 30 digits, gives
        // 35.
        assertEquals(counter(qr, 5 + 30), counterText(qr));

        // typing on past 200 bytes is refused with its message
        QRHost.check(qr, 0).performClick();
        QRHost.check(qr, 1).performClick();
        QRHost.check(qr, 4).performClick();
        // A 40-character address, the email cap, so most of the budget is used before the memo.
        QRHost.edit(qr, 4).setText("0123456789012345678901234567@example.com");
        QRHost.check(qr, 5).performClick();
        // Taken once the empty memo row is checked, so it includes that row's line.
        int base = qrBytes(qr);
        EditText memo = QRHost.edit(qr, 5);
        for (int i = 0; i < 60; i++) {
            memo.append(",");
        }
        // The memo accepts only as many commas as leave the counter at exactly 200.
        assertEquals(200 - base, memo.length());
        assertEquals(counter(qr, 200), counterText(qr));
        // the card holds what the counter counts, commas as typed
        memo.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The decoded card is the 38-byte envelope plus the 200 counted bytes.
        assertEquals(38 + 200, QRHost.decode((ImageView) qr.findViewById(R.id.qrImg)).getBytes().length);
        assertEquals(qr.getString(R.string.error_qr_max_byte), ShadowToast.getTextOfLatestToast());

        // and so is a tag that would not fit
        ShadowToast.reset();
        // Checking the web row would add its line to a full card, so the check is undone and the
        // counter stays at 200.
        QRHost.check(qr, 2).performClick();
        assertFalse(QRHost.check(qr, 2).isChecked());
        assertEquals(qr.getString(R.string.error_qr_max_byte), ShadowToast.getTextOfLatestToast());
        assertEquals(counter(qr, 200), counterText(qr));
    }

    @Test
    public void savedCardSplitsBackIntoItsTags() throws Exception {
        QRActivity qr = QRHost.open();
        // Rows 2 to 5 become phone, email, memo and a second phone, typed in that order below.
        QRHost.addTags(qr, R.id.tag_3, R.id.tag_4, R.id.tag_5);
        QRHost.addTags(qr, R.id.tag_3);
        String[] typed = {"010 1234 5678", "kim@example.com", "party, 8 pm / night", "02 555 0100"};
        for (int i = 0; i < 4; i++) {
            QRHost.check(qr, 2 + i).performClick();
            QRHost.edit(qr, 2 + i).setText(typed[i]);
        }
        qr.onBackPressed();
        Host.settle(500);
        qr = QRHost.reopen();

        // The rows come back grouped by type, with both phones before the email, and the memo's "
        // / " splits it into two tags while its comma stays.
        String[] tags = {date(QRHost.TAKEN), SEOUL, "010 1234 5678", "02 555 0100", "kim@example.com", "party, 8 pm", "night"};
        assertEquals(tags.length, QRHost.rows(qr));
        for (int i = 0; i < tags.length; i++) {
            assertEquals(tags[i], text(qr, i));
            assertTrue(QRHost.check(qr, i).isChecked());
        }
    }

    @Test
    public void twoSavedLocationsComeBackAsSaved() throws Exception {
        QRActivity qr = QRHost.open();
        QRHost.edit(qr, 1).setText("Busan / Jeju");
        qr.onBackPressed();
        Host.settle(500);
        qr = QRHost.reopen();
        // Waits out any location lookup, so the assertions show that the saved names are kept
        // rather than replaced by the device's Seoul address.
        Host.settle(1000);

        assertEquals(3, QRHost.rows(qr));
        assertEquals("Busan", text(qr, 1));
        // The saved " / " between the two names gives two location rows instead of one.
        assertEquals("Jeju", text(qr, 2));
    }

    private static String text(QRActivity qr, int row) {
        return QRHost.edit(qr, row).getText().toString();
    }

    private static String date(long millis) {
        // Uses the default locale's date-time format, the same text the date tag is expected to
        // show.
        return DateFormat.getDateTimeInstance().format(new Date(millis));
    }

    /** The vCard text of a card named QR with these field lines. */
    private static String card(String... lines) {
        StringBuilder text = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\nN:QR");
        for (String line : lines) {
            text.append('\n').append(line);
        }
        // The header and END line together make the 38 bytes of an empty card.
        return text.append("\nEND:VCARD").toString();
    }

    private static String counter(QRActivity qr, int bytes) {
        // For example, 35 gives "35 / 200 " followed by the qr_byte string.
        return bytes + " / 200 " + qr.getString(R.string.qr_byte);
    }

    private static String counterText(QRActivity qr) {
        return ((TextView) qr.findViewById(R.id.textsizecount)).getText().toString();
    }

    private static String tagCount(QRActivity qr) {
        return ((TextView) qr.findViewById(R.id.tagCountText)).getText().toString();
    }

    private static int qrBytes(QRActivity qr) {
        // Takes the number before the first space, so "35 / 200 ..." gives 35.
        return Integer.parseInt(counterText(qr).split(" ")[0]);
    }

    private static void assertLimitShown() {
        // The limit dialog is expected to be the latest dialog, still showing, with the ten-tag
        // message.
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertEquals(limit.getContext().getString(R.string.you_can_add_until_10_tags),
                ((TextView) limit.findViewById(R.id.desText)).getText().toString());
    }
}
