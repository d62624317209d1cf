package com.norvivex.skincare.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norvivex.skincare.b.AppPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the one WordPressService of the app. The site's address is the system property
 * "skincare.site" when it is set (runs and tests point it at the stand-in in stubs/site), else
 * the site's own.
 */
public class ApiClient {

    private static final String siteUrl = "http://content-portal.example/";

    private static WordPressService service;
    private static String serviceUrl;

    /** The site's address, ending in "/": the one that the service and the description pages use. */
    public static String getSiteUrl() {
        return System.getProperty("skincare.site", siteUrl);
    }

    public static synchronized WordPressService getService(Context context) {
        String url = getSiteUrl();
        if (service == null || !url.equals(serviceUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .cookieJar(new PreferencesCookieJar(new AppPreferences(context.getApplicationContext())))
                    .build();
            // Scalars comes first, so ratePost's plain string is not read as JSON. Callbacks run on
            // the main thread, as the screens that they update need.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(WordPressService.class);
            serviceUrl = url;
        }
        return service;
    }

    /**
     * Keeps the site's cookies in AppPreferences, one Set-Cookie string each, newest per name.
     */
    private static class PreferencesCookieJar implements CookieJar {

        private final AppPreferences prefs;

        PreferencesCookieJar(AppPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            HashSet<String> stored = new HashSet<>(prefs.getCookies());
            for (Cookie cookie : cookies) {
                Iterator<String> it = stored.iterator();
                while (it.hasNext()) {
                    if (it.next().startsWith(cookie.name() + "=")) {
                        it.remove();
                    }
                }
                stored.add(cookie.toString());
            }
            prefs.setCookies(stored);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            for (String stored : prefs.getCookies()) {
                Cookie cookie = Cookie.parse(url, stored);
                if (cookie != null && cookie.matches(url)) {
                    cookies.add(cookie);
                }
            }
            return cookies;
        }
    }
}
