/*
 * Keeps lifetime statistics as static fields that are loaded from and saved to the "statistics"
 * preferences. The high score is private and only goes up through submitScore; the other counters
 * are public and callers change them directly. No change reaches storage until saveValues runs,
 * and loadValues must run before reading saved values.
 */
package com.qualera.cubicrun.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class Statistics {

    /**
     * Private so it can only rise, through submitScore.
     */
    private static int highScore;
    public static int runCount;
    public static int jumpCount;
    public static int coinsCollected;
    public static int magnetCollected;
    public static int doubleScoreCollected;
    public static int superSpeedCollected;

    private static final String preferencesKey = "statistics";
    private static final String highScoreKey = "high_score";
    private static final String runCountKey = "run_count";
    private static final String jumpCountKey = "jump_count";
    private static final String coinsCollectedKey = "coins_collected";
    private static final String magnetCollectedKey = "magnet_collected";
    private static final String doubleScoreCollectedKey = "slow_motion_collected";
    private static final String superSpeedCollectedKey = "super_speed_collected";

    /**
     * Strictly greater, so a tie does not count: with a high score of 50, submitting 50 returns
     * false and changes nothing. The new record is held in memory only until saveValues runs.
     */
    public static boolean submitScore(int score)
    {
        boolean ret = false;
        if(score > highScore) {
            highScore = score;
            ret = true;
        }
        return ret;
    }

    /**
     * Every value defaults to 0 when no saved value exists.
     */
    public static void loadValues()
    {
        Preferences preferences = Gdx.app.getPreferences(preferencesKey);
        highScore = preferences.getInteger(highScoreKey, 0);
        runCount = preferences.getInteger(runCountKey, 0);
        jumpCount = preferences.getInteger(jumpCountKey, 0);
        coinsCollected = preferences.getInteger(coinsCollectedKey, 0);
        magnetCollected = preferences.getInteger(magnetCollectedKey, 0);
        doubleScoreCollected = preferences.getInteger(doubleScoreCollectedKey, 0);
        superSpeedCollected = preferences.getInteger(superSpeedCollectedKey, 0);
        preferences.flush();
    }

    public static void saveValues()
    {
        Preferences preferences = Gdx.app.getPreferences(preferencesKey);
        preferences.putInteger(highScoreKey, highScore);
        preferences.putInteger(runCountKey, runCount);
        preferences.putInteger(jumpCountKey, jumpCount);
        preferences.putInteger(coinsCollectedKey, coinsCollected);
        preferences.putInteger(magnetCollectedKey, magnetCollected);
        preferences.putInteger(doubleScoreCollectedKey, doubleScoreCollected);
        preferences.putInteger(superSpeedCollectedKey, superSpeedCollected);
        preferences.flush();
    }

    public static int getHighScore() {
        return highScore;
    }
}
