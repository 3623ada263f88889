package com.inmobi.monetization;

import java.util.Map;

/** Stand-in for InMobi's SDK (not served). */
public interface IMBannerListener
{
	void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode);
	void onBannerRequestSucceeded(IMBanner banner);
	void onBannerInteraction(IMBanner banner, Map<String, String> params);
	void onShowBannerScreen(IMBanner banner);
	void onDismissBannerScreen(IMBanner banner);
	void onLeaveApplication(IMBanner banner);
}
