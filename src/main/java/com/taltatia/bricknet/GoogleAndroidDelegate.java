/*
 * Ties Play Games sign-in to the activity's lifecycle. MortarGameActivity builds one delegate in
 * onCreate and forwards onStart and onStop to it. The client's callbacks turn each connection
 * outcome into a sign-in or sign-out on GooglePlayGamesManager. The client is held statically so
 * other code can reach it through GetClient.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Owns the game's GoogleApiClient: connected while the activity is started. Its connection
 * callbacks sign the player in and out of GooglePlayGamesManager.
 */
public class GoogleAndroidDelegate implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	private static final String TAG = "com.taltatia.bricknet.GoogleAndroidDelegate";

	/**
	 * Every constructor call replaces it, so GetClient returns the newest activity's client, and
	 * null before any delegate exists.
	 */
	private static GoogleApiClient s_client = null;

	public static GoogleApiClient GetClient()
	{
		return s_client;
	}

	public GoogleAndroidDelegate(Activity activity)
	{
		s_client = new GoogleApiClient.Builder(activity, this, this).addApi(Games.API).build();
	}

	public void onStart()
	{
		s_client.connect();
	}

	// As in GooglePlayGamesManager.onActivityResult's reconnect case, the player is signed out
	// before the client disconnects, so games calls made until it reconnects do nothing.
	public void onStop()
	{
		GooglePlayGamesManager.PlayerSignedOut();
		s_client.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		GooglePlayGamesManager.PlayerSignedIn();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		// A suspension only logs; the player stays signed in until a failure or onStop.
		Log.d(TAG, "Connection suspended: " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		Log.d(TAG, "Connection failed: " + result.getErrorCode());
		GooglePlayGamesManager.PlayerSignedOut();
	}
}
