/*
 * Drives the favorites feature end to end under Robolectric: a heart tap in a post list, the
 * drawer badge, the analytics event, the favorites screen, the detail screen's rating and favorite
 * button, and the FavoritesDbHelper paging and replace rules. The small helpers all reach a list
 * the same way: fragment by index, then its recycler, then the PostAdapter's own post list. The
 * tests read that live list repeatedly, so Site.waitFor conditions see later loads without looking
 * the list up again. Every test but storeRules starts the site first, because the lists load posts
 * over the API.
 */
package com.norvivex.skincare;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.norvivex.skincare.adapters.PostAdapter;
import com.norvivex.skincare.api.ApiClient;
import com.norvivex.skincare.b.FavoritesDbHelper;
import com.norvivex.skincare.d.Category;
import com.norvivex.skincare.d.Post;
import com.rakoon.skincare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Favorites: the heart in the lists, badge, analytics, Relay, the favorites list and the store's rules. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Gson's default lenient reader accepts the single-quoted JSON, and the title is nested under
     * 'rendered' as the Post mapping expects. The title is spliced in unescaped, so it must not
     * contain a single quote or a backslash.
     */
    private static Post post(int id, String title) {
        return new Gson().fromJson("{'id':" + id + ",'title':{'rendered':'" + title + "'},'date_gmt':'2024-03-02T08:30:00'}", Post.class);
    }

    /**
     * The index is a position in the fragment manager's list. On MainActivity with one category,
     * index 0 loads five posts and index 1 loads three, so the order of that list decides which
     * tab a test reads.
     */
    private static RecyclerView recycler(FragmentActivity activity, int index) {
        Fragment f = activity.getSupportFragmentManager().getFragments().get(index);
        return (RecyclerView) f.getView().findViewById(R.id.recycler);
    }

    /**
     * This returns the adapter's own list rather than a copy, so later asserts and waits see rows
     * as they are added or removed.
     */
    private static List<Post> posts(FragmentActivity activity, int index) {
        return ((PostAdapter) recycler(activity, index).getAdapter()).getPosts();
    }

    /**
     * A click needs a bound view holder, so the first wait lasts until row 0 is laid out. The
     * always-true wait afterwards gives waitFor nothing to wait for, so its only use is the
     * settling it does before returning.
     */
    private static void tapHeart(FragmentActivity activity, int index) throws Exception {
        RecyclerView list = recycler(activity, index);
        Site.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fab_inner).performClick();
        Site.waitFor(() -> true);
    }

    /**
     * The analytics object keeps eventNames and eventParams as parallel lists, so the same last
     * index pairs the newest event's name with its parameter bundle. An empty history would throw
     * here.
     */
    private static void assertLogged(String itemName) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);
        int last = analytics.eventNames.size() - 1;
        assertEquals("FAVORITES", analytics.eventNames.get(last));
        assertEquals(itemName, analytics.eventParams.get(last).getString(FirebaseAnalytics.Param.ITEM_NAME));
    }

    /**
     * The count is read from the TextView inside the favorites menu item's action view, not from
     * the item's title.
     */
    private static CharSequence badge(MainActivity main) {
        View counter = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_favorites).getActionView();
        return ((TextView) counter.findViewById(R.id.counter)).getText();
    }

    @Test
    public void heartSavesAndRemovesAndEveryListFollows() throws Exception {
        Site.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("KEY_CATEGORIES", new ArrayList<>(Arrays.asList(new Category(3))));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        // Both lists must have finished their first page before the tap, or row 0 may not exist
        // yet.
        Site.waitFor(() -> posts(main, 0).size() == 5 && posts(main, 1).size() == 3);

        // Post 12 is the newest post, so it is row 0 of the first list, and it is also row 0 of
        // the category-3 list.
        tapHeart(main, 0);
        FavoritesDbHelper store = new FavoritesDbHelper(main);
        assertTrue(store.isFavorite(12));
        assertEquals("Weekend routine after sun exposure " + main.getString(R.string.add_favourite),
                ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertLogged("ADD");
        assertEquals("1", badge(main).toString());
        // This checks that the other tab's copy of post 12 is marked too, not just the list that
        // was tapped.
        assertEquals(1, posts(main, 1).get(0).fav);

        main.handleNavigationItem(R.id.nav_favorites);
        // Pausing and stopping main before the favorites screen opens mirrors a real hand-off, so
        // the later restart exercises main's return path.
        controller.pause().stop();
        ActivityController<TermActivity> term = Robolectric.buildActivity(TermActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Site.waitFor(() -> posts(term.get(), 0).size() == 1 && posts(term.get(), 0).get(0).id == 12);

        tapHeart(term.get(), 0);
        assertFalse(store.isFavorite(12));
        assertLogged("REMOVE");
        // Removing the last favorite empties the list in place, and the not-found view takes its
        // place.
        assertTrue(posts(term.get(), 0).isEmpty());
        assertEquals(View.VISIBLE, term.get().findViewById(R.id.lyt_not_found).getVisibility());

        term.pause().stop().destroy();
        // The favorite was removed while main was stopped. The badge and both lists reading 0
        // after restart shows main picks up the change without a new tap.
        controller.restart().start().resume();
        Site.waitFor(() -> true);
        assertEquals("0", badge(main).toString());
        assertEquals(0, posts(main, 0).get(0).fav);
        assertEquals(0, posts(main, 1).get(0).fav);
    }

    @Test
    public void ratingAndRemovingOnTheDetailScreenUpdateTheFavoritesList() throws Exception {
        Site.start();
        Post post = ApiClient.getService(RuntimeEnvironment.getApplication()).getPost(1).execute().body();
        // Saving post 1 before the favorites screen opens makes it the one row, at saved time 1.
        new FavoritesDbHelper(RuntimeEnvironment.getApplication()).saveFavorite(1, post, 1L);
        TermActivity term = Robolectric.buildActivity(TermActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TermActivity.class).putExtra(TermActivity.extraCategory, new Category(-2))).setup().get();
        Site.waitFor(() -> posts(term, 0).size() == 1);
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PostDetailActivity.class).putExtra(PostDetailActivity.extraPost, post)).setup().get();
        RatingBar bar = detail.findViewById(R.id.rating);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 1f, true);
        // Post 1 starts with 12 votes, so one new rating gives 13. The favorites row reaching 13
        // shows the detail screen's rating result reaches this list.
        Site.waitFor(() -> posts(term, 0).get(0).rating.votes == 13);
        // The size stays 1 because the rating updates the existing row instead of adding a second
        // one.
        assertEquals(1, posts(term, 0).size());
        // There is no wait before the assert, so the removal must reach the list before
        // performClick returns.
        detail.findViewById(R.id.fab).performClick();
        assertTrue(posts(term, 0).isEmpty());
    }

    @Test
    public void favoritesListPagesFromTheStore() throws Exception {
        FavoritesDbHelper store = new FavoritesDbHelper(RuntimeEnvironment.getApplication());
        // Each post's saved time is its id times 1000, so id 7 is the newest and id 1 the oldest.
        for (int id = 1; id <= 7; id++) store.saveFavorite(id, post(id, "P" + id), id * 1000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermActivity.class)
                .putExtra(TermActivity.extraCategory, new Category(-2));
        TermActivity term = Robolectric.buildActivity(TermActivity.class, intent).setup().get();
        // The first load stops at 5 rows, which is the page size this test relies on.
        Site.waitFor(() -> posts(term, 0).size() == 5);
        assertEquals(7, posts(term, 0).get(0).id);
        // Scrolling to position 4, the last loaded row, is what makes the second page load.
        recycler(term, 0).scrollToPosition(4);
        Site.waitFor(() -> posts(term, 0).size() == 7);
        // Newest first gives 7,6,5,4,3 on page one and 2,1 on page two, so index 4 holds id 3 and
        // index 6 holds id 1.
        assertEquals(3, posts(term, 0).get(4).id);
        assertEquals(1, posts(term, 0).get(6).id);
    }

    @Test
    public void storeRules() {
        FavoritesDbHelper store = new FavoritesDbHelper(RuntimeEnvironment.getApplication());
        store.saveFavorite(1, post(1, "old"), 100);
        store.saveFavorite(2, post(2, "two"), 300);
        store.saveFavorite(3, post(3, "three"), 200);
        // Saving id 1 again must not add a row. The count stays 3, and the paging below shows id 1
        // keeps its old place at time 100 even though this save passes 900.
        store.saveFavorite(1, post(1, "again"), 900);
        assertEquals(3, store.getFavoriteCount());
        store.updateFavorite(1, post(1, "new"));
        // Updating an id that was never saved must not create it. The final count of 2 after one
        // removal proves id 9 was never added.
        store.updateFavorite(9, post(9, "none"));
        List<Post> page1 = store.getFavoritesPage(1, 2);
        // Pages are 1-based and ordered by saved time, newest first: 2 at 300, 3 at 200, then 1 at
        // 100. Page 1 of size 2 is therefore ids 2 and 3.
        assertEquals(Arrays.asList(2, 3), Arrays.asList(page1.get(0).id, page1.get(1).id));
        List<Post> page2 = store.getFavoritesPage(2, 2);
        assertEquals(1, page2.size());
        // The title comes from updateFavorite, so an update replaces the stored post content for
        // an existing id.
        assertEquals("new", page2.get(0).getTitle());
        assertTrue(store.getFavoritesPage(3, 2).isEmpty());

        store.removeFavorite(3);
        // Removing an id that is not stored must not throw, and it must not change the count.
        store.removeFavorite(9);
        assertFalse(store.isFavorite(3));
        assertEquals(2, store.getFavoriteCount());
    }
}
