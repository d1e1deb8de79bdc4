/*
 * Sets Glide's caches when Glide applies this module: a 10 MB disk cache in a folder named cache
 * in external cache storage, and an in-memory LRU cache sized to one eighth of the heap limit.
 */
package com.zendaza.argo.Others;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

public class ArgoGlideModule implements GlideModule {
    /**
     * Heap limit in KB; applyOptions multiplies the eighth, cacheSize, back by 1024, so a 256 MB
     * heap gives 262144 KB, then 32768 KB, then 33554432 bytes.
     */
    private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    private final int cacheSize = maxMemory / 8;
    private final int DISK_CASH_SIZE = 1024 * 1024 * 10; // ディスクキャッシュサイズ 10MB

    public void registerComponents(Context context, Glide glide){

    }

    public void applyOptions(Context context, GlideBuilder builder){
        // ディスクキャッシュとメモリキャッシュのサイズをセッティング
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, "cache", DISK_CASH_SIZE));
        builder.setMemoryCache(new LruResourceCache(cacheSize * 1024));
    }
}
