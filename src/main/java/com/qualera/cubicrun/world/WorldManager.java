/*
 * Runs the game world: a Box2D world with gravity, the player, active power-up effects, a
 * WorldGenerator that streams level parts, and a 3D camera with shadowed rendering. Play is driven
 * by flags: startAnimation sets startCameraDrive, whose half-second camera swing sets inGame and
 * launches the player, and endAnimation waits 1.5 s and clears inGame. update runs once per frame
 * before render; it advances score, generation and physics only while inGame, then flushes
 * bodiesToDestroy outside the physics step. reset tears down effects, world parts and the player
 * and returns the camera to its menu pose.
 */
package com.qualera.cubicrun.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.qualera.cubicrun.CubicRun;
import com.qualera.cubicrun.utils.AssetPool;
import com.qualera.cubicrun.world.effects.DoubleScoreEffect;
import com.qualera.cubicrun.world.effects.Effect;
import com.qualera.cubicrun.world.effects.MagnetEffect;
import com.qualera.cubicrun.world.effects.SlowMotionEffect;
import com.qualera.cubicrun.world.effects.SuperSpeedEffect;
import com.qualera.cubicrun.world.worldparts.WorldPart;

import java.util.HashMap;

public class WorldManager {

    private static final int STATE_MENU = 0;
    private static final int STATE_START_ANIM = 1;
    private static final int STATE_INGAME = 2;
    private static final int STATE_END_ANIM = 3;
    private static final int STATE_GAMEOVER = 4;

    World world;
    /**
     * Bodies queued for removal; they are destroyed only after world.step in update, and in reset.
     */
    public Array<Body> bodiesToDestroy;
    public Array<Effect> activeEffects;
    /**
     * Finished effects are collected here and removed at the start of the next update, so
     * activeEffects is not changed inside its own loop.
     */
    public Array<Effect> toRemoveEffects;
    public WorldGenerator worldGenerator;
    public Player player;

    ModelBatch modelBatch;
    Environment environment;
    DirectionalShadowLight shadowLight;
    ModelBatch shadowBatch;
    public OrthographicCamera cam;
    public CameraInputController cameraInputController;
    /**
     * Per-frame cache of frustum tests, filled in the shadow pass of render and reused by the main
     * pass.
     */
    HashMap<ModelInstance, Boolean> visibilityMap;
    CubicRun cubicRun;

    private Box2DDebugRenderer debugRenderer;
    private OrthographicCamera debugCam;

    public boolean startCameraDrive;
    /**
     * Timer shared by both camera drives; startAnimation, endAnimation and stopEndAnimation set it
     * back to 0.
     */
    public float camDriveTimer;
    /**
     * Degrees of rotation the start drive has already applied, so each frame applies only the
     * difference.
     */
    private float camDriveRotation;

    public boolean endCameraDrive;

    /**
     * Base simulation rate; calculateTicksPerSecond scales it with distance and slow motion, and
     * 60 means real time.
     */
    float ticksPerSecond;

    boolean inGame;
    public boolean reviving;
    public float prevX;
    float score;
    /**
     * Points from addScore waiting to be folded into the next calculateScore, where double-score
     * multipliers also apply to them.
     */
    float scoreToAdd;

    int state;

    public WorldManager(CubicRun cubicRun) {
        this.cubicRun = cubicRun;

        state = STATE_MENU;

        // Gravity of 20 units/s² downward; the second argument lets idle bodies sleep.
        this.world = new World(new Vector2(0, -20), true);
        this.bodiesToDestroy = new Array<Body>();
        this.activeEffects = new Array<Effect>();
        this.toRemoveEffects = new Array<Effect>();
        this.worldGenerator = new WorldGenerator(this, cubicRun);

        modelBatch = new ModelBatch();

        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
        environment.add(new DirectionalLight().set(0.5f, 0.5f, 0.5f, 0.2f, -1f, 0f));
        shadowLight = new DirectionalShadowLight(1024, 1024, 40f, 20f, 0.1f, 128f);
        environment.add(shadowLight.set(1f, 1f, 1f, 0.2f, -1f, 0f));
        environment.shadowMap = shadowLight;

        shadowBatch = new ModelBatch(new DepthShaderProvider());

        // View 10 units wide with height matched to the screen aspect, e.g. 1920x1080 gives 5.625;
        // it starts at (15, 10, 10), the pose the start drive rotates from.
        cam = new OrthographicCamera(10, Gdx.graphics.getHeight() * (10f / Gdx.graphics.getWidth()));
        cam.position.set(-5 + 20, 10, 10);
        cam.lookAt(5, 0, 0);
        cam.update();

        cameraInputController = new CameraInputController(cam);

        visibilityMap = new HashMap<ModelInstance, Boolean>();

        this.debugRenderer = new Box2DDebugRenderer();

        debugCam = new OrthographicCamera(10, Gdx.graphics.getHeight() * (10f / Gdx.graphics.getWidth()));
        debugCam.translate(5f / 2, Gdx.graphics.getHeight() * (10f / Gdx.graphics.getWidth()) / 2);

        ticksPerSecond = 60;

        player = new Player(cubicRun, world, this);
    }

    public void update(float delta, boolean input) {
        for(Effect effect : toRemoveEffects) {
            activeEffects.removeValue(effect, false);
        }
        toRemoveEffects.clear();
        // Game over becomes a single switch to the revive screen; clearing the flag stops it
        // firing again next frame.
        if(player.isGameOver() && cubicRun.screenIndex == CubicRun.GAME_SCREEN) {
            player.setGameOver(false);
            cubicRun.changeGameScreen(CubicRun.REVIVE_SCREEN);
        }
        float tps = calculateTicksPerSecond();

        if(inGame) {
            score += calculateScore();
            prevX = player.getX();

            worldGenerator.update();

            // Solver iterations scale with simulated time per frame, e.g. delta 1/60 at 60 tps
            // gives 6 velocity and 2 position iterations.
            int velIterations = Math.round(6f * delta * tps);
            int posIterations = Math.round(2f * delta * tps);

            for(WorldPart wp : worldGenerator.getWorldParts()) {
                // Parts and physics advance by delta * tps / 60, so at 84 tps the world runs 1.4
                // times faster than real time.
                wp.update(delta * tps / 60f, player);
            }
            world.step(delta * tps / 60f, velIterations, posIterations);
        }


        // Queued bodies are removed here, after world.step has returned, since Box2D cannot
        // destroy bodies during a step.
        for(Body b : bodiesToDestroy) {
            world.destroyBody(b);
        }
        bodiesToDestroy.clear();

        if(startCameraDrive) {
            startCameraDrive(delta);
        }

        if(endCameraDrive) {
            endCameraDrive(delta);
        }

        if(inGame) {
            translateCameras();
        }

        // Player input is ignored during the start drive; the player still updates while not in
        // game.
        player.update(delta * tps / 60f, input && !startCameraDrive);

        // Effects get the unscaled delta; finished ones are only queued here and removed on the
        // next update.
        for(int i = 0; i < activeEffects.size; i++) {
            Effect effect = activeEffects.get(i);
            effect.update(delta);
            if(effect.isFinished) {
                System.out.println("Effect finished, " + activeEffects.size);
                toRemoveEffects.add(effect);
            }
        }
    }

    /**
     * Score grows with x to the power 1.1, so each unit is worth more farther out: going from x =
     * 100 to 101 adds about 160.23 - 158.49 = 1.74. Pending addScore points join before the
     * DoubleScoreEffect multipliers apply, and stacked effects multiply together.
     */
    public float calculateScore() {
        float score = (float) Math.pow(player.getX(), 1.1f) - (float) Math.pow(prevX, 1.1f);
        score += scoreToAdd;
        scoreToAdd = 0f;
        for(int i = 0; i < activeEffects.size; i++) {
            if(activeEffects.get(i) instanceof DoubleScoreEffect) {
                score *= ((DoubleScoreEffect)activeEffects.get(i)).multiplier;
            }
        }
        return score;
    }

    /**
     * Speeds the game up linearly from 60 tps at x = 0 to 84 at x = 4000 and holds it there, e.g.
     * x = 2000 gives 60 * 1.2 = 72; each slow-motion factor then multiplies in.
     */
    public float calculateTicksPerSecond() {
        float tps = ticksPerSecond;
        if(player.getX() < 4000)
            tps *= 1 + (player.getX() / 4000f) * 0.4f;
        else
            tps *= 1.4f;
        for(int i = 0; i < activeEffects.size; i++) {
            if(activeEffects.get(i) instanceof SlowMotionEffect) {
                tps *= ((SlowMotionEffect)activeEffects.get(i)).factor;
            }
        }
        return tps;
    }

    public void startRevive() {
        reviving = true;
        inGame = true;
        player.startRevive();
    }

    public void removeAllEffects() {
        for(Effect effect : activeEffects) {
            effect.onFinish();
        }
        activeEffects.clear();
    }

    /**
     * Swings the camera -90 degrees about the vertical axis through (5, 0, 0) over 0.5 s with sine
     * easing, carrying (15, 10, 10) toward (-5, 10, 10), the pose translateCameras holds for a
     * player at x = 0. Once the timer passes 0.5 s it enters play and launches the player.
     */
    private void startCameraDrive(float delta) {
        if(camDriveTimer / 0.5f < 1) {
            float newRotation = -90f * Interpolation.sine.apply(camDriveTimer / 0.5f);
            // rotateAround is relative, so only the change since the previous frame is applied.
            cam.rotateAround(new Vector3(5, 0, 0), new Vector3(0, 1, 0), newRotation - camDriveRotation);
            camDriveRotation = newRotation;
        } else {
            inGame = true;
            startCameraDrive = false;
            startGame();
        }
        camDriveTimer += delta;
    }

    public void skipStartAnimation() {
        // Replaces the camera with the final pose of the start drive so play can begin at once.
        cam = new OrthographicCamera(10, Gdx.graphics.getHeight() * (10f / Gdx.graphics.getWidth()));
        cam.position.set(-5, 10, 10);
        cam.lookAt(5, 0, 0);
        cam.update();
        inGame = true;
        startCameraDrive = false;
        camDriveTimer = 0;
        startGame();
    }

    public void startAnimation() {
        // Arms the start drive from the menu position; update then calls startCameraDrive each
        // frame until it finishes.
        cam.position.set(15, 10, 10);
        camDriveTimer = 0;
        camDriveRotation = 0;
        startCameraDrive = true;
        endCameraDrive = false;
    }

    /**
     * Only waits 1.5 s on the shared timer and then leaves play; the camera is not moved here.
     */
    private void endCameraDrive(float delta) {
        if(!(camDriveTimer / 1.5f < 1)) {
            endCameraDrive = false;
            inGame = false;
        }
        camDriveTimer += delta;
    }

    /**
     * Cancels a running end drive without touching inGame.
     */
    public void stopEndAnimation() {
        camDriveTimer = 0;
        camDriveRotation = 0;
        endCameraDrive = false;
    }

    public void endAnimation() {
        System.out.println("EndAnimation");
        camDriveTimer = 0;
        camDriveRotation = 0;
        endCameraDrive = true;
    }

    private void startGame() {
        // Launches the player to the right at 8 units/s.
        player.getBody().setLinearVelocity(8f, 0);
    }

    private void translateCameras() {
        // Keeps the main camera 5 units behind the player and the debug camera centred 2.5 units
        // ahead; render calls cam.update, so the move shows in the same frame.
        cam.position.set(player.getX() - 5, 10, 10);

        debugCam.position.set(player.getX() + 5f / 2, debugCam.viewportHeight / 2, 0);
    }

    public void reset() {
        // Puts the camera back at the constructor's menu pose so startAnimation can swing it
        // again.
        cam.up.set(0, 1, 0);
        cam.position.set(-5 + 20, 10, 10);
        cam.lookAt(5, 0, 0);
        cam.update();
        debugCam.translate(5, Gdx.graphics.getHeight() * (10f / Gdx.graphics.getWidth()) / 2);
        for(Body b : bodiesToDestroy) {
            world.destroyBody(b);
        }
        bodiesToDestroy.clear();
        cubicRun.assetPool = new AssetPool(cubicRun);
        // Effects finish while the old player's body still exists, since onFinish may read it.
        for(Effect e : activeEffects)
            e.onFinish();
        activeEffects.clear();
        // Must run before the player is replaced, since resetWorld destroys the current player's
        // body.
        worldGenerator.resetWorld();
        player = new Player(cubicRun, world, this);
        score = 0;
        scoreToAdd = 0;
        ticksPerSecond = 60;
        prevX = 0;
        score = 0;
    }

    /**
     * Draws twice: a depth pass into the shadow map centred on the player's x, then the lit pass.
     * Each model's frustum test is made once in the first pass and looked up in the second; the
     * player is drawn in both passes without a test.
     */
    public void render() {
        visibilityMap.clear();
        cam.update(true);
        shadowLight.begin(new Vector3(player.getX(), cam.position.y, cam.position.z), cam.direction);
        shadowBatch.begin(shadowLight.getCamera());
        player.render(shadowBatch);
        for (WorldPart worldPart : worldGenerator.getWorldParts()) {
            for (ModelInstance modelInstance : worldPart.getModels()) {
                visibilityMap.put(modelInstance, isVisible(cam, modelInstance));
                if (visibilityMap.get(modelInstance)) {
                    shadowBatch.render(modelInstance);
                }
            }
        }
        shadowBatch.end();
        shadowLight.end();
        modelBatch.begin(cam);
        player.render(modelBatch, environment);
        for(WorldPart worldPart : worldGenerator.getWorldParts()) {
            for (ModelInstance modelInstance : worldPart.getModels()) {
                if (visibilityMap.get(modelInstance)) {
                    modelBatch.render(modelInstance, environment);
                }
            }
        }
        modelBatch.end();
    }

    /**
     * Points are held until the next calculateScore, which runs only while in game.
     */
    public void addScore(float f) {
        scoreToAdd += f;
    }

    //Returns whether there is currently an active effect of MagnetEffect
    public boolean isMagnetEffectActive() {
        boolean found = false;
        for(Effect e : activeEffects) {
            if(e instanceof MagnetEffect) {
                found = true;
                break;
            }
        }
        return found;
    }

    //Returns whether there is currently an active effect of SlowMotionEffect
    public boolean isSlowMotionEffectActive() {
        boolean found = false;
        for(Effect e : activeEffects) {
            if(e instanceof SlowMotionEffect) {
                found = true;
                break;
            }
        }
        return found;
    }

    //Returns whether there is currently an active effect of DoubleScoreEffect
    public boolean isDoubleScoreEffectActive() {
        boolean found = false;
        for(Effect e : activeEffects) {
            if(e instanceof DoubleScoreEffect) {
                found = true;
                break;
            }
        }
        return found;
    }

    //Returns whether there is currently an active effect of SuperSpeedEffect
    public boolean isSuperSpeedEffectActive() {
        boolean found = false;
        for(Effect e : activeEffects) {
            if(e instanceof SuperSpeedEffect) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Moves the model's local bounding box by only the translation of its transform, then tests
     * that box against the camera frustum.
     */
    public boolean isVisible(final Camera cam, final ModelInstance modelInstance) {
        final BoundingBox box = modelInstance.calculateBoundingBox(new BoundingBox());
        final Vector3 translation = modelInstance.transform.getTranslation(new Vector3());
        box.set(box.min.add(translation), box.max.add(translation));
        return cam.frustum.boundsInFrustum(box);
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public boolean isInGame() {
        return inGame;
    }

    public float getTicksPerSecond() {
        return ticksPerSecond;
    }

    public void setTicksPerSecond(float ticksPerSecond) {
        this.ticksPerSecond = ticksPerSecond;
    }
}
