/*
 * Shows a list of image URLs as rows that Picasso fills, and reports each tap to an
 * OnImageClickListener with the URL and the row's position. The click handler is attached once per
 * view holder when it is created; at tap time it looks up the URL from the holder's current
 * adapter position, so a recycled holder reports the item it now shows.
 */
package com.norvivex.skincare.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvivex.skincare.e.AppUtils;
import com.rakoon.skincare.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter {

    private final Context context;

    private List<String> imageUrls = new ArrayList<String>();

    public interface OnImageClickListener {
        void onImageClick(View v, String url, int position);
    }

    private OnImageClickListener listener;

    public ImageAdapter(List<String> imageUrls, Context context) {
        // The list is kept by reference; changes the caller makes to it show up here once the
        // adapter is notified.
        this.imageUrls = imageUrls;
        this.context = context;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.listener = onImageClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * The viewType argument is ignored because every row uses the same image layout.
     */
    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_row_image, parent, false);
        final ImageViewHolder holder = new ImageViewHolder(v);

        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The position is read when the tap happens, not when the holder was bound, so it
                // stays right after rows move.
                int position = holder.getAdapterPosition();
                String url = imageUrls.get(position);
                // There is no null check, so setOnImageClickListener must be called before any
                // image can be tapped.
                listener.onImageClick(v, url, position);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        bindViewHolder(imageViewHolder, position);
    }

    public void bindViewHolder(ImageViewHolder holder, int position) {
        String url = imageUrls.get(position);
        // No placeholder or error image is set, so a row stays blank until the image loads.
        Picasso.with(context.getApplicationContext())
                .load(AppUtils.identity(url))
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        View clickableView;

        ImageViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.image);
            clickableView = v.findViewById(R.id.clickableView);
        }
    }
}
