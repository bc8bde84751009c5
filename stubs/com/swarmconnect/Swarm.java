/*
 * Stand-in for the Swarm leaderboard and sign-in service (not available here). It keeps its state
 * in memory: initialised, the player logged in (as a guest, when guests are allowed, once the
 * login is shown) and the active activity; it logs what it is asked to show. See README.md.
 */
package com.swarmconnect;

import android.app.Activity;
import android.util.Log;

public class Swarm
{
    static final String TAG = "Swarm";
    private static boolean initialized;
    private static boolean loggedIn;
    private static boolean allowGuests;
    private static Activity activeActivity;

    public static void enableAlternativeMarketCompatability()
    {
        Log.i(TAG, "alternative market compatibility on");
    }

    public static void setAllowGuests(boolean allow)
    {
        allowGuests = allow;
    }

    public static void setActive(Activity activity)
    {
        activeActivity = activity;
    }

    public static void setInactive(Activity activity)
    {
        if (activeActivity == activity) activeActivity = null;
    }

    public static void init(Activity activity, int appId, String appKey)
    {
        activeActivity = activity;
        initialized = true;
        Log.i(TAG, "init app " + appId);
    }

    public static boolean isInitialized()
    {
        return initialized;
    }

    public static boolean isLoggedIn()
    {
        return loggedIn;
    }

    public static void showLogin()
    {
        Log.i(TAG, "showLogin");
        // Logs in at once without a screen; the real Swarm shows a login screen.
        if (initialized && allowGuests)
        {
            loggedIn = true;
            Log.i(TAG, "logged in as guest");
        }
    }
}
