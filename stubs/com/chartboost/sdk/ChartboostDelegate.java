/*
 * Stand-in for the Chartboost ad SDK (not available here): the delegate the app hands to
 * Chartboost.onCreate, with the callbacks that GameActivity overrides. See README.md.
 */
package com.chartboost.sdk;

public abstract class ChartboostDelegate
{
    public void didDismissInterstitial(String location) {}
    public void didFailToLoadInterstitial(String location) {}
    public void didFailToLoadMoreApps() {}
    public boolean shouldRequestInterstitial(String location) { return true; }
    public void didCacheInterstitial(String location) {}
    public boolean shouldDisplayInterstitial(String location) { return true; }
    public void didShowInterstitial(String location) {}
    public void didCloseInterstitial(String location) {}
    public void didClickInterstitial(String location) {}
    public void didCacheMoreApps() {}
    public boolean shouldDisplayMoreApps() { return true; }
    public void didShowMoreApps() {}
    public void didCloseMoreApps() {}
    public void didDismissMoreApps() {}
    public void didClickMoreApps() {}
    public boolean shouldDisplayLoadingViewForMoreApps() { return true; }
    public boolean shouldRequestInterstitialsInFirstSession() { return true; }
    public boolean shouldRequestMoreApps() { return true; }
    public void didFailToLoadUrl(String location) {}
}
