/*
 * Shows the settings screen by placing a preference fragment over the activity's content area and
 * setting the toolbar title. The fragment loads its preferences from XML and then attaches click
 * handlers. Clearing the cache goes through a confirm dialog, while rate, about and terms are
 * handed off to AppUtils.
 */
package com.norvivex.skincare;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.norvivex.skincare.e.AppUtils;
import com.rakoon.skincare.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display the fragment as the main content.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new SettingFragment())
                .commit();

        // The action bar may be absent, so the title is set only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.activity_title_settings);
        }
    }

    public static class SettingFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The preferences must be inflated first, since the findPreference calls below look
            // them up by key in this hierarchy.
            addPreferencesFromResource(R.xml.fragmented_preferences);

            // Two keys come from string resources and two are literals; each must match a key in
            // fragmented_preferences, or findPreference returns null.
            Preference clearCache = findPreference(getString(R.string.pref_key_clear_cache));
            Preference rate = findPreference("key_rate");
            Preference about = findPreference("key_about");
            Preference term = findPreference(getString(R.string.pref_title_term));


            // on preference click
            clearCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The context is null when the fragment is not attached. In that case nothing
                    // is shown, but the click is still reported as handled.
                    final Context ctx = SettingFragment.this.getContext();
                    if (ctx != null) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
                        dialog.setTitle(SettingFragment.this.getString(R.string.dialog_confirm_title));
                        dialog.setMessage(SettingFragment.this.getString(R.string.message_clear_cache));
                        dialog.setPositiveButton(SettingFragment.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                // Deletes everything under the app's cache directory and then
                                // clears Picasso's cache, both through the application context.
                                AppUtils.deleteRecursively(ctx.getApplicationContext().getCacheDir());
                                PicassoTools.clearCache(Picasso.with(ctx.getApplicationContext()));
                                View v = SettingFragment.this.getView();
                                // The fragment's view may be gone by the time the user confirms,
                                // so the snackbar appears only while it still exists.
                                if (v != null) {
                                    Snackbar.make(v, SettingFragment.this.getString(R.string.message_after_clear_cache), Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // With a null listener, the button only dismisses the dialog.
                        dialog.setNegativeButton(android.R.string.cancel, null);
                        dialog.show();
                    }
                    // Returning true marks the click as handled, as the other three handlers also
                    // do.
                    return true;
                }
            });
            rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppUtils.rateApp(getActivity());
                    return true;
                }
            });
            about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppUtils.openAbout(getActivity());
                    return true;
                }
            });
            //for term of condition
            term.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppUtils.openTermsOfService(getActivity());
                    return true;
                }
            });
        }
    }
}
