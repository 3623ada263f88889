package com.mopub.mobileads;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for MoPub's SDK (not served): an interstitial. load asks the ad server stand-in for its
 * unit and runs the custom event that the response names; it is ready from its load until it is
 * shown.
 */
public class MoPubInterstitial
{
	public interface InterstitialAdListener
	{
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final Activity mActivity;
	private final String mAdUnitId;
	private InterstitialAdListener mInterstitialAdListener;
	private CustomEventInterstitialAdapter mCustomEventInterstitialAdapter;
	private boolean mReady = false;

	public MoPubInterstitial(Activity activity, String adUnitId)
	{
		mActivity = activity;
		mAdUnitId = adUnitId;
	}

	public Activity getActivity() { return mActivity; }
	public void setInterstitialAdListener(InterstitialAdListener listener) { mInterstitialAdListener = listener; }
	public InterstitialAdListener getInterstitialAdListener() { return mInterstitialAdListener; }
	public boolean isReady() { return mReady; }
	void setReady(boolean ready) { mReady = ready; }

	public void load()
	{
		invalidateAdapter();
		Map<String, String> response = AdServer.fetch(mAdUnitId);
		CustomEventInterstitial interstitial = response == null ? null : AdServer.newCustomEvent(response, CustomEventInterstitial.class);
		if (interstitial == null)
		{
			if (mInterstitialAdListener != null)
			{
				// This failure reaches the listener before load returns, whereas MoPub answers
				// only after its request to the ad server.
				mInterstitialAdListener.onInterstitialFailed(this, response == null ? MoPubErrorCode.NETWORK_NO_FILL : MoPubErrorCode.ADAPTER_NOT_FOUND);
			}
			return;
		}
		mCustomEventInterstitialAdapter = new CustomEventInterstitialAdapter(this, interstitial, AdServer.serverExtras(response));
		mCustomEventInterstitialAdapter.loadAd();
	}

	public boolean show()
	{
		if (!mReady) return false;
		mReady = false;
		mCustomEventInterstitialAdapter.showInterstitial();
		return true;
	}

	public void destroy()
	{
		invalidateAdapter();
		mInterstitialAdListener = null;
	}

	private void invalidateAdapter()
	{
		mReady = false;
		if (mCustomEventInterstitialAdapter != null)
		{
			mCustomEventInterstitialAdapter.invalidate();
			mCustomEventInterstitialAdapter = null;
		}
	}
}
