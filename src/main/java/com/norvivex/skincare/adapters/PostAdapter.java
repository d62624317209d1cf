/*
 * Binds blog posts to a RecyclerView, with an infinite-scroll footer row shown as a null list
 * entry. Each post row shows the title, date, author, an optional rating bar, a favorite button
 * and an image from Picasso. Taps on the content area go to the item listener, and taps on the
 * favorite button go to the favorite listener. The constructor installs the scroll listener at
 * once: when the last position becomes visible and no load is pending, it passes a page number to
 * the OnLoadMoreListener and sets isLoading until removeLoadingFooter clears it.
 */
package com.norvivex.skincare.adapters;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvivex.skincare.AppConstants;
import com.norvivex.skincare.d.Post;
import com.norvivex.skincare.e.AppUtils;
import com.rakoon.skincare.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, Post post);
    }

    /**
     * These two values are the only view types; onCreateViewHolder throws on anything else.
     */
    private final int loadingViewType = 0;
    private final int postViewType = 1;

    private OnItemClickListener itemClickListener;
    private OnItemClickListener favoriteClickListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean isLoading;
    private Context context;

    /**
     * Set from the constructor and used by reference, so getPosts and the caller share the same
     * list.
     */
    private List<Post> posts = null;

    /**
     * setupLoadMore runs here, so the RecyclerView must already have its LinearLayoutManager; if
     * it does not, load-more never fires.
     */
    public PostAdapter(RecyclerView recyclerView, List<Post> posts, Context context) {
        this.posts = posts;
        this.context = context;

        setupLoadMore(recyclerView);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnFavoriteClickListener(OnItemClickListener onItemClickListener) {
        this.favoriteClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == postViewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_row_post, parent, false);
            viewHolder = new PostViewHolder(v);
        } else if (viewType == loadingViewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_row_loading, parent, false);
            viewHolder = new LoadingViewHolder(v);
        } else {
            throw new IllegalArgumentException("Unknown view type.");
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostViewHolder) {
            final PostViewHolder postVH = (PostViewHolder) holder;
            // Never null here, because null entries get the loading view type and so a
            // LoadingViewHolder.
            final Post post = posts.get(position);

            postVH.title.setText(post.getTitle());
            postVH.lastUpdated.setText(AppUtils.formatDate(post.dateGmt));
            // R.string.by is a format string that receives the author name as its argument.
            postVH.author.setText(context.getString(R.string.by, post.author));

            // A post without a rating hides the bar entirely; otherwise the bar takes its max from
            // the rating, and the 0.1 step lets an average such as 3.7 show as 3.7 stars instead
            // of being rounded.
            if (post.rating == null) {
                postVH.rating.setVisibility(View.GONE);
            } else {
                postVH.rating.setVisibility(View.VISIBLE);
                postVH.rating.setMax(post.rating.max);
                postVH.rating.setStepSize(0.1f);
                postVH.rating.setRating(post.rating.average);
            }

            // A fav of 0 shows the outline heart, and any other value shows the filled heart.
            if (post.fav == 0) {
                postVH.favoriteButton.setImageResource(R.drawable.ic_favorite_border_black_48dp);
            } else {
                postVH.favoriteButton.setImageResource(R.drawable.ic_favorite_black_48dp);
            }
            // The listener is created anew on each bind and captures this post, so a recycled
            // holder reports the post it currently shows.
            postVH.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (favoriteClickListener != null) {
                        favoriteClickListener.onItemClick(v, post);
                    }
                }
            });

            // The placeholder image is shown both while the image loads and when loading fails.
            Picasso.with(context.getApplicationContext())
                    .load(AppUtils.identity(post.image))
                    .placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).into(postVH.image);

            postVH.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, post);
                    }
                }
            });
        } else {
            final LoadingViewHolder loaderViewHolder = (LoadingViewHolder) holder;
            loaderViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Returns the live backing list, including any null footer entry.
     */
    public List<Post> getPosts() {
        return posts;
    }

    @Override
    public int getItemViewType(int position) {
        return posts.get(position) != null ? postViewType : loadingViewType;
    }

    /**
     * Clearing isLoading lets the scroll listener ask for the next page again.
     */
    public void removeLoadingFooter() {
        isLoading = false;
        for (int i = 0; i < getItemCount(); i++) {
            Post item = posts.get(i);
            if (item == null) {
                posts.remove(i);
            }
        }
    }

    public void addLoadingFooter() {
        // On an empty list no footer is added, so a spinner never appears on its own.
        if (getItemCount() != 0) {
            posts.add(null);
            notifyItemInserted(getItemCount() - 1);
        }
    }


    public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }

    public void setLoadMoreListener(final OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Only a LinearLayoutManager is handled; any other layout manager gets no scroll listener.
     */
    private void setupLoadMore(final RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Fires only when the last adapter position is visible, nothing is loading and
                    // a listener is set.
                    if (!isLoading && lastVisibleItem == getItemCount() - 1 && loadMoreListener != null) {
                        // Integer division by loadMoreThreshold (5): for example, 20 posts give
                        // page 20 / 5 = 4, and 23 posts also give 4.
                        int page = getItemCount() / AppConstants.loadMoreThreshold;
                        loadMoreListener.onLoadMore(page);
                        isLoading = true;
                    }
                }
            });
        }
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView lastUpdated;
        TextView author;
        AppCompatRatingBar rating;
        FloatingActionButton favoriteButton;
        ImageView image;
        FrameLayout contentLayout;

        PostViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            lastUpdated = itemView.findViewById(R.id.lastUpdated);
            author = itemView.findViewById(R.id.author);
            rating = itemView.findViewById(R.id.rating);
            favoriteButton = itemView.findViewById(R.id.fab_inner);
            image = itemView.findViewById(R.id.image);
            contentLayout = itemView.findViewById(R.id.lyt_content);
        }
    }
    
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }
}
