/*
 * Lists past search queries kept by AppPreferences, shown in the reverse of their stored order,
 * and sends taps to an OnSuggestionClickListener. addSuggestion writes a query to the store but
 * does not refresh the list; reload reads the history again, reverses it and redraws every row.
 * SuggestionBundle is a separate Serializable holder for a list of suggestion strings.
 */
package com.norvivex.skincare.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivex.skincare.b.AppPreferences;
import com.rakoon.skincare.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter {

    private final AppPreferences store;
    private List<String> suggestions = new ArrayList<String>();

    public interface OnSuggestionClickListener {
        void onSuggestionClick(View v, String suggestion, int position);
    }

    private OnSuggestionClickListener listener;

    public SuggestionAdapter(Context context) {
        store = new AppPreferences(context);
        // The list returned by getSearchHistory is reversed in place, so the last stored query
        // comes first.
        suggestions = store.getSearchHistory();
        Collections.reverse(suggestions);
    }

    public void setListener(OnSuggestionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SuggestionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_row_suggestion, parent, false);
        final SuggestionViewHolder holder = new SuggestionViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SuggestionViewHolder suggestionViewHolder = (SuggestionViewHolder) holder;
        bindViewHolder(suggestionViewHolder, position);
    }

    public void bindViewHolder(SuggestionViewHolder holder, int position) {
        final String suggestion = suggestions.get(position);
        holder.title.setText(suggestion);
        // The listener captures the position given at bind time, so after items move without
        // rebinding, the reported position can lag behind the row's real place.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check, so setListener must be called before any suggestion can
                // be tapped.
                listener.onSuggestionClick(v, suggestion, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    /**
     * Reads the history again rather than changing the current list, then redraws every row with
     * notifyDataSetChanged.
     */
    public void reload() {
        suggestions = store.getSearchHistory();
        Collections.reverse(suggestions);
        notifyDataSetChanged();
    }

    /**
     * Only writes to the store; the new query appears on screen after the next reload.
     */
    public void addSuggestion(String query) {
        store.addSearchQuery(query);
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        LinearLayout container;

        SuggestionViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            container = v.findViewById(R.id.lyt_parent);
        }
    }

    /**
     * Java serialization of this object also needs the wrapped list and its contents to be
     * serializable.
     */
    public static class SuggestionBundle implements Serializable {

        public List<String> suggestions = new ArrayList<String>();

        public SuggestionBundle(List<String> suggestions) {
            this.suggestions = suggestions;
        }
    }
}
