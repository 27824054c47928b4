/*
 * Builds a fresh Phone and watches the splash screen give way to the main menu. It checks that the
 * sign-in helper exists, that the ad library does not take the back key, and that the menu shows a
 * high score of 0, 0 coins and the start prompt, with the player at x 0.
 */
package com.qualera.cubicrun;

import com.chartboost.sdk.Chartboost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsTheLogoThenTheMainMenuShowsHighScoreAndCoins() {
        Phone phone = new Phone();
        assertNotNull(phone.activity().gameHelper);
        assertFalse(Chartboost.onBackPressed());
        // After 1.4 seconds the splash is still shown; it has to leave within the next 10 seconds.
        phone.waitSeconds(1.4f);
        assertEquals(CubicRun.SPLASH_SCREEN, phone.game().screenIndex);
        Play.until(phone, 10, () -> phone.game().screenIndex != CubicRun.SPLASH_SCREEN);
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("screen: MainMenuScreen"));
        assertTrue(screen, screen.contains("label 0\n  label \\0\n  label TAP TO START!"));
        assertTrue(phone.game().worldManager.player.getX() == 0);
    }
}
