/*
 * Drives the menus through Play and Phone: it seeds saved integers in shared preferences, taps
 * buttons by name and reads the rendered screen text back to check labels and screen indices. The
 * statistics, credits, leaderboard and sign-out tests each use one fresh start. The last test buys
 * items, plays one run to game over, restarts the Phone and compares the shop and statistics
 * values from before and after, so it fails if any of them is not read back from storage.
 */
package com.qualera.cubicrun;

import com.badlogic.gdx.Gdx;
import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.shop.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void statisticsShowTheSavedCountsUntilBack() {
        // Each "file/key" string is split at the slash and stored as an int in that shared
        // preferences file before the game starts, so every count on the statistics screen has its
        // own value.
        Phone phone = Play.start("statistics/high_score", 120, "statistics/run_count", 3, "statistics/jump_count", 7,
                "statistics/coins_collected", 40, "statistics/magnet_collected", 2, "statistics/slow_motion_collected", 4,
                "statistics/super_speed_collected", 5);
        Play.tap(phone, "stats_button");
        String screen = phone.screen();
        // screen() writes a multi-line label with " | " between its lines, so the empty segment is
        // the blank line after the high score.
        assertTrue(screen, screen.contains("label HighScore: 120 |  | Runs: 3 | Jumps: 7 | Coins: 40 | Magnets: 2 | SlowMotion: 4 | SuperSpeed: 5\n"));
        phone.back();
        // The one-second wait lets the screen change finish before the index is read.
        phone.waitSeconds(1);
        assertEquals(CubicRun.MAINMENU_SCREEN, phone.game().screenIndex);
    }

    @Test
    public void creditsShowTheCreditsFileAndGoBackToTheStatistics() {
        Phone phone = Play.start();
        Play.tap(phone, "stats_button");
        Play.tap(phone, "CREDITS");
        String screen = phone.screen();
        // The expected text comes from the same asset file, trimmed and with its line breaks
        // written the way screen() writes them, so the test keeps up with edits to the credits.
        String credits = Gdx.files.internal("credits/credits.txt").readString().trim().replace("\n", " | ");
        assertTrue(screen, screen.contains("label " + credits + "\n"));
        // Back from the credits returns to the statistics screen, not to the main menu.
        Play.tap(phone, "shop_back");
        assertEquals(CubicRun.STATS_SCREEN, phone.game().screenIndex);
    }

    @Test
    public void theLeaderboardButtonSignsInFirstThenOpensTheLeaderboard() {
        Phone phone = Play.start();
        Play.tap(phone, "leaderboards_button");
        String screen = phone.screen();
        // The first tap only signs in, and it starts no activity.
        assertTrue(screen, screen.contains("games service: signed in"));
        assertFalse(screen, screen.contains("started activity"));
        // Once signed in, the same button opens the leaderboard activity and the game stays on the
        // main menu.
        Play.tap(phone, "leaderboards_button");
        screen = phone.screen();
        assertTrue(screen, screen.contains("started activity com.google.android.gms.games.SHOW_LEADERBOARD leaderboard:placeholder-leaderboard-id"));
        assertEquals(CubicRun.MAINMENU_SCREEN, phone.game().screenIndex);
    }

    @Test
    public void signOutSignsThePlayerOut() {
        Phone phone = Play.start();
        phone.game().platformCommunication.signIn();
        assertTrue(phone.game().platformCommunication.isSignedIn());
        phone.game().platformCommunication.signOut();
        assertFalse(phone.game().platformCommunication.isSignedIn());
    }

    @Test
    public void progressIsReadBackAtTheNextStart() {
        // 1550 coins cover exactly the revive at 250, the first coin upgrade at 300 and the king
        // at 1000, leaving 0.
        Phone phone = Play.start("shop_data/coin_count", 1550);
        Play.tap(phone, "shop_button");
        Play.tap(phone, "\\250");
        Play.tap(phone, "\\300");
        Play.tap(phone, "Characters");
        Play.tap(phone, "\\1000");
        phone.back();
        phone.waitSeconds(1);
        Play.startRun(phone);
        Play.die(phone);
        // The 4.5 seconds let the revive screen give way to game over, where the run is counted.
        phone.waitSeconds(4.5f);
        int[] before = progress();
        assertEquals(1, Statistics.runCount);
        // restart builds the game again, so every value compared below must come back from
        // storage.
        phone.restart();
        Play.until(phone, 5, () -> phone.game().screenIndex == CubicRun.MAINMENU_SCREEN);
        assertEquals(Arrays.toString(before), Arrays.toString(progress()));
        assertTrue(phone.screen().contains("label " + Statistics.getHighScore() + "\n"));
    }

    /**
     * Packs the saved values into one array so that a single comparison reports any value that
     * changed; the king flag becomes 1 or 0.
     */
    private static int[] progress() {
        return new int[]{Shop.getCoinCount(), Shop.getReviveCount(), Shop.shopInventory.coinLevel,
                Shop.shopInventory.selectedChar, Shop.shopInventory.kingUnlocked ? 1 : 0, Statistics.getHighScore(),
                Statistics.runCount, Statistics.jumpCount, Statistics.coinsCollected};
    }
}
