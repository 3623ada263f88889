package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Play services (not served): loaded achievements, unreadable once closed. */
public final class AchievementBuffer
{
	private List<Achievement> mAchievements;

	AchievementBuffer(List<Achievement> achievements)
	{
		mAchievements = new ArrayList<Achievement>(achievements);
	}

	public int getCount() { return mAchievements.size(); }
	public Achievement get(int position) { return mAchievements.get(position); }
	public void close() { mAchievements = new ArrayList<Achievement>(); }
}
