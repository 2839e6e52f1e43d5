/* Stand-in for xUtils 2's BitmapLoadFrom (not served by any registry): where BitmapUtils got a
 * bitmap: its memory cache or the URI itself. */
package com.lidroid.xutils.bitmap.callback;

/**
 * xUtils 2 also has DISK_CACHE.
 */
public enum BitmapLoadFrom {
    MEMORY_CACHE, URI
}
