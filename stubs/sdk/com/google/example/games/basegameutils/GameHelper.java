package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sign-in helper, which no registry serves. There is no account
 * service: the player is signed out at the start, and a sign-in the player starts succeeds.
 */
public class GameHelper {

    public static final int CLIENT_GAMES = 0x01;

    private final GoogleApiClient apiClient = new GoogleApiClient();
    private GameHelperListener listener;
    private boolean signedIn;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void setup(GameHelperListener gameHelperListener) {
        listener = gameHelperListener;
    }

    public void beginUserInitiatedSignIn() {
        signedIn = true;
        if (listener != null)
            listener.onSignInSucceeded();
    }

    public void signOut() {
        signedIn = false;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public void enableDebugLog(boolean enabled) {
    }

    public void setMaxAutoSignInAttempts(int max) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
