/*
 * Saves MainActivity's category list into a Bundle as one Serializable under the key "mCategories"
 * and writes it back on restore. The cast on restore is to a raw ArrayList.
 */
package com.norvivex.skincare;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity$$StateSaver<T extends MainActivity> extends Injector.Object<T> {
   private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap();
   private static final InjectionHelper HELPER = new InjectionHelper("com.norvivex.skincare.MainActivity$$StateSaver", BUNDLERS);


   public void save(T target, Bundle state) {
      HELPER.putSerializable(state, "mCategories", target.mCategories);
   }

   public void restore(T target, Bundle state) {
      target.mCategories = (ArrayList)HELPER.getSerializable(state, "mCategories");
   }
}
