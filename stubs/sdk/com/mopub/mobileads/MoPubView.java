package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stand-in for MoPub's SDK (not served): a banner view. loadAd asks the ad server stand-in for
 * its unit and runs the custom event that the response names; the banner it loads becomes the
 * view's only child.
 */
public class MoPubView extends FrameLayout
{
	public interface BannerAdListener
	{
		void onBannerLoaded(MoPubView banner);
		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
		void onBannerClicked(MoPubView banner);
		void onBannerExpanded(MoPubView banner);
		void onBannerCollapsed(MoPubView banner);
	}

	private String mAdUnitId;
	private BannerAdListener mBannerAdListener;
	private CustomEventBannerAdapter mCustomEventBannerAdapter;
	// The ad server stand-in gives no refresh time, so an enabled refresh never fires.
	private boolean mAutorefreshEnabled = true;

	public MoPubView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
	public String getAdUnitId() { return mAdUnitId; }
	public void setBannerAdListener(BannerAdListener listener) { mBannerAdListener = listener; }
	public BannerAdListener getBannerAdListener() { return mBannerAdListener; }
	public void setAutorefreshEnabled(boolean enabled) { mAutorefreshEnabled = enabled; }

	public void loadAd()
	{
		invalidateAdapter();
		Map<String, String> response = AdServer.fetch(mAdUnitId);
		CustomEventBanner banner = response == null ? null : AdServer.newCustomEvent(response, CustomEventBanner.class);
		if (banner == null)
		{
			if (mBannerAdListener != null)
			{
				// This failure reaches the listener before loadAd returns, whereas MoPub answers
				// only after its request to the ad server.
				mBannerAdListener.onBannerFailed(this, response == null ? MoPubErrorCode.NETWORK_NO_FILL : MoPubErrorCode.ADAPTER_NOT_FOUND);
			}
			return;
		}
		mCustomEventBannerAdapter = new CustomEventBannerAdapter(this, banner, AdServer.serverExtras(response));
		mCustomEventBannerAdapter.loadAd();
	}

	public void destroy()
	{
		invalidateAdapter();
		removeAllViews();
		mBannerAdListener = null;
	}

	private void invalidateAdapter()
	{
		if (mCustomEventBannerAdapter != null)
		{
			mCustomEventBannerAdapter.invalidate();
			mCustomEventBannerAdapter = null;
		}
	}
}
