/*
 * Checks what GameActivity has set up by the end of onCreate, before any game frame. The checks
 * cover the splash dialog and its clearing by the failed ad fallback, the banner WebView with its
 * asset page and link handling, the back key, and the choice of banner page by screen width. No GL
 * surface is brought up, so these tests run whether or not libGDX's natives load.
 */
package com.braravan.tappy.shark.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The launch up to the end of GameActivity.onCreate: the Android shell, no game frames. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
    @Before
    public void setUp()
    {
        PhoneSurface.loadNatives();
        // bAdShowing is static and could carry over from an earlier test in the same JVM.
        Game.bAdShowing = false;
    }

    @Test
    public void launchShowsTheSplashUntilTheAdFallbackFailsAndHidesTheBanner()
    {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        // The splash was shown during launch but is no longer showing, because the ad fallback
        // fails at once.
        assertTrue(ShadowDialog.getShownDialogs().contains(GameActivity.mDialog));
        assertFalse("the failed ad fallback clears the splash", GameActivity.mDialog.isShowing());
        assertFalse(Game.bAdShowing);

        WebView banner = GameActivity.wv;
        // The banner hangs on the activity's static layout.
        assertSame(GameActivity.layout, banner.getParent());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals("file:///android_asset/ad.htm", shadowOf(banner).getLastLoadedUrl());

        // A link from the banner opens outside the app.
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "https://www.example.com/"));
        // Returning true means the WebView doesn't load the link itself; the activity starts a
        // view intent for it instead.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://www.example.com/"), opened.getData());
    }

    @Test
    public void backGoesOnToTheActivityWhenNoAdIsOnScreen()
    {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        // No ad is flagged, so back falls through to the activity's default handling, which
        // finishes it.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w240dp-h320dp")
    public void aScreenUnder320PixelsWideGetsTheLowResolutionBanner()
    {
        Robolectric.buildActivity(GameActivity.class).setup();

        assertEquals("file:///android_asset/ad_lores.htm", shadowOf(GameActivity.wv).getLastLoadedUrl());
    }
}
