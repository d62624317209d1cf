/*
 * Saves five CommentsActivity fields into a Bundle and writes them back on restore, each under a
 * key equal to the field name. Both methods go through HELPER, which is built with this class name
 * and an empty bundler map.
 */
package com.norvivex.skincare;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentsActivity$$StateSaver<T extends CommentsActivity> extends Injector.Object<T> {
   private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap();
   private static final InjectionHelper HELPER = new InjectionHelper("com.norvivex.skincare.CommentsActivity$$StateSaver", BUNDLERS);


   public void save(T target, Bundle state) {
      HELPER.putBoolean(state, "mAllItemsLoaded", target.mAllItemsLoaded);
      HELPER.putInt(state, "mPageNumber", target.mPageNumber);
      HELPER.putInt(state, "mPostId", target.mPostId);
      HELPER.putString(state, "mExclude", target.mExclude);
      // The comment list goes into the Bundle as one Serializable value, so every Comment in it
      // must be serializable.
      HELPER.putSerializable(state, "mComments", target.mComments);
   }

   /**
    * Restore has to read the same keys that save wrote; a renamed key would restore that field's
    * default.
    */
   public void restore(T target, Bundle state) {
      target.mAllItemsLoaded = HELPER.getBoolean(state, "mAllItemsLoaded");
      target.mPageNumber = HELPER.getInt(state, "mPageNumber");
      target.mPostId = HELPER.getInt(state, "mPostId");
      target.mExclude = HELPER.getString(state, "mExclude");
      // The Serializable read back is cast to a raw ArrayList before it is assigned to mComments.
      target.mComments = (ArrayList)HELPER.getSerializable(state, "mComments");
   }
}
