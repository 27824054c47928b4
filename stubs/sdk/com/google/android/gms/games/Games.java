package com.google.android.gms.games;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games leaderboard service, which no registry serves. Scores stay in the
 * client: each leaderboard keeps the best score submitted to it.
 */
public class Games {

    public static class Leaderboards {

        public static void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            Long best = apiClient.getBestScores().get(leaderboardId);
            if (best == null || score > best)
                apiClient.getBestScores().put(leaderboardId, score);
        }

        /**
         * The intent names the leaderboard in its data and carries its best score, if any.
         */
        public static Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
            Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD", Uri.parse("leaderboard:" + leaderboardId));
            Long best = apiClient.getBestScores().get(leaderboardId);
            if (best != null)
                intent.putExtra("score", best.longValue());
            return intent;
        }
    }
}
