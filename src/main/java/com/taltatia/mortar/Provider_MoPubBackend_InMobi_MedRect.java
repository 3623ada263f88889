/*
 * Overrides Init so that the inherited m_banner is created on the UI thread as a 300x250 InMobi
 * unit, with this object as its listener. An empty app id or any exception leaves m_banner null.
 */
package com.taltatia.mortar;

import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;

public class Provider_MoPubBackend_InMobi_MedRect extends Provider_MoPubBackend_InMobi_Banner implements IMBannerListener
{
	@Override public void Init()
	{ 
		final IMBannerListener ptrThis = this;
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				final String appId = Provider_MoPubBackend_InMobi.GetAppId();
				try
				{
					if (appId.length() > 0)
					{
						m_banner = new IMBanner(MortarGameActivity.sActivity, appId, IMBanner.INMOBI_AD_UNIT_300X250);
						m_banner.setIMBannerListener(ptrThis);
					}
				}
				catch (Throwable e)
				{
					m_banner = null;
				}
			}
		});
	}	
}
