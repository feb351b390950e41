/*
 * Tests the close button of a Robolectric-built InMobiAdActivity in three cases: a normal tap, a
 * tap after k is replaced by a FailingAd whose b throws, and a tap on a FailingActivity whose
 * finish throws. Each test opens the screen with open and clicks the view with id
 * android.R.id.closeButton. It then checks the finishing state, k.closeRequested, the first InMobi
 * log entry, or the exception that comes back out of performClick.
 */
package com.inmobi.ads.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CloseClickListenerTest {

    /**
     * One shared instance, so assertSame can prove that the exception reaching the caller is this
     * exact object and not a wrapped or new one.
     */
    private static final RuntimeException FAILURE = new IllegalStateException("close failed");

    /** An ad whose close request fails. */
    static class FailingAd extends FullScreenAd {
        @Override
        void b() {
            throw FAILURE;
        }
    }

    /** An ad screen whose own close handling (finish) fails. */
    public static class FailingActivity extends InMobiAdActivity {
        @Override
        public void finish() {
            throw FAILURE;
        }
    }

    /**
     * setup() runs the create-to-visible lifecycle, so the close button exists and is attached
     * before a test clicks it.
     */
    private static <T extends InMobiAdActivity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void closeTapFinishesTheAdAndMakesTheCloseRequest() {
        InMobiAdActivity ad = open(InMobiAdActivity.class);
        ad.findViewById(android.R.id.closeButton).performClick();
        assertTrue(ad.isFinishing());
        assertTrue(ad.k.closeRequested);
    }

    @Test
    public void failedCloseRequestIsLoggedNotThrown() {
        InMobiAdActivity ad = open(InMobiAdActivity.class);
        // Replacing k before the click means the override of b throws when the click reaches it;
        // the screen must still finish and the error must only be logged.
        ad.k = new FailingAd();
        // Clears earlier log entries so that get(0) reads the entry written by this click.
        ShadowLog.clear();
        ad.findViewById(android.R.id.closeButton).performClick();
        assertTrue(ad.isFinishing());
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("InMobi").get(0);
        assertEquals("SDK encountered unexpected error in processing close request", logged.msg);
    }

    @Test
    public void failureOfTheOwnCloseHandlingReachesTheCaller() {
        InMobiAdActivity ad = open(FailingActivity.class);
        View close = ad.findViewById(android.R.id.closeButton);
        try {
            close.performClick();
            fail("no exception");
        } catch (IllegalStateException e) {
            assertSame(FAILURE, e);
        }
        // The finish failure must end the click before any close request is made, so
        // closeRequested stays false.
        assertFalse(ad.k.closeRequested);
    }
}
