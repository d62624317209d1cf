/*
 * Shows the comments of one post in a paged grid and lets the user post a new comment. The screen
 * starts from comments passed in the launching intent. Further pages are fetched only when the
 * adapter's load-more listener fires, and each fetch increments mPageNumber before it calls
 * loadComments. The @State fields carry the list, page, end flag and exclude string across
 * recreation. A posted comment is added to mExclude at once and placed at the top of the list
 * after one second.
 */
package com.norvivex.skincare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvivex.skincare.adapters.CommentAdapter;
import com.norvivex.skincare.api.ApiClient;
import com.norvivex.skincare.d.Comment;
import com.norvivex.skincare.e.AppUtils;
import com.norvivex.skincare.fragment.AddCommentDialogFragment;
import com.evernote.android.state.State;
import com.rakoon.skincare.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsActivity extends BaseActivity implements AddCommentDialogFragment.OnCommentSubmitListener {

    private RecyclerView commentsList;
    private TextView emptyView;
    private CommentAdapter commentAdapter;
    private View rootView = null;
    private Handler handler = new Handler();
    @State
    ArrayList<Comment> mComments = new ArrayList<>();
    @State
    int mPostId = 0;
    /**
     * Last page requested; it starts at 0, so the first load-more asks for page 1.
     */
    @State
    int mPageNumber = 0;
    /**
     * Set once a response brings no comments; after that, onLoadMore returns without a request.
     */
    @State
    boolean mAllItemsLoaded = false;
    /**
     * Comma-separated ids sent with every page request; it holds the ids from the intent and the
     * ids of comments posted here.
     */
    @State
    String mExclude = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        //Id of the post whose comments are shown.
        mPostId = getIntent().getIntExtra("post_id", 0);

        //Add any previously loaded comments.
        if (savedInstanceState == null && getIntent() != null && getIntent().hasExtra("post_comments")) {
            mComments.addAll((ArrayList<Comment>) getIntent().getSerializableExtra("post_comments"));

            for (Comment comment : mComments) {
                // The comma goes in only once the string is non-empty, so ids 5 and 9 give "5" and
                // then "5,9" with no leading comma.
                mExclude += (TextUtils.isEmpty(mExclude) ? "" : ",") + comment.id;
            }
        }

        rootView = findViewById(android.R.id.content);
        emptyView = findViewById(R.id.emptyComments);
        commentsList = findViewById(R.id.comments);
        //noinspection ConstantConditions
        commentsList.setLayoutManager(new GridLayoutManager(this, AppUtils.getColumnCount(this)));
        commentsList.setHasFixedSize(true);
        commentAdapter = new CommentAdapter(mComments);

        // Enable Loading More Items
        commentAdapter.setupLoadMore(commentsList);
        setupLoadMoreListener();
        commentsList.setAdapter(commentAdapter);

        findViewById(R.id.post_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddCommentDialogFragment().show(getSupportFragmentManager(), "add_comment");
            }
        });

        setupToolbar();
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(R.string.title_comments);

    }

    private void setupLoadMoreListener() {
        commentAdapter.setLoadMoreListener(new CommentAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                if (mAllItemsLoaded) return;
                // The loading footer is added in a posted task, so it appears on a later pass of
                // the main thread and not inside this callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.addLoadingFooter();
                    }
                });
                // The page is incremented before the request: from 0 the first call asks for page
                // 1. onFailure steps it back so the same page is asked for again.
                mPageNumber++;
                loadComments();
            }
        });
    }

    private void loadComments() {
        // Each request sends the post id, page, retry count and exclude list, so comments whose
        // ids are listed are left out of the page.
        final Call<List<Comment>> commentsCall = ApiClient.getService(getApplicationContext()).getComments(mPostId, mPageNumber, AppConstants.maxRetries, mExclude);

        //Invoke the method on the server
        commentsCall.enqueue(new Callback<List<Comment>>() {
            @Override
            public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {
                //Remove the loading indicator.
                commentAdapter.removeLoadingFooter();

                // body() is null when the response was not successful, and that case falls into
                // the else branch below the same way as an empty page.
                final List<Comment> comments = response.body();

                //Check if we got any items and set up all items loaded condition.
                if (comments != null && comments.size() > 0) {
                    //Yes we did, add them to the stack.
                    mComments.addAll(comments);
                } else {
                    // An empty or missing page ends paging for this screen, even when it was
                    // caused by an error response.
                    mAllItemsLoaded = true;
                }
                //Remove the empty view.
                if (mComments.size() == 0) {
                    showEmptyMessage(R.string.empty_comments);
                } else {
                    emptyView.setVisibility(View.GONE);
                    commentsList.setVisibility(View.VISIBLE);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Call<List<Comment>> call, Throwable t) {
                // The footer is removed on every failure, including a cancel, so it never stays on
                // screen.
                commentAdapter.removeLoadingFooter();
                //Ignore cancel
                if (!call.isCanceled()) {
                    // The next load-more asks for the failed page again.
                    mPageNumber--;
                    // Comments already shown stay, without the footer, with the message in a snackbar.
                    commentAdapter.notifyDataSetChanged();
                    // The text depends on whether a network is available: no connection gives
                    // no_internet, and a connection gives failed_load_comments.
                    int message = AppUtils.isNetworkAvailable(CommentsActivity.this) ? R.string.failed_load_comments : R.string.no_internet;
                    // With comments on screen, a snackbar keeps them visible; with none, the
                    // message goes into the empty view.
                    if (mComments.size() > 0)
                        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
                    //No, show a message
                    else
                        showEmptyMessage(message);
                }
            }
        });
    }

    @Override
    public void onCommentSubmitted(String email, String name, String comment) {

        final Call<Comment> commentCall = ApiClient.getService(getApplicationContext()).postComment(mPostId, email, name, comment);
        commentCall.enqueue(new Callback<Comment>() {
            @Override
            public void onResponse(Call<Comment> call, Response<Comment> response) {
                final Comment comment = response.body();
                // A null body means the server sent back no comment, so the user only gets a
                // snackbar and the list stays as it is.
                if (comment != null) {
                    insertCommentAtTop(comment);

                    //Give the result back to the previous activity so that they know we modified the list.
                    Intent resultIntent = new Intent();
                    // RESULT_OK with an empty intent only signals that comments changed; no data
                    // goes back with it.
                    setResult(RESULT_OK, resultIntent);
                } else {
                    Snackbar.make(rootView, getString(R.string.comment_not_posted), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Comment> call, Throwable t) {
                // Canceled calls show nothing; other failures pick the text by network
                // availability.
                if (!call.isCanceled()) {
                    if (AppUtils.isNetworkAvailable(CommentsActivity.this)) {
                        Snackbar.make(rootView, getString(R.string.comment_not_posted), Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(rootView, getString(R.string.no_internet), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void insertCommentAtTop(final Comment comment) {
        // The id goes into mExclude at once, so a page fetched later will not return the same
        // comment a second time.
        mExclude += (TextUtils.isEmpty(mExclude) ? "" : ",") + comment.id;
        // The new comment is inserted one second later, on the thread that creates this Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Index 0 puts the new comment at the top. The empty view is hidden in case this
                // is the first comment.
                mComments.add(0, comment);
                emptyView.setVisibility(View.GONE);
                commentsList.setVisibility(View.VISIBLE);
                commentAdapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    /**
     * Shows the message resource and hides the list; the two views are only shown one at a time.
     */
    private void showEmptyMessage(int resId) {
        emptyView.setText(resId);
        emptyView.setVisibility(View.VISIBLE);
        commentsList.setVisibility(View.GONE);
    }
}
