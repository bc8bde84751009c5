/*
 * Stand-in for the Chartboost ad SDK (not available here). There is no ad network on this
 * machine: every interstitial or "more apps" page asked for fails to load, and says so through
 * the delegate given to onCreate, on the main thread as the SDK would. No ad is ever on screen.
 * See README.md.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Chartboost
{
    static final String TAG = "Chartboost";
    static final String DEFAULT_LOCATION = "Default";
    private static Chartboost shared;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private ChartboostDelegate delegate;
    private boolean sessionStarted;

    public static synchronized Chartboost sharedChartboost()
    {
        if (shared == null) shared = new Chartboost();
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate)
    {
        this.delegate = delegate;
        Log.i(TAG, "onCreate " + appId);
    }

    public void onStart(Activity activity)
    {
        Log.i(TAG, "onStart");
    }

    public void startSession()
    {
        sessionStarted = true;
        Log.i(TAG, "session started");
    }

    public void showInterstitial()
    {
        final ChartboostDelegate d = delegate;
        if (d == null || !sessionStarted || !d.shouldRequestInterstitial(DEFAULT_LOCATION)) return;
        Log.i(TAG, "interstitial asked for: no ad network");
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                d.didFailToLoadInterstitial(DEFAULT_LOCATION);
            }
        });
    }

    public void showMoreApps()
    {
        final ChartboostDelegate d = delegate;
        if (d == null || !d.shouldRequestMoreApps()) return;
        Log.i(TAG, "more apps asked for: no ad network");
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                d.didFailToLoadMoreApps();
            }
        });
    }

    /** True when an ad on screen was closed by the back key; no ad is ever shown here. */
    public boolean onBackPressed()
    {
        return false;
    }

    public void onStop(Activity activity)
    {
        Log.i(TAG, "onStop");
    }

    public void onDestroy(Activity activity)
    {
        delegate = null;
        sessionStarted = false;
        Log.i(TAG, "onDestroy");
    }
}
