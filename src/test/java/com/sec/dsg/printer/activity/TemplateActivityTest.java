/*
 * Robolectric tests that drive the template screen through real touch events. Each test adds a
 * photo to the gallery, opens the home screen and clicks the first grid item, then works the
 * screen with taps, drags and pinches dispatched to the window's decor view. Between steps,
 * Host.settle lets the app's queued work and animations run, so the order of calls matters.
 * Results are read from view visibility, pager position, dialog and toast text, stored
 * preferences, sticker matrices, and pixels drawn into bitmaps. Resetting, rotating and sharing an
 * image replace the activity, so those tests fetch the new one with Host.front.
 */
package com.sec.dsg.printer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sec.dsg.printer.Host;
import com.sec.dsg.printer.MediaStoreHost;
import com.sec.dsg.printer.R;
import com.sec.dsg.printer.ShadowWifiDirect;
import com.sec.dsg.printer.adapter.TypeDef;
import com.sec.dsg.printer.application.AppCore;
import com.sec.dsg.printer.manager.PhotoManager;
import com.sec.dsg.printer.manager.PrinterManager;
import com.sec.dsg.printer.model.Photo;
import com.sec.dsg.printer.utils.AppPreferences;
import com.sec.dsg.printer.view.MaskOverlayView;
import com.sec.dsg.printer.view.StickerFullView;
import com.sec.dsg.printer.view.TemplateViewRulesTest;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import standin.StandInPrinter;

/**
 * The template screen's jobs, each from the home screen's grid: switching templates, editing each
 * template, pen drawing, the QR name card, the ready-to-print overlay, rotation, back and events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateActivityTest {

    /**
     * The colour of the gallery photo; a pixel check compares against it to tell whether the photo
     * shows at that point.
     */
    private static final int RED = 0xFFE57373;

    /** A photo in the gallery, the home screen, a tap on the photo: the template screen. */
    private static Activity open() throws Exception {
        // The photo must be added before the home screen is built, so that its grid holds the
        // photo.
        MediaStoreHost.addPhoto("photo", 640, 480, RED);
        Activity home = Host.home();
        RecyclerView grid = home.findViewById(R.id.card_recycler_view);
        // getChildAt(0) is the first child laid out in the grid, and performClick fires the click
        // without going through touch handling.
        grid.getChildAt(0).findViewById(R.id.item_album_img).performClick();
        // Gives the template screen time to start and lay out, so that Host.front returns it
        // rather than the home screen.
        Host.settle(1500);
        return Host.front();
    }

    /** The template screen on the template of this indicator button, in Edit mode. */
    private static Activity edit(int indicator) throws Exception {
        Activity t = open();
        // The tap moves the pager to that template; the settle lets the page change finish before
        // Edit is tapped on it.
        tap(t.findViewById(indicator));
        Host.settle(1000);
        tap(t.findViewById(R.id.llEditBtn));
        return t;
    }

    /** A touch at window coordinates: each point is x, y of one finger. */
    private static void touch(Activity a, int action, long down, long time, float... xy) {
        // Dispatching to the decor view sends the event through the whole view tree with normal
        // hit-testing, as a finger would.
        MotionEvent e = TemplateViewRulesTest.event(action, down, time, xy);
        a.getWindow().getDecorView().dispatchTouchEvent(e);
        // The event goes back to the pool, so it must not be used after this line.
        e.recycle();
    }

    private static float[] center(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates of the centre: a view whose top-left is at (10, 100) and whose size
        // is 200 by 80 gives (110, 140).
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /** A tap with a finger on the middle of the view, as a user taps it. */
    private static void tap(View v) throws Exception {
        Activity a = Host.front();
        float[] c = center(v);
        // DOWN and UP share the down time t, and UP comes 50 ms later, so the gesture reads as a
        // short tap and not a long press.
        long t = SystemClock.uptimeMillis();
        touch(a, MotionEvent.ACTION_DOWN, t, t, c[0], c[1]);
        touch(a, MotionEvent.ACTION_UP, t, t + 50, c[0], c[1]);
        // Lets click handlers, dialogs and animations that the tap started run before the caller
        // checks the result.
        Host.settle(400);
    }

    /** One finger moved over the view from (fx, fy) by (dx, dy), both as fractions of its size. */
    private static void drag(View v, float fx, float fy, float dx, float dy) throws Exception {
        Activity a = Host.front();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Start point from fractions: on a view 1000 wide at x 0, fx 0.9 starts the finger at x
        // 900.
        float x = at[0] + v.getWidth() * fx, y = at[1] + v.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        touch(a, MotionEvent.ACTION_DOWN, t, t, x, y);
        // Eight moves of equal steps, 16 ms apart; the last one (i = 8) lands on the end point,
        // where UP is sent.
        for (int i = 1; i <= 8; i++) {
            touch(a, MotionEvent.ACTION_MOVE, t, t + 16 * i, x + v.getWidth() * dx * i / 8, y + v.getHeight() * dy * i / 8);
        }
        // UP at 150 ms follows the last move at 128 ms, so the gesture is a swipe with speed
        // rather than a hold.
        touch(a, MotionEvent.ACTION_UP, t, t + 150, x + v.getWidth() * dx, y + v.getHeight() * dy);
        Host.settle(300);
    }

    /** Two fingers moved apart (or together) on the view's vertical centre line. */
    private static void pinch(View v, float fromSpan, float toSpan) throws Exception {
        Activity a = Host.front();
        float[] c = center(v);
        long t = SystemClock.uptimeMillis();
        touch(a, MotionEvent.ACTION_DOWN, t, t, c[0], c[1] - fromSpan / 2);
        // The pointer index 1 is shifted into the action, so this event adds the second finger;
        // both fingers start fromSpan apart, one above the centre and one below it.
        touch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, t + 10,
                c[0], c[1] - fromSpan / 2, c[0], c[1] + fromSpan / 2);
        for (int i = 1; i <= 20; i++) {
            // The span grows linearly over 20 moves: from 200 to 420 it widens by 11 pixels each
            // step.
            float s = fromSpan + (toSpan - fromSpan) * i / 20;
            touch(a, MotionEvent.ACTION_MOVE, t, t + 10 + 16 * i, c[0], c[1] - s / 2, c[0], c[1] + s / 2);
        }
        // The second finger lifts first, with both pointers still in the event; the final UP
        // carries only the first finger.
        touch(a, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, t + 350,
                c[0], c[1] - toSpan / 2, c[0], c[1] + toSpan / 2);
        touch(a, MotionEvent.ACTION_UP, t, t + 360, c[0], c[1] - toSpan / 2);
        Host.settle(300);
    }

    private static Dialog dialog() {
        // Robolectric's most recently created dialog, which may have been dismissed already.
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        // desText is looked up in the app's own dialog layout; a dialog without that view makes
        // this fail.
        return ((TextView) dialog().findViewById(R.id.desText)).getText().toString();
    }

    private static void okDialog() throws Exception {
        // A direct click on OK, with no touch event, then time for the dialog's action to run.
        dialog().findViewById(R.id.okBtn).performClick();
        Host.settle(500);
    }

    private static ViewPager pager(Activity a) {
        return a.findViewById(R.id.viewPager);
    }

    /** The template page (a child of the pager) that holds the view with this id. */
    private static View page(Activity a, int id) {
        // Walks up from the view until its parent is the pager; the view must sit inside a page,
        // or the walk reaches the window's root and the cast fails.
        View v = a.findViewById(id);
        while (!(v.getParent() instanceof ViewPager)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static float[] matrix(StickerFullView v) {
        // Copies the nine values of the sticker's matrix, so that later changes to the view don't
        // alter the snapshot; Matrix.MTRANS_X indexes the x translation.
        float[] m = new float[9];
        v.getViewData().getMatrix().getValues(m);
        return m;
    }

    private static void backKey() throws Exception {
        Activity a = Host.front();
        // Both DOWN and UP are sent, since Activity handles the back key when the key goes up.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.settle(500);
    }

    private static void rotate(Activity a, String qualifiers) throws Exception {
        // Changes the resource qualifiers, then hands the activity the new configuration by hand,
        // as the system does on rotation for an activity that handles it itself.
        RuntimeEnvironment.setQualifiers(qualifiers);
        a.onConfigurationChanged(new Configuration(a.getResources().getConfiguration()));
        // The app may rebuild the screen in reply, so callers read the new activity from
        // Host.front.
        Host.settle(1500);
    }

    /** The colour the view shows at (fx, fy), fractions of its size. */
    private static int pixel(View v, float fx, float fy) {
        // The view is drawn into its own bitmap, so only what this view draws counts; it must be
        // laid out, since a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Fractions are cast down to whole pixels: 0.98 of a width of 300 reads column 294.
        return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
    }

    @Test
    public void switchesTemplatesAndComesBackToTheLastOne() throws Exception {
        Activity t = open();
        assertEquals(0, pager(t).getCurrentItem());
        // Tapping the mask indicator moves the pager to page 1 and records 1 as the last template.
        tap(t.findViewById(R.id.indicator_mask_btn));
        assertEquals(1, pager(t).getCurrentItem());
        assertEquals(1, TypeDef.getLastTemplate(t));
        // A swipe from 90% of the pager's width leftwards across 80% of it turns to the next page,
        // which is recorded as well.
        drag(pager(t), 0.9f, 0.5f, -0.8f, 0);
        Host.settle(1000);
        assertEquals(2, pager(t).getCurrentItem());
        assertEquals(2, TypeDef.getLastTemplate(t));

        // turned in preview: the screen is built again on the last template, in preview
        rotate(t, "+land");
        Activity again = Host.front();
        assertNotEquals(t, again);
        assertEquals(2, pager(again).getCurrentItem());
        // The Edit button is showing, so the rebuilt screen is in preview and not in Edit mode.
        assertEquals(View.VISIBLE, again.findViewById(R.id.llEditBtn).getVisibility());
    }

    @Test
    public void editsThePhotoKeepsDiscardsAndResets() throws Exception {
        Activity t = open();
        StickerFullView photo = t.findViewById(R.id.basic_imageview);
        ImageView preview = page(t, R.id.basic_imageview).findViewById(R.id.preview_imageview);
        // Before any edit, the point 20% down the page's preview doesn't show the photo's colour.
        assertNotEquals(RED, pixel(preview, 0.5f, 0.2f));

        tap(t.findViewById(R.id.llEditBtn));
        assertEquals(View.VISIBLE, t.findViewById(R.id.doneBtn).getVisibility());
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The matrix before editing, compared after the reset to show that the template came back
        // to it.
        float[] before = matrix(photo);
        // Spreading the fingers from 200 to 420 pixels must zoom the bitmap by more than 1.5 and
        // no more than 6.
        pinch(photo, 200, 420);
        float zoom = photo.getViewData().mBitmapScale;
        assertTrue(zoom > 1.5f && zoom <= 6);
        float[] zoomed = matrix(photo);
        drag(photo, 0.3f, 0.3f, 0.3f, 0.2f);
        // The drag must shift the x translation by more than half a pixel.
        assertNotEquals(zoomed[Matrix.MTRANS_X], matrix(photo)[Matrix.MTRANS_X], 0.5f);
        int w = photo.getDrawable().getIntrinsicWidth();
        tap(page(t, R.id.basic_imageview).findViewById(R.id.edit_mode_rotate));
        // After the rotate button the drawable's height equals its old width, so it turned by a
        // quarter turn.
        assertEquals(w, photo.getDrawable().getIntrinsicHeight());

        // Done keeps it: the page shows the edited photo
        tap(t.findViewById(R.id.doneBtn));
        assertEquals(View.VISIBLE, t.findViewById(R.id.llResetBtn).getVisibility());
        // After Done the page's preview shows the photo's colour at the same point.
        assertEquals(RED, pixel(preview, 0.5f, 0.2f));
        float[] kept = matrix(photo);

        // a second edit, then back: asked, and the change is dropped
        tap(t.findViewById(R.id.llEditBtn));
        pinch(photo, 200, 300);
        backKey();
        assertEquals(t.getString(R.string.edit_cancel_q), dialogText());
        okDialog();
        // Confirming the discard restores the matrix exactly as it was kept after the first Done.
        assertTrue(java.util.Arrays.equals(kept, matrix(photo)));
        assertEquals(View.GONE, t.findViewById(R.id.doneBtn).getVisibility());

        // reset: asked, and the template comes back as it was
        tap(t.findViewById(R.id.llResetBtn));
        assertEquals(t.getString(R.string.template_reset_message), dialogText());
        okDialog();
        Host.settle(1500);
        Activity reset = Host.front();
        // The reset rebuilds the screen as a new activity on page 0.
        assertNotEquals(t, reset);
        assertEquals(0, pager(reset).getCurrentItem());
        preview = page(reset, R.id.basic_imageview).findViewById(R.id.preview_imageview);
        assertNotEquals(RED, pixel(preview, 0.5f, 0.2f));
        // The sticker's matrix equals the snapshot taken before the first edit.
        assertTrue(java.util.Arrays.equals(before, matrix((StickerFullView) reset.findViewById(R.id.basic_imageview))));

        // the Gray template shows the photo in grey
        tap(reset.findViewById(R.id.indicator_gray_btn));
        int grey = pixel((ImageView) reset.findViewById(R.id.gray_imageview), 0.5f, 0.5f);
        // A grey pixel has equal red and blue channels; the check below rules out the unchanged
        // photo colour.
        assertEquals(android.graphics.Color.red(grey), android.graphics.Color.blue(grey));
        assertNotEquals(RED, grey);
    }

    @Test
    public void masksThePhotoInTheRatioChosen() throws Exception {
        Activity t = edit(R.id.indicator_mask_btn);
        TextView ratio = t.findViewById(R.id.funcBtn);
        // On the mask template the function button is labelled as the ratio choice.
        assertEquals(t.getString(R.string.ratio), ratio.getText().toString());
        MaskOverlayView mask = t.findViewById(R.id.template_overlay_view);
        View popup = t.findViewById(R.id.popupMenu);
        tap(ratio);
        assertEquals(View.VISIBLE, popup.getVisibility());
        AppCore app = AppCore.getInstance();
        tap(popup.findViewById(R.id.popbtn_2));
        // Expected mask rectangles are given in the app's layout coordinates and converted by
        // AppCore.getLayoutRect; this one is 300 by 300.
        assertEquals(app.getLayoutRect(30, 170, 330, 470), mask.getMaskRect());
        assertEquals(mask.getMaskRect().width(), mask.getMaskRect().height()); // 1:1 is square on a phone's display
        tap(popup.findViewById(R.id.popbtn_3));
        assertEquals(app.getLayoutRect(30, 54, 330, 586), mask.getMaskRect());
        tap(popup.findViewById(R.id.popbtn_1));
        assertEquals(app.getLayoutRect(30, 43, 330, 443), mask.getMaskRect());
        tap(t.findViewById(R.id.doneBtn));
        // the blurred photo fills the outside of the mask again
        MaskOverlayView blur = t.findViewById(R.id.template_overlay_blur_view);
        assertEquals(View.VISIBLE, blur.getVisibility());
        // After Done the blur overlay is visible, and its crop rectangle is the last ratio chosen.
        assertEquals(new RectF(app.getLayoutRect(30, 43, 330, 443)), blur.getCropViewRect());
    }

    private static List<StickerFullView> copies(View v, List<StickerFullView> into) {
        // Collects every StickerFullView under v, depth first in child order, without looking
        // inside a StickerFullView; into is returned so a call can be used in place.
        if (v instanceof StickerFullView) {
            into.add((StickerFullView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                copies(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void idPhotoCopiesFollowTheFirstInEachSize() throws Exception {
        Activity t = edit(R.id.indicator_id_btn);
        View sheet = t.findViewById(R.id.idphoto_linearlayout);
        // The ID photo sheet starts with six copies.
        assertEquals(6, copies(sheet, new ArrayList<StickerFullView>()).size());
        TextView size = t.findViewById(R.id.funcBtn);
        assertEquals(t.getString(R.string.size), size.getText().toString());
        View popup = t.findViewById(R.id.popupMenu);
        // Each button is paired by index with the count of copies it must give; the last returns
        // to six.
        int[] buttons = {R.id.popbtn_2, R.id.popbtn_3, R.id.popbtn_4, R.id.popbtn_1};
        int[] counts = {3, 2, 1, 6};
        for (int i = 0; i < buttons.length; i++) {
            tap(size);
            tap(popup.findViewById(buttons[i]));
            List<StickerFullView> all = copies(sheet, new ArrayList<StickerFullView>());
            assertEquals(counts[i], all.size());
            // the photo fills the copy of the new size, corners included
            assertEquals(RED, pixel(all.get(0), 0.98f, 0.98f));
            // the first copy moved: every copy follows
            float[] start = matrix(all.get(0));
            // Dragging only the first copy; the loop below checks that each copy's matrix now
            // equals that of the first.
            drag(all.get(0), 0.2f, 0.2f, -0.4f, 0);
            assertNotEquals(start[Matrix.MTRANS_X], matrix(all.get(0))[Matrix.MTRANS_X], 0.5f);
            for (StickerFullView copy : all) {
                assertTrue(java.util.Arrays.equals(matrix(all.get(0)), matrix(copy)));
            }
        }
        tap(t.findViewById(R.id.doneBtn));
        assertEquals(View.VISIBLE, t.findViewById(R.id.llResetBtn).getVisibility());
    }

    /**
     * The soft keyboard, the host's part: while it is up it covers the lower half of the display,
     * so the window's visible frame shrinks as on a phone.
     */
    private static void keyboard(Activity a) {
        // The display and its full height are taken once here; the handler below uses them for
        // every later show or hide.
        final ShadowDisplay display = shadowOf(a.getWindowManager().getDefaultDisplay());
        final int height = a.getWindowManager().getDefaultDisplay().getHeight();
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setSoftInputVisibilityHandler(new ShadowInputMethodManager.SoftInputVisibilityChangeHandler() {
            @Override
            public void handleSoftInputVisibilityChange(boolean shown) {
                // Shown, the display is half as tall: a height of 1280 becomes 640; hidden, it
                // returns to the full height.
                display.setHeight(shown ? height / 2 : height);
            }
        });
    }

    /** Taps the field, types the text in the typing box over the keyboard and confirms it. */
    private static void type(Activity t, View page, int field, String text) throws Exception {
        // Tapping the field opens the app's typing box over the keyboard; the assert checks that
        // it appeared.
        tap(page.findViewById(field));
        Host.settle(500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlInputEditTextArea).getVisibility());
        ((TextView) page.findViewById(R.id.etInputEditText)).setText(text);
        tap(page.findViewById(R.id.ivInputEditTextSetBtn));
    }

    @Test
    public void snsCardTakesItsTextsDateAndIcon() throws Exception {
        Activity t = edit(R.id.indicator_sns_btn);
        // The keyboard is installed before any field is tapped, so each typing box is laid out
        // over the shortened frame.
        keyboard(t);
        View card = page(t, R.id.sns_username);
        type(t, card, R.id.sns_username, "Mia");
        type(t, card, R.id.sns_edit_1, "Beach day");
        type(t, card, R.id.sns_edit_2, "http://example.org/mia");
        type(t, card, R.id.sns_edit_3, "Sun and sand");

        tap(card.findViewById(R.id.sns_date));
        // The picker is found by its fragment tag, the set_date string, which the date field's tap
        // uses to show it.
        DatePickerDialog picker = (DatePickerDialog) t.getFragmentManager().findFragmentByTag(t.getString(R.string.set_date));
        // Selecting a day and then clicking OK makes the picker deliver that date to the card.
        picker.onDayOfMonthSelected(2024, Calendar.MAY, 17);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        Host.settle(300);
        // The expected text uses the default locale's medium date format, as
        // DateFormat.getDateInstance gives it.
        String date = DateFormat.getDateInstance().format(new GregorianCalendar(2024, Calendar.MAY, 17).getTime());

        tap(card.findViewById(R.id.sns_iconBtn));
        View icons = card.findViewById(R.id.sns_popUP);
        assertEquals(View.VISIBLE, icons.getVisibility());
        // Choosing an icon also hides the icon popup.
        tap(icons.findViewById(R.id.popbtn_3));
        assertEquals(View.GONE, icons.getVisibility());

        tap(t.findViewById(R.id.doneBtn));
        Host.picture("template-sns");
        assertEquals(View.VISIBLE, t.findViewById(R.id.llResetBtn).getVisibility());
        String[] texts = {"Mia", "Beach day", "http://example.org/mia", "Sun and sand", date};
        int[] ids = {R.id.sns_username, R.id.sns_edit_1, R.id.sns_edit_2, R.id.sns_edit_3, R.id.sns_date};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) card.findViewById(ids[i])).getText().toString());
        }
        // Robolectric records the resource a drawable was created from; here it must be the icon
        // chosen at popbtn_3.
        assertEquals(R.drawable.instgram, shadowOf(card.findViewById(R.id.sns_iconBtn).getBackground()).getCreatedFromResId());
    }

    @Test
    public void nameCardTakesNameJobAndInfo() throws Exception {
        Activity t = edit(R.id.indicator_namecard_btn);
        View card = page(t, R.id.namecard_name);
        type(t, card, R.id.namecard_name, "Mia Park");
        type(t, card, R.id.namecard_job, "Photographer");
        type(t, card, R.id.namecard_info, "mia@example.org");
        tap(t.findViewById(R.id.doneBtn));
        assertEquals(View.VISIBLE, t.findViewById(R.id.llResetBtn).getVisibility());
        String[] texts = {"Mia Park", "Photographer", "mia@example.org"};
        int[] ids = {R.id.namecard_name, R.id.namecard_job, R.id.namecard_info};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) card.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void qrTagsOfTheNameCardShowAsQrCodeAndGo() throws Exception {
        Activity t = edit(R.id.indicator_namecard_btn);
        ImageView qr = t.findViewById(R.id.qrImg);
        // Tapping the QR image opens QRActivity; the back key returns to this same activity.
        tap(qr);
        Activity tags = Host.front();
        assertTrue(tags instanceof QRActivity);
        backKey();
        assertEquals(t, Host.front());

        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // The drawable's ARGB pixels feed ZXing: luminance, then a hybrid binarizer, then the QR
        // reader, whose decode throws if no code is found.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String card = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        // The decoded text is passed as the failure message, so a wrong payload shows what was
        // read.
        assertTrue(card, card.startsWith("BEGIN:VCARD"));
        View delete = t.findViewById(R.id.deleteQrBtn);
        assertEquals(View.VISIBLE, delete.getVisibility());

        tap(delete);
        // Delete puts back the app's placeholder drawable and hides the delete button.
        assertEquals(R.drawable.ready_print_qr_code3_n, shadowOf(qr.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, delete.getVisibility());
    }

    /**
     * The colour the pen's strokes are expected to draw in.
     */
    private static final int BLUE = 0xFF0000FF;

    @Test
    public void drawsWithThePenUndoesNoFurtherThanPenModeBeganAndPrintsTheDrawing() throws Exception {
        Activity t = open();
        tap(t.findViewById(R.id.llSpenBtn));
        assertEquals(View.VISIBLE, t.findViewById(R.id.spenViewContainer).getVisibility());
        // The drawing surface is the first child of the pen layout.
        View surface = ((ViewGroup) t.findViewById(R.id.spenViewLayout)).getChildAt(0);
        View undo = t.findViewById(R.id.tvSpenUndo), redo = t.findViewById(R.id.tvSpenRedo);
        // With no stroke drawn yet, nothing can be undone.
        assertFalse(undo.isEnabled());

        // Two horizontal strokes from 20% to 80% of the width, at 30% and 60% of the height; the
        // pixels checked lie in their middles.
        drag(surface, 0.2f, 0.3f, 0.6f, 0);
        drag(surface, 0.2f, 0.6f, 0.6f, 0);
        assertEquals(BLUE, pixel(surface, 0.5f, 0.3f));
        assertEquals(BLUE, pixel(surface, 0.5f, 0.6f));
        assertTrue(undo.isEnabled());
        // Undo removes the last stroke, at 60%, and enables redo; redo brings it back.
        tap(undo);
        assertNotEquals(BLUE, pixel(surface, 0.5f, 0.6f));
        assertTrue(redo.isEnabled());
        tap(redo);
        assertEquals(BLUE, pixel(surface, 0.5f, 0.6f));

        // the eraser takes the stroke it crosses
        tap(t.findViewById(R.id.tvSpenEraser));
        // A vertical eraser drag from 20% to 40% of the height at mid-width crosses only the
        // stroke at 30%.
        drag(surface, 0.5f, 0.2f, 0, 0.2f);
        assertNotEquals(BLUE, pixel(surface, 0.5f, 0.3f));
        assertEquals(BLUE, pixel(surface, 0.5f, 0.6f));
        // clear all, from the eraser's panel
        tap(t.findViewById(R.id.tvSpenEraser));
        // The eraser's panel is the fourth child of the pen container.
        View panel = ((ViewGroup) t.findViewById(R.id.spenViewContainer)).getChildAt(3);
        assertEquals(View.VISIBLE, panel.getVisibility());
        for (View v : panel.getTouchables()) {
            // The clear button is found among the panel's touchable views by its visible text, and
            // tapped.
            if (v instanceof TextView && "Clear all".contentEquals(((TextView) v).getText())) {
                tap(v);
            }
        }
        assertNotEquals(BLUE, pixel(surface, 0.5f, 0.6f));
        // After clearing, undo is off again.
        assertFalse(undo.isEnabled());

        tap(t.findViewById(R.id.tvSpenPen));
        drag(surface, 0.2f, 0.5f, 0.6f, 0);
        tap(t.findViewById(R.id.doneBtn));
        assertEquals(View.GONE, t.findViewById(R.id.spenViewContainer).getVisibility());
        // the drawing lies on the page that is printed
        View printed = t.findViewById(R.id.targetImageLy);
        assertEquals(BLUE, pixel(printed, 0.5f, 0.5f));
        Host.picture("template-pen");

        // pen mode again: undo stops at the stroke present when it began
        tap(t.findViewById(R.id.llSpenBtn));
        // A new pen session starts with undo off, though the earlier stroke at 50% is still there.
        assertFalse(undo.isEnabled());
        drag(surface, 0.2f, 0.7f, 0.6f, 0);
        assertTrue(undo.isEnabled());
        tap(undo);
        // One undo removes the new stroke and turns undo off; the second undo then changes
        // nothing, so the stroke at 50% stays.
        assertFalse(undo.isEnabled());
        tap(undo);
        assertNotEquals(BLUE, pixel(surface, 0.5f, 0.7f));
        assertEquals(BLUE, pixel(surface, 0.5f, 0.5f));
    }

    /** Lets the app run until the view shows, for at most ms milliseconds. */
    private static void until(View v, long ms) throws Exception {
        // Polls in steps of 100 ms and returns quietly at the limit, so callers assert visibility
        // afterwards.
        for (long waited = 0; v.getVisibility() != View.VISIBLE && waited < ms; waited += 100) {
            Host.settle(100);
        }
    }

    /** A screen longer than the paper's 16:9 (as 1440x2960): only there the app offers the fit choice. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void readyToPrintFitsAndRefusesWithoutStorageOrWithAFullQueue() throws Exception {
        // The printer started here is stopped in the finally block, with the print queue cleared,
        // even when an assertion fails.
        StandInPrinter printer = new StandInPrinter(new File("target/standin-printer"));
        printer.start();
        try {
            MediaStoreHost.addPhoto("photo", 640, 480, RED);
            Activity home = Host.home();
            // the printer's tag, after the screen was captured: the template screen on the capture
            AppCore.targetDeviceAddress = ShadowWifiDirect.PRINTER_ADDRESS;
            PhotoManager.getInstance().setCurrentTargetPhoto(PhotoManager.getPhotos(home).get(0));
            TemplateActivity.initNFCTagImage();
            // NEW_TASK with CLEAR_TASK starts the template screen in a fresh task, with the home
            // screen cleared.
            Intent tagged = new Intent(home, TemplateActivity.class).setAction("from_nfc")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Activity t = Host.start(tagged);
            View overlay = t.findViewById(R.id.readyToPrintLy);
            // Connecting to the printer can take long; up to 15 seconds are allowed before the
            // overlay must show.
            until(overlay, 15000);
            assertEquals(t.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, overlay.getVisibility());
            // the 16:9 page fits inside the screen's width
            assertTrue(AppCore.mScreenRatio.getLeft() >= 0 && AppCore.mScreenRatio.getRight() >= 0);

            TextView print = t.findViewById(R.id.tvSelectFitAndPrintBtn);
            // The first tap on the print button shows the two fit choices and relabels it as
            // print.
            tap(print);
            assertEquals(View.VISIBLE, t.findViewById(R.id.llFit2Area).getVisibility());
            assertEquals(t.getString(R.string.print), print.getText().toString());
            tap(t.findViewById(R.id.tvFit2ImageBtn));
            // The stored display-type preference is true after the image fit and false after the
            // paper fit.
            assertTrue(AppPreferences.getBooleanSharedPreferences(t, "pref_screen_ratio", "pref_screen_selected_display_type"));
            tap(t.findViewById(R.id.tvFit2PaperBtn));
            assertFalse(AppPreferences.getBooleanSharedPreferences(t, "pref_screen_ratio", "pref_screen_selected_display_type"));

            // no room left on the storage: refused with its message
            File storage = Environment.getExternalStorageDirectory();
            // Pointing external storage at a folder that doesn't exist makes the next print fail
            // with the storage message, and the button stays usable.
            ShadowEnvironment.setExternalStorageDirectory(new File(storage, "absent").toPath());
            Host.settle(700);
            tap(print);
            assertEquals(t.getString(R.string.storage_fail), ShadowToast.getTextOfLatestToast());
            assertTrue(print.isEnabled());
            // Storage is restored before the overlay is cancelled, so later steps see it again.
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
            tap(t.findViewById(R.id.tvCancelBtn));
            assertEquals(View.GONE, overlay.getVisibility());

            // ten prints in the queue: refused with its message
            for (int i = 0; i < 10; i++) {
                // Ten empty photos fill the queue, so the next print is refused with the list-full
                // dialog.
                PrinterManager.getInstance().getPhotoQueue().add(new Photo());
            }
            Host.settle(700);
            tap(t.findViewById(R.id.llPrintBtn));
            assertEquals(t.getString(R.string.alert_photo_list_full), dialogText());
            okDialog();

            // the printer goes away: the screen offers to search again
            ShadowWifiDirect.lose();
            Host.settle(1000);
            assertEquals(t.getString(R.string.alert_printer_disconnected),
                    ((TextView) dialog().findViewById(R.id.titleText)).getText().toString());
        } finally {
            PrinterManager.getInstance().getPhotoQueue().clear();
            printer.stop();
        }
    }

    @Test
    public void backKeyAndASharedImageClose() throws Exception {
        Activity t = open();
        tap(t.findViewById(R.id.llEditBtn));
        // Rotating the photo and pressing Done leaves the page edited, which back then asks about.
        tap(page(t, R.id.basic_imageview).findViewById(R.id.edit_mode_rotate));
        tap(t.findViewById(R.id.doneBtn));
        // back on an edited page offers the reset; cancel keeps the edit
        backKey();
        assertEquals(t.getString(R.string.template_reset_message), dialogText());
        // Cancel keeps the edit and this activity in front.
        dialog().findViewById(R.id.cancelBtn).performClick();
        Host.settle(300);
        assertEquals(View.VISIBLE, t.findViewById(R.id.llResetBtn).getVisibility());
        assertEquals(t, Host.front());

        // an image shared from another app: this screen closes, one on the shared image opens
        Uri shared = MediaStoreHost.addPhoto("shared", 320, 480, 0xFF64B5F6);
        // Sending the shared photo as an ACTION_SEND stream closes this screen and opens a new
        // template screen on that image.
        Host.start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared));
        Host.settle(1500);
        assertTrue(t.isFinishing() || t.isDestroyed());
        Activity next = Host.front();
        assertTrue(next instanceof TemplateActivity);
        // OR-ing in full alpha compares only the colour channels with the shared photo's colour.
        assertEquals(0xFF64B5F6, pixel(next.findViewById(R.id.targetImageLy), 0.5f, 0.5f) | 0xFF000000);

        // back in preview: home, and no template is remembered
        backKey();
        assertTrue(Host.front() instanceof MainActivity);
        // The last template is read through the closed activity's context after back has gone
        // home.
        assertEquals(200, TypeDef.getLastTemplate(next));
    }
}
