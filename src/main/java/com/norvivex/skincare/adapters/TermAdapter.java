/*
 * Shows a flat list of categories by name and reports a tap on a name to an OnTermClickListener
 * with the category and its position. The click handler is attached to the title once per view
 * holder, and it looks up the category from the holder's adapter position at tap time.
 */
package com.norvivex.skincare.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvivex.skincare.d.Category;
import com.rakoon.skincare.R;

import java.util.List;

public class TermAdapter extends RecyclerView.Adapter {

    /**
     * The list is kept by reference from the constructor, so changes the caller makes appear here
     * once the adapter is notified.
     */
    private List<Category> terms;

    public interface OnTermClickListener {
        void onTermClick(View v, Category term, int position);
    }

    private OnTermClickListener listener;

    public TermAdapter(List<Category> terms) {
        this.terms = terms;
    }

    public void setListener(OnTermClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public TermViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_row_term, parent, false);
        final TermViewHolder holder = new TermViewHolder(v);

        // Only the title view is clickable, not the whole row.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The position is read at tap time, so a recycled holder reports the category it
                // now shows.
                int position = holder.getAdapterPosition();
                Category term = terms.get(position);
                // There is no null check, so setListener must be called before any term can be
                // tapped.
                listener.onTermClick(v, term, position);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TermViewHolder termHolder = (TermViewHolder) holder;
        bindViewHolder(termHolder, position);
    }

    public void bindViewHolder(TermViewHolder holder, int position) {
        final Category category = terms.get(position);

        // Only the category's name is shown; no other field of Category is used here.
        holder.title.setText(category.name);
    }

    @Override
    public int getItemCount() {
        return terms.size();
    }

    class TermViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        TermViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
        }
    }
}
