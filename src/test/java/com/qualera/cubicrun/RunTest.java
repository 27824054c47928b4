/*
 * Plays whole runs through Play and Phone: the start tap and camera swing, scoring, jumps, world
 * parts laid ahead and dropped behind, a part file that cannot be read, coins, items, revives,
 * game over with the high score saved and submitted, and the back key. Runs end through Play.die,
 * which keeps running without jumps until the screen index changes.
 */
package com.qualera.cubicrun;

import com.badlogic.gdx.utils.Array;
import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.shop.Statistics;
import com.qualera.cubicrun.world.WorldManager;
import com.qualera.cubicrun.world.effects.Effect;
import com.qualera.cubicrun.world.effects.SuperSpeedEffect;
import com.qualera.cubicrun.world.worldparts.WorldPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RunTest {

    @Test
    public void aTapStartsARunWhoseScoreGrowsWithTheDistance() {
        Phone phone = Play.start();
        // The tap switches to the game screen at once, but isInGame stays false until the
        // 0.6-second camera swing is over.
        phone.tap(540, 1500);
        assertEquals(CubicRun.GAME_SCREEN, phone.game().screenIndex);
        assertFalse(phone.game().worldManager.isInGame());
        phone.waitSeconds(0.6f);
        WorldManager world = phone.game().worldManager;
        assertTrue(world.isInGame());
        phone.waitSeconds(1);
        float x = world.player.getX(), score = world.getScore();
        // One second after the swing the player has passed x 5 and scored.
        assertTrue(x > 5 && score > 0);
        phone.waitSeconds(0.5f);
        assertTrue(world.player.getX() > x && world.getScore() > score);
        String screen = phone.screen();
        // The HUD shows the score cut to an int, followed by the coin label, which is 0 in a fresh
        // run.
        assertTrue(screen, screen.contains("label " + (int) world.getScore() + "\n  label \\ 0\n"));
    }

    @Test
    public void aTapMakesThePlayerJumpFromTheGround() {
        Phone phone = Play.start();
        Play.startRun(phone);
        phone.waitSeconds(0.5f);
        // After half a second on the ground a tap jumps, and 0.3 seconds later the player is above
        // 1.5.
        phone.tap(540, 1000);
        phone.waitSeconds(0.3f);
        assertTrue(phone.game().worldManager.player.getY() > 1.5f);
        assertEquals(1, Statistics.jumpCount);
        // This tap comes while the player is in the air, so jumpCount stays at 1.
        phone.tap(540, 1000);
        assertEquals("no jump in the air", 1, Statistics.jumpCount);
    }

    @Test
    public void partsAreLaidAheadAndDroppedBehind() {
        Phone phone = Play.start();
        Play.startRun(phone);
        Array<WorldPart> parts = phone.game().worldManager.worldGenerator.getWorldParts();
        // runUntil jumps over gaps and walls, so the run gets past x 80 instead of ending.
        Play.runUntil(phone, 40, () -> phone.game().worldManager.player.getX() > 80);
        WorldPart last = parts.get(parts.size - 1);
        // Parts behind the player are gone, since the first starts after -5, and the last reaches
        // at least 16 units ahead of the player.
        assertTrue(parts.get(0).getxStart() > -5);
        assertTrue(last.getxStart() + last.getWidth() >= phone.game().worldManager.player.getX() + 16);
    }

    @Test
    public void aPartThatCannotBeReadIsReportedAndTheRunGoesOn() {
        Phone phone = Play.start();
        // Phone.get and Phone.set read and write private fields by name; every part except
        // start.wp gets a text that ends right after its entry point, with no section header.
        for (Object entry : (Array<?>) Phone.get(phone.game().worldManager.worldGenerator, "worldPartEntries"))
            if (!Phone.get(entry, "path").equals("world/world_parts/start.wp"))
                Phone.set(entry, "content", "1\n0\n30\n5,0.25\nEND\n");
        // The loader's report goes to System.err, so it is caught in a buffer; the finally block
        // restores the stream even when the run fails.
        PrintStream err = System.err;
        ByteArrayOutputStream reported = new ByteArrayOutputStream();
        System.setErr(new PrintStream(reported, true));
        try {
            Play.startRun(phone);
            Play.until(phone, 10, () -> phone.game().worldManager.player.getX() > 25);
        } finally {
            System.setErr(err);
        }
        assertTrue(reported.toString().contains("Error while loading WorldPart\nError occurred at line 4!"));
        assertEquals(CubicRun.GAME_SCREEN, phone.game().screenIndex);
        // Every other part fails to load, so start.wp is the only part in the list while the run
        // goes on.
        assertEquals(1, phone.game().worldManager.worldGenerator.getWorldParts().size);
    }

    @Test
    public void touchingACoinAddsItsValueToTheCoinsAndTwentyTimesToTheScore() {
        Phone phone = Play.start();
        Play.startRun(phone);
        Play.runUntil(phone, 30, () -> Shop.getCoinCount() > 0);
        WorldManager world = phone.game().worldManager;
        assertEquals(Statistics.coinsCollected, Shop.getCoinCount());
        // The bound allows 1 for rounding: at x 50 with 3 coins, 50^1.1 is about 73.9, plus 60,
        // minus 1, gives about 132.9.
        world.update(0, false);
        assertTrue(world.getScore() >= Math.pow(world.player.getX(), 1.1) + 20 * Shop.getCoinCount() - 1);
    }

    @Test
    public void anItemReplacesACoinAndItsPickupStartsItsEffect() {
        Phone phone = Play.start();
        Play.startRun(phone);
        // Runs until one of the three pickup counters rises; the slow-motion counter is not among
        // them.
        Play.runUntil(phone, 60, () -> Statistics.magnetCollected + Statistics.doubleScoreCollected + Statistics.superSpeedCollected > 0);
        WorldManager world = phone.game().worldManager;
        assertEquals(1, world.activeEffects.size);
        assertTrue(world.isMagnetEffectActive() || world.isDoubleScoreEffectActive() || world.isSuperSpeedEffectActive());
    }

    @Test
    public void aReviveBringsThePlayerBackOnceThenTheRunEnds() {
        Phone phone = Play.start();
        Play.startRun(phone);
        Play.die(phone);
        // A fresh start has one revive, so the first death goes to the revive screen instead of
        // game over.
        assertEquals(CubicRun.REVIVE_SCREEN, phone.game().screenIndex);
        phone.waitSeconds(0.5f);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("1 revive(s) left"));
        Play.tap(phone, "REVIVE");
        WorldManager world = phone.game().worldManager;
        Array<WorldPart> parts = world.worldGenerator.getWorldParts();
        // The revive is used up, and the player is placed above -5 and running again.
        assertEquals(0, Shop.getReviveCount());
        assertEquals(CubicRun.GAME_SCREEN, phone.game().screenIndex);
        float x = world.player.getX();
        assertTrue(world.player.getY() > -5);
        phone.waitSeconds(0.2f);
        assertTrue(world.player.getX() > x);
        Play.die(phone);
        // With no revive left, the second death goes straight to the game over screen.
        assertEquals("no revive left", phone.game().gameScreens[CubicRun.GAMEOVER_SCREEN], phone.game().getScreen());
    }

    @Test
    public void gameOverKeepsTheHighScoreCountsTheRunSubmitsItAndATapRestarts() {
        Phone phone = Play.start();
        // Tapping the leaderboard button signs in first, so game over can submit the score.
        Play.tap(phone, "leaderboards_button");
        Play.startRun(phone);
        Play.die(phone);
        // Without a tap, the revive screen gives way to game over within these 4.5 seconds.
        phone.waitSeconds(4.5f);
        assertEquals(CubicRun.GAMEOVER_SCREEN, phone.game().screenIndex);
        int score = (int) phone.game().worldManager.getScore();
        String screen = phone.screen();
        assertTrue(screen, screen.contains("label " + score + "\n  label \\ " + Shop.getCoinCount() + "\n"));
        assertEquals(score, Statistics.getHighScore());
        assertEquals(1, Statistics.runCount);
        // The high score is saved in the "statistics" preferences; the default of -1 would show
        // that it is missing.
        assertEquals(score, RuntimeEnvironment.getApplication().getSharedPreferences("statistics", 0).getInt("high_score", -1));
        // The API client holds the submitted score as the best score for the leaderboard id.
        assertEquals(Long.valueOf(score), phone.activity().gameHelper.getApiClient().getBestScores().get("placeholder-leaderboard-id"));
        phone.waitSeconds(1);
        // After a second on game over, a tap starts a new run at once.
        phone.tap(540, 1000);
        phone.waitSeconds(1);
        assertEquals(CubicRun.GAME_SCREEN, phone.game().screenIndex);
        assertTrue(phone.game().worldManager.isInGame());
        WorldPart first = phone.game().worldManager.worldGenerator.getWorldParts().get(0);
        assertEquals("the new run starts on start.wp", 40, first.getWidth(), 0);
        // A run that ends while super speed, started as SuperSpeedItem starts it, is still on.
        WorldManager world = phone.game().worldManager;
        // Built from the shop entry's time and extra value.
        Effect superSpeed = new SuperSpeedEffect(Shop.getSuperSpeedShopEntry().time, world.player, Shop.getSuperSpeedShopEntry().extraValue);
        world.activeEffects.add(superSpeed);
        superSpeed.start();
        // Moving the player down to y -6 makes the run end on the next frames.
        world.player.getBody().setTransform(world.player.getX(), -6, 0);
        Play.die(phone);
        // The revive was not used earlier, so this death brings the revive screen again; a tap at
        // the top, away from the REVIVE button, must lead to game over within a second.
        phone.tap(540, 100);
        Play.until(phone, 1, () -> phone.game().screenIndex == CubicRun.GAMEOVER_SCREEN);
        phone.waitSeconds(1);
        // The effect is still active when game over is shown.
        assertTrue(world.isSuperSpeedEffectActive());
        phone.tap(540, 1000);
        Play.until(phone, 1, () -> phone.game().screenIndex == CubicRun.GAME_SCREEN);
        // Even so, the new run puts the player back at x 0.
        assertEquals(0, world.player.getX(), 0);
    }

    @Test
    public void theBackKeyLeavesGameOverForTheMainMenu() {
        Phone phone = Play.start();
        Play.startRun(phone);
        Play.die(phone);
        phone.waitSeconds(4.5f);
        assertEquals(CubicRun.GAMEOVER_SCREEN, phone.game().screenIndex);
        // Back on game over leads to the main menu.
        phone.back();
        phone.waitSeconds(1);
        assertEquals(CubicRun.MAINMENU_SCREEN, phone.game().screenIndex);
    }
}
