/*
 * Registers a Glide module that replaces the default in-memory image cache with an LRU cache sized
 * to one fifth of the app's maximum heap. No extra components are registered.
 */
package com.welretra.radella.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;
import com.welretra.radella.utils.log.LogUtils;

/**
 * 图片框架设置
 */

public class RadellaGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The cast applies to maxMemory() before the division, so the result is a byte count. For
        // example, a 256 MB heap gives a cache of about 51 MB.
        int memoryCacheSize = (int) Runtime.getRuntime().maxMemory()/5;
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        LogUtils.debug("builder-->>memoryCacheSize-->>" + memoryCacheSize);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
