package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Stand-in for Google Play services (not served), and for its sign-in service: connect signs the
 * device's player in when Google Play services is installed, and fails with the reason otherwise.
 * The callbacks come on the main thread after connect returns.
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(android.os.Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder
	{
		private final Context mContext;
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
		{
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		/**
		 * The API is ignored here, unlike Google Play services, where the client connects only the
		 * APIs added.
		 */
		public Builder addApi(Api api)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(this);
		}
	}

	private final Builder mBuilder;
	private boolean mConnecting = false;
	private boolean mConnected = false;

	private GoogleApiClient(Builder builder)
	{
		mBuilder = builder;
	}

	public void connect()
	{
		if (mConnecting || mConnected) return;
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				// A disconnect before this runs cancels the attempt.
				if (!mConnecting) return;
				mConnecting = false;
				int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mBuilder.mContext);
				if (result == ConnectionResult.SUCCESS)
				{
					mConnected = true;
					mBuilder.mCallbacks.onConnected(null);
				}
				else
				{
					// Failures carry only a code here, while Google Play services'
					// ConnectionResult can also carry a resolution to start.
					mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(result));
				}
			}
		});
	}

	public void disconnect()
	{
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	// The games calls of a client that isn't connected throw, as Google Play services' do.
	public void checkConnected()
	{
		if (!mConnected) throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}
}
