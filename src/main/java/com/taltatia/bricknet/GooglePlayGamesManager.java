/*
 * Bridges native game code to Google Play Games through static methods. setActivity must supply an
 * activity first, and PlayerSignedIn and PlayerSignedOut set the sign-in flag and notify native
 * code. The unlock, progress, score and dashboard calls do nothing unless that flag is set.
 * LoadAchievementProgress fills a shared progress map asynchronously, then notifies native code,
 * which reads values by id through GetAchievementProgress. Dashboards open with request codes that
 * onActivityResult filters on, and a reconnect-required result signs the player out and
 * disconnects the client.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.taltatia.mortar.NativeGameLib;

import java.util.HashMap;

public class GooglePlayGamesManager
{
	private static final String TAG = "com.taltatia.bricknet.GooglePlayGamesManager";
	
	//Activity result codes.
	private static final int GOOGLE_PLAY_GAMES_ACHIEVEMENTS = 7190;
	/**
	 * Shared by the all-leaderboards and the single-leaderboard dashboards, so onActivityResult
	 * cannot tell those two apart.
	 */
	private static final int GOOGLE_PLAY_GAMES_LEADERBOARD = 7191;
	private static final int GOOGLE_PLAY_GAMES_SETTINGS = 7192;

	//Attributes
	private static Activity s_activity = null;
	
	//Native Functions
	private static native void GotAchievementDataNative();
	private static native void PlayerSignedOutNative();
	private static native void PlayerSignedInNative();

	/**
	 * Maps achievement id to progress: current steps for incremental achievements, otherwise 1 if
	 * unlocked and 0 if not. It is replaced with an empty map on sign-in and sign-out, so the
	 * previous player's values are dropped.
	 */
	private static HashMap<String, Integer> s_achievementProgressMap = new HashMap<String, Integer>();
	/**
	 * Gates the Games API calls below; set by PlayerSignedIn and PlayerSignedOut.
	 */
	private static boolean s_signedIn = false;

    public static void setActivity(Activity activity)
    {
        GooglePlayGamesManager.s_activity = activity;
    }

    /**
     * Readiness here only means setActivity was given a non-null activity; nothing else is set up.
     */
    public static boolean Initialise()
    {
    	return s_activity != null;
    }

    public static boolean IsAvailable()
    {
    	// Only SERVICE_INVALID counts as unavailable; any other status, including missing or
    	// out-of-date services, returns true.
    	int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_activity);
        if (result == ConnectionResult.SERVICE_INVALID)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    public static boolean IsGooglePlayGamesEnabled()
    {
        return s_signedIn;
    }

    public static void PlayerSignedIn()
    {
        // Set before the native callback so native code that checks IsGooglePlayGamesEnabled
        // during the callback already sees true.
        s_signedIn = true;
    	
    	//Clear out all the old values
        s_achievementProgressMap = new HashMap<String, Integer>();

        // Native entry points are called while holding the shared lock object from NativeGameLib.
        synchronized (NativeGameLib.GetSyncObj())
        {
        	PlayerSignedInNative();
        }
    }

    public static void PlayerSignedOut()
    {
        s_signedIn = false;

        //Clear out all the old values
        s_achievementProgressMap = new HashMap<String, Integer>();

        synchronized (NativeGameLib.GetSyncObj())
        {
        	PlayerSignedOutNative();
        }
    }

    public static void AchievementUnlock(String nativeId)
    {
    	if (IsGooglePlayGamesEnabled()) {
    		// Ignored silently when signed out, and the unlock result is not checked.
    		Games.Achievements.unlock(GoogleAndroidDelegate.GetClient(), nativeId);
    	}
    }

    public static void AchievementSetProgress(String nativeId, int progress)
    {
        if (IsGooglePlayGamesEnabled()) {
        	// setSteps sets an absolute step count, whereas AchievementModifyProgress below adds
        	// amount to the current count.
        	Games.Achievements.setSteps(GoogleAndroidDelegate.GetClient(), nativeId, progress);
        }
    }

    public static void AchievementModifyProgress(String nativeId, int amount)
    {
        if (IsGooglePlayGamesEnabled()) {
            Games.Achievements.increment(GoogleAndroidDelegate.GetClient(), nativeId, amount);
        }
    }
    
    public static void LoadAchievementProgress()
    {
        // The false argument uses cached data instead of forcing a server reload. The callback
        // runs later, so GetAchievementProgress returns 0 for every id until it completes.
        Games.Achievements.load (GoogleAndroidDelegate.GetClient(), false).setResultCallback
        (
            new ResultCallback<Achievements.LoadAchievementsResult>()
            {
                @Override
                public void onResult(Achievements.LoadAchievementsResult result)
                {
                	//Fill in map with data;
                	if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
                	{
                		AchievementBuffer buffer = result.getAchievements();
                		int achievementCount = buffer.getCount();
                		for (int i = 0; i < achievementCount; i++)
                		{
                			Achievement achievement = buffer.get(i);
                			String nativeId = achievement.getAchievementId();
                			int progress = 0;
                			// Example: an incremental achievement at 3 of 10 steps stores 3, an
                			// unlocked standard one stores 1, and a locked one stores 0.
                			if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
                			{
                				progress = achievement.getCurrentSteps();
                			}
                			else
                			{
                				if (achievement.getState() == Achievement.STATE_UNLOCKED) progress = 1;
                			}
                			s_achievementProgressMap.put(nativeId, progress);
                		}
                		// Releases the buffer's data before notifying native code; achievement
                		// objects taken from it must not be used after this.
                		buffer.close();
                		GotAchievementData();
                	}
                }
            }
        );
    }

    public static int GetAchievementProgress(String nativeId)
    {
    	// Unknown ids, including every id before the first successful load, read as 0, the same as
    	// a locked achievement.
    	if (!s_achievementProgressMap.containsKey(nativeId)) return 0;
    	else return s_achievementProgressMap.get(nativeId).intValue();
    }

    public static void GotAchievementData()
    {
    	synchronized (NativeGameLib.GetSyncObj())
        {
        	GotAchievementDataNative();
        }
    }

    public static void LeaderboardSubmitScore(String nativeId, long score)
    {
        if (IsGooglePlayGamesEnabled()) {
        	// Submitted without a callback, so a failed submission is not reported.
        	Games.Leaderboards.submitScore(GoogleAndroidDelegate.GetClient(), nativeId, score);
        }
    }

    public static void LeaderboardSubmitScoreWithMeta(String nativeId, long score, String metaData)
    {
        if (IsGooglePlayGamesEnabled()) {
            Games.Leaderboards.submitScore(GoogleAndroidDelegate.GetClient(), nativeId, score, metaData);
        }
    }

    public static void DashboardAchievementsShow()
    {
        if (IsGooglePlayGamesEnabled())
        {
	        Intent intent = Games.Achievements.getAchievementsIntent(GoogleAndroidDelegate.GetClient());

	        if (intent != null)
	        {
	            // Launched with its request code so onActivityResult can pick out this result.
	            s_activity.startActivityForResult(intent, GOOGLE_PLAY_GAMES_ACHIEVEMENTS);
	        }
        }
    }

    public static void DashboardLeaderboardsShow()
    {
        if (IsGooglePlayGamesEnabled())
        {
	        Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(GoogleAndroidDelegate.GetClient());

	        if (intent != null)
	        {
	            s_activity.startActivityForResult(intent, GOOGLE_PLAY_GAMES_LEADERBOARD);
	        }
        }
    }

    public static void DashboardLeaderboardShow(String leaderboardId)
    {
        if (IsGooglePlayGamesEnabled())
        {
	        Intent intent = Games.Leaderboards.getLeaderboardIntent(GoogleAndroidDelegate.GetClient(), leaderboardId);
	        if (intent != null)
	        {
	            s_activity.startActivityForResult(intent, GOOGLE_PLAY_GAMES_LEADERBOARD);
	        }
        }
    }

    public static void DashboardSettingsShow()
    {
        if (IsGooglePlayGamesEnabled())
        {
	        // Opens the Play Games settings screen, where the player can sign out.
	        Intent intent = Games.getSettingsIntent(GoogleAndroidDelegate.GetClient());

	        if (intent != null)
	        {
	            s_activity.startActivityForResult(intent, GOOGLE_PLAY_GAMES_SETTINGS);
	        }
        }
    }

	//Function to handle when a GPG dashboard achievement/leaderboard/settings is closed.
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Results with other request codes are ignored, so the host activity can forward all of
    	// its results here.
    	if (requestCode != GOOGLE_PLAY_GAMES_ACHIEVEMENTS
    		&& requestCode != GOOGLE_PLAY_GAMES_LEADERBOARD
    		&& requestCode != GOOGLE_PLAY_GAMES_SETTINGS)
    		return;
    	
        // This code means the client connection is in an inconsistent state. Local state is
        // cleared and native code told before the client is disconnected.
        if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
        {
	    	PlayerSignedOut();
 		    GoogleApiClient client = GoogleAndroidDelegate.GetClient();
		    if (client != null) client.disconnect();
        }
        if (resultCode != Activity.RESULT_OK)
        {
        	// Any non-OK result is logged, including the reconnect case above and a user backing
        	// out of the dashboard.
        	Log.e(TAG, "Failed to show Google Play Games achievements: " + resultCode);
        }
    }	
}
