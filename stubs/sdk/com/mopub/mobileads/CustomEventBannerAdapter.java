package com.mopub.mobileads;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MoPub's SDK (not served): runs one custom event banner for a MoPubView and relays
 * its callbacks to the view's listener until it is invalidated.
 */
public class CustomEventBannerAdapter implements CustomEventBanner.CustomEventBannerListener
{
	private final MoPubView mMoPubView;
	private final CustomEventBanner mCustomEventBanner;
	private final Map<String, String> mServerExtras;
	private boolean mInvalidated = false;

	CustomEventBannerAdapter(MoPubView moPubView, CustomEventBanner customEventBanner, Map<String, String> serverExtras)
	{
		mMoPubView = moPubView;
		mCustomEventBanner = customEventBanner;
		mServerExtras = serverExtras;
	}

	void loadAd()
	{
		// localExtras is always an empty map here, whereas MoPub passes the local extras set on
		// the MoPubView.
		mCustomEventBanner.loadBanner(mMoPubView.getContext(), this, new HashMap<String, Object>(), mServerExtras);
	}

	void invalidate()
	{
		mInvalidated = true;
		mCustomEventBanner.onInvalidate();
	}

	private MoPubView.BannerAdListener listener()
	{
		return mInvalidated ? null : mMoPubView.getBannerAdListener();
	}

	public void onBannerLoaded(View bannerView)
	{
		if (mInvalidated) return;
		mMoPubView.removeAllViews();
		mMoPubView.addView(bannerView);
		if (listener() != null) listener().onBannerLoaded(mMoPubView);
	}

	public void onBannerFailed(MoPubErrorCode errorCode)
	{
		if (listener() != null) listener().onBannerFailed(mMoPubView, errorCode);
	}

	public void onBannerExpanded()
	{
		if (listener() != null) listener().onBannerExpanded(mMoPubView);
	}

	public void onBannerCollapsed()
	{
		if (listener() != null) listener().onBannerCollapsed(mMoPubView);
	}

	public void onBannerClicked()
	{
		if (listener() != null) listener().onBannerClicked(mMoPubView);
	}
}
