package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play services client, which no registry serves: it holds the leaderboard
 * scores that the Games stand-in keeps for the signed-in player.
 */
public class GoogleApiClient {

    private final Map<String, Long> bestScores = new HashMap<>();

    public Map<String, Long> getBestScores() {
        return bestScores;
    }
}
