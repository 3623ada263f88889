/*
 * Adapts an InMobi interstitial to MoPub's custom interstitial interface. The constructor builds
 * the InMobi ad on the UI thread. loadInterstitial stores MoPub's listener and starts a load, and
 * InMobi's callbacks to this object are passed on to that listener as loaded, failed, shown,
 * clicked and dismissed events. showInterstitial displays the ad once InMobi reports it ready.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.util.Log;

import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class Provider_MoPubBackend_InMobi_Fullscreen extends CustomEventInterstitial implements IMInterstitialListener
{
	private static final String TAG = "Provider_MoPubBackend_InMobi";
	private IMInterstitial                       m_interstitial = null;
	private CustomEventInterstitialListener m_listener = null;
	
	public Provider_MoPubBackend_InMobi_Fullscreen()
	{
		final Provider_MoPubBackend_InMobi_Fullscreen ptrThis = this;
		// Creation is posted to the UI thread, so m_interstitial can still be null when
		// loadInterstitial runs right after construction; in that case loadInterstitial reports a
		// failure.
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					final String appId = Provider_MoPubBackend_InMobi.GetAppId();
					// An empty app id leaves m_interstitial null, as does any exception thrown
					// below.
					if (appId.length() > 0)
					{
						m_interstitial = new IMInterstitial(MortarGameActivity.sActivity, appId);
						m_interstitial.setIMInterstitialListener(ptrThis);
					}
				}
				catch (Throwable e)
				{
					m_interstitial = null;
				}
			}
		});
	}
	
	public void onDismissInterstitialScreen(IMInterstitial interstitial)
	{
		if (m_listener != null)
		{
			m_listener.onInterstitialDismissed();
		}
	}

	public void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode error) 
	{
		Log.d(TAG, "Interstitial failed to load!");
		if (m_listener != null)
		{
			// Every InMobi error code is reported to MoPub as no fill.
			m_listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}		
	
	public void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> map) { }	
	
	public void onInterstitialLoaded(IMInterstitial interstitial) 
	{
		Log.d(TAG, "Interstitial loaded!");
		if (m_listener != null)
		{
			m_listener.onInterstitialLoaded();
		}
	}
	
	public void onLeaveApplication(IMInterstitial interstitial) 
	{
		if (m_listener != null)
		{
			// Leaving the app is reported to MoPub as a click on the ad.
			m_listener.onInterstitialClicked();
		}				
	}
	
	@Override public void onInvalidate() { }	
	
	@Override public void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras)
	{
		m_listener = listener;
		if (m_interstitial == null)
		{
			if (m_listener != null)
			{
				m_listener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
			}
		}
		else
		{
			m_interstitial.loadInterstitial();
		}
	}
	
	@Override public void showInterstitial() 
	{ 
		// If the ad is not yet READY, nothing is shown and no callback is sent.
		if (IMInterstitial.State.READY.equals(m_interstitial.getState())) 
		{
			m_interstitial.show();
		}		
	}
	
	public void onShowInterstitialScreen(IMInterstitial interstitial) 
	{ 
		if (m_listener != null)
		{
			m_listener.onInterstitialShown();
		}		
	}
}
