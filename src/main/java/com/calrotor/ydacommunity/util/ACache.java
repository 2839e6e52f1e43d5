/*
 * Hands out one ACache per cache directory, keyed by absolute path in a static map, and creates
 * the cache/ACache directory the first time the instance is built. get is synchronized so
 * concurrent callers share the same instance.
 */
package com.calrotor.ydacommunity.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用缓存目录下的文件缓存（目录 cache/ACache），每个目录一个实例。
 */
public class ACache {

    private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static synchronized ACache get(Context context) {
        // Every context of the app resolves to the same cache directory, so all callers get one
        // instance.
        File dir = new File(context.getCacheDir(), "ACache");
        String key = dir.getAbsolutePath();
        ACache cache = INSTANCES.get(key);
        if (cache == null) {
            cache = new ACache(dir);
            INSTANCES.put(key, cache);
        }
        return cache;
    }
}
