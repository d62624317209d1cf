package com.norvivex.skincare.example;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvivex.skincare.MainActivity;
import com.norvivex.skincare.PostDetailActivity;
import com.norvivex.skincare.SplashActivity;
import com.norvivex.skincare.adapters.PostAdapter;
import com.norvivex.skincare.d.Post;
import com.norvivex.skincare.fragment.PostListFragment;
import com.rakoon.skincare.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import site.SiteStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, with Robolectric as its host: the stand-in site from stubs/ on
 * loopback, the launcher SplashActivity with the real EmigrantApplication, the permission granted,
 * then the MainActivity it opens, whose tab titles and first tab's posts it prints; then it opens
 * the first post and prints the description page address that its detail screen loads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        SiteStandIn site = SiteStandIn.start(0, new File("stubs/site/data.json"));
        System.setProperty("skincare.site", site.baseUrl());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The permission request shows its dialog, which the user answers by granting.
        shadowOf(splash).getNextStartedActivity();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(splash.getApplication()).grantPermissions(permissions);
        splash.onRequestPermissionsResult(200, permissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent next = null;
        while (next == null) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        PostListFragment firstTab = (PostListFragment) main.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = (RecyclerView) firstTab.getView().findViewById(R.id.recycler);
        List<Post> posts = ((PostAdapter) list.getAdapter()).getPosts();
        while (posts.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        for (Post post : posts) {
            System.out.println("Post: " + post.getTitle());
        }

        // The user opens the first post; its detail screen loads the post's description page.
        while (list.findViewHolderForAdapterPosition(0) == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lyt_content).performClick();
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        System.out.println("Opened: " + ((TextView) detail.findViewById(R.id.title)).getText());
        System.out.println("Description page: "
                + shadowOf((WebView) detail.findViewById(R.id.description)).getLastLoadedUrl());
        site.stop();
    }
}
