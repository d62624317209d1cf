/*
 * Copies WebViewActivity's mUrl and mTitle into a Bundle and back for the android-state library,
 * under keys that match the field names; save and restore must use the same keys, or restored
 * fields come back empty.
 */
package com.norvivex.skincare;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/**
 * The type bound lets the same injector serve WebViewActivity and any subclass of it.
 */
public class WebViewActivity$$StateSaver<T extends com.norvivex.skincare.WebViewActivity> extends Injector.Object<T> {
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap();

  private static final InjectionHelper HELPER = new InjectionHelper("com.norvivex.skincare.WebViewActivity$$StateSaver", BUNDLERS);

  @Override
  public void save(T target, Bundle state) {
    HELPER.putString(state, "mUrl", target.mUrl);
    HELPER.putString(state, "mTitle", target.mTitle);
  }

  @Override
  public void restore(T target, Bundle state) {
    target.mUrl = HELPER.getString(state, "mUrl");
    target.mTitle = HELPER.getString(state, "mTitle");
  }

}
