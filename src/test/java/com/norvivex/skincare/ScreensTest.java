/*
 * Robolectric checks of the video, settings, web-page, rate and share screens. Each test builds
 * its activities with Robolectric.buildActivity and reads what they did through shadows: started
 * intents, dialogs, snackbars and WebView loads. Only the video test calls Site.start, because its
 * clip URL is built from the skincare.site system property that Site.start sets; the other tests
 * make no site requests. Started intents are taken one at a time with getNextStartedActivity, so
 * each assertion reads the intent produced by the click just before it.
 */
package com.norvivex.skincare;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.norvivex.skincare.e.AppUtils;
import com.rakoon.skincare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Video, settings, web pages, rate and share (jobs 11, 12, 13, 14). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void videoKeepsPositionAndShowsSpinnerWhenNotReady() throws Exception {
        Site.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The property was set by Site.start just above, so the clip comes from the local server
        // at its base URL plus media/clip.mp4.
        Intent i = VideoActivity.createIntent(host, System.getProperty("skincare.site") + "media/clip.mp4");
        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class, i).setup();
        Player p = player(c.get());
        View spinner = c.get().findViewById(R.id.progress_bar);
        // Waits for a loaded clip and a hidden spinner before seeking, so the saved position
        // reflects the seek.
        Site.waitFor(() -> p.getPlaybackState() == Player.STATE_READY && spinner.getVisibility() == View.GONE);
        p.seekTo(600);
        Bundle saved = new Bundle();
        // The controller runs the teardown steps in their lifecycle order; saveInstanceState fills
        // the bundle with what the activity writes, read back below under position and
        // play_when_ready.
        c.pause().stop().saveInstanceState(saved).destroy();
        long pos = saved.getLong("position");
        // Accepts 600 to 699 ms: the seek target plus up to 99 ms that playback may advance before
        // the state is saved.
        assertTrue(pos >= 600 && pos < 700);
        assertTrue(saved.getBoolean("play_when_ready"));
        // A second activity is built from the same intent and restored from the saved bundle.
        VideoActivity b = Robolectric.buildActivity(VideoActivity.class, i).setup(saved).get();
        Player q = player(b);
        // Allows 100 ms either way; a saved 612, for example, passes for any restored position
        // from 512 to 712.
        assertEquals(pos, q.getCurrentPosition(), 100);
        q.stop();
        // Stopping leaves the player not ready, and the spinner must then show again.
        Site.waitFor(() -> b.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE);
    }

    private static Player player(Activity a) {
        return ((PlayerView) a.findViewById(R.id.video_view)).getPlayer();
    }

    @Test
    public void settingsClearCacheAndOpenPages() throws Exception {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The cast fails unless the settings screen's first fragment is a
        // PreferenceFragmentCompat.
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) a.getSupportFragmentManager().getFragments().get(0);
        File junk = new File(a.getCacheDir(), "img/x.bin");
        // mkdirs returns false when img already exists, so this needs a cache dir without it; the
        // file gives the clear action something to delete.
        assertTrue(junk.getParentFile().mkdirs() && junk.createNewFile());
        f.findPreference("key_clear_cache").performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Clear the cache?", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Showing the confirm dialog alone must not delete anything.
        assertTrue(junk.exists());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until the snackbar appears; only then must the file be gone.
        Site.waitFor(() -> a.findViewById(R.id.snackbar_text) != null);
        assertFalse(junk.exists());
        assertEquals("Cache cleared", ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
        f.findPreference("key_rate").performClick();
        assertEquals("market://details?id=com.rakoon.skincare", shadowOf(a).getNextStartedActivity().getDataString());
        f.findPreference("key_about").performClick();
        assertEquals("file:///android_asset/about.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        // This preference's key is the page title itself, unlike the key_ keys above.
        f.findPreference("Terms of service").performClick();
        assertEquals("file:///android_asset/tos.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void webPagesLoadTheirAssets() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.openTermsOfService(a);
        // The intent started by openTermsOfService is fed to a real WebViewActivity, to check the
        // URL it loads and the title it shows.
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/tos.html", shadowOf((WebView) w.findViewById(R.id.description)).getLastLoadedUrl());
        assertEquals("Terms of service", w.getTitle().toString());
        for (Consumer<FragmentActivity> page : Arrays.<Consumer<FragmentActivity>>asList(AppUtils::openTermsOfService,
                AppUtils::openPrivacyPolicy, AppUtils::openCopyright, AppUtils::openAbout)) {
            page.accept(a);
            a.getAssets().open(shadowOf(a).getNextStartedActivity().getStringExtra("url").substring(22)).close();
        }
    }

    @Test
    public void rateFallsBackToWebAndShareUsesChooser() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String web = "http://play.google.com/store/apps/details?id=com.rakoon.skincare";
        ComponentName browser = new ComponentName("browser", "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(a.getApplication()).checkActivities(true);
        AppUtils.rateApp(a);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(web, next.getDataString());
        // Exactly one intent was recorded: the web fallback.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Switched off so the chooser can start without a registered target.
        shadowOf(a.getApplication()).checkActivities(false);
        AppUtils.shareApp(a);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with a space and the https form of the store link above.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + web.replace("http:", "https:")));
    }
}
