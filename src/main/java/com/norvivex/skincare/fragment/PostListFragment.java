/*
 * Shows a paged grid of posts for one term, a Category passed in the fragment's arguments, and
 * keeps the grid in step with changes made elsewhere. Term id -2 pages through favorites from the
 * local store; other terms page through the WordPress API, either all posts or posts filtered by
 * category or tag. Loads append to or clear mPosts, the list handed to the adapter, and then ask
 * the adapter to redraw. mPageNumber and mAllItemsLoaded track paging, and pendingCall marks a
 * request in flight. Post updates sent on the application's relay change favorite and rating
 * values in place.
 */
package com.norvivex.skincare.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvivex.skincare.AppConstants;
import com.norvivex.skincare.EmigrantApplication;
import com.norvivex.skincare.PostDetailActivity;
import com.norvivex.skincare.adapters.PostAdapter;
import com.norvivex.skincare.api.ApiClient;
import com.norvivex.skincare.c.PostHolder;
import com.norvivex.skincare.d.Category;
import com.norvivex.skincare.d.Post;
import com.norvivex.skincare.b.FavoritesDbHelper;
import com.norvivex.skincare.e.AppUtils;
import com.evernote.android.state.State;
import com.rakoon.skincare.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostListFragment extends Fragment {

    public static String termArgKey = "TAG_TERM";

    /**
     * Read from the arguments in onCreateView and restored by the state saver. loadPosts and
     * updatePost read its id, so it must be set before either of them runs.
     */
    @State Category mTerm;

    /**
     * Bound to the looper of the thread that constructs the fragment; posted work runs on a later
     * pass of that loop.
     */
    Handler uiHandler = new Handler();

    /**
     * Page numbers start at 1. A pull to refresh resets the number to 1, and each load-more adds 1
     * before loading.
     */
    @State int mPageNumber = 1;
    /**
     * Once true, load-more requests stop until a refresh resets the flag.
     */
    @State boolean mAllItemsLoaded = false;
    @State ArrayList<Post> mPosts = new ArrayList<>();

    private View rootView;
    private View progressView;
    private View emptyView;
    private Snackbar snackbar;

    private RecyclerView recyclerView;
    private PostAdapter postAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Non-null only while a network page request is running; onResume and onDestroy both check it.
     */
    private Call<List<Post>> pendingCall;

    private FavoritesDbHelper favoritesStore;
    private PostListListener listener;

    private Disposable eventSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribed before any view exists. eventObserver is a field set when the fragment is
        // constructed, so it is already non-null here.
        eventSubscription = ((EmigrantApplication) getActivity().getApplication()).getRelay()
                .observe().subscribe(eventObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_post_list, container, false);

        Bundle args = getArguments();
        if (args != null) {
            mTerm = (Category) args.getSerializable(termArgKey);
        }

        favoritesStore = new FavoritesDbHelper(getContext());

        progressView = rootView.findViewById(R.id.lyt_progress);
        emptyView = rootView.findViewById(R.id.lyt_not_found);

        setupRecycler(container);
        setupRefresh();
        setupPagination();

        // Posts kept from before (a restored state, or a view made again in the ViewPager) are
        // shown as they are; loading their last page again would list it twice.
        if (mPosts.isEmpty()) loadPosts();

        return rootView;
    }

    private void setupRefresh() {
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageNumber = 1;
                mAllItemsLoaded = false;
                loadPosts();
            }
        });
    }

    private void setupRecycler(final ViewGroup container) {
        recyclerView = rootView.findViewById(R.id.recycler);

        // pages inside a ViewPager are mirrored for right-to-left layouts
        if (container instanceof ViewPager) {
            rootView.setRotationY(getResources().getInteger(R.integer.rtl_rotation));
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                AppUtils.getColumnCount(getActivity())));

        postAdapter = new PostAdapter(recyclerView, mPosts, getContext());
        recyclerView.setAdapter(postAdapter);
        postAdapter.setOnItemClickListener(new PostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Post item) {
                startActivity(PostDetailActivity.createIntent((AppCompatActivity) getActivity(), item));
            }
        });
        postAdapter.setOnFavoriteClickListener(new PostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Post item) {
                // The listener is null after onDetach, so favorite clicks made then do nothing.
                if (listener != null) {
                    listener.onPostClick(view, item);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PostListListener) {
            listener = (PostListListener) context;
        } else {
            throw new IllegalArgumentException("Activity should implement FragmentPostListListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // isExecuted is true once enqueue has run. Cancelling makes Retrofit call onFailure with a
        // cancelled call, which returns before touching the snackbar.
        if (pendingCall!= null && pendingCall.isExecuted()) {
            pendingCall.cancel();
        }
        // Subscribed in onCreate, so a list that is stopped behind another screen still updates.
        eventSubscription.dispose();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no request in flight, redraws the list and the empty state to pick up post changes
        // made while the fragment was away.
        if (pendingCall == null) {
            postAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    private void setupPagination() {
        postAdapter.setLoadMoreListener(new PostAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                if (!mAllItemsLoaded) {
                    // The footer is added on a later loop pass, after the adapter's load-more
                    // callback has returned.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            postAdapter.addLoadingFooter();
                        }
                    });
                    // Advanced before the request, so mPageNumber already names the page being
                    // loaded.
                    mPageNumber++;
                    loadPosts();
                }
            }
        });
    }

    private void loadPosts() {
        if (snackbar != null) {
            snackbar.dismiss();
        }

        // term id -2: favorites, read from the local store
        if (mTerm.id == -2) {
            // Page 1 starts the list over, as after a pull to refresh.
            if (mPageNumber == 1) {
                mPosts.clear();
            }

            swipeRefreshLayout.setRefreshing(false);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    postAdapter.removeLoadingFooter();
                }
            });

            // A page shorter than maxItems is still kept; only an empty page marks the favorites
            // complete, so reaching the end costs one extra load-more.
            List<Post> posts = favoritesStore.getFavoritesPage(mPageNumber, AppConstants.maxItems);
            if (posts.size() > 0) {
                mPosts.addAll(posts);
                updateEmptyState();
            } else {
                mAllItemsLoaded = true;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    postAdapter.notifyDataSetChanged();
                }
            });
        } else {
            if (mPageNumber == 1) {
                // Only the first page shows the full progress view; later pages show the adapter's
                // loading footer.
                progressView.setVisibility(View.VISIBLE);
            }

            // term id -1: all posts without a category or tag filter
            if (mTerm.id == -1) {
                pendingCall = ApiClient.getService(getContext()).getPosts(mPageNumber, AppConstants.maxItems);
            } else if (mTerm.selected == 2) {
                pendingCall = ApiClient.getService(getContext()).getPostsByCategory(mPageNumber, AppConstants.maxItems, mTerm.id);
            } else if (mTerm.selected == 1) {
                pendingCall = ApiClient.getService(getContext()).getPostsByTag(mPageNumber, AppConstants.maxItems, mTerm.id);
            }
            pendingCall.enqueue(new Callback<List<Post>>() {
                @Override
                public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                    swipeRefreshLayout.setRefreshing(false);
                    postAdapter.removeLoadingFooter();

                    // Retrofit leaves the body null on an error status. That marks the list
                    // complete, stops further load-more requests and hides the progress view.
                    List<Post> postsResponse = response.body();
                    if (postsResponse != null) {
                        // The old list is cleared only once page 1 arrives, so a failed refresh
                        // keeps the earlier posts on screen.
                        if (mPageNumber == 1) {
                            mPosts.clear();
                        }
                        for (Post rItem : postsResponse) {
                            // Each post's fav flag comes from the local store, and posts already
                            // stored as favorites are updated with the server's copy.
                            rItem.fav = favoritesStore.isFavorite(rItem.id) ? 1 : 0;
                            if (rItem.fav == 1) {
                                favoritesStore.updateFavorite(rItem.id, rItem);
                            }
                            mPosts.add(rItem);
                        }
                        updateEmptyState();
                    } else {
                        mAllItemsLoaded = true;
                        updateEmptyState();
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            postAdapter.notifyDataSetChanged();
                        }
                    });

                    // Cleared last, so onResume redraws only when no page request is running.
                    pendingCall = null;
                }

                @Override
                public void onFailure(Call<List<Post>> call, Throwable t) {
                    t.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    postAdapter.removeLoadingFooter();

                    // A cancelled call, as from onDestroy, ends here without an error message.
                    if (call == null || call.isCanceled())
                        return;

                    Log.e("onFailure", String.valueOf(t.getMessage()));

                    // Shows the refresh-failed message when a network is connected, and the
                    // no-internet message otherwise.
                    if (AppUtils.isNetworkAvailable(getActivity()))
                        showError(getString(R.string.refresh_failed));
                    else
                        showError(getString(R.string.no_internet));
                }
            });
        }
    }

    /**
     * Also stops the refresh spinner and hides the first-page progress view. With zero posts, the
     * not-found view replaces the list.
     */
    private void updateEmptyState() {
        swipeRefreshLayout.setRefreshing(false);
        progressView.setVisibility(View.GONE);
        if (mPosts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showError(String message) {
        updateEmptyState();

        // The message stays until the user taps retry, or until the next loadPosts or onDestroy
        // dismisses it.
        snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry loads the current page number again; after a failed load-more, that is the
                // page that failed.
                loadPosts();
            }
        });
        snackbar.show();
    }

    public interface PostListListener {
        void onPostClick(View view, Post item);
    }

    /**
     * Events that are not a PostHolder are ignored.
     */
    private Consumer<Object> eventObserver = new Consumer<Object>() {
        @Override
        public void accept(Object event) throws Exception {
            if (event instanceof PostHolder) {
                Log.d("RXJAVA", "Event Type Update Post Received");
                updatePost(((PostHolder) event).getPost());
            }
        }
    };

    /**
     * Applies a post changed on another screen to this list, matching posts by id. Nothing happens
     * before the adapter exists.
     */
    public void updatePost(Post post) {
        if (postAdapter != null) {
            // handling favorite screen when removing item
            if (mTerm.id == -2) {
                // Matched by id, as the post may be a copy from another screen, such as the
                // detail screen. A listed post is removed, or takes the new rating; any fav
                // value other than 0 adds a post that is not listed.
                int listed = -1;
                for (int i = 0; i < mPosts.size(); i++) if (mPosts.get(i).id == post.id) listed = i;
                if (post.fav==0) {
                    if (listed >= 0) postAdapter.getPosts().remove(listed);
                } else if (listed >= 0) {
                    mPosts.get(listed).rating = post.rating;
                } else {
                    postAdapter.getPosts().add(post);
                }
            } else {
                // Every listed post with the same id takes the new favorite flag and rating.
                for (Post item: mPosts) {
                    if (item.id == post.id) {
                        item.fav = post.fav;
                        item.rating = post.rating;
                    }
                }
            }

            // Redraws only while the fragment is attached; otherwise the changed values wait for a
            // later redraw, such as the one in onResume.
            if (isAdded()) {
                postAdapter.notifyDataSetChanged();
                updateEmptyState();
            }
        }
    }
}
