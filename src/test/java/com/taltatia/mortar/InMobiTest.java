/*
 * Drives the InMobi custom events through the MoPub backend. startAndLoad registers ad-server
 * responses that name the Fullscreen and MedRect classes, then asks the backend to load both. told
 * flattens the engine's recorded load results into text for comparison.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.monetization.IMBanner;
import com.mopub.mobileads.AdServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.engine.Engine;

// The InMobi interstitial's load, show and dismissal run in Provider_MoPubBackendTest's fullscreen test.
@RunWith(RobolectricTestRunner.class)
public class InMobiTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	// Starts the game, then the engine loads an InMobi interstitial and MedRect.
	private static MortarGameActivity startAndLoad()
	{
		MortarGameActivity activity = GameHarness.start();
		// Each response carries only a custom event class name, built from this prefix.
		String event = AdServer.CUSTOM_EVENT_CLASS, name = "com.taltatia.mortar.Provider_MoPubBackend_InMobi_";
		AdServer.register("full", Collections.singletonMap(event, name + "Fullscreen"));
		AdServer.register("rect", Collections.singletonMap(event, name + "MedRect"));
		Provider_MoPubBackend.Initialise();
		Provider_MoPubBackend.LoadFullscreenAd("full");
		Provider_MoPubBackend.LoadBannerAd("rect", 300, 250);
		return activity;
	}

	private static String told(String name)
	{
		StringBuilder text = new StringBuilder();
		// Each call's arguments become one bracketed group, so one successful load reads [true]
		// and two failures read [false][false].
		for (Object[] args : Engine.calls(name)) text.append(Arrays.toString(args));
		return text.toString();
	}

	@Test
	public void medRectLoadsA300x250InMobiBanner()
	{
		MortarGameActivity activity = startAndLoad();
		GameHarness.idle();
		// The MedRect reports on BannerAdLoadResult; the interstitial's result goes to
		// FullscreenAdLoadResult.
		assertEquals("[true]", told("BannerAdLoadResult"));
		Provider_MoPubBackend.ShowBannerAd("rect", 0, 0, false, 1f);
		GameHarness.idle();
		// Index 1 is the first view above the render view, and its first child is the view the
		// custom event gave MoPub.
		View banner = ((ViewGroup)activity.mViewContainer.getChildAt(1)).getChildAt(0);
		assertTrue(banner instanceof IMBanner);
		// measure(0, 0) passes UNSPECIFIED specs, so the banner takes its own size: 300x250 dp, or
		// 600x500 pixels at density 2.
		banner.measure(0, 0);
		float dp = app.getResources().getDisplayMetrics().density;
		assertEquals((int)(300 * dp) + "x" + (int)(250 * dp), banner.getMeasuredWidth() + "x" + banner.getMeasuredHeight());
	}

	@Test
	public void failuresTellTheEngineFalse()
	{
		// Offline, InMobi's server fails both requests.
		shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startAndLoad();
		GameHarness.idle();
		assertEquals("[false][false]", told("FullscreenAdLoadResult") + told("BannerAdLoadResult"));
		// Without an app id no InMobi ad is made: both fail at once (NETWORK_INVALID_STATE).
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("com.taltatia.mortar.InMobiAppId");
		startAndLoad();
		// No idle here: both failures are reported within the load calls themselves.
		assertEquals("[false][false]", told("FullscreenAdLoadResult") + told("BannerAdLoadResult"));
	}
}
