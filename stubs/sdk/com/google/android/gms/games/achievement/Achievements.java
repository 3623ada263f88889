package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' achievements (not served): it keeps the state that unlock,
 * setSteps and increment gave each id, and load answers with it.
 */
public final class Achievements
{
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	public interface LoadAchievementsResult extends Result
	{
		AchievementBuffer getAchievements();
	}

	private final Map<String, Achievement> mAchievements = new LinkedHashMap<String, Achievement>();

	public synchronized void unlock(GoogleApiClient client, String id)
	{
		client.checkConnected();
		mAchievements.put(id, new Achievement(id, Achievement.TYPE_STANDARD, Achievement.STATE_UNLOCKED, 0));
	}

	// Steps only ever grow: fewer steps than the achievement has change nothing.
	public synchronized void setSteps(GoogleApiClient client, String id, int numSteps)
	{
		client.checkConnected();
		mAchievements.put(id, new Achievement(id, Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, Math.max(numSteps, steps(id))));
	}

	public synchronized void increment(GoogleApiClient client, String id, int numSteps)
	{
		client.checkConnected();
		// Reaching a total never unlocks an incremental achievement here, in increment or
		// setSteps, and it stays STATE_REVEALED; Google Play services unlocks an incremental
		// achievement once its steps reach the total, but this stub keeps no total.
		mAchievements.put(id, new Achievement(id, Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, steps(id) + numSteps));
	}

	private int steps(String id)
	{
		Achievement achievement = mAchievements.get(id);
		return achievement == null ? 0 : achievement.getCurrentSteps();
	}

	// A client that isn't connected gets STATUS_CLIENT_RECONNECT_REQUIRED and no achievements.
	public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
	{
		final Status status = new Status(client.isConnected() ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
		// Only ids that unlock, setSteps or increment have touched are listed, in the order they
		// were first touched, whereas Google Play services lists every achievement the game
		// defines.
		final AchievementBuffer buffer = new AchievementBuffer(client.isConnected() ? new ArrayList<Achievement>(mAchievements.values()) : new ArrayList<Achievement>());
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult()
		{
			public Status getStatus() { return status; }
			public AchievementBuffer getAchievements() { return buffer; }
		});
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		client.checkConnected();
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}
}
