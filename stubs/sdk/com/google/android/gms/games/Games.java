package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Stand-in for Google Play services' games service (not served). Its dashboards are plain intents
 * with the actions below.
 */
public final class Games
{
	public static final String ACTION_SHOW_SETTINGS = "com.google.android.gms.games.SHOW_SETTINGS";

	public static final Api API = new Api();
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();

	public static Intent getSettingsIntent(GoogleApiClient client)
	{
		client.checkConnected();
		return new Intent(ACTION_SHOW_SETTINGS);
	}
}
