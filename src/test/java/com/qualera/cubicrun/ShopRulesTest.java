/*
 * Calls Shop and Statistics directly after a seeded start, without taps, to check the buying
 * rules, the upgrade levels, the two character prices and the high score comparison.
 */
package com.qualera.cubicrun;

import com.qualera.cubicrun.shop.Shop;
import com.qualera.cubicrun.shop.ShopEntry;
import com.qualera.cubicrun.shop.ShopInventory;
import com.qualera.cubicrun.shop.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {

    @Test
    public void buyTakesAPriceEqualToTheCoinsAndNoEntryFromElsewhere() {
        Play.start("shop_data/coin_count", 250);
        // The new entry has the revive's title but is not the shop's own entry, and buy refuses
        // it.
        ShopEntry copy = new ShopEntry();
        copy.title = "Revive";
        assertFalse(Shop.buy(copy));
        // 250 coins buy the revive at exactly 250, taking the count from one to two; the next buy
        // fails at 0 coins and leaves the count at 2.
        assertTrue(Shop.buy(Shop.getReviveShopEntry()));
        assertEquals(0, Shop.getCoinCount());
        assertEquals(2, Shop.getReviveCount());
        assertFalse(Shop.buy(Shop.getReviveShopEntry()));
        assertEquals(2, Shop.getReviveCount());
    }

    @Test
    public void eachUpgradeRaisesItsOwnLevel() {
        // 1200 coins pay for four upgrades at 300 each and leave 0.
        Play.start("shop_data/coin_count", 1200);
        ShopInventory inventory = Shop.shopInventory;
        assertTrue(Shop.buy(Shop.getMagnetShopEntry()));
        assertEquals(1, inventory.magnetLevel);
        assertTrue(Shop.buy(Shop.getSlowMotionShopEntry()));
        // The slow-motion entry raises doubleScoreLevel.
        assertEquals(1, inventory.doubleScoreLevel);
        assertTrue(Shop.buy(Shop.getSuperSpeedShopEntry()));
        assertEquals(1, inventory.superSpeedLevel);
        // The coin upgrade raises only coinLevel; the magnet level stays at 1.
        assertTrue(Shop.buy(Shop.getCoinShopEntry()));
        assertEquals(1, inventory.coinLevel);
        assertEquals(1, inventory.magnetLevel);
        assertEquals(0, Shop.getCoinCount());
    }

    @Test
    public void theKingCostsCoinsAndTheHiddenCharacterNone() {
        Play.start("shop_data/coin_count", 1000);
        // The hidden character costs nothing, so the coins stay at 1000, and the king then takes
        // all 1000.
        assertTrue(Shop.buy(Shop.getDickbuttCharShopEntry()));
        assertTrue(Shop.shopInventory.dickbuttUnlocked);
        assertEquals(1000, Shop.getCoinCount());
        assertTrue(Shop.buy(Shop.getKingCharShopEntry()));
        assertTrue(Shop.shopInventory.kingUnlocked);
        assertEquals(0, Shop.getCoinCount());
    }

    @Test
    public void onlyAStrictlyHigherScoreIsANewHighScore() {
        Play.start("statistics/high_score", 100);
        // Equal and lower scores return false and keep 100; only 101 replaces it.
        assertFalse(Statistics.submitScore(100));
        assertFalse(Statistics.submitScore(99));
        assertEquals(100, Statistics.getHighScore());
        assertTrue(Statistics.submitScore(101));
        assertEquals(101, Statistics.getHighScore());
    }
}
