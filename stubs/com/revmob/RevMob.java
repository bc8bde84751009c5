/*
 * Stand-in for the RevMob ad SDK (not available here). There is no ad network on this machine:
 * every fullscreen ad asked for is not received, and the listener given is told so on the main
 * thread, as the SDK would. See README.md.
 */
package com.revmob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.revmob.ads.fullscreen.RevMobFullscreen;

public class RevMob
{
    static final String TAG = "RevMob";
    private static RevMob session;
    private int timeoutInSeconds = 30;

    public static synchronized RevMob start(Activity activity)
    {
        if (session == null) session = new RevMob();
        return session;
    }

    public void setTimeoutInSeconds(int seconds)
    {
        timeoutInSeconds = seconds;
    }

    public RevMobFullscreen createFullscreen(Activity activity, RevMobAdsListener listener)
    {
        return new RevMobFullscreen(listener);
    }

    public void showFullscreen(Activity activity, RevMobAdsListener listener)
    {
        notReceived(listener);
    }

    /** Tells the listener, if any, that no ad came within the timeout: there is no ad network. */
    public static void notReceived(final RevMobAdsListener listener)
    {
        final String message = "No ad network (timeout " + session.timeoutInSeconds + " s)";
        Log.i(TAG, message);
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRevMobAdNotReceived(message);
            }
        });
    }
}
