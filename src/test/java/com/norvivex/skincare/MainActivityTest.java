/*
 * Checks the home screen under Robolectric against the site: tab titles built from the categories
 * extra, paging on scroll, pull-to-refresh, the snackbar retry after a failed load, drawer routing
 * and badge, the Back sequence, and how TermActivity picks a list from a Category's id and
 * selected value. Tests read each adapter's live post list and use Site.waitFor to wait for
 * asynchronous loads. The static helpers tab, posts and ids are package-visible so other tests in
 * the package can reuse them.
 */
package com.norvivex.skincare;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.norvivex.skincare.adapters.PostAdapter;
import com.norvivex.skincare.api.ApiClient;
import com.norvivex.skincare.b.FavoritesDbHelper;
import com.norvivex.skincare.d.Category;
import com.norvivex.skincare.d.Post;
import com.norvivex.skincare.e.AppUtils;
import com.norvivex.skincare.fragment.PostListFragment;
import com.rakoon.skincare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import site.SiteStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home: tabs, post lists (paging, refresh, empty, error), drawer, Back, search, term routing. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * With categories, the list comes from the API and passes through keepNonEmptyCategories
     * before it goes in KEY_CATEGORIES, so the tabs match what the app would get. Without it, the
     * intent carries no extra at all. setup() runs the activity through create, start and resume.
     */
    private MainActivity main(boolean categories) throws Exception {
        Intent intent = new Intent(app, MainActivity.class);
        if (categories) intent.putExtra("KEY_CATEGORIES", new ArrayList<>(AppUtils.keepNonEmptyCategories(
                ApiClient.getService(app).getCategories().execute().body())));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static PostListFragment tab(MainActivity main) {
        return (PostListFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    static List<Post> posts(PostListFragment fragment) {
        return ((PostAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.recycler)).getAdapter()).getPosts();
    }

    /**
     * Null entries are kept as null rather than skipped, so a list holding a placeholder row still
     * compares position by position.
     */
    static List<Integer> ids(List<Post> posts) {
        List<Integer> out = new ArrayList<>();
        for (Post p : posts) out.add(p == null ? null : p.id);
        return out;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks the next launch in
     * order.
     */
    private String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsPagingAndRefresh() throws Exception {
        Site.start();
        MainActivity main = main(true);
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("All posts", "Cleansing", "Moisturizing", "Sun care"), titles);
        List<Post> posts = posts(tab(main));
        // posts was captured before the load finished, so this wait only succeeds because the
        // adapter fills the same list object in place.
        Site.waitFor(() -> posts.size() == 5);
        assertEquals(Arrays.asList(12, 11, 10, 9, 8), ids(posts));
        RecyclerView list = tab(main).getView().findViewById(R.id.recycler);
        // A large scroll reaches the last row, and that loads page two, which appends ids 7 down
        // to 3.
        list.scrollBy(0, 100000);
        Site.waitFor(() -> posts.size() == 10);
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3), ids(posts));
        list.scrollToPosition(0);
        // SwipeRefreshLayout has no public getter for its listener, so the private field is read
        // reflectively and onRefresh is called directly, as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab(main).getView().findViewById(R.id.swiperefresh))).onRefresh();
        // After a refresh the list is back to one page of 5, not 15, so a refresh replaces the
        // rows instead of appending them.
        Site.waitFor(() -> posts.size() == 5);
        assertEquals(Arrays.asList(12, 11, 10, 9, 8), ids(posts));
    }

    @Test
    public void siteDownSnackbarRetryLoads() throws Exception {
        // Starting a server on port 0 and stopping it at once yields a base URL with nothing
        // behind it. Setting it as skincare.site makes the first load fail.
        SiteStandIn dead = SiteStandIn.start(0, new File("stubs/site/data.json"));
        dead.stop();
        System.setProperty("skincare.site", dead.baseUrl());
        MainActivity main = main(false);
        Site.waitFor(() -> main.findViewById(R.id.snackbar_action) != null);
        assertEquals("Refresh failed", ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
        View empty = tab(main).getView().findViewById(R.id.lyt_not_found);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The site is started again before Retry is clicked, so the retry request can succeed.
        Site.start();
        main.findViewById(R.id.snackbar_action).performClick();
        Site.waitFor(() -> posts(tab(main)).size() == 5);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void anErrorStatusOnTheFirstPageShowsTheEmptyView() throws Exception {
        Site.start();
        // Appending a path segment to the working base URL gives a server that answers with an
        // error status instead of refusing the connection.
        System.setProperty("skincare.site", System.getProperty("skincare.site") + "moved/");
        View view = tab(main(false)).getView();
        Site.waitFor(() -> view.findViewById(R.id.lyt_progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view.findViewById(R.id.lyt_not_found).getVisibility());
    }

    @Test
    public void drawerItemsBadgeAndSearch() throws Exception {
        Site.start();
        FavoritesDbHelper store = new FavoritesDbHelper(app);
        // Empty Post objects are enough here because only the number of stored favorites feeds the
        // badge.
        store.saveFavorite(3, new Post(), 1);
        store.saveFavorite(7, new Post(), 2);
        MainActivity main = main(false);
        Menu nav = ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals("2", ((TextView) nav.findItem(R.id.nav_favorites).getActionView().findViewById(R.id.counter)).getText().toString());
        // performIdentifierAction goes through the same navigation callback a drawer tap would.
        nav.performIdentifierAction(R.id.nav_favorites, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TermActivity.class.getName(), next.getComponent().getClassName());
        // The favorites screen is TermActivity given category id -2.
        assertEquals(-2, ((Category) next.getSerializableExtra(TermActivity.extraCategory)).id);
        nav.performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingActivity.class.getName(), started(main));
        int[] pages = {R.id.nav_terms, R.id.nav_privacy, R.id.nav_copyright, R.id.nav_about};
        String[] urls = {"tos", "privacy", "copyright", "about"};
        // Each page item must open WebViewActivity on the bundled asset of the same index.
        for (int i = 0; i < pages.length; i++) {
            nav.performIdentifierAction(pages[i], 0);
            next = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("file:///android_asset/" + urls[i] + ".html", next.getStringExtra("url"));
        }
        nav.performIdentifierAction(R.id.nav_rate, 0);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=com.rakoon.skincare", next.getDataString());
        nav.performIdentifierAction(R.id.nav_app_link_share, 0);
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, next.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), started(main));
    }

    @Test
    public void backClosesDrawerThenDoubleBackExits() throws Exception {
        Site.start();
        MainActivity main = main(false);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once, so the precondition assert is
        // reliable.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // Closing is animated, so time is advanced and computeScroll is pumped to finish the
        // settle before the drawer's state is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back only closes the drawer and shows no toast.
        assertNull(ShadowToast.getLatestToast());
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The toast arms a second Back that finishes the activity. The one before it did not.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * This returns the fragment TermActivity puts in frame_content. In these tests, id -2 with
     * selected 0 gives favorites, selected 2 goes with category ids, and selected 1 goes with tag
     * ids.
     */
    private PostListFragment term(int id, int selected) {
        Category term = new Category(id);
        term.selected = selected;
        return (PostListFragment) Robolectric.buildActivity(TermActivity.class, new Intent(app, TermActivity.class)
                .putExtra(TermActivity.extraCategory, term)).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    @Test
    public void termRoutesToFavoritesCategoryTagOrEmpty() throws Exception {
        Site.start();
        FavoritesDbHelper store = new FavoritesDbHelper(app);
        store.saveFavorite(3, ApiClient.getService(app).getPost(3).execute().body(), 1);
        store.saveFavorite(7, ApiClient.getService(app).getPost(7).execute().body(), 2);
        // There is no wait: the favorites list is filled from the store at once, ordered by saved
        // time, so 7 (time 2) comes before 3 (time 1).
        assertEquals(Arrays.asList(7, 3), ids(posts(term(-2, 0))));
        List<Post> category = posts(term(1, 2));
        Site.waitFor(() -> category.size() == 5);
        assertEquals(Arrays.asList(11, 9, 6, 5, 3), ids(category));
        List<Post> tag = posts(term(11, 1));
        Site.waitFor(() -> tag.size() == 4);
        assertEquals(Arrays.asList(12, 8, 4, 1), ids(tag));
        // Category 4 with selected 2 loads nothing, which must show the not-found view and leave
        // the list empty.
        PostListFragment empty = term(4, 2);
        Site.waitFor(() -> empty.getView().findViewById(R.id.lyt_not_found).getVisibility() == View.VISIBLE);
        assertTrue(posts(empty).isEmpty());
    }
}
