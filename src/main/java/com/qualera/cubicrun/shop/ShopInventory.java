/*
 * Catalog entries read from JSON, plus the player's counts, upgrade levels and unlocks, which Shop
 * overwrites from preferences.
 */
package com.qualera.cubicrun.shop;

public class ShopInventory {

    public ShopEntry reviveEntry, boosterEntry;
    public ShopEntry[] coinEntries, magnetEntries, doubleScoreEntries, superSpeedEntries, charEntries;

    public int coinCount, reviveCount, boosterCount;

    public int coinLevel, magnetLevel, doubleScoreLevel, superSpeedLevel;

    public int selectedChar;
    public boolean kingUnlocked, dickbuttUnlocked;

}
