/*
 * Stores small user settings in the private preference file MAIN_PREF: a search history saved as
 * Gson JSON of a SuggestionBundle, the author name and email, and a cookie string set.
 * addSearchQuery reads the current history through getSearchHistory, edits it, and writes the
 * whole JSON back. Both methods therefore share the single SEARCH_HISTORY_KEY entry.
 */
package com.norvivex.skincare.b;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvivex.skincare.adapters.SuggestionAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppPreferences {

    private SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("MAIN_PREF", Context.MODE_PRIVATE);
    }

    /**
     * Moves a repeated query to the newest end and keeps at most five entries. With [a,b,c,d,e],
     * adding f gives [b,c,d,e,f], while adding b gives [a,c,d,e,b].
     */
    public void addSearchQuery(String query) {
        SuggestionAdapter.SuggestionBundle history = new SuggestionAdapter.SuggestionBundle(getSearchHistory());

        //Make sure we don't have the same string more than once
        if(history.suggestions.contains(query))
            history.suggestions.remove(query);

        history.suggestions.add(query);

        //Size limit 5
        if (history.suggestions.size() > 5)
            history.suggestions.remove(0);

        String json = new Gson().toJson(history, SuggestionAdapter.SuggestionBundle.class);
        prefs.edit().putString("SEARCH_HISTORY_KEY", json).apply();
    }

    public List<String> getSearchHistory() {
        // An empty string means nothing has been saved yet, so a fresh empty list is returned
        // instead of parsing JSON.
        String json = prefs.getString("SEARCH_HISTORY_KEY", "");

        if (json.equals(""))
            return new ArrayList<>();
        else {
            SuggestionAdapter.SuggestionBundle history = new Gson().
                    fromJson(json, SuggestionAdapter.SuggestionBundle.class);
            return history.suggestions;
        }
    }


    public String getAuthorEmail() {
        return prefs.getString("AuthorEmail", "");
    }

    public String getAuthorName() {
        return prefs.getString("AuthorName", "");
    }

    public void setAuthorEmail(String email) {
        prefs.edit().putString("AuthorEmail", email).apply();
    }

    public void setAuthorName(String name) {
        prefs.edit().putString("AuthorName", name).apply();
    }

    public HashSet<String> getCookies() {
        return (HashSet<String>) prefs.getStringSet("Cookies", new HashSet<String>());
    }

    public void setCookies(HashSet<String> cookies)
    {
        prefs.edit().putStringSet("Cookies", cookies).apply();
    }
}
