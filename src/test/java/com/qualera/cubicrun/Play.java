package com.qualera.cubicrun;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;
import com.qualera.cubicrun.world.Player;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import phone.Phone;

import static org.junit.Assert.assertTrue;

/**
 * Starts and plays the game on the phone stand-in for the tests.
 */
final class Play {

    /**
     * Starts the game with these saved integers ("file/key", value, ...) and waits until the main
     * menu is shown.
     */
    static Phone start(Object... saved) {
        for (int i = 0; i < saved.length; i += 2) {
            String[] fileAndKey = ((String) saved[i]).split("/");
            RuntimeEnvironment.getApplication().getSharedPreferences(fileAndKey[0], Context.MODE_PRIVATE).edit()
                    .putInt(fileAndKey[1], (Integer) saved[i + 1]).commit();
        }
        Phone phone = new Phone();
        until(phone, 5, () -> phone.game().screenIndex == CubicRun.MAINMENU_SCREEN);
        // The menu slides in.
        phone.waitSeconds(0.6f);
        return phone;
    }

    /**
     * Taps the main menu to start a run and waits until the camera swing is over.
     */
    static void startRun(Phone phone) {
        phone.tap(540, 1500);
        until(phone, 2, () -> phone.game().worldManager.isInGame());
    }

    /**
     * Taps the button shown with that name, failing where there is none, and lets a second pass.
     */
    static void tap(Phone phone, String name) {
        assertTrue("no button " + name + " on " + phone.screen(), phone.tap(name));
        phone.waitSeconds(1);
    }

    /**
     * Runs frames until the condition holds, failing after the given seconds.
     */
    static void until(Phone phone, float seconds, BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("gave up after " + seconds + " s on " + phone.screen(), i < seconds / Phone.FRAME);
            phone.frame();
        }
    }

    /**
     * Plays the run as a person would, jumping over gaps and walls, until the condition holds.
     */
    static void runUntil(Phone phone, float seconds, BooleanSupplier condition) {
        until(phone, seconds, () -> {
            if (condition.getAsBoolean())
                return true;
            Player player = phone.game().worldManager.player;
            if (phone.game().screenIndex == CubicRun.GAME_SCREEN && player.isOnGround() && hazardAhead(player))
                phone.tap(540, 1000);
            return false;
        });
    }

    private static boolean hazardAhead(Player player) {
        Vector2 ground = player.getNearestBlock(new Vector2(player.getX() + 2f, player.getY()), player.getY() - 1f, player.getY() + 8f);
        return ground == null || ground.y > player.getY() + 0.3f;
    }

    /**
     * Runs without jumping until the run ends.
     */
    static void die(Phone phone) {
        int screen = phone.game().screenIndex;
        until(phone, 90, () -> phone.game().screenIndex != screen);
    }

    private Play() {
    }
}
