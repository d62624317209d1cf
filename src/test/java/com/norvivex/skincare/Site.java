/*
 * Starts a fresh SiteStandIn server on loopback for each test that calls start and puts its base
 * URL in the skincare.site property, which decides where the app's requests go. waitFor and settle
 * run Robolectric's main looper while they poll, so callbacks posted there are run.
 */
package com.norvivex.skincare;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import site.SiteStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in site, started anew on loopback from its data for each test that calls start, with
 * the app pointed at it; and a wait that runs the main looper until the app's answers arrive.
 */
final class Site {

    private static SiteStandIn site;

    static synchronized void start() throws Exception {
        if (site != null) {
            site.stop();
        }
        // Port 0 lets the system pick a free port; the previous server is stopped first, so only
        // one runs.
        site = SiteStandIn.start(0, new File("stubs/site/data.json"));
        System.setProperty("skincare.site", site.baseUrl());
    }

    /** Runs the main looper for the given time, so that late answers would have arrived. */
    static void settle(long millis) throws Exception {
        // Bounded by waitFor's 10 s limit, so settle(10000) or more fails with timed out.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks queued on the main looper before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
