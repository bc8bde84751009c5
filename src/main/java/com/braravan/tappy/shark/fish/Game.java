/*
 * Runs a one-tap side-scroller on libGDX. A Box2D world holds a circular player body and four
 * box-shaped menu buttons, and each frame render steps physics, advances game logic in
 * UpdateDeltas and draws everything through one SpriteBatch in 800 x 480 pixel space. Game flow is
 * a state machine in the static mScreen (0 menu, 1 playing, 3 paused, 4 game over, plus 2, which
 * the back key handles), switched by touchDown, keyDown, pause and the death check in
 * UpdateDeltas. Gates are not physics bodies: they live in gateArray as pixel values, scroll left,
 * and are tested against the player by distance and bounds checks. Menu buttons are bodies dropped
 * from above the screen onto an edge that MainMenu and PauseMenu switch on, and touches are
 * hit-tested against the sprites drawn at those bodies; create must build the world before
 * loadManager, because resetLevel reads the first body.
 */
package com.braravan.tappy.shark.fish;

import android.app.Activity;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.StringBuilder;

import java.util.ArrayList;

public class Game implements ApplicationListener, InputProcessor {

    /**
     * Logical screen size in pixels; sprite positions, gate values, text and the screen-space
     * camera all use this 800 x 480 space whatever the device size.
     */
    float mScreenWidth = 800;
    float mScreenHeight = 480;
    SpriteBatch spriteBatch;
    TextureAtlas atlas;
    Sprite titleSprite;
    Sprite bgSprite;
    /**
     * Bodies in the fixed order createWorld adds them: 0 the player ball, 1 play, 2 leaderboard, 3
     * resume, 4 quit; every get(n) in this class depends on that order.
     */
    ArrayList<Body> mBodyArray = new ArrayList<>();
    protected World world;
    protected Box2DDebugRenderer renderer;
    Body worldBody;
    /**
     * Horizontal edge at 150 px that the menu buttons land on; it is active only while a menu is
     * up, and UpdateDeltas uses its inactive state to run the game-over transition only once.
     */
    Body bdButtonFloor;
    Sound sndScore;
    Sound sndHiScore;
    Sound sndHitGate;
    Sound sndFall;
    Sound sndTap;
    long sndID;
    long sndBuzzID;
    /**
     * Two fonts loaded by LoadFont, picked by FontKerning's fontsize argument (0 or 1).
     */
    BitmapFont[] font = new BitmapFont[2];
    /**
     * Physics-space camera, 80 x 48 units, used for the debug overlay and mouse unprojection;
     * camera2 is the 800 x 480 pixel camera that the sprite batch and touch hit-tests use.
     */
    protected OrthographicCamera camera;
    protected OrthographicCamera camera2;
    /**
     * Pixels per physics unit: a body at x = 40 units is drawn at 400 px.
     */
    float mWorldScale = 10;
    float cameraY = 16;
    float cameraX = 0;
    /**
     * Zoom shared by both cameras, changed by the mouse wheel and clamped to 0.1..2 in
     * UpdateCamera.
     */
    float cameraZ = 1;
    boolean mDebugRender = false;
    boolean mBackground = true;
    float aspectRatio;
    BodyDef levelBodyDef = new BodyDef();
    Sprite gateSprite;
    Sprite gateTopSprite;
    Sprite gateBottomSprite;
    Sprite bg2Sprite;
    Sprite hiveSprite;
    Sprite floorSprite;
    Sprite PanelFadeSprite;
    Sprite buttonPlayGame;
    Sprite buttonLeaderboard;
    Sprite buttonResumeGame;
    Sprite buttonQuitGame;
    AssetManager manager;
    boolean bSpritesLoaded = false;
    boolean result = false;
    int iPlayerFrame = 0;
    float mPlayerSize = 6f;
    /**
     * Three gate slots used as a ring: [0] gap centre y in px, [1] gap height in px, [2] x in px,
     * [3] scored flag (0 still to score, 1 scored or parked), [4] a running sum of mDelta * (400 -
     * nearest edge distance).
     */
    float[][] gateArray = new float[3][5];
    int gateArrayOffset = 0;
    float iPlayerRotate = 0f;
    float dt = 0;
    String mGroundType = "";
    final float mFrameRate15 = 1 / 15f;
    final float mFrameRate30 = 1 / 30f;
    float fDelta;
    Fixture playerSensorFixture;
    float delta;
    Vector2 now = new Vector2();
    double distance = 0;
    Float mHitSpeed;
    static public int iHiScore = 0;
    static boolean bAdShowing = false;
    /**
     * Current screen state; being static, it keeps its value across Game instances in one process.
     * render maps each value to its update and draw steps.
     */
    static int mScreen = -1;
    static int iScore = 0;
    float fScreenWidthRatio;
    private float fScreenHeightRatio;
    static boolean bFireExit = false;
    static boolean bFirstStart = true;
    ActionResolver actionResolver;
    Activity mActivity;
    boolean bExitApp = false;
    boolean bFlappyBeeDied = false;
    GL10 gl;
    /**
     * MAX_STEPS is 1 + 60 / 15 = 5, because the integer division happens before the float
     * addition, so one frame runs at most 5 steps of 1/60 s, about 0.083 s of simulation.
     */
    private final int MAX_FPS = 60;
    private final int MIN_FPS = 15;
    public final float TIME_STEP = 1f / 60f;
    private final float MAX_STEPS = 1f + MAX_FPS / MIN_FPS;
    private final float MAX_TIME_PER_FRAME = TIME_STEP * MAX_STEPS;
    private final int VELOCITY_ITERS = 8;
    private final int POSITION_ITERS = 6;
    /**
     * Simulation time not yet stepped; it carries over to the next frame so each step stays
     * exactly TIME_STEP.
     */
    float physicsTimeLeft;
    boolean stepped;
    float mDelta;
    float mScoreTimer;
    float mGateDistance;
    float mLowestDistance;
    float gateDx;
    float gateDy;
    boolean mAimTool = true;
    boolean mGetReadyCounter = false;
    float mHiveX = 0;
    Vector3 testPoint = new Vector3();
    boolean bSound = true;
    final int ALIGN_LEFT = 0;
    final int ALIGN_RIGHT = 1;
    final int ALIGN_CENTER = 2;
    /**
     * Seconds of white flash left after a death; while it is positive the clear colour is white
     * and the background sprite is skipped.
     */
    float mScreenFlash = 0;
    float mScrollTimer = 0;
    /**
     * Shared text buffer, cleared and refilled before each FontKerning call.
     */
    private StringBuilder sbTimer = new StringBuilder(20);
    /**
     * Floor scroll offset in pixels, moving left and wrapping from below -400 back to 0.
     */
    float xGround = 0;
    Sprite[] playerSprite = new Sprite[5];
    Sprite[] bonusSprite = new Sprite[6];
    String AB = "";
    float mGateTimer = 3;
    float mWingsTimer = 0;
    float mScrollSpeed = 20;
    float mTextFlash = 0;
    boolean bExplode = false;
    /**
     * Maps iPlayerFrame to a playerSprite index: frames 0-3 play the cycle 0,1,2,1, frame 4 shows
     * sprite 3 while the score timer runs, and frame 5 shows sprite 4 after death.
     */
    int[] iBeeFrameArray = {0, 1, 2, 1, 3, 4};
    /**
     * Ring of ten trail particles: [0] x and [1] y in physics units, [2] size in pixels, which
     * Sprites also uses as the rise speed.
     */
    float[][] mBeeTrail = new float[10][3];
    int mBeeTrailOffset = 0;
    float mBeeTrailTimer = .1f;
    /**
     * Deaths counted across runs; the ad check in UpdateDeltas reads it.
     */
    int iDieCount = 0;

    /**
     * actionResolver may be null; every use in this class checks for that before calling it.
     */
    public Game(ActionResolver actionResolver, Activity activity) {
        this.actionResolver = actionResolver;
        mActivity = activity;
    }

    @Override
    public void create() {
        // Catching the back key sends it to keyDown instead of closing the activity.
        Gdx.input.setCatchBackKey(true);
        gl = Gdx.gl10;

        // Ratios of logical to real pixels; resize recomputes them.
        fScreenWidthRatio = mScreenWidth / Gdx.graphics.getWidth();
        fScreenHeightRatio = mScreenHeight / Gdx.graphics.getHeight();
        // The physics camera sees 80 x 48 units, the logical screen divided by mWorldScale.
        camera = new OrthographicCamera(mScreenWidth / mWorldScale, mScreenHeight / mWorldScale);
        camera.position.set(-(mScreenWidth / 2) / mWorldScale, 0, 0);
        camera2 = new OrthographicCamera(mScreenWidth, mScreenHeight);
        renderer = new Box2DDebugRenderer();
        LoadSounds();
        LoadFont();

        // Create our physics world
        world = new World(new Vector2(0, -9.8f), true);
        // createWorld must run before loadManager, whose resetLevel call activates
        // mBodyArray.get(0).
        createWorld(world);

        loadManager();
        spriteBatch = new SpriteBatch();
        Gdx.input.setInputProcessor(this);

        if (actionResolver != null) {
            actionResolver.loadPreferences();
            iScore = 0;
        }

        // Close dialog
        if (actionResolver != null && GameActivity.mDialog.isShowing()) actionResolver.dismissDialog();

        // When ads are off and the dialog is still showing, it is dismissed directly rather than
        // through actionResolver.
        if (actionResolver != null && !GameActivity.bShowAds && GameActivity.mDialog.isShowing())
            GameActivity.mDialog.dismiss();

        mScreen = 0;

        // resetPlayer parks the ball inactive and turns off the button floor; MainMenu then turns
        // the floor back on and drops the play and leaderboard buttons.
        resetPlayer();

        MainMenu();
    }

    /**
     * Queues the texture atlas and clears bSpritesLoaded so the next render blocks until the atlas
     * loads and then rebuilds every sprite; it also zeroes the score and death flag and activates
     * the ball, so mBodyArray must already be filled.
     */
    public void resetLevel() {
        iScore = 0;
        bSpritesLoaded = false;
        bFlappyBeeDied = false;
        manager.load("data/pack", TextureAtlas.class);

        mBodyArray.get(0).setActive(true);
    }

    /**
     * creates the floor edges, the player ball and the menu button bodies
     */
    public void createWorld(World world) {

        BodyDef bodyDef = new BodyDef();

        // Ground edge at 25 px across the full width; a default BodyDef is static, and this body
        // stays active.
        Body groundBody = world.createBody(bodyDef);
        groundBody.setUserData("Floor");
        EdgeShape groundBox = new EdgeShape();
        groundBox.set(new Vector2(0, 25 / mWorldScale), new Vector2(mScreenWidth / mWorldScale, 25 / mWorldScale));
        FixtureDef groundFixtureDef = new FixtureDef();
        groundFixtureDef.shape = groundBox;
        groundFixtureDef.friction = 0.1f;
        groundBody.createFixture(groundFixtureDef);

        // The second edge reuses the same EdgeShape and fixture def after set moves it to 150 px;
        // Box2D copies the shape into each fixture, so it can be changed and then disposed.
        bdButtonFloor = world.createBody(bodyDef);
        bdButtonFloor.setUserData("ButtonFloor");
        groundBox.set(new Vector2(0, 150 / mWorldScale), new Vector2(mScreenWidth / mWorldScale, 150 / mWorldScale));
        bdButtonFloor.createFixture(groundFixtureDef);
        bdButtonFloor.setActive(true);
        groundBox.dispose();

        FixtureDef bodyFixture = new FixtureDef();
        CircleShape bodyShape = new CircleShape();
        // The radius is half of mPlayerSize: 3 units, so the ball is 60 px across.
        bodyShape.setRadius(mPlayerSize / 2);
        bodyFixture.shape = bodyShape;
        bodyFixture.friction = 2f;
        bodyFixture.restitution = 0.2f;
        bodyFixture.density = 1f;
        BodyDef bodyBodyDef = new BodyDef();
        bodyBodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyBodyDef.angularDamping = 2f;
        bodyBodyDef.linearDamping = 0;
        Body pBody = world.createBody(bodyBodyDef);
        // Bullet mode turns on continuous collision, so the fast ball does not pass through thin
        // edges.
        pBody.setBullet(true);
        pBody.setUserData("Ball");
        mBodyArray.add(pBody);
        playerSensorFixture = pBody.createFixture(bodyFixture);
        // BALL GRAVITY
        mBodyArray.get(0).setGravityScale(0.8f);
        bodyShape.dispose();

        PolygonShape groundbox = new PolygonShape();
        // setAsBox takes half extents, so each button body is 25.6 x 12.8 units, or 256 x 128 px.
        groundbox.setAsBox(128 / mWorldScale, 64 / mWorldScale);
        bodyFixture.shape = groundbox;
        bodyFixture.restitution = 0.3f;
        BodyDef bdButton = new BodyDef();
        bdButton.type = BodyDef.BodyType.DynamicBody;
        // Buttons fall at twice normal gravity, while the ball uses 0.8.
        bdButton.gravityScale = 2;

        // The creation order here fixes indices 1 to 4 in mBodyArray.
        pBody = world.createBody(bdButton);
        pBody.setUserData("Button-Play-Game");
        mBodyArray.add(pBody);
        pBody.createFixture(bodyFixture);

        pBody = world.createBody(bdButton);
        pBody.setUserData("Button-Leaderboard");
        mBodyArray.add(pBody);
        pBody.createFixture(bodyFixture);

        pBody = world.createBody(bdButton);
        pBody.setUserData("Button-Resume-Game");
        mBodyArray.add(pBody);
        pBody.createFixture(bodyFixture);

        pBody = world.createBody(bdButton);
        pBody.setUserData("Button-Quit-Game");
        mBodyArray.add(pBody);
        pBody.createFixture(bodyFixture);

        groundbox.dispose();
    }

    // FRAME START
    @Override
    public void render() {
        mDelta = Gdx.app.getGraphics().getDeltaTime();
        // mTextFlash cycles from 0 to 1 each second, so text gated on mTextFlash > 0.5 blinks and
        // shows for about half of every second.
        mTextFlash += mDelta;
        mTextFlash = mTextFlash % 1;

        // ExitApp disposes the world, batch and atlas. UpdateCamera reads the ball's body, so it
        // is skipped once they are gone, and the early return stops this frame from touching them.
        if (!bExitApp) UpdateCamera();
        ClearScreen();
        if (bFireExit) ExitApp();
        if (bExitApp) return;

        // Sprites are drawn with the screen-space camera.
        if (!bSpritesLoaded) {
            while (!manager.isLoaded("data/pack")) result = manager.update();
            // The loop above drives the asset manager until the atlas is ready, so the first frame
            // after resetLevel blocks until loading finishes.
            atlas = manager.get("data/pack", TextureAtlas.class);
            loadSprites();
        }

        // The batch uses camera2, so every draw call below is in pixel coordinates.
        spriteBatch.getProjectionMatrix().set(camera2.combined);
        camera2.apply(gl);
        spriteBatch.begin();
        // Per-state steps: 0 and 4 run physics and game logic with their panel, 1 adds the debug
        // overlay, and 2 and 3 step physics without UpdateDeltas, so gates, scrolling and timers
        // freeze there.
        if (mScreen == 0) {
            UpdatePhysics();
            UpdateDeltas();
            Sprites();
            PanelMenu();
        }
        if (mScreen == 1) {
            UpdatePhysics();
            UpdateDeltas();
            Sprites();
            Debug();
        }
        if (mScreen == 2) {
            UpdatePhysics();
            Sprites();
        }
        if (mScreen == 3) {
            UpdatePhysics();
            Sprites();
            PanelPause();
        }
        if (mScreen == 4) {
            UpdatePhysics();
            UpdateDeltas();
            Sprites();
            PanelGameOver();
        }
        spriteBatch.end();

    } // FRAME END

    /**
     * Fixed-timestep accumulator: adds delta, caps the backlog at MAX_TIME_PER_FRAME, then steps
     * the world in whole TIME_STEP slices and keeps the remainder for later. With UpdatePhysics
     * passing delta * 4, a 1/60 s frame adds 4/60 s and runs about four steps; a 1/20 s frame adds
     * 0.2 s, is capped to 5/60 s and runs five, so the simulation slows down instead of jumping.
     * Returns whether any step ran.
     */
    boolean fixedStep(float delta) {
        physicsTimeLeft += delta;
        if (physicsTimeLeft > MAX_TIME_PER_FRAME)
            physicsTimeLeft = MAX_TIME_PER_FRAME;
        boolean stepped = false;
        while (physicsTimeLeft >= TIME_STEP) {
            world.step(TIME_STEP, VELOCITY_ITERS, POSITION_ITERS);
            physicsTimeLeft -= TIME_STEP;
            stepped = true;
        }
        return stepped;
    }

    /**
     * Puts a run back at its start: ball parked inactive with no velocity, button floor off, gates
     * and trail cleared, frame and ground type reset, and the get-ready prompt on.
     */
    public void resetPlayer() {
        iScore = 0;
        AB = "";
        mHiveX = 0;
        mBodyArray.get(0).setTransform(mScreenWidth / 2 / mWorldScale, mScreenHeight / 2 / mWorldScale, 0);
        // This transform is the one that takes effect: the ball starts at x = 12 units,
        // mid-height, and UpdateDeltas then slides it right until it reaches 40 units.
        mBodyArray.get(0).setTransform(12, mScreenHeight / 2 / mWorldScale, 0);
        mBodyArray.get(0).setAngularVelocity(0);
        mBodyArray.get(0).setLinearVelocity(0, 0);
        mBodyArray.get(0).setActive(false);
        bdButtonFloor.setActive(false);

        // A gate at x = -1000 is neither drawn nor moved, and flag 1 stops it from scoring until a
        // spawn reuses the slot.
        for (int i = 0; i < gateArray.length; i++) {
            gateArray[i][0] = 0;
            gateArray[i][1] = 0;
            gateArray[i][2] = -1000;
            gateArray[i][3] = 1;
        }
        for (int i = 0; i < mBeeTrail.length; i++) {
            // A trail x of -10 fails the draw test x > 0, which hides old particles.
            mBeeTrail[i][0] = -10;
            mBeeTrail[i][1] = -10;
        }
        // The first gate spawns once 30 timer units have drained; at the starting speed of 25 that
        // is 1.2 s after the get-ready tap.
        mGateTimer = 30;
        gateArrayOffset = 0;
        iPlayerFrame = 0;
        bFlappyBeeDied = false;
        mGroundType = "Air";
        mGetReadyCounter = true;
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back or Delete steps back one level: menu or game over asks to exit (or exits at once
        // with no actionResolver), playing pauses, paused resumes, and state 2 resets and returns
        // to the menu. While an ad is showing the key is swallowed.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) {

            // Back Button Pressed

            if (bAdShowing) return true;

            if (mScreen == 0 || mScreen == 4) {

                if (actionResolver != null) actionResolver.showExitAlertBox();
                else ExitApp();
                return true;

            } else if (mScreen == 1) {

                mScreen = 3;
                PauseMenu();
                return true;

            } else if (mScreen == 2) {

                NewGame();
                mScreen = 0;
                return true;

            } else if (mScreen == 3) {

                RemovePauseMenu(true);
                mScreen = 1;
                return true;

            }
        }
        // D toggles the Box2D debug overlay, which Debug draws only in state 1.
        if (keycode == Input.Keys.D)
            mDebugRender = !mDebugRender;
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (bAdShowing) return true;
        // The touch is converted into camera2 pixel space and compared with sprite bounds, which
        // were last set in Sprites to follow the falling button bodies.
        camera2.unproject(testPoint.set(x, y, 0));

        // In menu and game over only play and leaderboard are tested; the comparisons are strict,
        // so a touch exactly on an edge misses.
        if (mScreen == 0 || mScreen == 4) {

            if (testPoint.x > buttonPlayGame.getX()
                    && testPoint.x < buttonPlayGame.getX() + buttonPlayGame.getWidth()
                    && testPoint.y > buttonPlayGame.getY()
                    && testPoint.y < buttonPlayGame.getY() + buttonPlayGame.getHeight()
                    ) {
                RemoveMainMenu();
                NewGame();
                mScreen = 1;
            }

            if (testPoint.x > buttonLeaderboard.getX()
                    && testPoint.x < buttonLeaderboard.getX() + buttonLeaderboard.getWidth()
                    && testPoint.y > buttonLeaderboard.getY()
                    && testPoint.y < buttonLeaderboard.getY() + buttonLeaderboard.getHeight()
                    ) {
                if (actionResolver != null) actionResolver.showHiScoreTable();
            }

        } else if (mScreen == 1) {

            // Clearing get-ready first means the tap that starts the run also gives the first
            // jump.
            if (mGetReadyCounter) mGetReadyCounter = false;

            // A tap jumps only while the ball is alive and below 50 units (500 px, above the 480
            // px top); it sets the vertical speed to 10 units/s rather than adding to it.
            if (mBodyArray.get(0).getPosition().y < 500 / mWorldScale && !bFlappyBeeDied && !mGetReadyCounter) {
                if (bSound) sndTap.play();
                mBodyArray.get(0).setActive(true);
                mBodyArray.get(0).setLinearVelocity(0, 10);
            }

        } else if (mScreen == 3) {

            if (testPoint.x > buttonResumeGame.getX()
                    && testPoint.x < buttonResumeGame.getX() + buttonResumeGame.getWidth()
                    && testPoint.y > buttonResumeGame.getY()
                    && testPoint.y < buttonResumeGame.getY() + buttonResumeGame.getHeight()
                    ) {
                RemovePauseMenu(true);
                mScreen = 1;
            }

            if (testPoint.x > buttonQuitGame.getX()
                    && testPoint.x < buttonQuitGame.getX() + buttonQuitGame.getWidth()
                    && testPoint.y > buttonQuitGame.getY()
                    && testPoint.y < buttonQuitGame.getY() + buttonQuitGame.getHeight()
                    ) {
                // Quit goes to the menu without resetting the run; the next Play resets it through
                // NewGame.
                RemovePauseMenu(false);
                MainMenu();
                mScreen = 0;
            }

        } else {
            // Any other state, such as 2, leaves the touch unconsumed.
            return false;
        }
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    public void NewGame() {
        resetPlayer();
    }

    /**
     * Saves preferences, sets bExitApp so render returns early from now on, releases the debug
     * renderer, world, atlas, fonts, batch, asset manager and the score, fall and tap sounds, then
     * asks libGDX to exit.
     */
    public void ExitApp() {
        if (actionResolver != null) actionResolver.savePreferences();

        bFireExit = false;
        bExitApp = true;

        renderer.dispose();
        renderer = null;
        world.dispose();
        world = null;
        atlas.dispose();
        atlas = null;
        font[0].dispose();
        font[1].dispose();
        font = null;
        spriteBatch.dispose();
        spriteBatch = null;
        manager.clear();
        manager.dispose();
        manager = null;
        sndScore.dispose();
        sndFall.dispose();
        sndTap.dispose();
        sndScore = null;
        sndFall = null;
        sndTap = null;
        Gdx.app.exit();
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        camera.unproject(testPoint.set(x, y, 0));
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        // Each wheel notch changes zoom by 0.05; UpdateCamera clamps it and sets the camera
        // position again every frame.
        cameraZ += amount * .05f;

        camera.position.x = 40 * cameraZ;
        return false;
    }

    /**
     * Going to the background mid-run opens the pause menu and turns get-ready back on, so after
     * resuming, gates stay frozen until the next tap; the ball body is put to sleep.
     */
    @Override
    public void pause() {
        if (actionResolver != null) actionResolver.savePreferences();
        if (mScreen == 1) {
            mScreen = 3;
            PauseMenu();
            mGetReadyCounter = true;
            mBodyArray.get(0).setAwake(false);
        }
    }

    @Override
    public void resume() {
        if (actionResolver != null) actionResolver.loadPreferences();
    }

    @Override
    public void resize(int width, int height) {
        // Recomputes the pixel ratios and rebuilds the physics camera at its fixed 80 x 48-unit
        // view; camera2 is left as it is.
        aspectRatio = (float) width / height;
        fScreenWidthRatio = mScreenWidth / width;
        fScreenHeightRatio = mScreenHeight / height;
        if (fScreenWidthRatio <= fScreenHeightRatio) {
            // wider ratio
            camera = new OrthographicCamera(mScreenWidth / mWorldScale, mScreenHeight / mWorldScale);
        } else {
            camera = new OrthographicCamera(mScreenWidth / mWorldScale, mScreenHeight / mWorldScale);
        }
    }

    public void ClearScreen() {
        // White clear during the death flash, sky blue otherwise.
        if (mScreenFlash > 0)
            gl.glClearColor(1, 1, 1, 1);
        else
            gl.glClearColor(0.4f, 0.4f, 1f, 1); // Sky

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    public void UpdateCamera() {
        // Clamps zoom to 0.1..2 and applies it to both cameras.
        cameraZ = Math.max(Math.min(cameraZ, 2f), .1f);
        camera.zoom = cameraZ;
        cameraX = mScreenWidth / 2;
        cameraY = mScreenHeight / 2;
        // The ball's y in physics units is added unscaled to 240 px, so the pixel camera moves
        // only a few pixels with height; for example, a ball at 24 units puts camera2 at y = 264
        // and the physics camera at 26.4 units.
        cameraY = mBodyArray.get(0).getPosition().y + cameraY;

        camera.position.set(cameraX / mWorldScale, cameraY / mWorldScale, 0);
        camera.update();
        camera.apply(gl);

        camera2.position.set(cameraX, cameraY, 0);
        camera2.zoom = cameraZ;
        camera2.update();
        camera2.apply(gl);
    }

    public void Sprites() {

        // BACKGROUND - Only draw if not flashing
        if (mScreenFlash <= 0) {
            // Blending is off only for the background draw and is turned back on before the gates;
            // the background's y is half the ball's y in units.
            spriteBatch.disableBlending();
            bgSprite.setPosition(0, mBodyArray.get(0).getPosition().y / 2);
            bgSprite.draw(spriteBatch);
            spriteBatch.enableBlending();
        }

        // GATES
        for (int i = 0; i < gateArray.length; i++) {
            // Each live gate draws a chain above and below the gap and a mine at each gap edge;
            // with gap centre 300 and height 170, the mines are centred at y = 385 and 215.
            if (gateArray[i][2] > -gateBottomSprite.getWidth()) {
                gateSprite.setPosition(gateArray[i][2] - gateSprite.getWidth() / 2, gateArray[i][0] + gateArray[i][1] / 2 + gateBottomSprite.getHeight() / 3);
                gateSprite.draw(spriteBatch);
                gateSprite.setPosition(gateArray[i][2] - gateSprite.getWidth() / 2, gateArray[i][0] - gateArray[i][1] / 2 - gateSprite.getHeight() - gateBottomSprite.getHeight() / 3);
                gateSprite.draw(spriteBatch);

                gateBottomSprite.setPosition(gateArray[i][2] - gateBottomSprite.getWidth() / 2, gateArray[i][0] + gateArray[i][1] / 2 - gateBottomSprite.getHeight() / 2);
                gateBottomSprite.draw(spriteBatch);
                gateTopSprite.setPosition(gateArray[i][2] - gateTopSprite.getWidth() / 2, gateArray[i][0] - gateArray[i][1] / 2 - gateTopSprite.getHeight() / 2);
                gateTopSprite.draw(spriteBatch);
            }
        }

        // BEE TRAIL
        for (int i = 0; i < mBeeTrail.length; i++) {
            // Particles draw while x > 0 and y is below 50.4 units; each rises by its own size in
            // units per second and drifts left at the scroll speed, except when the player is dead
            // or the game is paused.
            if (mBeeTrail[i][0] > 0 && mBeeTrail[i][1] < 504 / mWorldScale) {
                PanelFadeSprite.setSize(mBeeTrail[i][2], mBeeTrail[i][2]);
                PanelFadeSprite.setPosition(mBeeTrail[i][0] * mWorldScale, mBeeTrail[i][1] * mWorldScale);
                PanelFadeSprite.draw(spriteBatch);
                if (!bFlappyBeeDied && mScreen != 3) mBeeTrail[i][0] = mBeeTrail[i][0] - Gdx.graphics.getDeltaTime() * mScrollSpeed;
                mBeeTrail[i][1] = mBeeTrail[i][1] + Gdx.graphics.getDeltaTime() * mBeeTrail[i][2];
            }
        }

        // HIVE
        if (mHiveX > -hiveSprite.getWidth()) {
            hiveSprite.setPosition(mHiveX, 150);
        }

        // PLAYER
        playerSprite[iBeeFrameArray[iPlayerFrame]].setRotation(iPlayerRotate);
        // The current frame's sprite rotates about its own centre and is centred on the ball's
        // pixel position.
        playerSprite[iBeeFrameArray[iPlayerFrame]].setOrigin(playerSprite[iBeeFrameArray[iPlayerFrame]].getWidth() / 2, playerSprite[iBeeFrameArray[iPlayerFrame]].getHeight() / 2);
        playerSprite[iBeeFrameArray[iPlayerFrame]].setPosition(mBodyArray.get(0).getPosition().x * mWorldScale - playerSprite[iBeeFrameArray[iPlayerFrame]].getWidth() / 2,
                mBodyArray.get(0).getPosition().y * mWorldScale - playerSprite[iBeeFrameArray[iPlayerFrame]].getHeight() / 2);
        playerSprite[iBeeFrameArray[iPlayerFrame]].draw(spriteBatch);

        // FLOOR
        floorSprite.setPosition(xGround, 0);
        // Three floor copies 400 px apart start at xGround; because xGround wraps from -400 back
        // to 0, the pattern repeats every 400 px.
        floorSprite.draw(spriteBatch);
        floorSprite.setPosition(xGround + 400, 0);
        floorSprite.draw(spriteBatch);
        floorSprite.setPosition(xGround + 800, 0);
        floorSprite.draw(spriteBatch);

        // BUTTONS
        if (mBodyArray.get(1).isActive()) {
            // Each button is drawn only while its body is active, centred on that body; touchDown
            // hit-tests these same sprite bounds.
            buttonPlayGame.setOrigin(buttonPlayGame.getWidth() / 2, buttonPlayGame.getHeight() / 2);
            buttonPlayGame.setPosition(mBodyArray.get(1).getPosition().x * mWorldScale - buttonPlayGame.getWidth() / 2,
                    mBodyArray.get(1).getPosition().y * mWorldScale - buttonPlayGame.getHeight() / 2);
            buttonPlayGame.draw(spriteBatch);
        }

        if (mBodyArray.get(2).isActive()) {
            buttonLeaderboard.setOrigin(buttonLeaderboard.getWidth() / 2, buttonLeaderboard.getHeight() / 2);
            buttonLeaderboard.setPosition(mBodyArray.get(2).getPosition().x * mWorldScale - buttonLeaderboard.getWidth() / 2,
                    mBodyArray.get(2).getPosition().y * mWorldScale - buttonLeaderboard.getHeight() / 2);
            buttonLeaderboard.draw(spriteBatch);
        }

        if (mBodyArray.get(3).isActive()) {
            buttonResumeGame.setOrigin(buttonResumeGame.getWidth() / 2, buttonResumeGame.getHeight() / 2);
            buttonResumeGame.setPosition(mBodyArray.get(3).getPosition().x * mWorldScale - buttonResumeGame.getWidth() / 2,
                    mBodyArray.get(3).getPosition().y * mWorldScale - buttonResumeGame.getHeight() / 2);
            buttonResumeGame.draw(spriteBatch);
        }

        if (mBodyArray.get(4).isActive()) {
            buttonQuitGame.setOrigin(buttonQuitGame.getWidth() / 2, buttonQuitGame.getHeight() / 2);
            buttonQuitGame.setPosition(mBodyArray.get(4).getPosition().x * mWorldScale - buttonQuitGame.getWidth() / 2,
                    mBodyArray.get(4).getPosition().y * mWorldScale - buttonQuitGame.getHeight() / 2);
            buttonQuitGame.draw(spriteBatch);
        }

        // Score lines show while the leaderboard body is active and are drawn 60 px below the play
        // and leaderboard buttons, so they fall with them.
        if (mBodyArray.get(2).isActive()) {
            // LAST SCORE TEXT
            sbTimer.setLength(0);
            sbTimer.append("Last Score: ").append(iScore);
            FontKerning(sbTimer, mBodyArray.get(1).getPosition().x * mWorldScale, mBodyArray.get(1).getPosition().y * mWorldScale - 60, ALIGN_CENTER, 0, Color.WHITE, 1.0f);

            // BEST SCORE TEXT
            sbTimer.setLength(0);
            sbTimer.append("Best Score: ").append(iHiScore);
            FontKerning(sbTimer, mBodyArray.get(2).getPosition().x * mWorldScale, mBodyArray.get(2).getPosition().y * mWorldScale - 60, ALIGN_CENTER, 0, Color.WHITE, 1.0f);
        }

        // SCORE TEXT
        if (mScreen == 1) {
            // During play the score turns red once it beats the stored high score.
            sbTimer.setLength(0);
            sbTimer.append(iScore);
            FontKerning(sbTimer, 400, 450, ALIGN_CENTER, 1, iScore > iHiScore ? Color.RED : Color.WHITE, 0.75f);

            // HI-SCORE TEXT
            if (iScore > iHiScore && mTextFlash > 0.5f) {
                sbTimer.setLength(0);
                sbTimer.append("High Score");
                FontKerning(sbTimer, 400, 475, ALIGN_CENTER, 0, Color.RED, 0.75f);
            }

            // GET READY
            if (mGetReadyCounter && mTextFlash > 0.5f) {
                sbTimer.setLength(0);
                sbTimer.append("Tap Screen to Start");
                FontKerning(sbTimer, 400, 200, ALIGN_CENTER, 0, Color.WHITE, 0.75f);
            }

            // SPEEDING UP
            if (iScore % 10 == 0 && iScore > 0) {
                // Shown for the whole time the score sits on a multiple of ten, which is when
                // mScrollSpeed has just gone up by one.
                sbTimer.setLength(0);
                sbTimer.append("Speeding Up");
                FontKerning(sbTimer, 400, 240, ALIGN_CENTER, 0, Color.WHITE, 0.5f);
            }
        }

    }

    public void Debug() {
        // Draws Box2D outlines with the physics camera, so they line up in world units.
        if (mDebugRender) renderer.render(world, camera.combined);
    }

    public void PanelMenu() {
        titleSprite.draw(spriteBatch);
    }

    public boolean PanelGameOver() {
        // Waits out the death flash before drawing the title and the blinking text; the return
        // value tells whether the panel drew.
        if (mScreenFlash > 0) {
            mScreenFlash -= Gdx.app.getGraphics().getDeltaTime();
            return false;
        }
        titleSprite.draw(spriteBatch);
        if (mTextFlash > 0.5f) {
            sbTimer.setLength(0);
            sbTimer.append("Game Over");
            FontKerning(sbTimer, 400, 320, ALIGN_CENTER, 0, Color.WHITE, 1.0f);
        }

        return true;
    }

    public void PanelPause() {
        if (mTextFlash > 0.5f) {
            sbTimer.setLength(0);
            sbTimer.append("Paused");
            FontKerning(sbTimer, 400, 320, ALIGN_CENTER, 0, Color.WHITE, 1.0f);
        }
    }

    //
    // LOAD MANAGER
    //
    public void loadManager() {
        // Texture loads through this manager go through the resolution resolver, which picks among
        // the listed suffixes by screen size; resetLevel then queues the atlas, and render
        // finishes loading it.
        atlas = null;
        atlas = new TextureAtlas();
        ResolutionFileResolver.Resolution[] res = {
                new ResolutionFileResolver.Resolution(320, 480, ".320480"),
                new ResolutionFileResolver.Resolution(480, 800, ".480800"),
                new ResolutionFileResolver.Resolution(480, 854, ".480854"),
        };
        ResolutionFileResolver resolver = new ResolutionFileResolver(new InternalFileHandleResolver(), res);
        manager = new AssetManager();
        // textures are resolved according to the screen resolution
        manager.setLoader(Texture.class, new TextureLoader(resolver));
        resetLevel();
    }

    //
    // LOAD SPRITES
    //
    public void loadSprites() {

        // Builds every sprite from the loaded atlas; render calls this once per load, and the flag
        // set at the end stops it from running again.
        bgSprite = atlas.createSprite("bg3");
        bgSprite.setPosition(0, 0);
        // The background is stretched to 800 x 504 px.
        bgSprite.setSize(mScreenWidth, 504);

        titleSprite = atlas.createSprite("title2");
        titleSprite.setPosition(mScreenWidth / 2 - titleSprite.getWidth() / 2, 350);

        hiveSprite = atlas.createSprite("mine");
        hiveSprite.setPosition(0, 250);

        floorSprite = atlas.createSprite("ground");

        // The trail particle sprite; Sprites resets its size for each particle, and the 0.5 alpha
        // makes it translucent.
        PanelFadeSprite = atlas.createSprite("bubble");
        PanelFadeSprite.setSize(2, 2);
        PanelFadeSprite.setColor(1, 1, 1, 0.5f);


        // Regions shark1 to shark5 fill playerSprite in order.
        for (int i = 0; i < playerSprite.length; i++) {
            playerSprite[i] = atlas.createSprite("shark" + String.valueOf(i + 1));
        }

        gateSprite = atlas.createSprite("chain");

        // The two gate caps are separate sprites from the same region, so each keeps its own
        // position.
        gateTopSprite = atlas.createSprite("mine");
        gateBottomSprite = atlas.createSprite("mine");

        buttonPlayGame = atlas.createSprite("btn-play-game");
        buttonResumeGame = atlas.createSprite("btn-resume-game");
        buttonQuitGame = atlas.createSprite("btn-quit-game");
        buttonLeaderboard = atlas.createSprite("btn-leaderboard");

        bSpritesLoaded = true;
    }

    public void LoadSounds() {
        // Sounds load once in create, and every play call is gated on bSound.
        sndScore = Gdx.audio.newSound(Gdx.files.internal("data/snd-score.ogg"));
        sndHiScore = Gdx.audio.newSound(Gdx.files.internal("data/snd-hiscore.ogg"));
        sndHitGate = Gdx.audio.newSound(Gdx.files.internal("data/snd-hit-gate.ogg"));
        sndFall = Gdx.audio.newSound(Gdx.files.internal("data/snd-fall.ogg"));
        sndTap = Gdx.audio.newSound(Gdx.files.internal("data/snd-tap.ogg"));
    }

    public void LoadFont() {
        font[0] = new BitmapFont(Gdx.files.internal("data/24.fnt"), Gdx.files.internal("data/24.png"), false);
        font[1] = new BitmapFont(Gdx.files.internal("data/48.fnt"), Gdx.files.internal("data/48.png"), false);
        // Linear filtering smooths both font textures when text is scaled.
        font[0].getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font[1].getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    public void MainMenu() {
        // The first call in a process skips the banner ad; later calls show it.
        if (bFirstStart) {
            bFirstStart = false;
        } else {
            if (actionResolver != null) actionResolver.toggleBannerAd(true);
        }

        mBodyArray.get(0).setActive(false);
        // Buttons start at x = 20 and 60 units, 60 to 75 units high (above the 48-unit screen),
        // then fall onto the button floor at 15 units.
        mBodyArray.get(1).setTransform(20, (float) (Math.random() * 15 + 60), 0);
        mBodyArray.get(2).setTransform(60, (float) (Math.random() * 15 + 60), 0);

        // The floor is switched on and the buttons woken, so they fall and come to rest on it.
        bdButtonFloor.setActive(true);
        mBodyArray.get(1).setActive(true);
        mBodyArray.get(1).setAwake(true);
        mBodyArray.get(2).setActive(true);
        mBodyArray.get(2).setAwake(true);
    }

    public void RemoveMainMenu() {
        // Undoes MainMenu: hides the banner, reactivates the ball, moves the buttons back up for
        // their next drop and deactivates them along with the floor.
        if (actionResolver != null) actionResolver.toggleBannerAd(false);    // HIDE ADS
        mBodyArray.get(0).setActive(true);
        mBodyArray.get(1).setTransform(20, (float) (Math.random() * 15 + 60), 0);
        mBodyArray.get(2).setTransform(60, (float) (Math.random() * 15 + 60), 0);

        bdButtonFloor.setActive(false);
        mBodyArray.get(1).setActive(false);
        mBodyArray.get(2).setActive(false);
    }

    public void PauseMenu() {
        // Same drop as MainMenu for the resume and quit bodies 3 and 4; the ball is deactivated,
        // so it hangs in place while paused.
        if (actionResolver != null) actionResolver.toggleBannerAd(true);
        mBodyArray.get(0).setActive(false);
        mBodyArray.get(3).setTransform(20, (float) (Math.random() * 15 + 60), 0);
        mBodyArray.get(4).setTransform(60, (float) (Math.random() * 15 + 60), 0);

        bdButtonFloor.setActive(true);
        mBodyArray.get(3).setActive(true);
        mBodyArray.get(3).setAwake(true);
        mBodyArray.get(4).setActive(true);
        mBodyArray.get(4).setAwake(true);
    }

    public void RemovePauseMenu(boolean bPlaySound) {
        // Undoes PauseMenu: hides the banner, reactivates the ball, moves resume and quit back up
        // and deactivates them along with the floor.
        if (actionResolver != null) actionResolver.toggleBannerAd(false);    // HIDE ADS
        mBodyArray.get(0).setActive(true);
        mBodyArray.get(3).setTransform(20, (float) (Math.random() * 15 + 60), 0);
        mBodyArray.get(4).setTransform(60, (float) (Math.random() * 15 + 60), 0);

        bdButtonFloor.setActive(false);
        mBodyArray.get(3).setActive(false);
        mBodyArray.get(4).setActive(false);
    }

    public void UpdatePhysics() {
        // Physics receives four times the frame time, so the world runs faster than real time;
        // fixedStep caps how much it catches up in one frame.
        stepped = fixedStep(Gdx.graphics.getDeltaTime() * 4);
    }

    public void FontKerning(StringBuilder text, float x, float y, int align, int fontsize, Color fontcolor, float fontalpha) {
        // Draws text at (x, y) in pixels with the given colour and alpha. Centre alignment
        // subtracts half the text width and right alignment all of it, so text 120 px wide centred
        // at 400 starts at 340; lines wrap at 600 px.
        font[fontsize].setColor(fontcolor.r, fontcolor.g, fontcolor.b, fontalpha);
        if (align == ALIGN_CENTER) x = x - font[fontsize].getBounds(text).width / 2;
        if (align == ALIGN_RIGHT) x = x - font[fontsize].getBounds(text).width;
        font[fontsize].drawWrapped(spriteBatch, text, x, y, 600);
    }

    /**
     * Advances all game logic by one frame using mDelta; render calls it in states 0, 1 and 4.
     */
    public void UpdateDeltas() {
        // Integer division raises the speed by one every ten points: scores 0-9 give 25, 10-19
        // give 26.
        mScrollSpeed = 25 + iScore / 10;

        if (mScreenFlash > 0) mScreenFlash -= mDelta;

        // FLAPPY BEE HAS DIED - FALLS TO THE GROUND THEN GAME OVER
        if (bFlappyBeeDied) {
            // While dead, rotation grows at 500 degrees per second only when the frame is not 5,
            // and the explode flag is set once the awake body drops below 7 units.
            if (iPlayerFrame != 5) iPlayerRotate += mDelta * 500;
            if (mBodyArray.get(0).isAwake() && mBodyArray.get(0).getPosition().y < mPlayerSize + 1 && !bExplode) {
                bExplode = true;
                iPlayerFrame = 5;
                iPlayerRotate = 0;
            }
            // Game over fires once the ball comes to rest; the button floor check keeps it from
            // repeating, since MainMenu turns that floor on.
            if (!mBodyArray.get(0).isAwake() && !bdButtonFloor.isActive()) {
                // GET HIGH SCORE
                if (iScore > iHiScore) {
                    iHiScore = iScore;
                    if (actionResolver != null) actionResolver.submitHiScore();
                }
                MainMenu();
                mScreen = 4;
            }
        } else {
            // IN THE AIR - SHARK
            if (mBodyArray.get(0).getPosition().x < (mScreenWidth / 2 / mWorldScale)
                    && !bFlappyBeeDied) {
                // Until the ball reaches the 40-unit centre line it slides right at 20 units/s
                // (1.4 s from the start at 12 units), and the floor does not scroll.
                iPlayerRotate = -15;
                mBodyArray.get(0).setTransform(mBodyArray.get(0).getPosition().x + mDelta * 20, mBodyArray.get(0).getPosition().y, 0);
            } else {
                // The floor moves at 12 px per second per speed unit, 300 px/s at speed 25, and
                // wraps after 400 px.
                if (xGround > -400) xGround -= mDelta * mScrollSpeed * 12;
                if (xGround < -400) xGround = 0;
                mHiveX -= mDelta * mScrollSpeed * 12;
            }

            // BEE TRAIL
            if (mBeeTrailTimer > 0) mBeeTrailTimer -= mDelta;
            if (mBeeTrailTimer <= 0) {
                // Spawns a trail particle after a random 0..0.5 s wait, one unit up and to the
                // right of the ball, with size 8..16, overwriting the oldest of the ten slots.
                mBeeTrailTimer = (float) (Math.random() * 0.5);
                mBeeTrail[mBeeTrailOffset][0] = mBodyArray.get(0).getPosition().x + 1;
                mBeeTrail[mBeeTrailOffset][1] = mBodyArray.get(0).getPosition().y + 1;
                mBeeTrail[mBeeTrailOffset][2] = (float) (8 + Math.random() * 8);
                mBeeTrailOffset = (mBeeTrailOffset + 1) % mBeeTrail.length;
            }

            // FLAPPY BEE WINGS
            if (mWingsTimer > 0) mWingsTimer -= mDelta;
            if (mWingsTimer <= 0) {
                // Every 0.1 s the frame steps through 0..3; the score timer can override this with
                // frame 4.
                mWingsTimer = 0.1f;
                iPlayerFrame++;
                iPlayerFrame = iPlayerFrame % 4;
            }

            // ANGLE SHARK
            iPlayerRotate += mBodyArray.get(0).getLinearVelocity().y / 2;
            if (iPlayerRotate > 8) iPlayerRotate = 8;
            if (iPlayerRotate < -8) iPlayerRotate = -8;

            // ONLY ON SCREEN 1
            if (mScreen == 1) {

                // GET READY - NO MOVE
                if (!mGetReadyCounter) {

                    // SCORE TIMER
                    if (mScoreTimer > 0) {
                        mScoreTimer -= mDelta;
                        iPlayerFrame = 4;
                    }

                    // TIMER
                    if (mGateTimer > 0) mGateTimer -= mDelta * mScrollSpeed;
                    // SPAWN GATE
                    if (mGateTimer < 0) {
                        // The timer drains by mDelta * mScrollSpeed, so at speed 25 a reset to 35
                        // spawns a gate every 1.4 s. The new gate enters at x = 900 px, off the
                        // right edge, with a random gap centre of 150..400 px and a gap height of
                        // 170 px, in the next ring slot.
                        mGateTimer = 35;
                        gateArray[gateArrayOffset][0] = (float) (150 + Math.random() * 250);
                        gateArray[gateArrayOffset][1] = 170;
                        gateArray[gateArrayOffset][2] = 900;
                        gateArray[gateArrayOffset][3] = 0;
                        gateArrayOffset += 1;
                        gateArrayOffset = gateArrayOffset % gateArray.length;
                    }

                    // Reset once per frame, so at gate i it holds the nearest gap-edge distance
                    // over gates 0..i.
                    mLowestDistance = 999;

                    for (int i = 0; i < gateArray.length; i++) {
                        // Gates slide left at 10 px per second per speed unit, 250 px/s at speed
                        // 25, and stop moving once past -100 px.
                        if (gateArray[i][2] > -100) gateArray[i][2] -= mDelta * mScrollSpeed * 10;
                        if (!bFlappyBeeDied) {
                            // TOP

                            gateDx = gateArray[i][2] - mBodyArray.get(0).getPosition().x * mWorldScale;
                            // Pixel distance from the ball to this gate's upper gap edge; the
                            // block below does the same for the lower edge.
                            gateDy = gateArray[i][0] + gateArray[i][1] / 2 - mBodyArray.get(0).getPosition().y * mWorldScale;
                            mGateDistance = (float) Math.sqrt(gateDx * gateDx + gateDy * gateDy);

                            if (mGateDistance < mLowestDistance) {
                                mLowestDistance = mGateDistance;
                            }

                            // BOTTOM

                            gateDx = gateArray[i][2] - mBodyArray.get(0).getPosition().x * mWorldScale;
                            gateDy = gateArray[i][0] - gateArray[i][1] / 2 - mBodyArray.get(0).getPosition().y * mWorldScale;
                            mGateDistance = (float) Math.sqrt(gateDx * gateDx + gateDy * gateDy);

                            if (mGateDistance < mLowestDistance) {
                                mLowestDistance = mGateDistance;
                            }
                            // [4] grows while the nearest edge is closer than 400 px and shrinks
                            // while it is farther away.
                            gateArray[i][4] += mDelta * (400 - mLowestDistance);

                            // GAME OVER - GATE
                            if (mLowestDistance < 50 || mBodyArray.get(0).getPosition().x * mWorldScale >= gateArray[i][2] - 20
                                    && mBodyArray.get(0).getPosition().x * mWorldScale <= gateArray[i][2] + 30
                                    && (mBodyArray.get(0).getPosition().y * mWorldScale < gateArray[i][0] - gateArray[i][1] / 2
                                    || mBodyArray.get(0).getPosition().y * mWorldScale > gateArray[i][0] + gateArray[i][1] / 2)
                                    || mBodyArray.get(0).getPosition().y < mPlayerSize) {
                                // Death happens when any gap edge is within 50 px; or when the
                                // ball is in the band from 20 px before to 30 px after the gate x
                                // and outside the gap; or when it drops below 6 units (60 px).
                                bFlappyBeeDied = true;
                                bExplode = false;
                                mScreenFlash = 0.1f;
                                iPlayerFrame = 5;

                                // A ball that dies in mid-air is pushed away from the gate, left
                                // if it is before the gate's x and right otherwise, and then falls
                                // to the ground.
                                if (mBodyArray.get(0).getPosition().y > mPlayerSize) {
                                    mBodyArray.get(0).setAwake(false);
                                    mBodyArray.get(0).setActive(true);
                                    if (mBodyArray.get(0).getPosition().x * mWorldScale < gateArray[i][2]) {
                                        mBodyArray.get(0).setLinearVelocity(-1, 1);
                                    } else {
                                        mBodyArray.get(0).setLinearVelocity(1, 1);
                                    }
                                }
                                if (bSound) {
                                    sndHitGate.play();
                                    sndFall.play();
                                }

                                // DISPLAY AD
                                if (iDieCount % 20 == 19 && actionResolver != null && iScore <= iHiScore) {
                                    // The ad shows on every twentieth death (counter values 19, 39
                                    // and so on), and only if the run did not beat the high score.
                                    actionResolver.showAd();
                                }
                                iDieCount++;
                            }
                        }

                        // SCORED POINT
                        if (gateArray[i][2] < mBodyArray.get(0).getPosition().x * mWorldScale && gateArray[i][3] == 0) {
                            // A gate scores once, when its x passes left of the ball; flag [3]
                            // then blocks repeats, and mScoreTimer holds frame 4 for 0.3 s.
                            iScore++;

                            // The high-score sound plays only on the first point that beats the
                            // stored best.
                            if (iScore == iHiScore + 1) {
                                if (bSound) sndHiScore.play();
                            } else {
                                if (bSound) sndScore.play();
                            }
                            gateArray[i][3] = 1;
                            mScoreTimer = 0.3f;
                        }
                    }

                }
            }
        }

        // fDelta adds up frame time and goes back to zero once it passes 1/30 s.
        if (fDelta > mFrameRate30 ) {
            fDelta = 0f;
        } else {
            fDelta += Gdx.app.getGraphics().getDeltaTime();
        }
    }

}
