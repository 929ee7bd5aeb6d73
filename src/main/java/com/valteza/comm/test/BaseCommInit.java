/*
 * Sets up shared application state in one pass: a Config backed by the context's string resources,
 * the object cache, skin manager, async and HTTP helpers, and the Universal Image Loader
 * singleton, and then starts WebServerService. None of the helpers is kept in a variable, so their
 * whole effect comes from their constructors.
 */
package com.valteza.comm.test;

import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.valteza.comm.cache.imp.SimpleDiscCache;
import com.valteza.comm.config.Config;
import com.valteza.comm.net.imp.ReplaceIPHttpHelper;
import com.valteza.comm.net.imp.SimpleAsyncHelper;
import com.valteza.comm.skin.imp.SimpleSkinManager;
import com.valteza.comm.test.activity.i.imp.ObjectCacheImp;
import com.valteza.comm.test.service.WebServerService;

/** 配置base commons信息<p />
  * Config，string等资源配置,ImageLoader配置,
  * 此类用于初始化总体配置 */
public class BaseCommInit {

    /** 初始化配置 */
    public void init(final Context context) {
        // This Config returns a null database directory; App constructs a second Config with a
        // real path after init returns.
        new Config() {

            @Override
            public String getString(int id) {
                return context.getString(id);
            }

            @Override
            public String getDatabaseDir() {
                return null;
            }
        };

        // ImageLoader配置
        initImageLoader(context);

        // The service is started only after initImageLoader has finished setting up the helpers
        // and the image loader.
        context.startService(new Intent(context, WebServerService.class));
    }

    /** ImageLoader配置*/
    public static void initImageLoader(Context context) {
        // 设置显示内容相关的选项
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(context.getApplicationInfo().icon)
                .showImageForEmptyUri(context.getApplicationInfo().icon)
                .showImageOnFail(context.getApplicationInfo().icon)
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        new ObjectCacheImp(context);
        new SimpleSkinManager(context);
        
        new SimpleAsyncHelper();
        
        // The HTTP helper is given a disc cache rooted at the app's cache directory.
        new ReplaceIPHttpHelper(new SimpleDiscCache<>(context.getCacheDir()), context);
        
        // 设置一般默认选项
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options).writeDebugLogs().build();

        // The options above show the app icon while loading, for empty URIs and on failure, and
        // cache in memory and on disc. The loader threads run at priority 3 (NORM_PRIORITY 5 minus
        // 2), load the newest request first (LIFO), and name disc cache files by MD5.
        ImageLoader.getInstance().init(config);
    }
}
