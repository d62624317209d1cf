/*
 * App-wide feature flags and numeric limits; the adapters divide their item count by
 * loadMoreThreshold to work out the next page number.
 */
package com.norvivex.skincare;

public final class AppConstants {

    public static final Boolean showAds = true;

    public static final Boolean showRatings = true;

    public static final Long cacheExpiryMillis = 300000L;

    public static final Integer maxRetries = 5;

    public static final Integer loadMoreThreshold = 5;

    public static final Integer maxItems = 5;
}
