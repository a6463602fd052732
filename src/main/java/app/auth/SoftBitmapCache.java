/*
 * Shared concurrent map that holds bitmaps evicted from BitmapLruCache as soft references.
 */
package app.auth;

import java.util.concurrent.ConcurrentHashMap;

public final class SoftBitmapCache {
   public static final ConcurrentHashMap softCache = new ConcurrentHashMap(5);
}
