/*
 * Saves and restores the four @State fields of PostListFragment in a Bundle, each under its own
 * field name, through the Evernote state library's helper. save and restore must use the same
 * keys. The term and the post list are stored as Serializable and cast back on restore, so
 * Category and Post must stay Serializable. The bundler map is empty, so no custom bundlers are
 * used.
 */
package com.norvivex.skincare.fragment;

import android.os.Bundle;

import com.norvivex.skincare.d.Category;
import com.norvivex.skincare.d.Post;
import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.ArrayList;
import java.util.HashMap;

public class PostListFragment$$StateSaver<T extends PostListFragment> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.norvivex.skincare.fragment.PostListFragment$$StateSaver", BUNDLERS);

    @Override
    public void save(final T instance, Bundle outState) {
        HELPER.putBoolean(outState, "mAllItemsLoaded", instance.mAllItemsLoaded);
        HELPER.putSerializable(outState, "mTerm", instance.mTerm);
        HELPER.putInt(outState, "mPageNumber", instance.mPageNumber);
        HELPER.putSerializable(outState, "mPosts", instance.mPosts);
    }

    @Override
    public void restore(final T instance, Bundle inState) {
        instance.mAllItemsLoaded = HELPER.getBoolean(inState, "mAllItemsLoaded");
        instance.mTerm = (Category) HELPER.getSerializable(inState, "mTerm");
        instance.mPageNumber = HELPER.getInt(inState, "mPageNumber");
        instance.mPosts = (ArrayList<Post>) HELPER.getSerializable(inState, "mPosts");
    }
}
