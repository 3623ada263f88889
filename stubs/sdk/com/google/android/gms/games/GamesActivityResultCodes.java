package com.google.android.gms.games;

/** Stand-in for Google Play services (not served): results of the games dashboards. */
public final class GamesActivityResultCodes
{
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
