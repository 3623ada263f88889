package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.AdServer;

import java.util.Map;

/**
 * Stand-in for MoPub's SDK (not served): a native ad request. makeRequest answers with the assets
 * that the ad server stand-in holds for the unit, or fails with no fill for an unknown unit.
 */
public class MoPubNative
{
	public interface MoPubNativeListener
	{
		void onNativeLoad(NativeResponse response);
		void onNativeFail(NativeErrorCode errorCode);
		void onNativeImpression(View view);
		void onNativeClick(View view);
	}

	private final Context mContext;
	private final String mAdUnitId;
	private final MoPubNativeListener mListener;

	public MoPubNative(Context context, String adUnitId, MoPubNativeListener listener)
	{
		mContext = context;
		mAdUnitId = adUnitId;
		mListener = listener;
	}

	public void makeRequest(RequestParameters requestParameters)
	{
		Map<String, String> response = AdServer.fetch(mAdUnitId);
		if (response == null)
		{
			// This failure reaches the listener before makeRequest returns, whereas MoPub answers
			// only after its request to the ad server.
			mListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
			return;
		}
		mListener.onNativeLoad(new NativeResponse(mContext, response, requestParameters.getDesiredAssets(), mListener));
	}
}
