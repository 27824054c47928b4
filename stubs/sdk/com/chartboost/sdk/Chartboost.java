package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

/**
 * Stand-in for the Chartboost ads SDK, which no registry serves. It shows no ads: a rewarded video
 * counts as watched at once and is reported to the delegate, so the game's own reward path runs.
 * The other calls do nothing.
 */
public class Chartboost {

    private static ChartboostDelegate delegate;

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void showRewardedVideo(String location) {
        if (delegate != null)
            delegate.didCompleteRewardedVideo(location, 1);
    }

    /**
     * No ad is ever on screen, so the back key is never consumed.
     */
    public static boolean onBackPressed() {
        return false;
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setAutoCacheAds(boolean autoCacheAds) {
    }

    public static void setShouldPrefetchVideoContent(boolean prefetch) {
    }

    public static void setShouldRequestInterstitialsInFirstSession(boolean request) {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
