/*
 * Shows related posts as rows with a title and a Picasso-loaded image, and reports taps to an
 * OnItemClickListener with the post and its position. The click handler is attached once per view
 * holder at creation and looks up the post by the holder's adapter position at tap time.
 */
package com.norvivex.skincare.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivex.skincare.d.Post;
import com.norvivex.skincare.e.AppUtils;
import com.rakoon.skincare.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RelatedPostsAdapter extends RecyclerView.Adapter {

    private final Context context;

    /**
     * The list is kept by reference from the constructor; changes the caller makes appear here
     * once the adapter is notified.
     */
    private List<Post> posts;

    public interface OnItemClickListener {
        void onItemClick(View v, Post post, int position);
    }

    private OnItemClickListener listener;

    public RelatedPostsAdapter(List<Post> posts, Context context) {
        this.posts = posts;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * The viewType argument is ignored because every row uses the related-post layout.
     */
    public RelatedPostViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_row_related_posts, parent, false);
        final RelatedPostViewHolder holder = new RelatedPostViewHolder(v);

        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The position is read at tap time, so a recycled holder reports the post it now
                // shows.
                int position = holder.getAdapterPosition();
                Post post = posts.get(position);
                // There is no null check, so setOnItemClickListener must be called before any row
                // can be tapped.
                listener.onItemClick(v, post, position);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RelatedPostViewHolder postViewHolder = (RelatedPostViewHolder) holder;
        bindViewHolder(postViewHolder, position);
    }
    
    public void bindViewHolder(RelatedPostViewHolder holder, int position) {
        final Post post = posts.get(position);

        holder.title.setText(post.getTitle());

        // No placeholder or error image is set, so the image area stays empty until loading
        // succeeds.
        Picasso.with(context.getApplicationContext())
                .load(AppUtils.identity(post.image))
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    class RelatedPostViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        View clickableView;

        RelatedPostViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            title = v.findViewById(R.id.title);
            clickableView = v.findViewById(R.id.clickableView);
        }
    }
}
