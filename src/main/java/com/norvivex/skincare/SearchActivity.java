/*
 * Runs a paged post search. The user types a query or taps a recent suggestion; performSearch
 * resets paging and records the query, and loadPosts asks the API for page mPageNumber and fills
 * mPosts. The PostAdapter is given mPosts and asks for further pages through its load-more
 * listener, which bumps mPageNumber before calling loadPosts again. mPageNumber, mAllItemsLoaded
 * and mPosts hold the paging state and are marked @State so they are saved across recreation.
 * updateEmptyState switches between the grid and an empty view after each change, and onDestroy
 * cancels any request still running.
 */
package com.norvivex.skincare;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivex.skincare.adapters.PostAdapter;
import com.norvivex.skincare.adapters.SuggestionAdapter;
import com.norvivex.skincare.api.ApiClient;
import com.norvivex.skincare.d.Post;
import com.norvivex.skincare.e.AppUtils;
import com.evernote.android.state.State;
import com.rakoon.skincare.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity {

    private EditText searchInput;
    private PostAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout lytSuggestion;
    private SuggestionAdapter suggestionAdapter;
    private View lytProgress;
    private ImageButton btnClear;
    /**
     * Holds the latest search request so onDestroy can cancel it; each loadPosts call overwrites
     * it.
     */
    private Call<List<Post>> searchCall;

    /**
     * Created while the activity is built on the main thread, so runnables posted to it run on
     * that thread's message queue.
     */
    private Handler handler = new Handler();
    /**
     * The 1-based page to request next: incremented by load-more, reset to 1 by performSearch and
     * stepped back after a failed request.
     */
    @State
    int mPageNumber = 1;
    /**
     * Set only when a response has no body, which makes the load-more listener stop asking for
     * pages; a new search clears it.
     */
    @State
    boolean mAllItemsLoaded = false;
    /**
     * The result list handed to the adapter; page 1 replaces its contents and later pages append
     * to it.
     */
    @State
    ArrayList<Post> mPosts = new ArrayList<>();

    // shows the clear button only while the search box has text
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Because of the trim, whitespace alone counts as empty and keeps the button hidden.
            if (s.toString().trim().length() == 0) {
                btnClear.setVisibility(View.GONE);
            } else {
                btnClear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        setupToolbar();
    }

    private void initViews() {
        //lytSuggestion is the for recent search
        lytSuggestion = findViewById(R.id.lyt_suggestion);
        searchInput = findViewById(R.id.et_search);
        searchInput.addTextChangedListener(textWatcher);
        lytProgress = findViewById(R.id.lyt_progress);

        btnClear = findViewById(R.id.bt_clear);
        btnClear.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        RecyclerView recyclerViewSuggestion = findViewById(R.id.recyclerSuggestion);

        recyclerView.setLayoutManager(new GridLayoutManager(SearchActivity.this, AppUtils.getColumnCount(this)));
        recyclerView.setHasFixedSize(true); // PERFORMANCE

        recyclerViewSuggestion.setLayoutManager(new LinearLayoutManager(SearchActivity.this));
        recyclerViewSuggestion.setHasFixedSize(true); //performance

        adapter = new PostAdapter(recyclerView, mPosts, this);

        recyclerView.setAdapter(adapter);

        // on item list clicked
        adapter.setOnItemClickListener(new PostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Post post) {
                startActivity(PostDetailActivity.createIntent(SearchActivity.this, post));
            }
        });

        adapter.setOnFavoriteClickListener(favoriteListener);

        adapter.setLoadMoreListener(new PostAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int currentPage) {
                // The currentPage argument is not used; the page to fetch comes from mPageNumber.
                // Once mAllItemsLoaded is set, further scroll callbacks do nothing.
                if (!mAllItemsLoaded) {
                    // The footer is added through the handler, so it runs after this listener
                    // returns rather than during it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addLoadingFooter();
                        }
                    });
                    // Incremented before loadPosts because loadPosts reads mPageNumber, e.g. after
                    // page 2 has loaded, reaching the end requests page 3. onFailure steps it
                    // back.
                    mPageNumber++;
                    loadPosts();
                }
            }
        });

        // for recent search suggestion
        suggestionAdapter = new SuggestionAdapter(this);
        recyclerViewSuggestion.setAdapter(suggestionAdapter);
        showSuggestions();

        suggestionAdapter.setListener(new SuggestionAdapter.OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(View view, String suggestion, int position) {

                // The text is set first because performSearch and loadPosts read the query from
                // the box.
                searchInput.setText(suggestion);
                lytSuggestion.setVisibility(View.GONE);

                hideKeyboard();

                // performSearch must run before loadPosts so the request is for page 1 and the old
                // results are cleared.
                performSearch();
                loadPosts();

            }
        });

        //clear text button on click
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                // The results are cleared along with the text so that updateEmptyState can switch
                // to the empty view.
                mPosts.clear();
                updateEmptyState();
            }
        });

        // keyboard search button
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Returning true consumes that
                // action, while false leaves any other action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    hideKeyboard();
                    performSearch();

                    loadPosts();

                    return true;
                }
                return false;
            }
        });


        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSuggestions();
                // Tapping the box reopens the recent-search list and asks the window to keep the
                // soft keyboard shown.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        updateEmptyState();
    }

    /**
     * Prepares a new query but sends nothing; loadPosts does that. A blank or whitespace-only
     * query changes nothing. Otherwise the query is stored as a suggestion, the results are
     * cleared, paging goes back to page 1 with more pages allowed, and the progress view appears.
     */
    private void performSearch() {
        String query = searchInput.getText().toString().trim();
        if (!query.equals("")) {
            suggestionAdapter.addSuggestion(query);
            mPosts.clear();

            mPageNumber = 1;
            mAllItemsLoaded = false;
            lytProgress.setVisibility(View.VISIBLE);
        }

    }

    private void showSuggestions() {
        suggestionAdapter.reload();
        lytSuggestion.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        // Redraws every row each time the screen returns to the foreground.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    private void hideKeyboard() {
        // Uses the focused view's window token; with nothing focused, the keyboard is left as it
        // is.
        View view = SearchActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /*
    for search post and loading page
     */
    private void loadPosts() {
        // Hides the suggestion list and refreshes the empty view before the request. It then sends
        // the trimmed query with the current page and AppConstants.maxItems as the page size; a
        // blank query only shows a toast.
        lytSuggestion.setVisibility(View.GONE);
        updateEmptyState();
        String query = searchInput.getText().toString().trim();
        if (!query.equals("")) {
            searchCall = ApiClient.getService(this).searchPosts(mPageNumber, AppConstants.maxItems, query);
            searchCall.enqueue(new Callback<List<Post>>() {
                @Override
                public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                    adapter.removeLoadingFooter();
                    List<Post> items = response.body();
                    // Only a missing body marks the end of results.
                    if (items == null) {
                        mAllItemsLoaded = true;
                    } else {
                        // Page 1 replaces the list. Later pages append, so the results of page 3
                        // follow the items already loaded from pages 1 and 2.
                        if (mPageNumber == 1) {
                            mPosts.clear();
                        }
                        //add posts one by one to keep favorite status
                        for (Post post : items) {
                            // fav becomes 1 when favoritesStore has the post id and 0 otherwise,
                            // whatever the server sent.
                            post.fav = favoritesStore.isFavorite(post.id) ? 1 : 0;
                            mPosts.add(post);
                        }
                        updateEmptyState();
                    }

                    // Hiding the progress view, the full redraw and the empty-state check are
                    // posted to the handler, so they run on its queue after this callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            lytProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            updateEmptyState();
                        }
                    });


                }

                @Override
                public void onFailure(Call<List<Post>> call, Throwable t) {
                    t.printStackTrace();
                    adapter.removeLoadingFooter();
                    lytProgress.setVisibility(View.GONE);
                    // A cancel from onDestroy also arrives here; this check skips the page
                    // rollback and the logging for it.
                    if (!call.isCanceled()) {
                        // The next load-more asks for the failed page again.
                        mPageNumber--;
                        Log.e("onFailure", String.valueOf(t.getMessage()));
                        updateEmptyState();
                    }
                }
            });
        } else {
            Toast.makeText(this,R.string.please_fill,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // isExecuted is true once the call has been enqueued, so only a request that was sent gets
        // cancelled; its onFailure then sees isCanceled.
        if (searchCall != null && searchCall.isExecuted()) {
            searchCall.cancel();
        }
        super.onDestroy();
    }

    private void updateEmptyState() {
        // Shows the grid when the adapter reports any item and the lyt_no_item view otherwise;
        // that view is looked up again on each call.
        View emptyItemLayout = findViewById(R.id.lyt_no_item);
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyItemLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyItemLayout.setVisibility(View.GONE);
        }
    }

}
