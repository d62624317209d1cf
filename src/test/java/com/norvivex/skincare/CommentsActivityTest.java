package com.norvivex.skincare;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.norvivex.skincare.api.ApiClient;
import com.norvivex.skincare.d.Comment;
import com.norvivex.skincare.fragment.AddCommentDialogFragment;
import com.rakoon.skincare.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** CommentsActivity and its AddCommentDialogFragment (job 9) against the stand-in site. */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    private CommentsActivity activity;

    @Before
    public void setUp() throws Exception {
        Site.start();
        activity = postOneWithShown(2).setup().get();
    }

    /** The comments screen of post 1, opened with its newest comments already shown. */
    static ActivityController<CommentsActivity> postOneWithShown(int count) throws Exception {
        ArrayList<Comment> shown = new ArrayList<>(ApiClient.getService(RuntimeEnvironment.getApplication())
                .getPost(1).execute().body().comments.subList(0, count));
        return Robolectric.buildActivity(CommentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                        .putExtra("post_id", 1).putExtra("post_comments", shown));
    }

    @Test
    public void loadsTheRestByPagesWithoutRepeats() throws Exception {
        Site.waitFor(() -> activity.mComments.size() == 7);
        assertEquals(asList(10, 8, 6, 5, 3, 2, 1), ids());
        RecyclerView list = activity.findViewById(R.id.comments);
        Site.waitFor(() -> {
            list.scrollBy(0, 10000);
            return activity.mAllItemsLoaded;
        });
        assertEquals(asList(10, 8, 6, 5, 3, 2, 1), ids());
    }

    @Test
    public void aFailedLaterPageKeepsTheListAndIsAskedAgain() throws Exception {
        CommentsActivity one = postOneWithShown(1).setup().get();
        RecyclerView list = one.findViewById(R.id.comments);
        Site.waitFor(() -> one.mComments.size() == 6);
        String site = System.getProperty("skincare.site");
        System.setProperty("skincare.site", "http://127.0.0.1:1/");
        Site.waitFor(() -> {
            list.scrollBy(0, 10000);
            return PostDetailActivityTest.shows(one.getWindow().getDecorView(), "Comments could not be loaded");
        });
        assertEquals(View.VISIBLE, list.getVisibility());
        System.setProperty("skincare.site", site);
        Site.waitFor(() -> {
            list.scrollBy(0, -10000);
            list.scrollBy(0, 10000);
            return one.mAllItemsLoaded;
        });
        assertEquals(7, one.mComments.size());
    }

    @Test
    public void dialogChecksNameEmailContentThenPostsAndRemembersTheAuthor() throws Exception {
        Site.waitFor(() -> activity.mComments.size() == 7);
        AlertDialog dialog = openDialog();
        EditText name = dialog.findViewById(R.id.author_name), email = dialog.findViewById(R.id.author_email),
                content = dialog.findViewById(R.id.content);
        assertEquals("", name.getText().toString());

        post(dialog);
        assertEquals("Required", name.getError());
        assertNull(email.getError());
        name.setText("Zoe");
        email.setText("zoe@mail");
        post(dialog);
        assertEquals("Required", email.getError());
        assertNull(content.getError());
        email.setText("zoe@mail.com");
        post(dialog);
        assertEquals("Required", content.getError());
        assertTrue(dialog.isShowing());

        content.setText("Lovely <b>tips</b>");
        post(dialog);
        assertFalse(dialog.isShowing());
        Site.waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(8, activity.mComments.size());
        Comment added = activity.mComments.get(0);
        assertEquals("Zoe", added.authorName);
        assertEquals("Lovely &lt;b&gt;tips&lt;/b&gt;", added.getContentText());
        assertEquals(11, added.id);

        AlertDialog again = openDialog();
        assertEquals("Zoe", ((EditText) again.findViewById(R.id.author_name)).getText().toString());
        assertEquals("zoe@mail.com", ((EditText) again.findViewById(R.id.author_email)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.content)).getText().toString());

        System.setProperty("skincare.site", "http://127.0.0.1:1/");
        ((EditText) again.findViewById(R.id.content)).setText("Again");
        post(again);
        Site.waitFor(() -> PostDetailActivityTest.shows(activity.getWindow().getDecorView(), "Comment could not be posted"));
        assertEquals(8, activity.mComments.size());
    }

    @Test
    public void aPostedFirstCommentShowsOnce() throws Exception {
        CommentsActivity empty = Robolectric.buildActivity(CommentsActivity.class,
                new Intent().putExtra("post_id", 2)).setup().get();
        empty.onCommentSubmitted("zoe@mail.com", "Zoe", "First");
        Site.waitFor(() -> shadowOf(empty).getResultCode() == Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Site.waitFor(() -> empty.mPageNumber == 1);
        Site.settle(500);
        assertEquals(1, empty.mComments.size());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.comments).getVisibility());
    }

    private AlertDialog openDialog() throws Exception {
        activity.findViewById(R.id.post_comment).performClick();
        Site.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("add_comment") != null);
        AlertDialog dialog = (AlertDialog) ((AddCommentDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("add_comment")).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void post(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (Comment c : activity.mComments) ids.add(c.id);
        return ids;
    }
}
