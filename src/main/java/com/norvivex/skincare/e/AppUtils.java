/*
 * Gathers static helpers that screens call. They cover network and layout checks, intents that
 * rate or share the app or a post, and launchers for the terms, settings, search and asset-page
 * screens. Others handle file deletion, HTML and date formatting, email checking, category
 * filtering, a description URL and locale switching. The helpers share no state, and each takes
 * the activity or context it needs. The four asset pages all pass through openWebPage.
 */
package com.norvivex.skincare.e;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.norvivex.skincare.SearchActivity;
import com.norvivex.skincare.SettingActivity;
import com.norvivex.skincare.TermActivity;
import com.norvivex.skincare.WebViewActivity;
import com.norvivex.skincare.api.ApiClient;
import com.norvivex.skincare.d.Category;
import com.norvivex.skincare.d.Post;
import com.rakoon.skincare.R;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {


    public static boolean isNetworkAvailable(Context context)
    {
        // Creates a new StatusChecker for each call and delegates to it.
        return new StatusChecker(context).isNetworkAvailable();
    }

    public static int getColumnCount(FragmentActivity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float width = outMetrics.widthPixels;
        // The column count is the screen width divided by the item_post_width dimension, rounded:
        // 1080 px over 400 px is 2.7, giving 3.
        float columns = width / activity.getResources().getDimension(R.dimen.item_post_width);
        return Math.round(columns);
    }

    public static void rateApp(FragmentActivity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            // A market URI needs an installed store app; without one, the catch falls back to the
            // store web page.
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    public static void shareApp(FragmentActivity activity) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(R.string.app_share_body)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_share_chooser_title)));
    }

    public static void sharePost(FragmentActivity activity, Post post) {
        String sharePrefix = activity.getString(R.string.share_body) + " ";
        String title = sharePrefix + post.getTitle();

        // The shared link identifies the post by its numeric id in the p query parameter.
        String link = "http://content-portal.example" + "?p=" + post.id;
        String shareBody = title + " " + link;

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        activity.startActivity(Intent.createChooser(sharingIntent, "Share Using"));
    }

    public static void openTerms(FragmentActivity activity) {
        activity.startActivity(TermActivity.createIntent(activity,new Category(-2)));
    }

    public static void openSettings(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    public static void openTermsOfService(FragmentActivity activity) {
        openWebPage("file:///android_asset/tos.html", activity.getString(R.string.pref_title_term), activity);
    }

    public static void openPrivacyPolicy(FragmentActivity activity) {
        openWebPage("file:///android_asset/privacy.html", activity.getString(R.string.pref_title_privacy), activity);
    }

    public static void openCopyright(FragmentActivity activity) {
        openWebPage("file:///android_asset/copyright.html", activity.getString(R.string.pref_title_copyright), activity);
    }

    public static void openAbout(FragmentActivity activity) {
        openWebPage("file:///android_asset/about.html", activity.getString(R.string.pref_title_about), activity);
    }

    private static void openWebPage(String url, String title, FragmentActivity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The page location and screen title are passed as the url and title extras.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    public static void openSearch(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }

    public static boolean deleteRecursively(File dir) {
        // Children are deleted first because a directory can only be deleted once it is empty. The
        // first failure stops the walk and returns false, leaving the remaining files in place.
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                if (!deleteRecursively(child)) {
                    Log.e("deleteDirectoryTree", "Failed to delete directory " + dir);
                    return false;
                }
            }
        }
        // Plain files reach this line directly, and a directory reaches it after all its children
        // are gone.
        return dir.delete();
    }

    public static Spanned fromHtmlText(String text) {
        // From API 24 the one-argument form is deprecated, and FROM_HTML_MODE_LEGACY matches its
        // behavior.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(text);
    }

    public static boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static String identity(String text) {
        return text;
    }

    public static String formatDate(String dateGmt) {
        String date = null;
        try {
            // Input follows yyyy-MM-dd'T'HH:mm:ss read as GMT. Output gives the month name, day,
            // year and 12-hour time with AM/PM in the device time zone. Unparseable input is
            // logged and yields null.
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date parsedDate = sdf.parse(dateGmt);
            SimpleDateFormat print = new SimpleDateFormat("MMMM dd,yyyy hh:mm aa", Locale.getDefault());
            date = print.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static List<Category> keepNonEmptyCategories(List<Category> categories) {
        List<Category> ret = new ArrayList<>();
        // Drops categories whose count is 0 or below; the order is kept and the input list is left
        // untouched.
        for (Category category : categories)
            if (category.count > 0)
                ret.add(category);
        return ret;
    }

    public static String buildDescriptionUrl(Post post, Context context) {
        // The language code, such as en, comes from the current resource configuration rather than
        // from Locale.getDefault.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return ApiClient.getSiteUrl() + "emigrant-show-description?id=" + post.id + "&lang=" + language;
    }

    public static Context withLocale(Context context, String locale) {
        // A null or empty locale returns the context unchanged.
        if (!TextUtils.isEmpty(locale)) {
            Locale currentLocale = new Locale(locale);

            // Setting the JVM default as well makes later Locale.getDefault calls, such as those
            // in formatDate, use the chosen language.
            Locale.setDefault(currentLocale);

            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(currentLocale);
            } else {
                configuration.locale = currentLocale;
            }
            // From API 24 a new context carrying the configuration is returned. Earlier versions
            // update the given context's resources in place and return that context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                return context.createConfigurationContext(configuration);
            else
                context.getResources().updateConfiguration(configuration, displayMetrics);
        }
        return context;
    }
}
