package cc.norsavio.obslib.utils;

import android.content.Context;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * String values stored on disk by key, in one DiskLruCache under the app's cache directory. Once
 * the total size passes the limit, the least recently used entries are dropped.
 */
public class DiskLruCacheUtils {

    public static final int APP_VERSION = 1;

    // Each key holds a single string.
    public static final int VALUE_COUNT = 1;

    /**
     * Used when read or write runs before initDiskLruCache: the cache directory itself, 150 MB.
     */
    public static final String DEFAULT_DIR_NAME = "";
    public static final long DEFAULT_MAX_SIZE = 157286400L;

    public static DiskLruCache diskLruCache;

    /**
     * Opens the cache in the folder dirName under the app's cache directory. An empty dirName uses
     * the cache directory itself. A cache that is already open is kept.
     */
    public static synchronized void initDiskLruCache(Context context, String dirName, long maxSize) {
        if (diskLruCache != null && !diskLruCache.isClosed()) {
            return;
        }
        try {
            diskLruCache = DiskLruCache.open(new File(context.getCacheDir(), dirName),
                    APP_VERSION, VALUE_COUNT, maxSize);
        } catch (IOException e) {
            diskLruCache = null;
        }
    }

    public static synchronized DiskLruCache getDiskLruCache(Context context) {
        if (diskLruCache == null || diskLruCache.isClosed()) {
            initDiskLruCache(context, DEFAULT_DIR_NAME, DEFAULT_MAX_SIZE);
        }
        return diskLruCache;
    }

    /**
     * Returns null when the key has no entry or the cache cannot be read.
     */
    public static synchronized String read(Context context, String key) {
        DiskLruCache cache = getDiskLruCache(context);
        if (cache == null) {
            return null;
        }
        try {
            DiskLruCache.Value value = cache.get(key);
            if (value != null) {
                return value.getString(0);
            }
        } catch (IOException e) {
            // ignore
        }
        return null;
    }

    /**
     * Replaces the entry for key. A failed write leaves the previous entry in place.
     */
    public static synchronized void write(Context context, String key, String value) {
        DiskLruCache cache = getDiskLruCache(context);
        if (cache == null) {
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = cache.edit(key);
            if (editor != null) {
                editor.set(0, value);
                editor.commit();
            }
        } catch (IOException e) {
            // ignore
        } finally {
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
    }
}
