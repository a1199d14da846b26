package com.multiplatform.helper;

import com.bumptech.glide.Glide;
import com.multiplatform.cheshmak.AppDef;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Empties the image loaders' disk caches, so a picture whose URL stayed the same is fetched anew.
 * Clearing a disk cache must not run on the main thread, so it runs on a thread of its own.
 */
public class CacheCleaner {

    public static void clean() {
        final AppDef app = AppDef.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(app).clearDiskCache();
                if (ImageLoader.getInstance().isInited())
                    ImageLoader.getInstance().clearDiskCache();
            }
        }).start();
    }
}
