/*
 * Checks WebViewEmbedded under Robolectric: SetRenderPos places its WebView in the game activity's
 * view container, LoadPage sends the URL with no-cache headers, page callbacks reach the engine as
 * FinishedLoading or FailedLoading, only market: links are handed to another app, and
 * RemoveFromView and Destroy detach the view. Each step that moves or detaches the view is
 * followed by GameHarness.idle before the view is checked.
 */
package com.taltatia.mortar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class WebViewEmbeddedTest
{
	MortarGameActivity activity;
	WebViewEmbedded web;

	@Before
	public void setUp()
	{
		activity = GameHarness.start();
		web = new WebViewEmbedded();
		GameHarness.idle();
	}

	/**
	 * Requires the view to be a child of mViewContainer, then compares margins and size as one
	 * array so that a failure shows all four values at once.
	 */
	void assertAt(int x, int y, int w, int h)
	{
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)web.mWebView.getLayoutParams();
		assertSame(activity.mViewContainer, web.mWebView.getParent());
		assertArrayEquals(new int[] {x, y, w, h}, new int[] {p.leftMargin, p.topMargin, p.width, p.height});
	}

	@Test
	public void placesLoadsAndReports()
	{
		web.SetRenderPos(10, 20, 300, 200);
		GameHarness.idle();
		assertAt(10, 20, 300, 200);
		web.SetRenderPos(5, 6, 70, 80);
		web.LoadPage("http://example.com/news");
		GameHarness.idle();
		assertAt(5, 6, 70, 80);
		assertEquals(2, activity.mViewContainer.getChildCount());
		assertEquals("http://example.com/news", shadowOf(web.mWebView).getLastLoadedUrl());
		assertEquals("no-cache", shadowOf(web.mWebView).getLastAdditionalHttpHeaders().get("Pragma"));
		assertEquals("no-cache", shadowOf(web.mWebView).getLastAdditionalHttpHeaders().get("Cache-Control"));
		// Robolectric's WebView loads nothing and calls no client, so the finish callback is
		// invoked by hand.
		web.onPageFinished(web.mWebView, "http://example.com/news");
		assertEquals(1, Engine.calls("FinishedLoading").size());
	}

	@Test
	public void clearPageIsNotReportedButErrorIs()
	{
		// A page at about:blank titled ClearBody must not report FinishedLoading, while an error,
		// here -2 (WebViewClient.ERROR_HOST_LOOKUP), reports FailedLoading once.
		web.onPageFinished(new WebView(activity)
		{
			@Override
			public String getTitle()
			{
				return "ClearBody";
			}
		}, "about:blank");
		web.onReceivedError(web.mWebView, -2, "host", "http://x");
		assertTrue(Engine.calls("FinishedLoading").isEmpty());
		assertEquals(1, Engine.calls("FailedLoading").size());
	}

	@Test
	public void onlyMarketLinksLeave()
	{
		// Returning false lets the WebView load ordinary links itself, while market: links return
		// true and open through an ACTION_VIEW intent.
		assertFalse(web.shouldOverrideUrlLoading(web.mWebView, "http://example.com"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(web.shouldOverrideUrlLoading(web.mWebView, "market://details?id=x"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=x", started.getDataString());
		// A device with no store app: the link is dropped, and the app does not crash.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(web.shouldOverrideUrlLoading(web.mWebView, "market://details?id=y"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void removeAndDestroyTakeViewOut()
	{
		WebView view = web.mWebView;
		web.SetRenderPos(0, 0, 10, 10);
		web.RemoveFromView();
		GameHarness.idle();
		assertNull(view.getParent());
		web.SetRenderPos(0, 0, 10, 10);
		web.Destroy();
		GameHarness.idle();
		assertNull(view.getParent());
		assertTrue(shadowOf(view).wasDestroyCalled());
	}
}
