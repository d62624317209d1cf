/*
 * Opens PostDetailActivity on posts fetched from the site and checks what it shows and what it
 * starts: the gallery and video button, the screen view logged to analytics, the description URL,
 * term and related-post navigation, sharing, comments with a result round trip, the favorite
 * button and the rating. The favorite and rating tests subscribe to the application's Relay to see
 * the Post objects the screen publishes, and they read analytics from its recorded lists. Shared
 * helpers fetch posts synchronously, open the activity through resume, and tap rows once the
 * RecyclerView has bound them.
 */
package com.norvivex.skincare;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvivex.skincare.adapters.PostAdapter;
import com.norvivex.skincare.api.ApiClient;
import com.norvivex.skincare.b.FavoritesDbHelper;
import com.norvivex.skincare.c.PostHolder;
import com.norvivex.skincare.d.Category;
import com.norvivex.skincare.d.Post;
import com.norvivex.skincare.e.AppUtils;
import com.norvivex.skincare.fragment.PostListFragment;
import com.rakoon.skincare.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** PostDetailActivity (jobs 7, 8, 10) against the stand-in site. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {

    /**
     * Every test fetches posts through ApiClient, so the site must be running first.
     */
    @Before
    public void setUp() throws Exception {
        Site.start();
    }

    @Test
    public void showsPostAndOpensVideoTermsRelatedPostsAndShare() throws Exception {
        Post bare = fetch(1);
        // Clearing the images makes the gallery view hide. Post 1 also shows no video button.
        bare.images.clear();
        PostDetailActivity plain = open(bare);
        assertEquals(View.GONE, plain.findViewById(R.id.images).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.bt_video).getVisibility());

        Post post = fetch(12);
        PostDetailActivity a = open(post);
        assertEquals("Weekend routine after sun exposure", text(a, R.id.title));
        // The expected value comes from AppUtils.formatDate, so the test does not depend on the
        // date format.
        assertEquals(AppUtils.formatDate("2024-05-18T10:00:00"), text(a, R.id.date));
        assertEquals("By Mira Cole", text(a, R.id.author));
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.images)).getAdapter().getItemCount());
        // The screen name logged on open is the post title.
        assertEquals(post.getTitle(), last(FirebaseAnalytics.getInstance(a).screens));
        assertEquals(System.getProperty("skincare.site") + "emigrant-show-description?id=12&lang=en",
                shadowOf((WebView) a.findViewById(R.id.description)).getLastLoadedUrl());

        a.findViewById(R.id.bt_video).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(post.video, video.getStringExtra("video_url"));

        // Row 0 of the categories list must open TermActivity for category 2 with selected 2, and
        // tag row 0 must open tag 11 with selected 1.
        tap(a, R.id.categories, 0, R.id.title);
        TermActivity category = openTerm(a, 2, 2);
        assertEquals("Posts in Moisturizing", category.getSupportActionBar().getTitle().toString());
        assertEquals(asList(12, 9, 8, 5, 4), listedIds(category));
        tap(a, R.id.tags, 0, R.id.title);
        TermActivity tag = openTerm(a, 11, 1);
        assertEquals("Posts in dry skin", tag.getSupportActionBar().getTitle().toString());
        assertEquals(asList(12, 8, 4, 1), listedIds(tag));

        RecyclerView related = (RecyclerView) a.findViewById(R.id.related_posts);
        // Related posts load after the screen opens, so the tap waits until both rows exist.
        Site.waitFor(() -> related.getAdapter().getItemCount() == 2);
        tap(a, R.id.related_posts, 0, R.id.clickableView);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        Post opened = (Post) detail.getSerializableExtra(PostDetailActivity.extraPost);
        assertEquals(10, opened.id);
        assertEquals("Reapplying sunscreen during the day", opened.getTitle());

        assertTrue(shadowOf(a).clickMenuItem(R.id.action_share));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the title, a space and the post link, so only the tail is
        // compared.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(post.getTitle() + " http://content-portal.example?p=12"));
    }

    @Test
    public void commentsOpenForResultAndAPostedCommentRefreshesTheCount() throws Exception {
        PostDetailActivity a = open(fetch(1));
        assertEquals("Comments (7)", text(a, R.id.bt_comments));
        a.findViewById(R.id.bt_comments).performClick();
        Intent comments = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1, comments.getIntExtra("post_id", 0));
        assertEquals(7, ((List<?>) comments.getSerializableExtra("post_comments")).size());

        // The comment is posted straight to the API before the result arrives, so the reload that
        // RESULT_OK triggers finds 8 comments instead of 7.
        assertNotNull(ApiClient.getService(a).postComment(1, "zoe@mail.com", "Zoe", "Thanks").execute().body());
        shadowOf(a).receiveResult(comments, Activity.RESULT_OK, new Intent());
        Site.waitFor(() -> text(a, R.id.bt_comments).equals("Comments (8)"));
    }

    @Test
    public void fabTogglesTheFavoriteStartingFromTheStore() throws Exception {
        Post post = fetch(3);
        FavoritesDbHelper store = new FavoritesDbHelper(RuntimeEnvironment.getApplication());
        // The post is saved before the screen opens, so the button starts filled from the store
        // and not from the post's own fields.
        store.saveFavorite(3, post, 1L);
        PostDetailActivity a = open(post);
        // Subscribing after open means the list collects only the events the two clicks publish.
        List<Post> published = subscribe();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(a);
        ImageView fab = (ImageView) a.findViewById(R.id.fab);
        assertEquals(R.drawable.ic_favorite_black_48dp, shadowOf(fab.getDrawable()).getCreatedFromResId());

        fab.performClick();
        // The removal snackbar is found by searching the whole view tree for its exact text.
        Site.waitFor(() -> shows(a.getWindow().getDecorView(), post.getTitle() + " removed from favourites"));
        assertFalse(store.isFavorite(3));
        assertEquals(R.drawable.ic_favorite_border_black_48dp, shadowOf(fab.getDrawable()).getCreatedFromResId());
        assertEquals(0, last(published).fav);
        assertEquals("FAVORITES", last(analytics.eventNames));
        assertEquals("REMOVE", last(analytics.eventParams).getString(FirebaseAnalytics.Param.ITEM_NAME));

        fab.performClick();
        assertTrue(store.isFavorite(3));
        assertEquals(R.drawable.ic_favorite_black_48dp, shadowOf(fab.getDrawable()).getCreatedFromResId());
        assertEquals(1, last(published).fav);
        assertEquals("ADD", last(analytics.eventParams).getString(FirebaseAnalytics.Param.ITEM_NAME));
        // ITEM_ID carries the post title here, not the numeric id.
        assertEquals(post.getTitle(), last(analytics.eventParams).getString(FirebaseAnalytics.Param.ITEM_ID));
    }

    @Test
    public void userRatingIsSentShownAndPublishedOrFailsWithASnackbar() throws Exception {
        PostDetailActivity a = open(fetch(1));
        RatingBar bar = (RatingBar) a.findViewById(R.id.rating);
        assertEquals(4.5f, bar.getRating(), 0.01f);
        List<Post> published = subscribe();

        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 1f, true);
        Site.waitFor(() -> !published.isEmpty());
        // The server's average over 13 votes is (4.5 × 12 + 1) / 13 = 55 / 13 ≈ 4.23. The
        // published post and the bar are checked against that value, not against the 1 that was
        // chosen.
        float average = fetch(1).rating.average;
        assertEquals((4.5f * 12 + 1) / 13, average, 0.01f);
        assertEquals(average, last(published).rating.average, 0.001f);
        assertEquals(13, last(published).rating.votes);
        assertEquals(average, bar.getRating(), 0.06f);

        // Pointing the site at port 1 on the loopback address makes the next rating request fail,
        // which must show the snackbar.
        System.setProperty("skincare.site", "http://127.0.0.1:1/");
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 5f, true);
        Site.waitFor(() -> shows(a.getWindow().getDecorView(), "Rating could not be sent"));
    }

    /**
     * This removes the next started intent, checks the Category it carries, and then starts
     * TermActivity from that same intent, so the list is loaded exactly as the tap asked.
     */
    private static TermActivity openTerm(PostDetailActivity a, int id, int selected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        Category term = (Category) intent.getSerializableExtra(TermActivity.extraCategory);
        assertEquals(id, term.id);
        assertEquals(selected, term.selected);
        return Robolectric.buildActivity(TermActivity.class, intent).setup().get();
    }

    /**
     * Every Relay event is cast to PostHolder, so any other event type would throw inside the
     * subscriber. Events come in as they are published, so callers wait on the list before reading
     * it.
     */
    private static List<Post> subscribe() {
        List<Post> published = new ArrayList<>();
        EmigrantApplication.getInstance().getRelay().observe().subscribe(o -> published.add(((PostHolder) o).getPost()));
        return published;
    }

    /**
     * This throws IndexOutOfBoundsException on an empty list.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * execute() runs the request on the calling thread. With Retrofit, body() is null for a
     * non-success status.
     */
    private static Post fetch(int id) throws Exception {
        return ApiClient.getService(RuntimeEnvironment.getApplication()).getPost(id).execute().body();
    }

    private static PostDetailActivity open(Post post) {
        return Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                        .putExtra(PostDetailActivity.extraPost, post)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * This waits until the row at the given position is bound, then clicks a child view by id
     * inside that row.
     */
    private static void tap(Activity a, int listId, int position, int viewId) throws Exception {
        RecyclerView list = (RecyclerView) a.findViewById(listId);
        Site.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    /**
     * Depth-first search over the view tree for a TextView whose text equals the given string
     * exactly. It can find snackbars and other views without knowing their ids.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * This waits for the first non-empty load, then copies the ids. A later page arriving after
     * the copy would not appear in the result.
     */
    private static List<Integer> listedIds(TermActivity term) throws Exception {
        PostListFragment list = (PostListFragment) term.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        List<Post> posts = ((PostAdapter) ((RecyclerView) list.getView().findViewById(R.id.recycler)).getAdapter()).getPosts();
        Site.waitFor(() -> !posts.isEmpty());
        List<Integer> ids = new ArrayList<>();
        for (Post p : posts) ids.add(p.id);
        return ids;
    }
}
