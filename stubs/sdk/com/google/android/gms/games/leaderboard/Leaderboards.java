package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' leaderboards (not served): it keeps each leaderboard's
 * submitted scores, as "score" or "score:tag".
 */
public final class Leaderboards
{
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	private final Map<String, List<String>> mScores = new HashMap<String, List<String>>();

	public void submitScore(GoogleApiClient client, String leaderboardId, long score)
	{
		submit(client, leaderboardId, String.valueOf(score));
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score, String scoreTag)
	{
		submit(client, leaderboardId, score + ":" + scoreTag);
	}

	private synchronized void submit(GoogleApiClient client, String leaderboardId, String entry)
	{
		client.checkConnected();
		if (!mScores.containsKey(leaderboardId)) mScores.put(leaderboardId, new ArrayList<String>());
		mScores.get(leaderboardId).add(entry);
	}

	/**
	 * Google Play services' Leaderboards has no such method; this one gives back, as a copy in
	 * submit order, what submitScore recorded for one leaderboard, or an empty list.
	 */
	public synchronized List<String> getSubmittedScores(String leaderboardId)
	{
		List<String> scores = mScores.get(leaderboardId);
		return scores == null ? new ArrayList<String>() : new ArrayList<String>(scores);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		client.checkConnected();
		return new Intent(ACTION_SHOW_LEADERBOARDS);
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		return getAllLeaderboardsIntent(client).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}
}
