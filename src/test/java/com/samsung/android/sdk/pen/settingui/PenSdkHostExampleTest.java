/*
 * Each test works on a fresh plain activity, which serves as the context for the plug-ins and
 * popups. Results from the plug-ins arrive by way of the main thread; they are collected in lists
 * and waited for with await. strokesFromInput builds the strokes, so the same input feeds shape
 * recognition and the signature checks. Popups are driven by clicks and touches on views found by
 * walking their window's view tree.
 */
package com.samsung.android.sdk.pen.settingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognitionInterface;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenSignatureVerificationInterface;
import com.samsung.android.spen.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The pen SDK's part for the pen pieces, as a host: loads the recognition plug-ins by class name and
 * sends them strokes made from the input (-Dpen.strokes="x,y x,y ...;x,y ..."), registers and
 * verifies a signature, and opens each setting popup on a plain activity and takes its result.
 * Each step prints what comes back. Run: mvn -B -q test -Dtest=PenSdkHostExampleTest
 */
@RunWith(RobolectricTestRunner.class)
// AppCore joins the build with the classes of the later issues; until then a plain Application hosts the example.
@Config(application = Application.class)
public class PenSdkHostExampleTest {

    /**
     * Package prefix to which plug-in class names are appended for Class.forName.
     */
    private static final String PLUGINS = "com.samsung.android.sdk.pen.recognition.preload.";
    /**
     * Pen names given to the strokes in turn; with the default input the first stroke uses Pen and
     * the second Marker.
     */
    private static final String[] PENS = {"Pen", "Marker"};
    private Activity activity;
    private View anchor;

    @Before
    public void openActivity() {
        // setup takes the activity through create, start and resume; the bare View becomes its
        // content and is the anchor for the text colour popup.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = new View(activity);
        activity.setContentView(anchor);
    }

    @Test
    public void shapeRecognition() throws Exception {
        ArrayList<SpenObjectStroke> strokes = strokesFromInput(0);
        SpenRecognitionInterface plugin = (SpenRecognitionInterface) Class.forName(PLUGINS + "NRRShapeRecognitionPlugin").newInstance();
        plugin.onLoad(activity);
        final List<List<SpenObjectBase>> results = new ArrayList<>();
        // The listener keeps only the output list; it fills only while await runs the main looper.
        plugin.setResultListener((input, output) -> results.add(output));
        plugin.request(new ArrayList<SpenObjectBase>(strokes));
        await(results, 1);
        // The first output object is expected to be a container holding one stroke per input
        // stroke, in order, each keeping its pen name and point count.
        List<SpenObjectBase> out = ((SpenObjectContainer) results.get(0).get(0)).getObjectList();
        for (int i = 0; i < out.size(); i++) {
            SpenObjectStroke stroke = (SpenObjectStroke) out.get(i);
            System.out.println("shape plug-in: stroke " + i + " pen " + stroke.getPenName() + ", size "
                    + stroke.getPenSize() + ", " + stroke.getPoints().length + " points");
            assertEquals(strokes.get(i).getPenName(), stroke.getPenName());
            assertEquals(strokes.get(i).getPoints().length, stroke.getPoints().length);
        }
        assertEquals(strokes.size(), out.size());
        plugin.onUnload();

        // The SDK's own shape conversion, with failed strokes kept (action 1).
        Class<?> handlerClass = Class.forName("com.samsung.android.sdk.pen.engine.SpenShapeRecognitionHandler");
        Constructor<?> create = handlerClass.getDeclaredConstructor(Context.class, int.class);
        create.setAccessible(true);
        Method process = handlerClass.getMethod("processRecognition", ArrayList.class);
        process.setAccessible(true);
        // The handler is built with action 1 so that strokes not recognized are returned; the test
        // expects every input stroke back, equal and in order.
        List<?> objects = (List<?>) process.invoke(create.newInstance(activity, 1), strokes);
        System.out.println("shape conversion: " + objects.size() + " objects, not recognized strokes kept");
        assertEquals(strokes, objects);
    }

    @Test
    public void signatureVerification() throws Exception {
        SpenSignatureVerificationInterface plugin = (SpenSignatureVerificationInterface) Class.forName(PLUGINS + "NRRSignatureRecognitionPlugin").newInstance();
        plugin.onLoad(activity);
        final List<Boolean> results = new ArrayList<>();
        plugin.setResultListener((signature, verified) -> results.add(verified));
        // Registers the same signature until the plug-in reports the minimum count; each round
        // builds new strokes from the same input.
        while (plugin.getRegisteredCount() < plugin.getMinimumRequiredCount()) {
            plugin.register(new ArrayList<>(strokesFromInput(0)));
        }
        System.out.println("signature: " + plugin.getRegisteredCount() + " registered, completed " + plugin.isRegistrationCompleted());
        plugin.request(new ArrayList<>(strokesFromInput(0)));
        // The same strokes moved 40 px down; results.get(0) and get(1) are taken as the answers to
        // these two requests, in that order.
        plugin.request(new ArrayList<>(strokesFromInput(40)));
        await(results, 2);
        // A host loading the plug-in again gets the model back from its file.
        plugin.onUnload();
        plugin.onLoad(activity);
        // results.get(2) is the answer to this request, made after the reload.
        plugin.request(new ArrayList<>(strokesFromInput(0)));
        await(results, 3);
        System.out.println("signature: same " + results.get(0) + ", moved 40 px " + results.get(1) + ", after reload " + results.get(2));
        assertTrue(results.get(0));
        // The check on the moved signature holds only for the default strokes; with strokes given
        // on the command line it is printed but not asserted.
        if (System.getProperty("pen.strokes") == null) {
            assertFalse(results.get(1)); // the default signature is small: 40 px is far from it
        }
        assertTrue(results.get(2));
        plugin.onUnload();
    }

    @Test
    public void colorGradationPopup() {
        final List<Integer> colors = new ArrayList<>();
        SpenColorGradationPopup.ColorPickerGradientChangedListener recorder = new SpenColorGradationPopup.ColorPickerGradientChangedListener() {
            @Override
            public void onColorChanged(int color) {
                colors.add(color);
            }

            @Override
            public void onColorPickerSpuit() {
            }
        };
        // Starts the popup from blue; the recorder collects every colour reported, across both
        // popups.
        SpenColorGradationPopup popup = new SpenColorGradationPopup(activity, 0xFF0000FF);
        popup.setColorPickerGradientChangeListener(recorder);
        popup.show(); // show(View) first asks Samsung's system whether the keyboard is shown
        // A touch at the wheel's left edge: hue 180, full saturation.
        View wheel = find(popup.getWindow().getDecorView(), SpenColorGradationPopup.GradientView.class);
        // The radius comes from the wheel's layout width, so the touch at y = radius and x = half
        // a content point lands at the left edge, at mid-height.
        float radius = wheel.getLayoutParams().width / 2f;
        wheel.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                SpenColorGradationPopup.CONTENT_POINT_SIZE / 2, radius, 0));
        // DONE is found by its text; its click is expected to report the touched colour once.
        find(popup.getWindow().getDecorView(), TextView.class, "DONE").performClick();

        // The picked colour is now the first recent colour of the next popup.
        popup = new SpenColorGradationPopup(activity, 0xFF0000FF);
        popup.setColorPickerGradientChangeListener(recorder);
        popup.show();
        ((ViewGroup) popup.findViewById(R.id.color_picker_spuitBtn_view).getParent().getParent()).getChildAt(1).performClick();
        find(popup.getWindow().getDecorView(), TextView.class, "DONE").performClick();
        System.out.println("colour picker: picked " + Integer.toHexString(colors.get(0)) + ", then from recent colours " + Integer.toHexString(colors.get(1)));
        // Both reports must be 0xFF00FFFF: the touched colour, then the same colour read back from
        // the recent colours.
        assertEquals(Collections.nCopies(2, 0xFF00FFFF), colors);
    }

    @Test
    public void handwritingSizeView() {
        // A single pen plug-in named Pen, the name the pen info below refers to.
        SpenPenPluginManager pens = new SpenPenPluginManager(Collections.singletonList(new SpenPenPluginInfo("Pen", 1, 36, null)));
        SpenHandwritingSizeView view = new SpenHandwritingSizeView(activity, "", pens);
        activity.setContentView(view);
        final List<Integer> sizes = new ArrayList<>();
        // Every size the view reports is appended: first the snapped size from setPenInfo, then
        // the size from the button click.
        view.setActionListener(sizes::add);
        SpenSettingPenInfo info = new SpenSettingPenInfo();
        info.name = "Pen";
        info.size = 5;
        view.setPenInfo(info);
        view.findViewById(R.id.handwriting_size_button_5).performClick();
        // Display 360 px: slots 1, 4, 7, 10 and 18; size 5 snaps up to 7.
        System.out.println("pen size: pen size 5 snaps to " + sizes.get(0) + ", fifth button chosen: " + sizes.get(1));
        assertEquals(7, (int) sizes.get(0));
        assertEquals(18, (int) sizes.get(1));
    }

    @Test
    public void textFontColorPopup() {
        final List<String> picked = new ArrayList<>();
        // The popup starts from black and is shown at the anchor from openActivity.
        SpenTextFontColorPopup popup = new SpenTextFontColorPopup(activity, anchor, 0xFF000000);
        popup.setColorChangeListener((color, index, name) -> picked.add(Integer.toHexString(color) + " " + index + " " + name));
        popup.show(anchor);
        ((ViewGroup) find(popup.getContentView(), SpenColorPalleteView.class)).getChildAt(2).performClick();
        System.out.println("text colour: picked " + picked);
        assertEquals(Collections.singletonList("ffff0000 2 Red"), picked);
        assertTrue(popup.isShowing());
    }

    /** Strokes from -Dpen.strokes (or a default), moved down by dy; the pens alternate. */
    private static ArrayList<SpenObjectStroke> strokesFromInput(float dy) {
        ArrayList<SpenObjectStroke> strokes = new ArrayList<>();
        // Strokes are separated by ';' and points by spaces; the default gives two strokes, of
        // four and three points.
        for (String points : System.getProperty("pen.strokes", "20,20 60,24 100,30 140,34;20,80 80,80 140,80").split(";")) {
            SpenObjectStroke stroke = new SpenObjectStroke();
            stroke.setPenName(PENS[strokes.size() % PENS.length]);
            stroke.setPenSize(10);
            stroke.setColor(0xFF0000FF);
            // Splitting on runs of spaces and commas turns "20,20 60,24" into four numbers; the i
            // + 1 bound skips a lone trailing number.
            String[] xy = points.trim().split("[ ,]+");
            for (int i = 0; i + 1 < xy.length; i += 2) {
                // Each point gets pressure 1 and time i * 10 with i stepping by two, so 0, 20, 40;
                // dy shifts only y.
                stroke.addPoint(new PointF(Float.parseFloat(xy[i]), Float.parseFloat(xy[i + 1]) + dy), 1f, i * 10);
            }
            strokes.add(stroke);
        }
        return strokes;
    }

    /** Lets the plug-in's thread finish and its result reach the main thread. */
    private static void await(List<?> results, int count) throws InterruptedException {
        // At most 300 rounds of 10 ms, about three seconds; if the count is not reached it returns
        // without failing, and the caller's later get throws.
        for (int i = 0; i < 300 && results.size() < count; i++) {
            Thread.sleep(10);
            // Running the main looper lets results posted to the main thread reach the listeners.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /** The first view of the type (with the text, if given) in the tree. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // When text is given, the match is cast to TextView, so text works only with TextView
        // types; contentEquals compares the characters of any CharSequence.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        // Searches depth-first, parent before children and children in order, so the first match
        // in that order wins; returns null when nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
