/*
 * Keeps up to ten key-to-bitmap entries, and hands each evicted entry to SoftBitmapCache.softCache
 * behind a SoftReference.
 */
package app.auth;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BitmapLruCache extends LinkedHashMap {
   public BitmapLruCache(int size, float loadFactor, boolean shouldDrop) {
      // The boolean is LinkedHashMap's accessOrder flag. When it is true, reads move an entry to
      // the end, so eviction removes the least recently used entry.
      super(size, loadFactor, shouldDrop);
   }



   @Override // java.util.LinkedHashMap
   public final boolean removeEldestEntry(Map.Entry entry) {
	   // Runs after each put. On the eleventh entry the eldest moves to the soft cache and is
	   // removed here. The casts need String keys and Bitmap values.
	   if (size() > 10) {
           SoftBitmapCache.softCache.put((String) entry.getKey(), new SoftReference<Bitmap>((Bitmap) entry.getValue()));
           return true;
       }
	   return false; 
   }
}
