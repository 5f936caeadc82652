package com.squareup.picasso;

/**
 * Clears Picasso's memory cache. It lives in Picasso's package because the cache field is
 * package-private.
 */
public class PCClear {

    public static void clearCache(Picasso p) {
        p.cache.clear();
    }
}
