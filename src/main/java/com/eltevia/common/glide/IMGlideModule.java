/*
 * Configures Glide as it builds its shared instance. applyOptions gives Glide its own view tag id,
 * a 50 MB disk cache named "glide" in the app's internal cache directory, and an LRU memory cache;
 * registerComponents adds nothing.
 */
package com.eltevia.common.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.galmelin.instamessage.free.R;

@SuppressWarnings("unused")
public class IMGlideModule implements GlideModule {
    /**
     * An eighth of the heap limit, but at least 20 MB: a 256 MB maxMemory gives 32 MB, while 128
     * MB gives 16 MB and is raised to 20 MB.
     */
    private static final int memoryCacheSize = (int) Math.max(Runtime.getRuntime().maxMemory() / 8, 1024 * 1024 * 20);

    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {
        ViewTarget.setTagId(R.string.glide_tag_id);
        glideBuilder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide", 50 * 1024 * 1024));
        glideBuilder.setMemoryCache(new LruResourceCache(memoryCacheSize));
    }
}
