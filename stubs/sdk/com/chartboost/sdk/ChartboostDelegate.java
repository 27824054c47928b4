package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost ads SDK's delegate: callbacks the game may override, doing nothing
 * by default.
 */
public abstract class ChartboostDelegate {

    public void didClickRewardedVideo(String location) {
    }

    public void didCompleteRewardedVideo(String location, int reward) {
    }

    public void didCacheRewardedVideo(String location) {
    }
}
