/*
 * Holds the shop's state in one static ShopInventory: loadValues reads the item catalog from an
 * internal JSON file and then overwrites the player's counts, upgrade levels and unlocks from the
 * "shop_data" preferences. buy checks the price, finds which list the given entry belongs to,
 * raises the matching level or count, takes the coins and saves at once. The getters index the
 * entry arrays by the current levels, so each returns the next tier to buy. loadValues must run
 * before any other method, since every method reads shopInventory.
 */
package com.qualera.cubicrun.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;

public class Shop {

    /**
     * Null until loadValues runs; shared by every static method here.
     */
    public static ShopInventory shopInventory;

    private static final String preferencesKey = "shop_data";
    private static final String coinCountKey = "coin_count";
    private static final String reviveCountKey = "revive_count";
    private static final String boosterCountKey = "booster_count";
    private static final String coinLevelKey = "coin_level";
    private static final String magnetLevelKey = "magnet_level";
    private static final String doubleScoreLevelKey = "slowmotion_level";
    private static final String superSpeedLevelKey = "superspeed_level";
    private static final String charKey = "char_slected";
    private static final String kingKey = "king_char";
    private static final String dickbuttKey = "dickbutt_char";

    public static void loadValues()
    {
        Json json = new Json();
        // The JSON file supplies the entry arrays; the counters it may hold are replaced just
        // below by saved values.
        shopInventory = json.fromJson(ShopInventory.class, Gdx.files.internal("shop/shop_inventory.json"));
        Preferences preferences = Gdx.app.getPreferences(preferencesKey);
        shopInventory.coinCount = preferences.getInteger(coinCountKey, 0);
        // A fresh player starts with one revive; every other count and level starts at 0 and both
        // unlocks start false.
        shopInventory.reviveCount = preferences.getInteger(reviveCountKey, 1);
        shopInventory.boosterCount = preferences.getInteger(boosterCountKey, 0);
        shopInventory.coinLevel = preferences.getInteger(coinLevelKey, 0);
        shopInventory.magnetLevel = preferences.getInteger(magnetLevelKey, 0);
        shopInventory.doubleScoreLevel = preferences.getInteger(doubleScoreLevelKey, 0);
        shopInventory.superSpeedLevel = preferences.getInteger(superSpeedLevelKey, 0);
        shopInventory.selectedChar = preferences.getInteger(charKey, 0);
        shopInventory.kingUnlocked = preferences.getBoolean(kingKey, false);
        shopInventory.dickbuttUnlocked = preferences.getBoolean(dickbuttKey, false);
    }

    public static void saveValues()
    {
        Preferences preferences = Gdx.app.getPreferences(preferencesKey);
        preferences.putInteger(coinCountKey, shopInventory.coinCount);
        preferences.putInteger(reviveCountKey, shopInventory.reviveCount);
        preferences.putInteger(boosterCountKey, shopInventory.boosterCount);
        preferences.putInteger(coinLevelKey, shopInventory.coinLevel);
        preferences.putInteger(magnetLevelKey, shopInventory.magnetLevel);
        preferences.putInteger(doubleScoreLevelKey, shopInventory.doubleScoreLevel);
        preferences.putInteger(superSpeedLevelKey, shopInventory.superSpeedLevel);
        preferences.putInteger(charKey, shopInventory.selectedChar);
        preferences.putBoolean(kingKey, shopInventory.kingUnlocked);
        preferences.putBoolean(dickbuttKey, shopInventory.dickbuttUnlocked);
        // flush writes all puts to storage in one step; without it the values stay only in memory.
        preferences.flush();
    }

    /**
     * Returns true and saves when the purchase applies; returns false when coins are short or the
     * entry matches no list. ShopEntry does not override equals, so matching is by identity and
     * the caller must pass an instance taken from shopInventory, such as one from the getters
     * below.
     */
    public static boolean buy(ShopEntry shopEntry)
    {
        // Strictly greater, so an exact balance is enough, e.g. 100 coins buys a 100-coin entry
        // and leaves 0.
        if(shopEntry.price > getCoinCount()) {
            return false;
        }
        else if(shopEntry.equals(shopInventory.reviveEntry)) {
            shopInventory.reviveCount++;
            shopInventory.coinCount -= shopEntry.price;
            saveValues();
            return true;
        }
        else {
            // Each list is searched in turn and the first match wins; buying any tier raises the
            // level by one, which moves the matching getter to the next tier.
            for(ShopEntry se : shopInventory.coinEntries) {
                if(se.equals(shopEntry)) {
                    shopInventory.coinLevel++;
                    shopInventory.coinCount -= shopEntry.price;
                    saveValues();
                    return true;
                }
            }
            for(ShopEntry se : shopInventory.magnetEntries) {
                if(se.equals(shopEntry)) {
                    shopInventory.magnetLevel++;
                    shopInventory.coinCount -= shopEntry.price;
                    saveValues();
                    return true;
                }
            }
            for(ShopEntry se : shopInventory.doubleScoreEntries) {
                if(se.equals(shopEntry)) {
                    shopInventory.doubleScoreLevel++;
                    shopInventory.coinCount -= shopEntry.price;
                    saveValues();
                    return true;
                }
            }
            for(ShopEntry se : shopInventory.superSpeedEntries) {
                if(se.equals(shopEntry)) {
                    shopInventory.superSpeedLevel++;
                    shopInventory.coinCount -= shopEntry.price;
                    saveValues();
                    return true;
                }
            }
            // Character purchases set an unlock flag chosen by the entry's title instead of
            // raising a level.
            for(ShopEntry se : shopInventory.charEntries) {
                if(se.equals(shopEntry)) {
                    if(se.title.equals("King")) {
                        shopInventory.kingUnlocked = true;
                        shopInventory.coinCount -= shopEntry.price;
                    }
                    else if(se.title.equals("Dickbutt")) {
                        shopInventory.dickbuttUnlocked = true;
                    }
                    saveValues();
                    return true;
                }
            }
        }
        return false;
    }

    public static ShopEntry getReviveShopEntry() {
        return shopInventory.reviveEntry;
    }

    public static ShopEntry getCoinShopEntry() {
        // The level counts purchases in this list, so it must stay below the array length; once
        // every tier is bought this index throws ArrayIndexOutOfBoundsException.
        return shopInventory.coinEntries[shopInventory.coinLevel];
    }

    public static ShopEntry getMagnetShopEntry() {
        return shopInventory.magnetEntries[shopInventory.magnetLevel];
    }

    public static ShopEntry getSlowMotionShopEntry() {
        return shopInventory.doubleScoreEntries[shopInventory.doubleScoreLevel];
    }

    public static ShopEntry getSuperSpeedShopEntry() {
        return shopInventory.superSpeedEntries[shopInventory.superSpeedLevel];
    }

    /**
     * These fixed indices rely on the order of charEntries in the JSON file.
     */
    public static ShopEntry getDefaultCharShopEntry() { return shopInventory.charEntries[0]; }

    public static ShopEntry getDickbuttCharShopEntry() { return shopInventory.charEntries[1]; }

    public static ShopEntry getKingCharShopEntry() { return shopInventory.charEntries[2]; }

    public static int getCoinCount() {
        return shopInventory.coinCount;
    }

    /**
     * Neither setter saves; call saveValues to persist the change.
     */
    public static void setCoinCount(int coinCount) {
        shopInventory.coinCount = coinCount;
    }

    public static int getReviveCount() {
        return shopInventory.reviveCount;
    }

    public static void setReviveCount(int reviveCount) {
        shopInventory.reviveCount = reviveCount;
    }
}
