/*
 * Starts the app's process-wide services once per process. onCreate stores the application as a
 * static context, sets up the image loader with caching defaults, the analytics trackers and the
 * indoor map SDK, then fills the shared Router. Other singletons, such as SharedPrefManager, read
 * the stored context, so they work only after onCreate has run. getRetrofit builds one client
 * lazily and hands the same instance to every later caller.
 */
package us.elrotro.conferenceapp2;

import android.app.Application;
import android.content.Context;

import com.galrivo.android.common.sdk.GalrivoSdk;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import us.elrotro.conferenceapp2.managers.AnalyticsTrackers;
import us.elrotro.conferenceapp2.managers.Router;
import us.elrotro.conferenceapp2.module.ModuleFactory;
import us.elrotro.conferenceapp2.module.ModuleManager;

/**
 * The application: keeps its context for the singletons that have none, sets up the image loader,
 * the analytics trackers and the indoor map SDK, registers a route "type/:moduleType" for each
 * module type that ModuleFactory supports (the menu rows' actions), and hands out the Retrofit client of the
 * conference server.
 */
public class HomeApplication extends Application {

    /**
     * The indoor map platform's traffic token: the setting "galrivo.traffic.token". (Not in
     * Constant, whose addresses are read when it loads, after the application starts.)
     */
    public static final String GALRIVO_TRAFFIC_TOKEN = System.getProperty("galrivo.traffic.token", "conference-app-maps");

    /**
     * Null until onCreate runs; after that it holds the Application object itself, which lives as
     * long as the process.
     */
    private static Context context;

    private Retrofit retrofit;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, ahead of every other step below, so nothing started later in onCreate finds
        // it null.
        context = this;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());

        try {
            AnalyticsTrackers.initialize(this);
        } catch (IllegalStateException alreadyInitialized) {
            // The trackers are process-wide: a host that creates the application again in the same
            // process (Robolectric does, once per test) keeps the ones set up the first time.
        }

        GalrivoSdk.init(this, GALRIVO_TRAFFIC_TOKEN);

        for (String type : ModuleFactory.SUPPORTED_MODULES) {
            // Each supported type t gets the format t/:moduleType, so speakers/12 reaches
            // ModuleManager's run with moduleType=12. Every route shares one callback, the
            // ModuleManager instance.
            Router.sharedRouter().map(type + "/:moduleType", ModuleManager.getInstance());
        }
    }

    /**
     * The client of the conference server, at the base URL of every address in Constant.
     */
    public synchronized Retrofit getRetrofit() {
        // synchronized makes the null check and the build one step, so two first callers on
        // different threads get the same client.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constant.CONFIGURATION_DOMAIN)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
