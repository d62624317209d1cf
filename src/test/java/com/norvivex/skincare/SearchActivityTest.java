/*
 * Drives SearchActivity against the local site server through its search box. It checks the post
 * ids in the result list, the suggestion list built from search history, the clear button and the
 * blank-query toast; the second test checks AppPreferences' history on its own. The fields
 * activity and input are set at the start of the first test, and every helper reads them, so the
 * helpers work only after that. Each search polls the list contents, since the results arrive from
 * the server.
 */
package com.norvivex.skincare;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivex.skincare.adapters.PostAdapter;
import com.norvivex.skincare.b.AppPreferences;
import com.norvivex.skincare.d.Post;
import com.rakoon.skincare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import static org.junit.Assert.*;

/** SearchActivity: query, paging, suggestions, clear, blank query; AppPreferences' history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity activity;
    private EditText input;

    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        // A null entry counts as id 0, so the list can still be compared.
        for (Post p : ((PostAdapter) list(R.id.recyclerView).getAdapter()).getPosts()) ids.add(p == null ? 0 : p.id);
        return ids;
    }

    private RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void search(String query, Integer... expected) throws Exception {
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Polls until the list equals the expected ids; when none are given, until it is empty.
        Site.waitFor(() -> ids().equals(Arrays.asList(expected)));
    }

    private String suggestion(int position) throws Exception {
        // Waits until a view holder exists at that position before its title is read.
        Site.waitFor(() -> list(R.id.recyclerSuggestion).findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list(R.id.recyclerSuggestion).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void searchPagesSuggestsClearsAndRejectsBlank() throws Exception {
        Site.start();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        input = (EditText) activity.findViewById(R.id.et_search);
        search("routine", 12, 9, 5, 1);
        assertEquals(View.GONE, shown(R.id.lyt_suggestion));
        assertEquals(View.GONE, shown(R.id.lyt_no_item));

        // The first page holds 5 of the 9 matches.
        search("in", 12, 11, 10, 9, 8);
        list(R.id.recyclerView).scrollToPosition(4);
        // Scrolling to the last row loads the next page, which appends 5, 3, 2 and 1 after 12 to
        // 8.
        Site.waitFor(() -> ids().equals(Arrays.asList(12, 11, 10, 9, 8, 5, 3, 2, 1)));

        input.performClick();
        assertEquals(View.VISIBLE, shown(R.id.lyt_suggestion));
        // Suggestions show the newest query first: in, then routine.
        assertEquals("in", suggestion(0));
        assertEquals("routine", suggestion(1));
        // Picking a suggestion reruns that query and moves it to the newest end of the history;
        // getSearchHistory lists that history oldest first.
        list(R.id.recyclerSuggestion).findViewHolderForAdapterPosition(1).itemView.performClick();
        Site.waitFor(() -> ids().equals(Arrays.asList(12, 9, 5, 1)));
        assertEquals("routine", input.getText().toString());
        assertEquals(Arrays.asList("in", "routine"), new AppPreferences(activity).getSearchHistory());

        activity.findViewById(R.id.bt_clear).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(0, ids().size());
        assertEquals(View.VISIBLE, shown(R.id.lyt_no_item));
        assertEquals(View.GONE, shown(R.id.bt_clear));

        // The query is blank after trimming, so no search runs, a toast asks for input and the
        // history stays at two entries.
        search("   ");
        assertEquals(activity.getString(R.string.please_fill), ShadowToast.getTextOfLatestToast());
        assertEquals(2, new AppPreferences(activity).getSearchHistory().size());
    }

    @Test
    public void historyKeepsFiveNewestWithoutDuplicates() {
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        assertTrue(prefs.getSearchHistory().isEmpty());
        // A repeated query moves to the end instead of being stored twice: a, b, c, a gives b, c,
        // a.
        for (String q : new String[]{"a", "b", "c", "a"}) prefs.addSearchQuery(q);
        assertEquals(Arrays.asList("b", "c", "a"), prefs.getSearchHistory());
        // Adding d, e and f would make six entries, so the oldest, b, is dropped and five remain.
        for (String q : new String[]{"d", "e", "f"}) prefs.addSearchQuery(q);
        // A fresh AppPreferences reads back the same stored history.
        assertEquals(Arrays.asList("c", "a", "d", "e", "f"),
                new AppPreferences(RuntimeEnvironment.getApplication()).getSearchHistory());
    }
}
