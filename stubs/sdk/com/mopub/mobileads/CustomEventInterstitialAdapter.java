package com.mopub.mobileads;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MoPub's SDK (not served): runs one custom event interstitial for a
 * MoPubInterstitial and relays its callbacks until it is invalidated.
 */
public class CustomEventInterstitialAdapter implements CustomEventInterstitial.CustomEventInterstitialListener
{
	private final MoPubInterstitial mInterstitial;
	private final CustomEventInterstitial mCustomEventInterstitial;
	private final Map<String, String> mServerExtras;
	private boolean mInvalidated = false;

	CustomEventInterstitialAdapter(MoPubInterstitial interstitial, CustomEventInterstitial customEventInterstitial, Map<String, String> serverExtras)
	{
		mInterstitial = interstitial;
		mCustomEventInterstitial = customEventInterstitial;
		mServerExtras = serverExtras;
	}

	void loadAd()
	{
		// localExtras is always an empty map here, whereas MoPub passes the local extras set on
		// the MoPubInterstitial.
		mCustomEventInterstitial.loadInterstitial(mInterstitial.getActivity(), this, new HashMap<String, Object>(), mServerExtras);
	}

	void showInterstitial()
	{
		mCustomEventInterstitial.showInterstitial();
	}

	void invalidate()
	{
		mInvalidated = true;
		mCustomEventInterstitial.onInvalidate();
	}

	private MoPubInterstitial.InterstitialAdListener listener()
	{
		return mInvalidated ? null : mInterstitial.getInterstitialAdListener();
	}

	public void onInterstitialLoaded()
	{
		if (mInvalidated) return;
		mInterstitial.setReady(true);
		if (listener() != null) listener().onInterstitialLoaded(mInterstitial);
	}

	public void onInterstitialFailed(MoPubErrorCode errorCode)
	{
		if (listener() != null) listener().onInterstitialFailed(mInterstitial, errorCode);
	}

	public void onInterstitialShown()
	{
		if (listener() != null) listener().onInterstitialShown(mInterstitial);
	}

	public void onInterstitialClicked()
	{
		if (listener() != null) listener().onInterstitialClicked(mInterstitial);
	}

	public void onInterstitialDismissed()
	{
		if (listener() != null) listener().onInterstitialDismissed(mInterstitial);
	}
}
