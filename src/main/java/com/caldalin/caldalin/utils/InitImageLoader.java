package com.caldalin.caldalin.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.caldalin.caldalin.R;

/**
 * Initialises the shared ImageLoader once and hands out the common display options: the "no"
 * placeholder while loading, for an empty URI and on failure, cached in memory and on disc.
 */
public class InitImageLoader {
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.no)
            .showImageForEmptyUri(R.drawable.no)
            .showImageOnFail(R.drawable.no)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    /**
     * Lowers the loader thread priority to NORM_PRIORITY - 2, which is 3. LIFO order loads the
     * most recently requested images, usually the rows now on screen, first. Only one decoded size
     * per URI is kept in memory. Disc cache files are named by the MD5 of the URI.
     */
    public InitImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .defaultDisplayImageOptions(options)
                    .build());
    }

    public DisplayImageOptions getOptions() {
        return options;
    }
}
