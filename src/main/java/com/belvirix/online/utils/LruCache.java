package com.belvirix.online.utils;

/**
 * Cache holding at most maxSize entries; the least recently used entry is dropped first.
 * The work is done by the platform's android.util.LruCache.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {
  public LruCache(int maxSize) {
    super(maxSize);
  }
}
