/*
 * Loads world parts from text into a Box2D World of its own, with gravity -20, and checks parsing,
 * header errors, moving and falling blocks, coin values by level and distance, the score and speed
 * formulas, effects, and super speed ending on an entry point. Most tests call the world code
 * directly instead of tapping. The @Before method starts the game, so phone.game(), the shop and
 * the world manager are ready in each test.
 */
package com.qualera.cubicrun;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.shop.Statistics;
import com.qualera.cubicrun.world.WorldManager;
import com.qualera.cubicrun.world.effects.DoubleScoreEffect;
import com.qualera.cubicrun.world.effects.Effect;
import com.qualera.cubicrun.world.effects.MagnetEffect;
import com.qualera.cubicrun.world.effects.SlowMotionEffect;
import com.qualera.cubicrun.world.effects.SuperSpeedEffect;
import com.qualera.cubicrun.world.worldparts.FallingBody;
import com.qualera.cubicrun.world.worldparts.MovingBody;
import com.qualera.cubicrun.world.worldparts.WorldPart;
import com.qualera.cubicrun.world.worldparts.WorldPartLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class WorldRulesTest {

    /**
     * Width 30, entry point 3,2, one row each for BLOCKS, MOVING_BLOCKS and FALLING_BLOCKS, and a
     * COIN_SPAWN row under ITEMS, ending with END.
     */
    private static final String PART = "1\n2\n30\n3,2\nBLOCKS\n2,0,4,1\nMOVING_BLOCKS\n10,0,2,1,14,0,2\nFALLING_BLOCKS\n"
            + "20,0,2,1,18\nITEMS\nCOIN_SPAWN\n5,1,3,1\nEND\n";

    private Phone phone;
    private World world;

    @Before
    public void startGame() {
        phone = Play.start();
        // A separate world, so getBodyCount counts only the bodies of the part loaded here.
        world = new World(new Vector2(0, -20), true);
    }

    private WorldPart load(String part) throws Exception {
        // Every part is laid at x 100.
        return new WorldPartLoader().loadWorldPart(part, 100, 1, world, phone.game());
    }

    @Test
    public void aPartGivesItsBlocksSpawnPointsAndEntryPointAtTheOffset() throws Exception {
        WorldPart part = load(PART);
        // At offset 100 the entry point 3,2 reads back as (103,3), and the COIN_SPAWN row gives
        // three points at y 2, from x 104 to 106.
        assertEquals(new Vector2(103, 3), part.getSaveEntryPoint());
        assertEquals(100, part.getxStart(), 0);
        assertEquals(30, part.getWidth(), 0);
        assertEquals(1, part.getStaticBodies().size);
        assertEquals(1, part.getMovingBodies().size);
        assertEquals(1, part.getFallingBodies().size);
        assertEquals(3, part.getModels().size);
        assertEquals("[(104.0,2.0), (105.0,2.0), (106.0,2.0)]", part.getItemSpawnPoints().toString());
        // One body for each block row.
        assertEquals(3, world.getBodyCount());
    }

    @Test
    public void aPartWithoutItsHeadersFailsWithTheirLine() {
        // Each case drops one header; the message must name the exact line the loader reports, 4
        // for BLOCKS and 12 for COIN_SPAWN.
        for (String[] broken : new String[][]{
                {PART.replace("BLOCKS\n2,0", "2,0"), "Error occurred at line 4!"},
                {PART.replace("ITEMS\nCOIN_SPAWN\n", "ITEMS\n"), "Error occurred at line 12!"}}) {
            try {
                load(broken[0]);
                fail();
            } catch (Exception e) {
                assertEquals("Error while loading WorldPart\n" + broken[1], e.getMessage());
            }
        }
    }

    @Test
    public void aMovingBlockTurnsAtItsEndAndAFallingBlockDropsPastItsTrigger() throws Exception {
        WorldPart part = load(PART);
        MovingBody moving = part.getMovingBodies().first();
        FallingBody falling = part.getFallingBodies().first();
        com.badlogic.gdx.physics.box2d.Body movingBody = (com.badlogic.gdx.physics.box2d.Body) Phone.get(moving, "body");
        com.badlogic.gdx.physics.box2d.Body fallingBody = (com.badlogic.gdx.physics.box2d.Body) Phone.get(falling, "body");
        // Each frame updates the blocks first and then steps the world by the same time.
        for (int i = 0; i < 90; i++) {
            moving.update(Phone.FRAME);
            // 117.9 and 118.1 sit on either side of 118, which is 100 plus the 18 at the end of
            // the FALLING_BLOCKS row, so the block stays kinematic here.
            falling.update(Phone.FRAME, 117.9f);
            world.step(Phone.FRAME, 6, 2);
        }
        assertEquals(2, movingBody.getLinearVelocity().x, 1e-4);
        assertTrue(movingBody.getPosition().x > 112.5f);
        assertEquals(BodyDef.BodyType.KinematicBody, fallingBody.getType());
        for (int i = 0; i < 40; i++) {
            moving.update(Phone.FRAME);
            falling.update(Phone.FRAME, 118.1f);
            world.step(Phone.FRAME, 6, 2);
        }
        // By now the moving block has turned and runs at -2, and the falling block has become
        // dynamic and dropped below 0.5.
        assertEquals(-2, movingBody.getLinearVelocity().x, 1e-4);
        assertEquals(BodyDef.BodyType.DynamicBody, fallingBody.getType());
        assertTrue(fallingBody.getPosition().y < 0.5f);
    }

    @Test
    public void coinsTurnRedAndBlueByTheCoinLevelAndTheDistance() throws Exception {
        WorldPart part = load(PART);
        WorldManager manager = phone.game().worldManager;
        // Each row gives coinLevel, x, the int passed to createCoin and the expected value; for
        // example at level 3 and x 900, 6 gives 4, 7 gives 2 and 8 gives 1, while at level 0 a 6
        // gives only 1.
        int[][] cases = {{0, 900, 6, 1}, {3, 900, 6, 4}, {3, 900, 7, 2}, {3, 900, 8, 1}, {3, 300, 4, 2}, {3, 300, 5, 1},
                {1, 300, 4, 1}, {1, 500, 4, 2}, {4, 500, 6, 4}};
        for (int[] c : cases) {
            Shop.shopInventory.coinLevel = c[0];
            assertEquals(java.util.Arrays.toString(c), c[3], part.createCoin(new Vector2(c[1], 1), c[2], manager).getValue());
        }
    }

    @Test
    public void doubleScoreDoublesTheScoreAndSlowMotionAndTheCapSetTheSpeed() {
        WorldManager manager = phone.game().worldManager;
        manager.player.getBody().setTransform(10, 0.25f, 0);
        manager.addScore(20);
        // 10^1.1 is about 12.59, so the score is about 32.59.
        assertEquals(Math.pow(10, 1.1) + 20, manager.calculateScore(), 1e-3);
        manager.activeEffects.add(new DoubleScoreEffect(5, manager, 2));
        manager.addScore(20);
        // With double score active the expected score is 2 × (12.59 + 20), about 65.18.
        assertEquals(2 * (Math.pow(10, 1.1) + 20), manager.calculateScore(), 1e-3);
        manager.player.getBody().setTransform(2000, 0.25f, 0);
        // 72 ticks per second at x 2000, and at x 9000 the cap of 84; slow motion halves that to
        // 42.
        assertEquals(72, manager.calculateTicksPerSecond(), 1e-3);
        manager.player.getBody().setTransform(9000, 0.25f, 0);
        assertEquals(84, manager.calculateTicksPerSecond(), 1e-3);
        manager.activeEffects.add(new SlowMotionEffect(5, manager));
        assertEquals(42, manager.calculateTicksPerSecond(), 1e-3);
    }

    @Test
    public void anEffectFinishesOnceAndASecondPickupAddsTime() throws Exception {
        // A one-element array, so the anonymous class can count the calls.
        int[] finished = {0};
        Effect effect = new Effect(1) {
            @Override
            public void onFinish() {
                finished[0]++;
            }
        };
        // An update before start does nothing.
        effect.update(2);
        assertEquals("nothing before start", 0, finished[0]);
        effect.start();
        effect.update(0.6f);
        effect.update(0.6f);
        // The first two updates already pass the 1-second duration; onFinish runs once, not again
        // on the third.
        effect.update(0.6f);
        assertEquals(1, finished[0]);
        assertTrue(effect.isFinished);

        WorldPart part = load(PART);
        WorldManager manager = phone.game().worldManager;
        // Two items of type 0 picked up in a row give one magnet effect with twice the shop time,
        // and the magnet counter goes up by two.
        part.createItem(new Vector2(104, 2), 0).pickUp();
        part.createItem(new Vector2(105, 2), 0).pickUp();
        assertEquals(1, manager.activeEffects.size);
        assertTrue(manager.activeEffects.first() instanceof MagnetEffect);
        assertEquals(2 * Shop.getMagnetShopEntry().time, manager.activeEffects.first().duration, 0);
        assertEquals(2, Statistics.magnetCollected);

        // Each effect is started and then updated by 99 seconds, past its end, after which every
        // instanceActive flag must be false.
        for (Effect each : new Effect[]{manager.activeEffects.first(), new DoubleScoreEffect(1, manager, 2),
                new SlowMotionEffect(1, manager), new SuperSpeedEffect(1, manager.player, 16)}) {
            each.start();
            each.update(0.6f);
            each.update(99);
        }
        assertEquals("[false, false, false, false]", java.util.Arrays.toString(new boolean[]{MagnetEffect.instanceActive,
                DoubleScoreEffect.instanceActive, SlowMotionEffect.instanceActive, SuperSpeedEffect.instanceActive}));
    }

    @Test
    public void superSpeedFliesAtItsSpeedThenGlidesOntoTheNextEntryPointInSlowMotion() {
        Play.startRun(phone);
        WorldManager manager = phone.game().worldManager;
        // Super speed for 1 second at 16; one frame later the player moves at exactly 16.
        Effect effect = new SuperSpeedEffect(1, manager.player, 16);
        manager.activeEffects.add(effect);
        effect.start();
        phone.frame();
        assertEquals(16, manager.player.getBody().getLinearVelocity().x, 1e-3);
        float[] fastest = {0}, slowest = {99};
        // Until slow motion begins, records the fastest and slowest speed of the player.
        Play.until(phone, 6, () -> {
            if (manager.isSlowMotionEffectActive())
                return true;
            fastest[0] = Math.max(fastest[0], manager.player.getBody().getLinearVelocity().x);
            slowest[0] = Math.min(slowest[0], manager.player.getBody().getLinearVelocity().x);
            return false;
        });
        // The speed never rises above 16, and it drops below 15 at some point before slow motion
        // starts.
        assertTrue("glides, no leap: " + fastest[0], fastest[0] <= 16.001f);
        assertTrue("far from the entry point it glides at run speed: " + slowest[0], slowest[0] < 15);
        Vector2 at = manager.player.getBody().getPosition();
        boolean onEntryPoint = false;
        // The player's position must match some part's entry point to within 0.001.
        for (WorldPart part : manager.worldGenerator.getWorldParts())
            onEntryPoint |= part.getSaveEntryPoint().epsilonEquals(at, 1e-3f);
        assertTrue(at.toString(), onEntryPoint);
    }
}
