package com.inmobi.monetization;

import java.util.Map;

/** Stand-in for InMobi's SDK (not served). */
public interface IMInterstitialListener
{
	void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode);
	void onInterstitialLoaded(IMInterstitial interstitial);
	void onShowInterstitialScreen(IMInterstitial interstitial);
	void onDismissInterstitialScreen(IMInterstitial interstitial);
	void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> params);
	void onLeaveApplication(IMInterstitial interstitial);
}
