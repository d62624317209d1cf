/*
 * Recreates MainActivity, SearchActivity, CommentsActivity and WebViewActivity after loading data,
 * then checks that lists, page numbers and other @State fields come back. The @Before method runs
 * before each test. The helpers tab, posts and ids come from MainActivityTest, and
 * postOneWithShown from CommentsActivityTest. Site.settle after a recreation gives any reload time
 * to arrive, so an unchanged list afterwards shows the state was restored rather than fetched
 * again.
 */
package com.norvivex.skincare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.evernote.android.state.StateSaver;
import com.norvivex.skincare.adapters.PostAdapter;
import com.rakoon.skincare.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static com.norvivex.skincare.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The checked-in $$StateSaver classes keep the @State fields across recreation. */
@RunWith(RobolectricTestRunner.class)
public class StateSaverTest {

    @Before
    public void switchOnForThisApplication() {
        // Passes false to StateSaver for this application, then reruns the application's onCreate,
        // so whatever onCreate sets up comes after that call.
        StateSaver.setEnabledForAllActivitiesAndSupportFragments(RuntimeEnvironment.getApplication(), false);
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static List<Integer> listed(ActivityController<MainActivity> main) {
        return ids(posts(tab(main.get())));
    }

    @Test
    public void postListKeepsPagesAndPageNumber() throws Exception {
        Site.start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // Pages hold 5 posts, so the 12 posts load as 5, then 10, then 12.
        Site.waitFor(() -> listed(main).size() == 5);
        ((RecyclerView) main.get().findViewById(R.id.recycler)).scrollBy(0, 100000);
        Site.waitFor(() -> listed(main).size() == 10);
        main.recreate();
        // Leaves one second for a reload to show up if the restored state had been lost.
        Site.settle(1000);
        // Still the first two pages in order, with no duplicates from page 1 loading again.
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3), listed(main));
        ((RecyclerView) main.get().findViewById(R.id.recycler)).scrollBy(0, 100000);
        // The next scroll fetches page 3, ids 2 and 1, so the page number came back as 2.
        Site.waitFor(() -> listed(main).size() == 12);
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), listed(main));
    }

    @Test
    public void searchKeepsResults() throws Exception {
        Site.start();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        EditText input = search.get().findViewById(R.id.et_search);
        input.setText("routine");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView before = search.get().findViewById(R.id.recyclerView);
        Site.waitFor(() -> before.getAdapter().getItemCount() == 4);
        search.recreate();
        RecyclerView after = search.get().findViewById(R.id.recyclerView);
        // Read with no wait after recreation, so the 4 results must come from the saved state.
        assertEquals(Arrays.asList(12, 9, 5, 1), ids(((PostAdapter) after.getAdapter()).getPosts()));
    }

    @Test
    public void commentsKeepTheirListAndExcludedIds() throws Exception {
        Site.start();
        ActivityController<CommentsActivity> comments = CommentsActivityTest.postOneWithShown(2).setup();
        Site.waitFor(() -> comments.get().mComments.size() == 7);
        comments.recreate();
        Site.settle(500);
        assertEquals(7, comments.get().mComments.size());
        // The string of excluded ids survives as well, here 10 and 8.
        assertEquals("10,8", comments.get().mExclude);
    }

    @Test
    public void webViewKeepsUrlAndTitle() {
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "file:///android_asset/about.html").putExtra("title", "About")).setup();
        Bundle state = new Bundle();
        web.saveInstanceState(state);
        // Built with an empty intent, so the url and title can come only from the saved bundle.
        WebViewActivity restored = Robolectric.buildActivity(WebViewActivity.class, new Intent()).setup(state).get();
        assertEquals("About", String.valueOf(restored.getTitle()));
        assertEquals("file:///android_asset/about.html",
                shadowOf((WebView) restored.findViewById(R.id.description)).getLastLoadedUrl());
    }
}
