/*
 * Hosts a PostListFragment for one category. The Category from the intent is passed to the
 * fragment as an argument, and the toolbar title shows either favourites or the category name.
 * createIntent sets both extras this screen reads, and post clicks from the fragment go to the
 * inherited favoriteListener.
 */
package com.norvivex.skincare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.norvivex.skincare.fragment.PostListFragment;
import com.norvivex.skincare.d.Category;
import com.norvivex.skincare.d.Post;
import com.rakoon.skincare.R;

public class TermActivity extends BaseActivity implements PostListFragment.PostListListener {

    public static String extraCategory = "TAG_CATEGORY";
    public static String extraCategoryName = "TAG_CATEGORY_NAME";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term);
        Bundle args = new Bundle();
        Fragment fragment = new PostListFragment();
        Category cat = (Category) getIntent().getSerializableExtra(extraCategory);
        // The fragment reads the category back under termArgKey.
        args.putSerializable(PostListFragment.termArgKey, cat);
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragment);
        fragmentTransaction.commit();
        setupToolbar();

        // title shows the favourites or the tag name
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            // A category id of -2 selects the favourites title; any other id puts the name extra
            // into title_tag.
            if (cat.id == -2) actionbar.setTitle(R.string.title_nav_fav);
            else
                actionbar.setTitle(getString(R.string.title_tag, getIntent().getStringExtra(extraCategoryName)));
        }
    }

    public static Intent createIntent(Activity activity, Category category) {
        Intent intent = new Intent(activity, TermActivity.class);
        // Name and category travel in separate extras: onCreate reads the name for the title and
        // the Category for the fragment.
        intent.putExtra(extraCategoryName, category.name);
        intent.putExtra(extraCategory, category);
        return intent;
    }

    @Override
    public void onPostClick(View v, Post post) {
        favoriteListener.onItemClick(v, post);
    }

}
