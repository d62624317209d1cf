package com.norvivex.skincare;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.preference.Preference;
import android.support.v7.preference.g;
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
        f()
                .a()
                .a(android.R.id.content, new SettingFragment())
                .c();

        if (g() != null) {
            g().a(R.string.activity_title_settings);
        }
    }

    public static class SettingFragment extends g {

        @Override
        public void a(Bundle savedInstanceState, String rootKey) {
            // Every key looked up below must exist in fragmented_preferences, because the
            // listeners are attached without null checks.
            e(com.rakoon.skincare.R.xml.fragmented_preferences);

            Preference clearCache = a(a(com.rakoon.skincare.R.string.pref_key_clear_cache));
            // rate and about use literal keys while the other two come from string resources, so
            // renaming a key in the XML means changing it here too.
            Preference rate = a("key_rate");
            Preference about = a("key_about");
            Preference term = a(a(com.rakoon.skincare.R.string.pref_title_term));


            // on preference click
            clearCache.a(new Preference.d() {

                @Override
                public boolean a(Preference preference) {
                    // When ctx is null no dialog is shown, but the click is still reported as
                    // handled.
                    final Context ctx = SettingFragment.this.l();
                    if (ctx != null) {
                        android.support.v7.app.d.a dialog = new android.support.v7.app.d.a(ctx);
                        dialog.a(SettingFragment.this.a(com.rakoon.skincare.R.string.dialog_confirm_title));
                        dialog.b(SettingFragment.this.a(com.rakoon.skincare.R.string.message_clear_cache));
                        dialog.a(SettingFragment.this.a(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                // The app cache directory and Picasso's cache are both cleared
                                // through the application context rather than the dialog's.
                                AppUtils.deleteRecursively(ctx.getApplicationContext().getCacheDir());
                                PicassoTools.clearCache(Picasso.with(ctx.getApplicationContext()));
                                View v = SettingFragment.this.v();
                                // The confirmation snackbar is skipped when v is null.
                                if (v != null) {
                                    Snackbar.a(v, SettingFragment.this.a(com.rakoon.skincare.R.string.message_after_clear_cache), -1).b();
                                }
                            }
                        });
                        dialog.b(android.R.string.cancel, null);
                        dialog.c();
                    }
                    return true;
                }
            });
            rate.a(new Preference.d() {
                @Override
                public boolean a(Preference preference) {
                    AppUtils.rateApp(n());
                    return true;
                }
            });
            about.a(new Preference.d() {
                @Override
                public boolean a(Preference preference) {
                    AppUtils.openAbout(n());
                    return true;
                }
            });
            //for term of condition
            term.a(new Preference.d() {
                @Override
                public boolean a(Preference preference) {
                    AppUtils.openTermsOfService(n());
                    return true;
                }
            });
        }
    }
}
