/*
 * Stand-in for the RevMob ad SDK (not available here): a fullscreen ad that RevMob.createFullscreen
 * starts loading. With no ad network here it never loads, and says so to its listener, if any.
 * See README.md.
 */
package com.revmob.ads.fullscreen;

import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;

public class RevMobFullscreen
{
    public RevMobFullscreen(RevMobAdsListener listener)
    {
        RevMob.notReceived(listener);
    }
}
