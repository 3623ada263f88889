/*
 * The constructor posts the IMBanner's construction to the UI thread, so the banner exists only
 * once that post has run. loadBanner keeps MoPub's listener. It then either asks InMobi to load
 * or, when there is no banner, fails at once with NETWORK_INVALID_STATE. The IMBannerListener
 * methods map InMobi's outcomes onto the kept listener as loaded, failed, expanded, collapsed and
 * clicked.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.util.Log;

import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * Adapts an InMobi banner to MoPub's custom event. InMobi callbacks reach the listener passed to
 * loadBanner and are dropped before that call.
 */
public class Provider_MoPubBackend_InMobi_Banner extends CustomEventBanner implements IMBannerListener
{
	private static final String TAG = "Provider_MoPubBackend_InMobi";
	protected IMBanner                    m_banner = null;
	private CustomEventBannerListener m_listener = null;

	public Provider_MoPubBackend_InMobi_Banner()
	{
		Init();
	}

	/**
	 * Builds a standard 320x50 unit on the UI thread. m_banner stays null until then, and also if
	 * the app id is empty or construction throws.
	 */
	public void Init()
	{
		// Captured so the Runnable registers the outer object; inside run, this would be the
		// Runnable.
		final IMBannerListener ptrThis = this;
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					final String appId = Provider_MoPubBackend_InMobi.GetAppId();
					m_banner = appId.length() > 0 ? new IMBanner(MortarGameActivity.sActivity, appId, IMBanner.INMOBI_AD_UNIT_320X50) : null;
					if (m_banner != null) m_banner.setIMBannerListener(ptrThis);
				}
				catch (Throwable e)
				{
					// Catching Throwable also covers errors thrown by the ad library's
					// constructor; these leave m_banner null, so loadBanner fails.
					m_banner = null;
				}
			}
		});
	}

	@Override public void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras)
	{
		// Kept before the null check, so later InMobi callbacks reach this listener.
		m_listener = listener;
		if (m_banner == null)
		{
			if (m_listener != null)
			{
				m_listener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
			}
		}
		else
		{
			m_banner.loadBanner();
		}
	}

	@Override public void onInvalidate() { }

	public void onBannerRequestFailed(IMBanner banner, IMErrorCode error)
	{
		Log.d(TAG, "Banner failed to load!");
		if (m_listener != null)
		{
			// Every InMobi error is reported as no fill.
			m_listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	public void onBannerRequestSucceeded(IMBanner banner)
	{
		Log.d(TAG, "Banner loaded!");
		if (m_listener != null)
		{
			// The IMBanner itself is the view that MoPub receives.
			m_listener.onBannerLoaded(banner);
		}
	}

	/**
	 * Interactions are not forwarded to MoPub.
	 */
	public void onBannerInteraction(IMBanner banner, Map<String, String> map) { }

	public void onShowBannerScreen(IMBanner banner)
	{
		if (m_listener != null)
		{
			m_listener.onBannerExpanded();
		}
	}

	public void onDismissBannerScreen(IMBanner banner)
	{
		if (m_listener != null)
		{
			m_listener.onBannerCollapsed();
		}
	}

	// Leaving the app is reported to MoPub as a click.
	public void onLeaveApplication(IMBanner banner)
	{
		if (m_listener != null)
		{
			m_listener.onBannerClicked();
		}
	}
}
