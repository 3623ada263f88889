package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine stand-in's side of Provider_MoPubBackend's natives. */
@Implements(className = "com.taltatia.mortar.Provider_MoPubBackend", isInAndroidSdk = false)
public class ShadowProvider_MoPubBackend
{
	@Implementation protected static void BannerAdLoadResult(boolean didLoadOK) { Engine.record("BannerAdLoadResult", didLoadOK); }
	@Implementation protected static void BannerExpanded() { Engine.record("BannerExpanded"); }
	@Implementation protected static void BannerCollapsed() { Engine.record("BannerCollapsed"); }
	@Implementation protected static void BannerClicked() { Engine.record("BannerClicked"); }
	@Implementation protected static void FullscreenAdLoadResult(boolean didLoadOK) { Engine.record("FullscreenAdLoadResult", didLoadOK); }
	@Implementation protected static void FullscreenAdDismissed() { Engine.record("FullscreenAdDismissed"); }
	@Implementation protected static void NativeAdLoadResult(String nativeAdSpaceID, boolean didLoadOK) { Engine.record("NativeAdLoadResult", nativeAdSpaceID, didLoadOK); }
	@Implementation protected static void SetPixelData(String adSpace, int[] data, int width, int height) { Engine.record("SetPixelData", adSpace, data, width, height, Thread.currentThread().getName()); }
	@Implementation protected static void SetTextureToNativeAd(String nativeAdSpaceID, String adElementTag, int[] data, int width, int height) { Engine.record("SetTextureToNativeAd", nativeAdSpaceID, adElementTag, data, width, height); }
	@Implementation protected static void BuildNativeAd(String nativeAdSpaceID, String[] nativeProperties, String[] actualProperties, String clickDestinationUrl) { Engine.record("BuildNativeAd", nativeAdSpaceID, nativeProperties, actualProperties, clickDestinationUrl); }
	@Implementation protected static void NativeClicked(String nativeAdSpaceID) { Engine.record("NativeClicked", nativeAdSpaceID); }
	@Implementation protected static void SendAttibutionTrackingClick(String advertiserID, String publisherID, String bundleID, String creativeID) { Engine.record("SendAttibutionTrackingClick", advertiserID, publisherID, bundleID, creativeID); }
}
