/*
 * Test support: stands in for the phone's GL surface, GL thread and EGL, which don't exist under
 * Robolectric. GL calls go to a Proxy of GL10 that answers 0/false/"". create() does what
 * AndroidGraphics.onSurfaceCreated does without its EGL lines, then onSurfaceChanged(gl, 800, 480)
 * (which calls Game.create). Frames come as on a steady 120 Hz screen: frame() draws one, 1/120 s
 * after the last by the game's clock, then idles the main looper. Touches and keys go to the game
 * view and reach the game on the next frame.
 */
package com.braravan.tappy.shark.fish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.WindowedMean;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmLeaderboard;

import org.junit.Assume;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

class PhoneSurface
{
    static final String NO_NATIVES = "libGDX 0.9.9 has desktop natives for x86_64 only";
    /**
     * 1,000,000,000 / 120 = 8,333,333 ns; integer division drops the remaining third of a
     * nanosecond.
     */
    static final long FRAME_NANOS = 1000000000L / 120;
    /**
     * Null means a load has not been tried yet; after the first try the result is never retried.
     */
    private static Boolean nativesLoaded;

    /**
     * Loads libGDX's natives once. A failed load still marks them as loaded, so AndroidApplication
     * can start after it on Arm; the game itself can't run there.
     */
    static synchronized boolean loadNatives()
    {
        if (nativesLoaded == null)
        {
            try
            {
                GdxNativesLoader.load();
                nativesLoaded = true;
            }
            catch (Throwable t)
            {
                nativesLoaded = false;
            }
        }
        return nativesLoaded;
    }

    /**
     * Starts GameActivity as Android would, with the game's statics as on a fresh start, and
     * brings its surface up. Skipped where libGDX's natives can't load.
     */
    static PhoneSurface start() throws Exception
    {
        // The test is skipped, not failed, where the natives won't load.
        Assume.assumeTrue(NO_NATIVES, loadNatives());
        // Runs before buildActivity, so onCreate sees fresh statics.
        freshStart();
        return new PhoneSurface(Robolectric.buildActivity(GameActivity.class).setup()).create();
    }

    /** The game's and Swarm's statics as on a fresh start of the app. */
    static void freshStart() throws Exception
    {
        Game.mScreen = -1;
        Game.iScore = 0;
        Game.iHiScore = 0;
        Game.bAdShowing = false;
        Game.bFireExit = false;
        Game.bFirstStart = true;
        // Only fields of these three types are reset: every boolean becomes false, every Activity
        // becomes null, and every Map is emptied. A field of any other type keeps its value.
        for (Class<?> service : new Class<?>[] {Swarm.class, SwarmLeaderboard.class})
        {
            for (Field field : service.getDeclaredFields())
            {
                field.setAccessible(true);
                if (field.getType() == boolean.class) field.set(null, false);
                if (field.getType() == Activity.class) field.set(null, null);
                if (field.getType() == Map.class) ((Map<?, ?>) field.get(null)).clear();
            }
        }
    }

    final ActivityController<GameActivity> controller;
    final AndroidGraphics graphics;
    final Game game;
    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return false;
                if (type == String.class) return "";
                if (type == int.class) return 0;
                if (type == float.class) return 0f;
                return null;
            });

    PhoneSurface(ActivityController<GameActivity> controller)
    {
        this.controller = controller;
        graphics = (AndroidGraphics) controller.get().getGraphics();
        game = (Game) controller.get().getApplicationListener();
    }

    /** The surface comes up: Game.create runs, then one frame is drawn. */
    PhoneSurface create() throws Exception
    {
        // setupGL is private, so it is reached by reflection. A fresh frame-time mean and a start
        // time of now follow, before the surface change creates the Game.
        Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
        setupGL.setAccessible(true);
        setupGL.invoke(graphics, gl);
        set("mean", new WindowedMean(5));
        set("lastFrameTime", System.nanoTime());
        graphics.onSurfaceChanged(gl, 800, 480);
        frame();
        return this;
    }

    private void set(String name, Object value) throws Exception
    {
        Field field = AndroidGraphics.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(graphics, value);
    }

    /** Draws one frame, 1/120 s after the last by the game's clock; safe from any thread. */
    void drawFrame()
    {
        // Backdating lastFrameTime by one frame makes onDrawFrame see a delta of about 8,333,333
        // ns, however long the test took since the last frame.
        try
        {
            set("lastFrameTime", System.nanoTime() - FRAME_NANOS);
        }
        catch (Exception e)
        {
            // Wrapped in an unchecked exception so drawFrame can run inside a Runnable on the GL
            // thread.
            throw new RuntimeException(e);
        }
        graphics.onDrawFrame(gl);
    }

    void frame()
    {
        drawFrame();
        // Lets the main-thread tasks posted during the frame (dialogs, ad callbacks) run before
        // the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws frames until the condition holds, failing after max frames. */
    void framesUntil(String what, int max, BooleanSupplier condition)
    {
        // If the condition already holds, no frame is drawn.
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) frame();
        if (!condition.getAsBoolean()) throw new AssertionError("no " + what + " after " + max + " frames");
    }

    void menuAtRest()
    {
        // Both menu button bodies asleep means they have settled where taps will land.
        framesUntil("menu buttons at rest", 600,
                () -> !game.mBodyArray.get(1).isAwake() && !game.mBodyArray.get(2).isAwake());
    }

    /** Play tapped, then the first tap of the round. */
    void playing()
    {
        menuAtRest();
        tap(game.buttonPlayGame);
        tap(400, 240);
    }

    /**
     * The app leaves the screen. AndroidApplication.onPause waits for a frame, so frames come
     * from a second thread meanwhile, as from the phone's GL thread.
     */
    void pauseActivity() throws InterruptedException
    {
        // controller.pause blocks until a frame is drawn, so a second thread draws one every 5 ms
        // until pause returns.
        AtomicBoolean paused = new AtomicBoolean();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread glThread = new Thread(() -> {
            try
            {
                while (!paused.get())
                {
                    drawFrame();
                    Thread.sleep(5);
                }
            }
            catch (Throwable t)
            {
                failure.set(t);
            }
        });
        glThread.start();
        controller.pause();
        // Set only after pause returns, so the thread keeps drawing the frame onPause waits for.
        paused.set(true);
        glThread.join();
        // A failure on the GL thread is rethrown here, where JUnit can report it.
        if (failure.get() != null) throw new AssertionError("GL thread", failure.get());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays: each frame, taps when that keeps the ball nearest the middle of its flight band
     * through the next gate (a flap lifts it about 6.3 units), until the condition holds.
     */
    void flyUntil(String what, int max, BooleanSupplier condition)
    {
        Body ball = game.mBodyArray.get(0);
        for (int i = 0; i < max && !condition.getAsBoolean(); i++)
        {
            float ballX = ball.getPosition().x * game.mWorldScale;
            float gapY = 240, gateX = Float.MAX_VALUE;
            for (float[] gate : game.gateArray)
            {
                // Picks the nearest gate not yet 60 px behind the ball. With none, the gap
                // defaults to 240 px.
                if (gate[2] > ballX - 60 && gate[2] < gateX)
                {
                    gateX = gate[2];
                    gapY = gate[0];
                }
            }
            // Half of the flap's 6.3-unit lift below the gap centre, converted to world units.
            float low = gapY / game.mWorldScale - 3.15f;
            float y = ball.getPosition().y, v = ball.getLinearVelocity().y;
            float next = y;
            for (int step = 0; step < 2; step++)
            {
                v -= 9.8f * 0.8f * game.TIME_STEP;
                next += v * game.TIME_STEP;
            }
            // Taps when the ball is already low, or when in two steps it will be as far under the
            // line as it is now above it. For example, y 10, low 9 and next 7.9 give 1.1 ≥ 1, so
            // it taps.
            if (y < low || (next < low && low - next >= y - low)) tap(400, 240);
            else frame();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("no " + what + " after " + max + " frames");
    }

    /** A tap at a screen point (pixels, y down), reaching the game on the next frame. */
    void tap(float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up comes 50 ms after the down, at the same point.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        graphics.getView().dispatchTouchEvent(down);
        graphics.getView().dispatchTouchEvent(up);
        frame();
    }

    /** A tap on the middle of a sprite, as the game's pixel camera shows it. */
    void tap(Sprite sprite)
    {
        Vector3 point = new Vector3(sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2, 0);
        // camera2 projects to screen pixels with y up, and the touch needs y down. A projected y
        // of 100 becomes a touch at 380.
        game.camera2.project(point);
        tap(point.x, 480 - point.y);
    }

    void key(int keyCode)
    {
        // A down and an up, then a frame, so the game handles the key.
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }
}
