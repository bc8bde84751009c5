/*
 * Drives pause and exit through PhoneSurface's keys, taps and activity lifecycle, reading
 * Game.mScreen (0 menu, 1 play, 3 pause) and which bodies are active. Body 0 is the ball, bodies 1
 * and 2 are the menu buttons, and bodies 3 and 4 are the pause buttons. Back pauses play and
 * resumes from pause; on the menu it raises an exit alert whose three buttons stay, rate or quit.
 * Leaving the screen mid-play saves the play screen, and the game comes back paused and waiting
 * for a tap. While an ad is flagged, back and taps do nothing.
 */
package com.braravan.tappy.shark.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.badlogic.gdx.physics.box2d.Body;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pause and exit: the back key, the app leaving the screen, and the exit alert. */
@RunWith(RobolectricTestRunner.class)
public class PauseAndExitTest
{
    PhoneSurface phone;
    Game game;

    @Before
    public void start() throws Exception
    {
        phone = PhoneSurface.start();
        game = phone.game;
    }

    Body body(int index)
    {
        return game.mBodyArray.get(index);
    }

    void pauseMenuAtRest()
    {
        // The pause buttons must settle first so that a tap aimed at a sprite lands where the
        // sprite is drawn.
        phone.framesUntil("pause buttons at rest", 600, () -> !body(3).isAwake() && !body(4).isAwake());
    }

    @Test
    public void backPausesPlayAndThePauseMenuResumesOrQuits()
    {
        phone.playing();
        phone.key(KeyEvent.KEYCODE_BACK);
        // Back in play goes to pause: the pause buttons become active and the ball is parked.
        assertEquals(3, Game.mScreen);
        assertTrue(body(3).isActive() && body(4).isActive());
        assertFalse(body(0).isActive());

        pauseMenuAtRest();
        // Resume reactivates the ball and parks the pause buttons.
        phone.tap(game.buttonResumeGame);
        assertEquals(1, Game.mScreen);
        assertTrue(body(0).isActive());
        assertFalse(body(3).isActive());

        phone.key(KeyEvent.KEYCODE_BACK);
        // The first back pauses again; the second, pressed on the pause menu, resumes.
        phone.key(KeyEvent.KEYCODE_BACK);
        assertEquals("back on the pause menu resumes", 1, Game.mScreen);

        phone.key(KeyEvent.KEYCODE_BACK);
        pauseMenuAtRest();
        // Quit goes to the menu, reactivating its buttons and parking the pause buttons.
        phone.tap(game.buttonQuitGame);
        assertEquals(0, Game.mScreen);
        assertTrue(body(1).isActive() && body(2).isActive());
        assertFalse(body(4).isActive());
    }

    @Test
    public void leavingTheScreenInPlayPausesIntoGetReadyAndSaves() throws Exception
    {
        phone.playing();
        // Frames come from a second thread while onPause waits for one.
        phone.pauseActivity();

        assertEquals(3, Game.mScreen);
        assertTrue(game.mGetReadyCounter);
        // The value saved under "screen" is 1, the play screen, not the pause screen the game has
        // just moved to.
        assertEquals("saved while still in play", 1,
                phone.controller.get().getSharedPreferences("stickmanbasketballscore", 0).getInt("screen", -1));

        // Resuming reads back that 1, which comes back as 3, the pause screen.
        phone.controller.resume();
        phone.frame();
        assertEquals("a saved screen 1 comes back as 3", 3, Game.mScreen);
        pauseMenuAtRest();
        phone.tap(game.buttonResumeGame);
        assertEquals(1, Game.mScreen);
        // After a return, resuming play restarts the get-ready wait.
        assertTrue("a tap starts again", game.mGetReadyCounter);
    }

    AlertDialog exitAlert()
    {
        // Back on the menu raises the exit alert, which appears once key() draws its frame and
        // idles the looper.
        phone.key(KeyEvent.KEYCODE_BACK);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit App", shadowOf(alert).getTitle());
        assertTrue(alert.isShowing());
        return alert;
    }

    void click(AlertDialog alert, int button)
    {
        alert.getButton(button).performClick();
        // Runs the click's posted work before checking that the alert closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }

    @Test
    public void backOnTheMenuAsksBeforeExiting()
    {
        phone.menuAtRest();

        // Negative dismisses the alert and stays on the menu.
        click(exitAlert(), DialogInterface.BUTTON_NEGATIVE);
        phone.frame();
        assertEquals(0, Game.mScreen);
        assertFalse(phone.controller.get().isFinishing());

        // Neutral opens the store page for the app's package.
        click(exitAlert(), DialogInterface.BUTTON_NEUTRAL);
        Intent rate = shadowOf(phone.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://market.android.com/details?id=com.braravan.tappy.shark.fish", rate.getDataString());

        Game.iHiScore = 7;
        // Positive only sets bFireExit. The next frame acts on it: it clears the flag, saves the
        // hi score of 7 and finishes the activity.
        click(exitAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Game.bFireExit);
        phone.frame();
        assertFalse(Game.bFireExit);
        assertTrue(phone.controller.get().isFinishing());
        assertEquals(7, phone.controller.get().getSharedPreferences("stickmanbasketballscore", 0).getInt("hiscore", 0));
    }

    @Test
    public void whileAnAdIsShowingBackAndTapsAreIgnored()
    {
        phone.menuAtRest();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Flags an ad as on screen without showing one.
        Game.bAdShowing = true;

        phone.key(KeyEvent.KEYCODE_BACK);
        phone.tap(game.buttonPlayGame);

        // No new alert was made and play didn't start.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, Game.mScreen);
    }
}
