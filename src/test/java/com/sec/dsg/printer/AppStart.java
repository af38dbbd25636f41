package com.sec.dsg.printer;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android's launcher does and writes a picture of each screen it shows to
 * target/screens/. Run it with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.grantAll();
        Activity a = Host.launch();
        show(a, 1);
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing()) {
            // the user reads the terms and agrees
            terms.findViewById(R.id.okBtn).performClick();
            Host.settle(200);
        }
        int n = 2;
        for (Activity next; (next = Host.follow()) != null; n++) {
            Host.settle(3000);
            show(next, n);
        }
    }

    private static void show(Activity a, int n) throws Exception {
        String name = String.format("%02d-%s", n, a.getClass().getSimpleName());
        System.out.println("Screen opened: " + a.getClass().getSimpleName() + " -> " + Host.picture(name));
    }
}
