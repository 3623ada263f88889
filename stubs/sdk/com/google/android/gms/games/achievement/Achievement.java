package com.google.android.gms.games.achievement;

/** Stand-in for Google Play services (not served): one achievement's state. */
public final class Achievement
{
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String mAchievementId;
	private final int mType;
	private final int mState;
	private final int mCurrentSteps;

	/**
	 * In Google Play services Achievement is an interface, not this final class.
	 */
	Achievement(String achievementId, int type, int state, int currentSteps)
	{
		mAchievementId = achievementId;
		mType = type;
		mState = state;
		mCurrentSteps = currentSteps;
	}

	public String getAchievementId() { return mAchievementId; }
	public int getType() { return mType; }
	public int getState() { return mState; }
	public int getCurrentSteps() { return mCurrentSteps; }
}
