/*
 * Guice module that supplies two singletons built from the application context. One is an
 * ImageLoader whose disk cache is an avatars directory on external storage when it is mounted, or
 * the app's internal cache directory otherwise. The other is an SdkManager set to the current
 * ApiEnvironment.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import android.app.Application;
import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import java.io.File;

import unnamed.ApiEnvironment;
import unnamed.DiskImageCache;
import unnamed.ImageLoader;
import unnamed.ImageLoaderBuilder;
import unnamed.SdkManager;
import unnamed.StoragePaths;

public class DxModule extends AbstractModule {

    private final Context appContext;

    @Inject
    public DxModule(Application application) {
        this.appContext = application;
    }

    @Override
    protected void configure() {
    }

    @Provides
    @Singleton
    ImageLoader picasso() {
        File cacheDir = null;
        if (StoragePaths.isExternalStorageMounted()) {
            // tries external storage
            final String avatarCacheDir = StoragePaths.getDir("avatars");
            cacheDir = new File(avatarCacheDir);
        } else {
            // tries local storage
            cacheDir = appContext.getCacheDir();
        }
        // The chosen directory, including any missing parents, is created before the loader is
        // built. With @Singleton this runs at most once per injector.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new ImageLoaderBuilder(appContext).cache(new DiskImageCache(cacheDir)).build();
    }

    @Provides
    @Singleton
    SdkManager provideSdkManager() {
        SdkManager sdkManager = new SdkManager(appContext);
        // The environment is read when the SdkManager is first injected, so DxApplication must
        // have set it by then.
        sdkManager.setEnvironment(ApiEnvironment.getConfig().getEnvironment());
        return sdkManager;
    }

}
