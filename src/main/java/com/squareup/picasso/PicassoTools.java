package com.squareup.picasso;

/**
 * Sits in Picasso's package to reach its memory cache, which Picasso does not expose.
 */
public class PicassoTools {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
