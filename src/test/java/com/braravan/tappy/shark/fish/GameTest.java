/*
 * Plays the game through PhoneSurface, which starts GameActivity on PhoneSurface's GL surface and
 * draws frames at 120 a second. Taps and keys reach the game on the next frame. The tests cover
 * the menu at rest and a round from the first flap through a scored gate to death and game over.
 * They also cover the debug keys and the rules underneath: the fixed physics step, scroll speed by
 * score, and which parts of a gate kill. Body 0 is the ball and bodies 1 and 2 are the menu
 * buttons.
 */
package com.braravan.tappy.shark.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.Body;
import com.swarmconnect.Swarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launch, play, death and the debug keys through GameActivity and its frames, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
    /**
     * The same gravity flyUntil predicts with, 7.84 units per second squared, used to check the
     * velocity after whole physics steps.
     */
    static final float GRAVITY = 9.8f * 0.8f;

    PhoneSurface phone;
    Game game;
    Body ball;

    @Before
    public void start() throws Exception
    {
        phone = PhoneSurface.start();
        game = phone.game;
        // Body 0 is the ball, the body flyUntil steers.
        ball = game.mBodyArray.get(0);
    }

    @Test
    public void launchShowsTheMainMenu()
    {
        phone.menuAtRest();

        assertEquals(0, Game.mScreen);
        assertFalse(GameActivity.mDialog.isShowing());
        // Both buttons rest on the button floor (15 units), half their height (6.4) above it.
        assertEquals(21.4f, game.mBodyArray.get(1).getPosition().y, 0.2f);
        assertEquals(21.4f, game.mBodyArray.get(2).getPosition().y, 0.2f);
        // The ball is parked while the menu is up.
        assertFalse(ball.isActive());
    }

    @Test
    public void playFlapsThroughAGateAndScores()
    {
        phone.menuAtRest();
        phone.tap(game.buttonPlayGame);
        assertEquals(1, Game.mScreen);
        // The get-ready flag holds until the round's first tap.
        assertTrue("Tap Screen to Start", game.mGetReadyCounter);
        // Play deactivates the menu button bodies.
        assertFalse(game.mBodyArray.get(1).isActive());

        // The middle of the 800 by 480 surface, away from any button.
        phone.tap(400, 240);
        assertFalse(game.mGetReadyCounter);
        assertTrue(ball.isActive());
        assertEquals("a flap sets the vertical speed to 10", 10, ball.getLinearVelocity().y, 0.5f);

        // Column 3 of a gate reaching 0 is taken as its spawn; column 2 is its x in pixels.
        phone.flyUntil("gate spawned", 400, () -> game.gateArray[0][3] == 0);
        float spawnedAt = game.gateArray[0][2];
        phone.frame();
        // Gates move left, so their x falls frame by frame.
        assertTrue("gates scroll", game.gateArray[0][2] < spawnedAt);
        phone.flyUntil("point scored", 800, () -> Game.iScore == 1);
        assertFalse(game.bFlappyBeeDied);
    }

    @Test
    public void deathEndsTheRoundAndANewBestIsSubmitted()
    {
        phone.playing();
        phone.flyUntil("point scored", 1200, () -> Game.iScore == 1);

        // No more flaps: the ball falls onto a mine, a chain or the floor, then settles.
        phone.framesUntil("death", 600, () -> game.bFlappyBeeDied);
        // Game over (screen 4) comes later than the death, so up to 1200 frames are allowed.
        phone.framesUntil("game over", 1200, () -> Game.mScreen == 4);
        assertFalse("the menu parks the settled ball", ball.isActive());
        // The round's score of 1 beats the fresh-start best of 0, so it becomes the hi score and
        // is submitted.
        assertEquals(1, Game.iHiScore);
        assertTrue("submitHiScore starts with Swarm's init", Swarm.isInitialized());

        phone.menuAtRest();
        phone.tap(game.buttonPlayGame);
        assertEquals(1, Game.mScreen);
        // Play from game over starts a new round with the score reset.
        assertEquals(0, Game.iScore);
        assertFalse(game.bFlappyBeeDied);
    }

    @Test
    public void debugKeysToggleTheDebugRenderAndZoomWithinLimits()
    {
        phone.playing();
        phone.key(KeyEvent.KEYCODE_D);
        assertTrue(game.mDebugRender);
        phone.key(KeyEvent.KEYCODE_D);
        assertFalse(game.mDebugRender);

        // postRunnable runs the scroll during the next frame. A scroll of 100 overshoots, so zoom
        // stops at its upper limit of 2; a scroll of -100 stops it at the lower limit of 0.1.
        Gdx.app.postRunnable(() -> Gdx.input.getInputProcessor().scrolled(100));
        phone.frame();
        assertEquals(2f, game.camera.zoom, 0f);
        Gdx.app.postRunnable(() -> Gdx.input.getInputProcessor().scrolled(-100));
        phone.frame();
        assertEquals(0.1f, game.camera.zoom, 1e-6f);
    }

    @Test
    public void fixedStepRunsAtMostFiveStepsAFrame()
    {
        phone.playing();
        float before = ball.getLinearVelocity().y;
        // With no leftover time, fixedStep sees exactly the time it is given.
        game.physicsTimeLeft = 0;

        // A whole second is more than five steps, yet only five run. The velocity drops by 5 ×
        // 7.84 × TIME_STEP, and the call returns true because a step ran.
        assertTrue(game.fixedStep(1f));

        assertEquals(before - 5 * GRAVITY * game.TIME_STEP, ball.getLinearVelocity().y, 1e-3f);
        // Time beyond the five-step cap isn't kept, so less than one step remains.
        assertTrue(game.physicsTimeLeft < game.TIME_STEP);
        assertFalse("less than a step waits for the next frame", game.fixedStep(game.TIME_STEP / 2));
    }

    @Test
    public void speedRisesByOneEveryTenPoints()
    {
        phone.playing();
        Game.iScore = 9;
        phone.frame();
        // Speed is 25 plus one for each full ten points of score: a score of 9 gives 25 + 0 = 25.
        assertEquals(25f, game.mScrollSpeed, 0f);
        Game.iScore = 25;
        phone.frame();
        // A score of 25 gives 25 + 2 = 27.
        assertEquals(27f, game.mScrollSpeed, 0f);
    }

    /** Puts a gate's gap centre at dy pixels from the ball and its x at dx pixels ahead of it. */
    void gateAt(float dx, float dy)
    {
        // mWorldScale turns the ball's world units into pixels, the units gateArray uses; column 0
        // is the gap centre's height.
        game.gateArray[0][0] = ball.getPosition().y * game.mWorldScale + dy;
        game.gateArray[0][1] = 170;
        game.gateArray[0][2] = ball.getPosition().x * game.mWorldScale + dx;
        // Column 3 at 0 marks the gate as spawned, as flyUntil's wait for it shows.
        game.gateArray[0][3] = 0;
        // The frame runs the game's check against the placed gate.
        phone.frame();
    }

    @Test
    public void theGapIsSafeWhileItsMinesChainsAndTheFloorKill()
    {
        phone.playing();
        // The gate is 45 pixels ahead at the ball's own height: the ball is inside the gap.
        gateAt(45, 0);
        assertFalse("the middle of the gap", game.bFlappyBeeDied);

        // The gap centre is now 85 pixels above the ball, which puts the ball on the mine at the
        // gap's lower edge.
        gateAt(45, 85);
        assertTrue("the bottom mine", game.bFlappyBeeDied);

        // NewGame clears the death, and the tap starts the round again.
        game.NewGame();
        phone.tap(400, 240);
        // The ball is in line with the gate and 150 pixels below its gap centre, where the chain
        // hangs.
        gateAt(0, 150);
        assertTrue("the chain under the gap", game.bFlappyBeeDied);

        game.NewGame();
        phone.tap(400, 240);
        // Teleports the ball to half a unit below mPlayerSize in height, low enough to touch the
        // floor.
        ball.setTransform(ball.getPosition().x, game.mPlayerSize - 0.5f, 0);
        phone.frame();
        assertTrue("the floor", game.bFlappyBeeDied);
    }
}
