package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/** Stand-in for MoPub's SDK (not served): a banner from another network, named by the ad server. */
public abstract class CustomEventBanner
{
	public interface CustomEventBannerListener
	{
		void onBannerLoaded(View bannerView);
		void onBannerFailed(MoPubErrorCode errorCode);
		void onBannerExpanded();
		void onBannerCollapsed();
		void onBannerClicked();
	}

	protected abstract void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras);

	protected abstract void onInvalidate();
}
