/*
 * Drives ActionResolverAndroid as GameActivity builds it and checks the results through
 * Robolectric's shadows: dialogs, toasts, started intents, WebView state and log lines. Game's and
 * Swarm's statics are reset before each test because they outlive any one activity. The ad and
 * leaderboard libraries are observed through their flags and their log lines, counted by prefix.
 * Posted work lands on the main looper, so most steps idle it before asserting. The last test
 * reaches the same services from game frames drawn through PhoneSurface instead of direct calls.
 */
package com.braravan.tappy.shark.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.swarmconnect.Swarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The leaderboard, saved scores and ads through ActionResolverAndroid as GameActivity creates it. */
@RunWith(RobolectricTestRunner.class)
public class ActionResolverAndroidTest
{
    GameActivity activity;
    ActionResolverAndroid resolver;

    @Before
    public void start() throws Exception
    {
        // The result is ignored because these tests need only the activity to start, and
        // loadNatives lets it start even where libGDX's natives fail to load.
        PhoneSurface.loadNatives();
        // The game's statics would otherwise carry over from earlier tests in the same JVM; this
        // also marks the run as a first start.
        PhoneSurface.freshStart();
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        resolver = activity.actionResolver;
    }

    static void idle()
    {
        // Runs every task queued on the main looper, so posted UI work and callbacks have run
        // before an assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long logged(String tag, String start)
    {
        // Counts entries under a tag whose message begins with the prefix, so a test can match a
        // call without the rest of its message.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(start)).count();
    }

    @Test
    public void scoresAreSavedAcrossRestartsAndAFirstRunIsWelcomedOnce()
    {
        // After freshStart this is a first start, so loading shows the Welcome alert once the
        // looper idles.
        resolver.loadPreferences();
        idle();
        assertEquals("Welcome", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The dialog count is kept so the end of the test can show that the second load adds none.
        int dialogs = ShadowDialog.getShownDialogs().size();

        Game.iScore = 4;
        Game.iHiScore = 9;
        Game.mScreen = 1;
        resolver.savePreferences();
        // The values are zeroed so the ones asserted next can only come from storage.
        Game.iScore = Game.iHiScore = Game.mScreen = 0;

        // A new resolver shows that the values come from saved preferences and not from the first
        // resolver's state.
        new ActionResolverAndroid(activity).loadPreferences();
        idle();
        assertEquals(4, Game.iScore);
        assertEquals(9, Game.iHiScore);
        // Screen 1 is play, and a saved play screen comes back as 3, the pause screen that
        // PauseAndExitTest reaches with the back key.
        assertEquals("a saved screen 1 loads as 3", 3, Game.mScreen);
        assertEquals("no second welcome", dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void leaderboardAndANewBestGoThroughSwarmInitThenLoginThenSubmit()
    {
        // The first call only initialises Swarm and leaves no showLeaderboard line; the second
        // call shows the board.
        resolver.showHiScoreTable();
        assertTrue(Swarm.isInitialized());
        assertEquals(0, logged("Swarm", "showLeaderboard"));
        resolver.showHiScoreTable();
        assertEquals(1, logged("Swarm", "showLeaderboard 13762"));

        Game.iHiScore = 12;
        // Likewise, the first submit only logs in; the second submits the hi score of 12, logged
        // as 12.0.
        resolver.submitHiScore();
        assertTrue(Swarm.isLoggedIn());
        assertEquals(0, logged("Swarm", "submitScore"));
        resolver.submitHiScore();
        assertEquals(1, logged("Swarm", "submitScore 13762: 12.0"));
    }

    @Test
    public void bannerShowsOnMenusAndIsHiddenAndReloadedInPlayButNotOffline()
    {
        resolver.toggleBannerAd(true);
        idle();
        assertEquals(View.VISIBLE, GameActivity.wv.getVisibility());

        resolver.toggleBannerAd(false);
        idle();
        assertEquals(View.INVISIBLE, GameActivity.wv.getVisibility());
        // Hiding the banner also reloads it, exactly once.
        assertEquals(1, shadowOf(GameActivity.wv).getReloadInvocations());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network info is present but DISCONNECTED, so the banner stays hidden because of the
        // connection state, not the presence of a network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        resolver.toggleBannerAd(true);
        idle();
        assertEquals("an active network that isn't connected is offline", View.INVISIBLE, GameActivity.wv.getVisibility());
    }

    @Test
    public void anInterstitialMarksTheGameUntilTheFallbackFailsAndMoreAppsGoesToChartboost()
    {
        // The count is taken before the call so only this request is measured, whatever the
        // activity logged while starting.
        long asked = logged("Chartboost", "interstitial asked for");
        resolver.showAd();
        // Runs only the first queued task, which sets bAdShowing and asks Chartboost. Chartboost
        // posts its failure callback behind that task, so the flag is still set here.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(Game.bAdShowing);
        assertEquals(asked + 1, logged("Chartboost", "interstitial asked for"));
        // Running the posted failure callback clears the flag.
        idle();
        assertFalse(Game.bAdShowing);

        resolver.showMoreApps();
        idle();
        assertEquals(1, logged("Chartboost", "more apps asked for"));
    }

    @Test
    public void toastsKeepTheirLengthAndUrisOpenOutsideTheApp()
    {
        resolver.showToast("Saved", Toast.LENGTH_LONG);
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // openUri starts the view intent directly, so no idle is needed before reading it.
        resolver.openUri("https://www.example.com/");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.com/", opened.getDataString());
    }

    @Test
    public void theLeaderboardButtonAndEveryTwentiethDeathWithoutANewBestReachTheServices() throws Exception
    {
        // start() skips this test where libGDX's natives can't load, because the test draws game
        // frames.
        PhoneSurface phone = PhoneSurface.start();
        phone.menuAtRest();
        // Taps reach the game on the next frame; as with the direct calls, the first leaderboard
        // tap only initialises Swarm.
        phone.tap(phone.game.buttonLeaderboard);
        assertTrue("the first tap initialises Swarm", Swarm.isInitialized());
        phone.tap(phone.game.buttonLeaderboard);
        assertEquals(1, logged("Swarm", "showLeaderboard 13762"));

        Game.iHiScore = 5;
        // The die count is one short of twenty. With no flap after playing()'s single tap, the
        // round ends below the hi score of 5.
        phone.game.iDieCount = 19;
        long asked = logged("Chartboost", "interstitial asked for");
        phone.playing();
        // Allows up to 1200 frames, which is 10 s at 120 frames a second.
        phone.framesUntil("death on the floor", 1200, () -> phone.game.bFlappyBeeDied);
        assertEquals(20, phone.game.iDieCount);
        // The 20th death asks for one interstitial even though no new best was set.
        assertEquals(asked + 1, logged("Chartboost", "interstitial asked for"));
        assertFalse("the failed ad clears the flag", Game.bAdShowing);
    }
}
