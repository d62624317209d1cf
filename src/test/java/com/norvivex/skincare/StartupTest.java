/*
 * Launches SplashActivity with a plain MAIN intent or with a VIEW deep link and collects the
 * activities it starts before finishing. launch builds the splash screen and answers its
 * permission request by hand. started then drains every intent the splash started, and names and
 * post check that each opens MainActivity with its category list or PostDetailActivity with a
 * post. Each test restarts the local site server, or points the app at one that has stopped,
 * through the skincare.site property.
 */
package com.norvivex.skincare;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.norvivex.skincare.d.Category;
import com.norvivex.skincare.d.Post;
import com.rakoon.skincare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import site.SiteStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and deep links through SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private SplashActivity splash;

    private void launch(Intent intent) {
        splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The first started intent is the runtime permission request; the result callback is then
        // called directly with empty arrays.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        splash.onRequestPermissionsResult(200, new String[0], new int[0]);
    }

    private List<Intent> started() throws Exception {
        List<Intent> out = new ArrayList<>();
        Site.waitFor(() -> {
            // getNextStartedActivity hands out the most recent intent first, so inserting each one
            // at index 0 restores start order: main, then detail.
            for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) out.add(0, next);
            // Finishes only once something has been started and the splash is finishing.
            return !out.isEmpty() && splash.isFinishing();
        });
        return out;
    }

    private static List<String> names(Intent main) {
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        List<String> out = new ArrayList<>();
        for (Category c : (ArrayList<Category>) main.getSerializableExtra("KEY_CATEGORIES")) out.add(c.name);
        return out;
    }

    private List<Intent> link(String url) throws Exception {
        Site.start();
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return started();
    }

    private static int post(Intent detail) {
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        return ((Post) detail.getSerializableExtra(PostDetailActivity.extraPost)).id;
    }

    @Test
    public void startupKeepsNonEmptyCategoriesThenMainAfter2s() throws Exception {
        Site.start();
        launch(new Intent(Intent.ACTION_MAIN));
        // Waits until the splash holds three categories, then times the gap until MainActivity
        // starts.
        Site.waitFor(() -> splash.categories.size() == 3);
        long loaded = System.currentTimeMillis();
        List<Intent> next = started();
        // At least 1900 ms, which leaves 100 ms of slack on a two-second wait measured from when
        // loading was seen to finish.
        assertTrue(System.currentTimeMillis() - loaded >= 1900);
        assertEquals(1, next.size());
        assertEquals(Arrays.asList("Cleansing", "Moisturizing", "Sun care"), names(next.get(0)));
    }

    @Test
    public void siteDownShowsRetryThatGoesOnOnceBack() throws Exception {
        // Starting and then stopping a server yields a base URL on which nothing listens, so
        // loading fails.
        SiteStandIn dead = SiteStandIn.start(0, new File("stubs/site/data.json"));
        dead.stop();
        System.setProperty("skincare.site", dead.baseUrl());
        launch(new Intent(Intent.ACTION_MAIN));
        Site.waitFor(() -> splash.findViewById(R.id.snackbar_action) != null);
        assertEquals("No category", ((TextView) splash.findViewById(R.id.snackbar_text)).getText().toString());
        // A fresh server on a new port updates the property before Retry is pressed, and the retry
        // succeeds against it.
        Site.start();
        splash.findViewById(R.id.snackbar_action).performClick();
        assertEquals(3, names(started().get(0)).size());
    }

    @Test
    public void deepLinkOpensMainAndDetailAsOneTask() throws Exception {
        List<Intent> next = link("http://content-portal.example/?p=5");
        assertEquals(2, next.size());
        assertEquals(3, names(next.get(0)).size());
        // The main intent clears the task, so main and detail start as one new task.
        assertTrue((next.get(0).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(5, post(next.get(1)));
        // With p given twice, the numeric 7 is the post opened; the id parameter plays no part.
        assertEquals(7, post(link("http://content-portal.example/?id=4&p=x&p=7").get(1)));
    }

    @Test
    public void unknownPostOrNoIdOpensMainOnly() throws Exception {
        // An unknown post, 999, and a link with no p both lead to MainActivity alone.
        for (String url : new String[]{"http://content-portal.example/?p=999", "http://content-portal.example/?id=4"}) {
            List<Intent> next = link(url);
            assertEquals(1, next.size());
            names(next.get(0));
        }
    }
}
