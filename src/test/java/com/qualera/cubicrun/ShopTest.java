/*
 * Works the shop screen by tapping the buttons by their labels, where prices start with a
 * backslash. A helper seeds the coin count and opens the shop. The tests cover buying with coins
 * or a rewarded ad until MAX, the values saved in preferences, the unlock code dialog, the
 * not-enough-coins dialog, and buying the king, which is selected and used as the player model in
 * the next run.
 */
package com.qualera.cubicrun;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.shop.ShopInventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Seeds the coins, starts the game and opens the shop, checking that the shop screen is shown.
     */
    private static Phone shop(int coins) {
        Phone phone = Play.start("shop_data/coin_count", coins);
        Play.tap(phone, "shop_button");
        assertEquals(CubicRun.SHOP_SCREEN, phone.game().screenIndex);
        return phone;
    }

    @Test
    public void itemsAreBoughtWithCoinsOrAnAdUntilMaxAndSaved() {
        // 4750 coins pay for one revive at 250 and the four coin upgrades at 300, 600, 1200 and
        // 2400, which add up to 4500, leaving 0.
        Phone phone = shop(4750);
        Play.tap(phone, "\\250");
        // The rewarded ad adds a revive without coins, from 2 to 3.
        Play.tap(phone, "WATCH AD");
        assertEquals(3, Shop.getReviveCount());
        // A tap on the video earns nothing more than watching it.
        ((ChartboostDelegate) Phone.get(new Chartboost(), "delegate")).didClickRewardedVideo("GItem Store");
        assertEquals(3, Shop.getReviveCount());
        // Each coin upgrade costs twice the one before it, and the fourth brings the level to 4
        // and the button to MAX.
        for (String price : new String[]{"\\300", "\\600", "\\1200", "\\2400"})
            Play.tap(phone, price);
        ShopInventory inventory = Shop.shopInventory;
        assertEquals(4, inventory.coinLevel);
        assertEquals(0, inventory.magnetLevel);
        assertEquals(0, Shop.getCoinCount());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("button MAX at"));
        // With no coins left, the other upgrades' 300 buttons are disabled.
        assertTrue(screen, screen.contains("button \\300 at 878,1250 (disabled)"));
        // Levels and counts are written to the "shop_data" preferences at once; the default of -1
        // would show that a value is missing.
        assertEquals(4, RuntimeEnvironment.getApplication().getSharedPreferences("shop_data", 0).getInt("coin_level", -1));
        assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("shop_data", 0).getInt("revive_count", -1));
        phone.back();
        phone.waitSeconds(1);
        assertEquals(CubicRun.MAINMENU_SCREEN, phone.game().screenIndex);
    }

    @Test
    public void theHiddenCharacterTakesTheRightCodeAndTooFewCoinsForTheKingSaySo() {
        Phone phone = shop(500);
        Play.tap(phone, "Characters");
        Play.tap(phone, "UNLOCK");
        // type enters the text in the open input; a wrong code shows a toast and leaves the
        // character locked.
        assertTrue(phone.type("rickroll"));
        assertTrue(phone.screen().contains("toast Not correct :/"));
        assertFalse(Shop.shopInventory.dickbuttUnlocked);
        Play.tap(phone, "UNLOCK");
        // The right code unlocks character 1 and selects it.
        assertTrue(phone.type("dickbutt"));
        assertTrue(Shop.shopInventory.dickbuttUnlocked);
        assertEquals(1, Shop.shopInventory.selectedChar);
        // With 500 coins the king's price of 1000 opens a dialog and changes neither coins, unlock
        // nor selection.
        Play.tap(phone, "\\1000");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("label Not enough coins!\n  button OK at"));
        assertEquals(500, Shop.getCoinCount());
        assertFalse(Shop.shopInventory.kingUnlocked);
        assertEquals(1, Shop.shopInventory.selectedChar);
        Play.tap(phone, "OK");
        // After the dialog is closed, SELECT sets the selection to character 0.
        Play.tap(phone, "SELECT");
        assertEquals(0, Shop.shopInventory.selectedChar);
    }

    @Test
    public void theKingIsBoughtSelectedAndRunsTheNextRun() {
        Phone phone = shop(1000);
        Play.tap(phone, "Characters");
        // Exactly 1000 coins buy the king, which is then selected as character 2.
        Play.tap(phone, "\\1000");
        assertTrue(Shop.shopInventory.kingUnlocked);
        assertEquals(2, Shop.shopInventory.selectedChar);
        assertEquals(0, Shop.getCoinCount());
        Play.tap(phone, "shop_back");
        phone.waitSeconds(0.5f);
        Play.startRun(phone);
        // The player's private model field is read and compared with the king model from the asset
        // manager.
        ModelInstance body = (ModelInstance) Phone.get(phone.game().worldManager.player, "model");
        assertEquals(phone.game().assetManager.get("char/king.g3db", Model.class), body.model);
    }
}
