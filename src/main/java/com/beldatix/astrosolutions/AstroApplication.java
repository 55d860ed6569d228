/*
 * Sets up process-wide services once at startup and offers static helpers for analytics and for
 * tracking whether an activity is in the foreground. onCreate stores the application context,
 * starts Firebase, then Crashlytics (tagged with the saved user id), Analytics, the Fresco image
 * pipeline and Realm, in that order. The static send helpers use the analytics instance assigned
 * in onCreate, so they work only after the application has started. Activities report their state
 * through activityResumed and activityPaused, and isActivityVisible returns the last value they
 * set.
 */
package com.beldatix.astrosolutions;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.beldatix.astrosolutions.database.migration.MyRealmMigration;
import com.beldatix.astrosolutions.utility.SharedPreferenceUtility;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.logging.FLog;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.IOException;

/**
 *
 * Application class
 */

public class AstroApplication extends Application {

    private static final String TAG = "AstroApplication";
    /**
     * Starts true, so the app counts as visible until some activity pauses. There is one flag for
     * the whole process, holding whatever the last resume or pause call set.
     */
    private static boolean sActivityVisible = true;
    /**
     * Assigned at the start of onCreate and null until then.
     */
    private static Context mApplicationContext;
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseCrashlytics crashlytics;

    private RealmConfiguration mRealmConfiguration;

    public static Context getAstroContext() {
        return mApplicationContext;
    }

    public static void activityResumed() {
        sActivityVisible = true;
    }

    public static void activityPaused() {
        sActivityVisible = false;
    }

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }


    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Fetches the Crashlytics instance only on the first call; later calls keep the stored one.
     */
    private void initializeCrashlytics(){
        if(crashlytics == null){
            crashlytics = FirebaseCrashlytics.getInstance();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mApplicationContext = this;
        // Firebase must be initialized before the Crashlytics and Analytics instances are fetched
        // below.
        FirebaseApp.initializeApp(this);

        // Initialize Crashlytics
        initializeCrashlytics();
        // Only a non-null stored id is attached to crash reports.
        String userId = SharedPreferenceUtility.getInstance().getUserId(this);
        if(userId != null){
            crashlytics.setUserId(userId);
        }

        //Initialized and enabled Firbase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);


        //Initialized Fresco (Image Loader)
        frescoInitialization();

        // Initialize Realm (a local database)
        configureRealm();
    }

    /**
     * Sets up configuration needed to configure Realm instance.
     *
     */
    private void configureRealm() {
        // Realm.init has to run before a configuration can be built.
        Realm.init(this);
        mRealmConfiguration = new RealmConfiguration.Builder()
                .schemaVersion(1) // Must be bumped when the schema changes
                .migration(new MyRealmMigration())
                .build();
        // Later Realm.getDefaultInstance() calls open the database with this schema version and
        // migration.
        Realm.setDefaultConfiguration(mRealmConfiguration);
    }

    /**
     * Fresco (Image loader library) cache from memory and Disk Both
     */
    public void frescoInitialization() {
        FLog.setMinimumLoggingLevel(FLog.VERBOSE);

        // getDir returns an app-private directory and creates it when it is absent.
        File cacheDir = getDir("AstroImageCache",MODE_PRIVATE);

        if (!cacheDir.exists()){
            try {
                cacheDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Images go in an "Astro" folder inside that directory. The cache is capped at 300 MB,
        // shrinking to 10 MB on low storage and 2 MB on very low storage.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(cacheDir)
                .setBaseDirectoryName("Astro")
                .setMaxCacheSize(300 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(10 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(2 * ByteConstants.MB)
                .build();

        // Additional Memory cache Parameters
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                150 * ByteConstants.MB, // Max total size of elements in the cache
                Integer.MAX_VALUE,                     // Max entries in the cache
                20 * ByteConstants.MB, // Max total size of elements in eviction queue
                Integer.MAX_VALUE,                     // Max length of eviction queue
                Integer.MAX_VALUE);                    // Max cache entry size

        // Downsampling lets large images decode at a reduced size.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        // Returns the same object each time, so the memory cache limits (150 MB,
                        // with a 20 MB eviction queue) never change at runtime.
                        return bitmapCacheParams;
                    }
                })
                .build();

        Fresco.initialize(this, config);
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so classes from secondary dex files can load before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


    /**
     * Adds a "UserId" parameter when the saved id is non-empty. For example, id "u1" and category
     * "share" log "share" with UserId=u1. With no id, the event is logged with an empty bundle,
     * and only when analytics exists and the category is non-null.
     */
    public static void sendFirebaseEvent(String category) {

        String userId = SharedPreferenceUtility.getInstance().getUserId(AstroApplication.getAstroContext());

        if (userId != null && !userId.isEmpty()) {

            Bundle bundle = new Bundle();
            bundle.putString("UserId", userId);
            mFirebaseAnalytics.logEvent(category, bundle);

        } else {
            if (mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                if(category != null) {
                    mFirebaseAnalytics.logEvent(category, bundle);
                }
            }
        }

    }

    public static void sendScreenNameOnFirebase(Activity activity, String name){
        mFirebaseAnalytics.setCurrentScreen(activity,name,null);
    }
    /**
     * Logs "ecommerce_purchase" with currency, source and a numeric value. The value string is
     * parsed, so "4.99" becomes 4.99, while a non-numeric string throws NumberFormatException.
     */
    public static void sendFirebaseMonetizationEvent(String serviceName, String currency, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("currency", currency);
        bundle.putDouble("value", Double.parseDouble(value));
        bundle.putString("source",serviceName);
        mFirebaseAnalytics.logEvent("ecommerce_purchase",bundle);
    }


    private void sendGAEvent(String category, String action) {
    }
}
