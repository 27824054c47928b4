package com.qualera.cubicrun.platforms;

/**
 * Bridge to services each platform implements itself: sign-in, leaderboard, banner and reward ads,
 * and string input.
 */
public interface PlatformCommunication {

    /**
     * should return true if signed in
     */
    boolean isSignedIn();

    /**
     * this method should start necessary activities, dialogs and procedures
     * to properly and securely sign in a user with it's account
     *
     * @return true whether it was executed
     */
    boolean signIn();

    /**
     * this method should remove all user specific data from the underlying platform
     *
     * @return true whether it was executed
     */
    boolean signOut();

    /**
     * this should show the leaderboard
     *
     * @return true whether it was executed
     */
    boolean showLeaderboard();

    /**
     * this should submit the score to the leaderboard
     * if signed in
     *
     * @return true whether it was executed
     */
    boolean submitScore(int value);

    boolean showBannerBottom();

    /**
     * StatsScreen calls this on every show.
     */
    boolean hideBannerBottom();

    boolean showRewardAd(CompletionListener listener);


    /**
     * Receives the string produced by requestString.
     */
    interface StringRequest {
        void stringRequested(String string);
    }

    void requestString(StringRequest stringRequest);

}
