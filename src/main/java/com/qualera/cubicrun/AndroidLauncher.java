/*
 * Hosts the libGDX game in an Android activity and connects it to the Chartboost ad SDK and to
 * Google Play Games sign-in. onCreate first starts the ad SDK, then creates the inner bridge
 * object, then builds the game view inside a RelativeLayout. The game receives that bridge as its
 * PlatformCommunication and calls it from its own GL thread; the bridge posts native work onto the
 * UI thread with runOnUiThread. Every lifecycle callback forwards to the ad SDK, and start, stop
 * and activity results also go to the GameHelper. A rewarded video's completion listener is held
 * in a field from showRewardAd until the ad delegate reports that the video completed.
 */
package com.qualera.cubicrun;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.qualera.cubicrun.platforms.CompletionListener;
import com.qualera.cubicrun.platforms.PlatformCommunication;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

public class AndroidLauncher extends AndroidApplication {

	/**
	 * Set by showRewardAd and called by the Delegate when a video completes. Each new request
	 * replaces the previous listener, so only the most recent caller is told.
	 */
	CompletionListener rewardCompletionListener;
	GameHelper gameHelper;
	AndroidCommunication androidCommunication;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView. The flags set here let the game
		// cover the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		initAds();

		//Setup Java <-> Libgdx Communication
		androidCommunication = new AndroidCommunication();

		//Setup Layout
		RelativeLayout layout = new RelativeLayout(this);

		//Setup GameBody
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// initializeForView returns the GL surface that runs CubicRun. The game talks back to the
		// activity through the same bridge instance passed in here.
		View gameView = initializeForView(new CubicRun(androidCommunication), config);
		layout.addView(gameView);

		//Setup Ad's
		RelativeLayout.LayoutParams adParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adParams.setMargins(0, 0, 0, 16);

		//Setup Application
		setContentView(layout);
		loadAd();

		//Setup Google Play Game Services
		gameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
		gameHelper.enableDebugLog(false);

		// Both sign-in results are ignored here. The game asks for the current state through
		// isSignedIn on the bridge instead.
		GameHelper.GameHelperListener gameHelperListener = new GameHelper.GameHelperListener() {
			@Override
			public void onSignInFailed() {

			}

			@Override
			public void onSignInSucceeded() {

			}
		};

		gameHelper.setup(gameHelperListener);
		// Caps the number of times GameHelper tries to sign in on its own without the user asking.
		gameHelper.setMaxAutoSignInAttempts(2);
	}

	private void initAds() {
		//Setup Chartboost
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		Chartboost.setDelegate(new Delegate());
		// Automatic caching and video prefetch are turned off, and interstitials are not requested
		// in the first session.
		Chartboost.setAutoCacheAds(false);
		Chartboost.setShouldPrefetchVideoContent(false);
		Chartboost.setShouldRequestInterstitialsInFirstSession(false);
		// The app id and signature are read from string resources, so they can change without
		// touching code.
		Chartboost.startWithAppId(getThis(), getResources().getString(R.string.chartboost_app_id), getResources().getString(R.string.chartboost_app_signature));
		Chartboost.onCreate(this);
	}

	private class Delegate extends ChartboostDelegate {
		@Override
		public void didClickRewardedVideo(String location) {
			super.didClickRewardedVideo(location);
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			super.didCompleteRewardedVideo(location, reward);
			// Reports success to the listener stored by the last showRewardAd call. The reward
			// amount is not passed on.
			rewardCompletionListener.onComplete(true);
		}

		@Override
		public void didCacheRewardedVideo(String location) {
			super.didCacheRewardedVideo(location);
			System.out.println("Video chached");
		}
	}

	private void loadAd() {
	}


	@Override
	public void onStart() {
		super.onStart();
		Chartboost.onStart(this);
		gameHelper.onStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Chartboost.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Chartboost.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Chartboost.onStop(this);
		gameHelper.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Chartboost.onDestroy(this);
	}

	@Override
	public void onBackPressed() {
		// The ad SDK gets the back key first. When it reports that it handled the key, for example
		// by closing an ad, the activity is not finished.
		if (!Chartboost.onBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GameHelper needs these results to complete the sign-in resolution that
		// beginUserInitiatedSignIn can start.
		gameHelper.onActivityResult(requestCode, resultCode, data);
	}

	private class AndroidCommunication implements PlatformCommunication {

		@Override
		public boolean showBannerBottom() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			return true;
		}

		@Override
		public boolean hideBannerBottom() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			return true;
		}

		@Override
		public boolean showRewardAd(final CompletionListener completionListener) {
			// Stored before the video is shown, so that the completion callback can reach it.
			rewardCompletionListener = completionListener;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The ad call is posted to the UI thread because the game calls this method
					// from its GL thread.
					Chartboost.showRewardedVideo("GItem Store");
				}
			});
			return true;
		}

		@Override
		public boolean signIn() {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The sign-in flow can open activities, so it runs on the UI thread. Its
						// outcome returns through onActivityResult.
						gameHelper.beginUserInitiatedSignIn();
					}
				});
			} catch (final Exception ex) {
				Log.e("GameHelperSignIn", ex.getMessage() + "\n" + ex.getCause());
				return false;
			}
			return true;
		}

		@Override
		public boolean signOut() {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gameHelper.signOut();
					}
				});
			} catch (Exception ex) {
				Log.e("GameHelperSignOut", ex.getMessage() + "\n" + ex.getCause());
				return false;
			}
			return true;
		}

		@Override
		public boolean submitScore(int score) {
			// Submits only while signed in, and returns true in both cases.
			if (isSignedIn())
				Games.Leaderboards.submitScore(gameHelper.getApiClient(), getString(R.string.leaderboard_global_highscore), score);
			return true;
		}

		@Override
		public boolean showLeaderboard() {
			// When the player is not signed in, this only starts sign-in and does not open the
			// leaderboard afterwards. The player has to ask for it again.
			if (!gameHelper.isSignedIn())
				signIn();
			else
				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(), getString(R.string.leaderboard_global_highscore)), 0);
			return true;
		}

		@Override
		public void requestString(final StringRequest stringRequest) {
			AlertDialog.Builder builder;
			// On API 11 and later the dialog uses the device's default dialog theme. Older
			// versions use the activity's own theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				builder = new AlertDialog.Builder(new ContextThemeWrapper(AndroidLauncher.this, android.R.style.Theme_DeviceDefault_Dialog));
			} else
				builder = new AlertDialog.Builder(getThis());

			builder.setTitle("Unlock code");
			builder.setMessage("Hint: Name of a famous meme that often appears unexpectedly at the end of a Gif or a post.");

			final EditText input = new EditText(getThis());
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			builder.setView(input);

			builder.setPositiveButton("Unlock", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The lowercased text always goes to the game first, so the game side decides
					// what a correct code unlocks. The toast only tells the player whether the
					// text matched the fixed unlock word.
					stringRequest.stringRequested(input.getText().toString().toLowerCase());
					if (input.getText().toString().toLowerCase().equals("dickbutt"))
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getThis(), "You have unlocked dickbutt!", Toast.LENGTH_SHORT).show();
							}
						});
					else
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getThis(), "Not correct :/", Toast.LENGTH_SHORT).show();
							}
						});
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel only closes the dialog, and stringRequested is not called.
					dialog.cancel();
				}
			});

			// The builder is prepared on the calling thread, but the dialog is shown on the UI
			// thread because Android only displays dialogs from there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
		}

		@Override
		public boolean isSignedIn() {
			return gameHelper.isSignedIn();
		}
	}

	/**
	 * Gives the anonymous inner classes a way to reach the activity, since a bare this inside them
	 * names the inner object.
	 */
	private AndroidApplication getThis() {
		return this;
	}
}
