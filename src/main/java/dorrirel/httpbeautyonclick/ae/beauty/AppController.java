package dorrirel.httpbeautyonclick.ae.beauty;

import a.a.a.a.c;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.StrictMode;

import com.b.b.a.a.b.b;
import com.b.b.b.a.d;
import com.b.b.b.c_2;
import com.b.b.b.d_2;
import com.b.b.b.e_2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

public class AppController extends Application {


    private Tracker tracker;

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).a(R.xml.global_tracker);
        }
        return tracker;
    }


    c_2 displayOptions;
    d_2 imageLoader;
    e_2 imageLoaderConfig;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.b.a_2.a(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        c.a(this, new com.a.a.a_2());

        imageLoader = d_2.a();

        File cacheDir = com.b.b.c.e.a(getApplicationContext(), getResources().getString(R.string.app_name));

        displayOptions = new c_2.a_2()
                .b(true)
                .c(true)
                .a(true)
                 .a(Bitmap.Config.RGB_565)
               .a(d.EXACTLY)
                .a();


        imageLoaderConfig = new e_2.a_2(getApplicationContext())
                .a(displayOptions)
                .b(2 * 1024 * 1024)
                .a(new com.b.b.a.a.a.b(cacheDir))
                .a(3)
                 .a()
                .c(50 * 1024 * 1024)
                .a(new b())
                .b();

        imageLoader.a(imageLoaderConfig);


        StrictMode.VmPolicy.Builder builder =   new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        builder.detectFileUriExposure();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        imageLoader.c();
        imageLoader.b();
    }
}
