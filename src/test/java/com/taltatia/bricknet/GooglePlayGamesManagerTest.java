/*
 * Tests that GooglePlayGamesManager lets achievement, leaderboard and dashboard calls through only
 * while the player is signed in. It also tests that connection, lifecycle and activity results
 * move the player in and out of that state. Each start goes through GameHarness.start, which
 * clears Engine's recorded calls, so every count below starts from zero at the latest start.
 */
package com.taltatia.bricknet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.taltatia.mortar.GameHarness;
import com.taltatia.mortar.MortarGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesManagerTest
{
	// Starts the game with or without Play services and lets the client's connection finish.
	private static MortarGameActivity start(boolean playServices)
	{
		if (playServices) GameHarness.installPlayServices();
		else shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
		MortarGameActivity activity = GameHarness.start();
		GameHarness.idle();
		return activity;
	}

	@Test
	public void startSignsInWithPlayServicesAndOutWithout()
	{
		start(true);
		assertTrue(GooglePlayGamesManager.IsGooglePlayGamesEnabled());
		// One sign-in, from GoogleAndroidDelegate.onConnected.
		assertEquals(1, Engine.calls("PlayerSignedInNative").size());
		assertTrue(GooglePlayGamesManager.Initialise());
		assertTrue(GooglePlayGamesManager.IsAvailable());

		start(false);
		assertFalse(GooglePlayGamesManager.IsGooglePlayGamesEnabled());
		// This count belongs to the second start alone: the failure signs the player out once and
		// never in.
		assertEquals(1, Engine.calls("PlayerSignedOutNative").size());
		assertTrue(Engine.calls("PlayerSignedInNative").isEmpty());
	}

	@Test
	public void achievementCallsReachServiceOnlyWhenSignedIn()
	{
		// A disconnected client throws, so reaching the service signed out would fail here.
		start(false);
		GooglePlayGamesManager.AchievementUnlock("a2-out");
		GooglePlayGamesManager.AchievementSetProgress("a2-out", 3);
		GooglePlayGamesManager.AchievementModifyProgress("a2-out", 1);

		start(true);
		GooglePlayGamesManager.AchievementUnlock("a2-unlock");
		GooglePlayGamesManager.AchievementSetProgress("a2-steps", 5);
		GooglePlayGamesManager.AchievementModifyProgress("a2-steps", 2);
		GooglePlayGamesManager.LoadAchievementProgress();
		GameHarness.idle();
		assertEquals(1, GooglePlayGamesManager.GetAchievementProgress("a2-unlock"));
		// Set to 5, then modified by 2, it reads 5 + 2 = 7.
		assertEquals(7, GooglePlayGamesManager.GetAchievementProgress("a2-steps"));
		// The signed-out calls were dropped, so an id the service never saw reads 0.
		assertEquals(0, GooglePlayGamesManager.GetAchievementProgress("a2-out"));

		// A dashboard covers the game, which stops; the game thread runs again once the game is
		// back, before the client has reconnected.
		GooglePlayGamesManager.DashboardAchievementsShow();
		// Each step is a lifecycle callback, so onStop and then onStart reach the delegate.
		GameHarness.game.pause().stop().restart().start().resume();
		// onStop signed the player out once before the client disconnected.
		assertEquals(1, Engine.calls("PlayerSignedOutNative").size());
		// The client has not reconnected yet, so this unlock is dropped and a2-back reads 0 below.
		GooglePlayGamesManager.AchievementUnlock("a2-back");
		GameHarness.idle();
		// idle lets the reconnect finish, giving a second sign-in after the one from start.
		assertEquals(2, Engine.calls("PlayerSignedInNative").size());
		GooglePlayGamesManager.AchievementUnlock("a2-again");
		GooglePlayGamesManager.LoadAchievementProgress();
		GameHarness.idle();
		assertEquals(0, GooglePlayGamesManager.GetAchievementProgress("a2-back"));
		assertEquals(1, GooglePlayGamesManager.GetAchievementProgress("a2-again"));
	}

	@Test
	public void loadFillsProgressOnlyOnOkStatus()
	{
		start(true);
		GooglePlayGamesManager.AchievementUnlock("a3-standard");
		GooglePlayGamesManager.AchievementSetProgress("a3-incremental", 4);
		GooglePlayGamesManager.LoadAchievementProgress();
		// The load answers asynchronously: nothing reaches native until the looper runs.
		assertTrue(Engine.calls("GotAchievementDataNative").isEmpty());
		GameHarness.idle();
		assertEquals(1, Engine.calls("GotAchievementDataNative").size());
		// An unlocked standard achievement reads 1, an incremental one reads its steps, and an
		// unknown id reads 0.
		assertEquals(1, GooglePlayGamesManager.GetAchievementProgress("a3-standard"));
		assertEquals(4, GooglePlayGamesManager.GetAchievementProgress("a3-incremental"));
		assertEquals(0, GooglePlayGamesManager.GetAchievementProgress("a3-unknown"));

		// A disconnected client's load answers a non-OK status: native isn't told, the map stays.
		GoogleAndroidDelegate.GetClient().disconnect();
		GooglePlayGamesManager.LoadAchievementProgress();
		GameHarness.idle();
		assertEquals(1, Engine.calls("GotAchievementDataNative").size());
		assertEquals(4, GooglePlayGamesManager.GetAchievementProgress("a3-incremental"));
	}

	@Test
	public void scoresReachServiceOnlyWhenSignedIn()
	{
		start(false);
		GooglePlayGamesManager.LeaderboardSubmitScore("l4", 1);
		GooglePlayGamesManager.LeaderboardSubmitScoreWithMeta("l4", 2, "out");

		start(true);
		GooglePlayGamesManager.LeaderboardSubmitScore("l4", 100);
		GooglePlayGamesManager.LeaderboardSubmitScoreWithMeta("l4", 200, "meta");
		// Each submission is recorded as its score, or as score:meta when metadata is given; the
		// signed-out 1 and 2 never arrive.
		assertEquals(Arrays.asList("100", "200:meta"), Games.Leaderboards.getSubmittedScores("l4"));
	}

	@Test
	public void dashboardsStartForResultOnlyWhenSignedIn()
	{
		MortarGameActivity activity = start(false);
		GooglePlayGamesManager.DashboardAchievementsShow();
		GooglePlayGamesManager.DashboardLeaderboardsShow();
		GooglePlayGamesManager.DashboardLeaderboardShow("l5");
		GooglePlayGamesManager.DashboardSettingsShow();
		// While signed out, none of the four dashboards started an activity.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		activity = start(true);
		GooglePlayGamesManager.DashboardAchievementsShow();
		// Achievements start with request code 7190, both leaderboard dashboards with 7191 and
		// settings with 7192.
		assertEquals(7190, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		GooglePlayGamesManager.DashboardLeaderboardsShow();
		assertEquals(7191, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		GooglePlayGamesManager.DashboardLeaderboardShow("l5");
		assertEquals(7191, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		GooglePlayGamesManager.DashboardSettingsShow();
		assertEquals(7192, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void reconnectRequiredResultSignsOutOnlyForDashboardCodes()
	{
		MortarGameActivity activity = start(true);
		Intent other = new Intent("other");
		// 7193 is none of the dashboards' request codes, so its reconnect-required result is
		// ignored.
		activity.startActivityForResult(other, 7193);
		shadowOf(activity).receiveResult(other, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		GameHarness.idle();
		assertTrue(GooglePlayGamesManager.IsGooglePlayGamesEnabled());
		assertTrue(GoogleAndroidDelegate.GetClient().isConnected());
		assertTrue(Engine.calls("PlayerSignedOutNative").isEmpty());

		GooglePlayGamesManager.DashboardSettingsShow();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Games.ACTION_SHOW_SETTINGS, started.intent.getAction());
		// The settings dashboard's reconnect-required result signs the player out and disconnects
		// the client.
		shadowOf(activity).receiveResult(started.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		GameHarness.idle();
		assertFalse(GooglePlayGamesManager.IsGooglePlayGamesEnabled());
		assertFalse(GoogleAndroidDelegate.GetClient().isConnected());
		assertEquals(1, Engine.calls("PlayerSignedOutNative").size());
	}
}
