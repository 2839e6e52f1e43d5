/* Stand-in for xUtils 2's BitmapDisplayConfig (not served by any registry): the display settings
 * BitmapUtils passes to the load callback. The app only passes it on, so it carries no settings. */
package com.lidroid.xutils.bitmap;

/**
 * Empty in this stub; xUtils 2's BitmapDisplayConfig holds the loading and failure drawables, the
 * size and the animation settings.
 */
public class BitmapDisplayConfig {
}
