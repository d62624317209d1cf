/*
 * Shared base for the app's activities: onCreate opens a FavoritesDbHelper, attachBaseContext
 * passes the base context through AppUtils.withLocale, and setupToolbar installs an up-enabled
 * toolbar whose home item finishes the activity. The favoriteListener, meant for PostAdapter's
 * favorite buttons, toggles the post in the store, shows a Snackbar, logs the change, swaps the
 * button icon and publishes the post on the application's relay. Subclasses must call
 * super.onCreate before any favorite click can be handled, because the listener uses
 * favoritesStore.
 */
package com.norvivex.skincare;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.norvivex.skincare.adapters.PostAdapter;
import com.norvivex.skincare.b.FavoritesDbHelper;
import com.norvivex.skincare.b.ListTypes;
import com.norvivex.skincare.c.PostHolder;
import com.norvivex.skincare.d.Post;
import com.norvivex.skincare.e.AppUtils;
import com.rakoon.skincare.R;

public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    protected FavoritesDbHelper favoritesStore;

    /**
     * The listener for clicks on favorite buttons.
     */
    protected PostAdapter.OnItemClickListener favoriteListener = new PostAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, Post post) {
            // The clicked view is cast straight to FloatingActionButton, so this listener only
            // suits callers that pass the favorite button itself, as PostAdapter does.
            final FloatingActionButton fab = (FloatingActionButton) view;
            final View parentLayout = findViewById(android.R.id.content);
            // Flips fav between 0 and 1 (0 becomes 1, 1 becomes 0) on the in-memory post; which
            // branch runs is decided by the store, not by this field.
            post.fav = 1 - post.fav;
            if (favoritesStore.isFavorite(post.id)) {
                favoritesStore.removeFavorite(post.id);
                Snackbar.make(parentLayout, post.getTitle() + " " + getString(R.string.remove_favourite), Snackbar.LENGTH_SHORT).show();
                EmigrantApplication.getInstance().logItemEvent(ListTypes.ListType.FAVORITES.name(), "REMOVE", post.getTitle());
                fab.setImageResource(R.drawable.ic_favorite_border_black_48dp);
            } else {
                // The current time is stored with the favorite alongside the post itself.
                favoritesStore.saveFavorite(post.id, post, System.currentTimeMillis());
                Snackbar.make(parentLayout, post.getTitle() + " " + getString(R.string.add_favourite), Snackbar.LENGTH_SHORT).show();
                EmigrantApplication.getInstance().logItemEvent(ListTypes.ListType.FAVORITES.name(), "ADD", post.getTitle());
                fab.setImageResource(R.drawable.ic_favorite_black_48dp);
            }
            ((EmigrantApplication) getApplication()).getRelay().publish(new PostHolder(post));
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in a field initializer because the helper needs the activity as
        // a Context, which is only usable once the activity is being created.
        favoritesStore = new FavoritesDbHelper(this);
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(AppUtils.withLocale(newBase, ""));
    }

    /**
     * Needs a layout that contains R.id.toolbar, so call it after setContentView.
     */
    protected void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up arrow simply finishes this activity instead of navigating to a declared
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
