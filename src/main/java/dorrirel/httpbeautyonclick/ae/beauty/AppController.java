/*
 * Sets up process-wide services when the application starts: multidex support, crash reporting,
 * and one shared image loader whose display options and cache settings every image request
 * inherits. An analytics tracker is created on first request and the same instance is returned
 * afterwards. When the application terminates, both image caches are emptied.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import io.fabric.sdk.android.Fabric;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.StrictMode;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

public class AppController extends Application {


    private Tracker tracker;

    /**
     * Synchronized so that two threads making the first call cannot each create a tracker. Every
     * later call returns the stored instance.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }


    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    ImageLoaderConfiguration imageLoaderConfig;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so secondary dex classes are available before
        // the crash reporter or the image loader classes are loaded.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new com.crashlytics.android.Crashlytics());

        imageLoader = ImageLoader.getInstance();

        File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(getApplicationContext(), getResources().getString(R.string.app_name));

        // These are the defaults for any display call that passes no options of its own. RGB_565
        // uses 2 bytes per pixel instead of 4, which halves bitmap memory. EXIF orientation is
        // honoured.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .cacheInMemory(true)
                 .bitmapConfig(Bitmap.Config.RGB_565)
               .imageScaleType(ImageScaleType.EXACTLY)
                .build();


        // The memory cache is 2 * 1024 * 1024 = 2,097,152 bytes and the disk cache 50 * 1024 *
        // 1024 = 52,428,800 bytes. Three threads load images, only one decoded size per image
        // stays in memory, and file names come from the URI hash code.
        imageLoaderConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(displayOptions)
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                .threadPoolSize(3)
                 .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();

        // ImageLoader is a singleton, so this configuration applies app-wide. It must be
        // initialised before any display call.
        imageLoader.init(imageLoaderConfig);


        StrictMode.VmPolicy.Builder builder =   new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        builder.detectFileUriExposure();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
    }
}
