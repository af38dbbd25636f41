/*
 * Checks that the CMessage singleton hands a sent message once to each handler that was added and
 * is still active. A handler added twice still gets the message once, while a removed handler and
 * one switched off with setActivate(false) get nothing. Sending happens on another thread, so
 * deliver waits and drains the main looper before the asserts. tearDown destroys the singleton so
 * the next test does not inherit its handlers.
 */
package com.sec.dsg.printer.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMessageTest {

    /**
     * Keeps each delivered message's id and P1 in arrival order, so tests can check both the count
     * and the content.
     */
    static class Recorder extends CMsgHandler {
        final List<Integer> ids = new ArrayList<>();
        final List<Integer> p1 = new ArrayList<>();

        @Override
        protected void onMessage(Bundle b) {
            ids.add(CMessage.getMessageID(b));
            p1.add(CParam.BundleToParam(b).P1);
        }
    }

    @After
    public void tearDown() {
        CMessage.getInstance().destroy();
    }

    /** Messages are posted from their own thread: let it run, then run the main looper. */
    private static void deliver() {
        // Loops for a fixed 500 ms of wall time, idling the main looper every 10 ms, so a message
        // posted late in that window is still handled.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deliversToActiveHandlersOnly() {
        Recorder active = new Recorder();
        Recorder deleted = new Recorder();
        Recorder inactive = new Recorder();
        CMessage m = CMessage.getInstance();
        m.addHandler(active);
        // The second add of the same handler must not lead to a second delivery; the size-1
        // assertion below depends on this.
        m.addHandler(active);
        m.addHandler(deleted);
        m.addHandler(inactive);
        m.delHandler(deleted);
        inactive.setActivate(false);

        m.sendMessage(0x3001, new CParam(19, 0));
        deliver();

        assertEquals(1, active.ids.size());
        assertEquals(0x3001, (int) active.ids.get(0));
        assertEquals(19, (int) active.p1.get(0));
        assertTrue(deleted.ids.isEmpty());
        assertTrue(inactive.ids.isEmpty());
    }
}
