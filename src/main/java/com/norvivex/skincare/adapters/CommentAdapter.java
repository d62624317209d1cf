/*
 * Feeds a RecyclerView of comments with an infinite-scroll footer. A null entry in the list stands
 * for the loading row, and getItemViewType chooses the loading or comment layout from that.
 * setupLoadMore adds a scroll listener that, when the last item is visible and no load is pending,
 * passes a page number to the OnLoadMoreListener and sets isLoading. addLoadingFooter appends the
 * null row, and removeLoadingFooter clears isLoading and takes null rows out of the list.
 */
package com.norvivex.skincare.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvivex.skincare.AppConstants;
import com.norvivex.skincare.d.Comment;
import com.norvivex.skincare.e.AppUtils;
import com.rakoon.skincare.R;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These two values are the only view types; onCreateViewHolder throws on anything else.
     */
    private final int loadingViewType = 0;
    private final int commentViewType = 1;

    private OnLoadMoreListener loadMoreListener;
    private boolean isLoading;

    private List<Comment> comments = new ArrayList<Comment>();

    /**
     * The caller's list is kept by reference, so adding or removing comments in it changes what
     * this adapter shows.
     */
    public CommentAdapter(List<Comment> comments) {
        isLoading = false;
        this.comments = comments;
    }

    @Override
    public int getItemViewType(int position) {
        // Null marks the loading footer row; every other entry is drawn as a comment.
        return comments.get(position) != null ? commentViewType : loadingViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == commentViewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_row_comment, parent, false);
            viewHolder = new CommentViewHolder(v);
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
        if (holder instanceof CommentViewHolder) {
            final CommentViewHolder commentVH = (CommentViewHolder) holder;

            Comment comment = comments.get(position);
            // The avatar letter is the first character of authorName, so authorName must be
            // non-empty.
            commentVH.txtIcon.setText(String.valueOf(comment.authorName.charAt(0)));
            commentVH.name.setText(comment.authorName);
            commentVH.date.setText(AppUtils.formatDate(comment.dateGmt));
            // The moderation notice is hidden only when status is exactly "approved"; any other
            // value, null included, shows it.
            commentVH.moderation.setVisibility("approved".equals(comment.status) ? View.GONE : View.VISIBLE);
            commentVH.comment.setText(AppUtils.fromHtmlText(comment.getContentText()));
        } else {
            final LoadingViewHolder loaderViewHolder = (LoadingViewHolder) holder;
            loaderViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Clearing isLoading here is what lets the scroll listener ask for another page.
     */
    public void removeLoadingFooter() {
        isLoading = false;
        for (int i = 0; i < getItemCount(); i++) {
            Comment item = comments.get(i);
            if (item == null) {
                comments.remove(i);
            }
        }
    }

    public void addLoadingFooter() {
        // On an empty list no footer is added, so a spinner never appears on its own.
        if (getItemCount() != 0) {
            comments.add(null);
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void setLoadMoreListener(final OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Only a LinearLayoutManager is handled; with any other layout manager, or none yet, no scroll
     * listener is added and load-more never fires.
     */
    public void setupLoadMore(final RecyclerView recyclerView) {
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
                        // Integer division by loadMoreThreshold (5): with 10 items the page is 10
                        // / 5 = 2, and with 12 items it is also 2.
                        int page = getItemCount() / AppConstants.loadMoreThreshold;
                        loadMoreListener.onLoadMore(page);
                        // Blocks further requests until removeLoadingFooter clears the flag.
                        isLoading = true;
                    }
                }
            });
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        TextView txtIcon;
        TextView name;
        TextView date;
        TextView comment;
        TextView moderation;

        CommentViewHolder(View itemView) {
            super(itemView);
            txtIcon = itemView.findViewById(R.id.txt_icon);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            moderation = itemView.findViewById(R.id.moderation);
            comment = itemView.findViewById(R.id.comment);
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
