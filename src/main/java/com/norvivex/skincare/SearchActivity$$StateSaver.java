/*
 * Copies the three @State fields of a SearchActivity into a Bundle and back under fixed string
 * keys, through the state library's InjectionHelper. save and restore must use the same key for
 * each field.
 */
package com.norvivex.skincare;

import android.os.Bundle;

import com.norvivex.skincare.d.Post;
import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"unchecked", "rawtypes"})
public class SearchActivity$$StateSaver<T extends SearchActivity> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS;
    private static final InjectionHelper HELPER;

    static {
        BUNDLERS = new HashMap<>();
        HELPER = new InjectionHelper(SearchActivity$$StateSaver.class.getCanonicalName(), BUNDLERS);
    }


    @Override
    public void save(T arg, Bundle savedState) {
        HELPER.putBoolean(savedState, "mAllItemsLoaded", arg.mAllItemsLoaded);
        HELPER.putInt(savedState, "mPageNumber", arg.mPageNumber);
        HELPER.putSerializable(savedState, "mPosts", arg.mPosts);
    }

    @Override
    public void restore(T arg, Bundle savedState) {
        arg.mAllItemsLoaded = HELPER.getBoolean(savedState, "mAllItemsLoaded");
        arg.mPageNumber = HELPER.getInt(savedState, "mPageNumber");
        // The list comes back as a plain Serializable, so it is cast back to ArrayList<Post>; the
        // class-level suppression covers this unchecked cast.
        arg.mPosts = (ArrayList<Post>) HELPER.getSerializable(savedState, "mPosts");
    }
}
