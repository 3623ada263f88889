/*
 * Runs Provider_MoPubBackend's static API as the engine would. Each test registers AdServer
 * responses by ad unit, calls the API, drains the UI thread with GameHarness.idle and compares the
 * engine calls recorded in order. Private backend state is read by reflection. The tests cover the
 * fullscreen, banner, attribution, native ad and texture paths, with some banner moves made from a
 * separate thread.
 */
package com.taltatia.mortar;

import static com.taltatia.mortar.Provider_MoPubBackend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.AdServer;
import com.mopub.nativeads.NativeResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class Provider_MoPubBackendTest
{
	private static final String FULL = "com.taltatia.mortar.Provider_MoPubBackend_InMobi_Fullscreen";
	private static final String MEDRECT = "com.taltatia.mortar.Provider_MoPubBackend_InMobi_MedRect";
	private static final String HTML = "<html><a href=\"" + URLEncoder.encode("http://ads.test/c?attributionTarget=adv&provider=com.game&content=cr1") + "\">Play</a></html>";
	private MortarGameActivity m_activity;

	@Before
	public void setUp()
	{
		m_activity = GameHarness.start();
		// Every test gets a freshly built backend, since GameHarness.start destroys the previous
		// one.
		Initialise();
	}

	private static void register(String unit, String... response)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < response.length; i += 2)
		{
			map.put(response[i], response[i + 1]);
		}
		AdServer.register(unit, map);
	}

	private static Field field(Class<?> cls, String name) throws Exception
	{
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static String calls(String name)
	{
		StringBuilder text = new StringBuilder();
		for (Engine.Call call : Engine.calls())
		{
			// Matching calls render as Name(arg, ...), joined by single spaces, so a success then
			// a failure read FullscreenAdLoadResult(true) FullscreenAdLoadResult(false).
			if (call.name.equals(name)) text.append(call).append(' ');
		}
		return text.toString().trim();
	}

	private View child(int index)
	{
		return m_activity.mViewContainer.getChildAt(index);
	}

	private static String place(View view)
	{
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)view.getLayoutParams();
		// Margins and size as left,top,width,height, the form the banner checks compare.
		return p.leftMargin + "," + p.topMargin + "," + p.width + "," + p.height;
	}

	// Makes the call on a thread of its own, as the engine's game thread does, then lets the UI
	// thread run what it posted.
	private static void fromGameThread(Runnable call) throws Exception
	{
		FutureTask<Void> task = new FutureTask<Void>(call, null);
		new Thread(task).start();
		// get rethrows, wrapped in ExecutionException, any assertion that fails on the other
		// thread, so checks inside the call still fail the test.
		task.get();
		GameHarness.idle();
	}

	private static void dismiss(boolean click)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (click) ((ViewGroup)dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		dialog.dismiss();
		GameHarness.idle();
	}

	@Test
	public void initialiseBuildsOnceAndDestroyStartsAfresh() throws Exception
	{
		Field instance = field(Provider_MoPubBackend.class, "s_instance");
		Object first = instance.get(null);
		Initialise();
		assertSame(first, instance.get(null));

		Destroy();
		assertNull(instance.get(null));
		// Clearing the id lets the next Initialise show that it reads the id again.
		field(Provider_MoPubBackend_InMobi.class, "s_appId").set(null, "");
		// Lays out the render view at (10, 20)-(1290, 740), edges the fresh instance takes as its
		// viewport.
		child(0).layout(10, 20, 1290, 740);
		Initialise();
		Object second = instance.get(null);
		assertNotSame(first, second);
		RectBounds b = (RectBounds)GetPrivateField("m_viewportBounds", second);
		assertEquals("10,20,1290,740", b.m_left + "," + b.m_top + "," + b.m_right + "," + b.m_bottom);
		assertEquals("inmobi-app-id", Provider_MoPubBackend_InMobi.GetAppId());
	}

	@Test
	public void fullscreenAdLoadsShowsAndIsDismissed()
	{
		// With nothing loaded, showing reports FullscreenAdDismissed at once.
		ShowFullscreenAd();
		assertEquals(1, Engine.calls("FullscreenAdDismissed").size());
		assertEquals(0, IsInterstitialLoaded());

		register("fs", AdServer.CUSTOM_EVENT_CLASS, FULL);
		LoadFullscreenAd("fs");
		// Reads 2 just after the load call and again after a show, 1 once loaded, and 0 with
		// nothing; IsFullscreenAdLoaded is true at 1 and false at 2.
		assertEquals(2, IsInterstitialLoaded());
		assertFalse(IsFullscreenAdLoaded());
		GameHarness.idle();
		assertEquals("FullscreenAdLoadResult(true)", calls("FullscreenAdLoadResult"));
		assertEquals(1, IsInterstitialLoaded());
		assertTrue(IsFullscreenAdLoaded());

		ShowFullscreenAd();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, IsInterstitialLoaded());
		dismiss(false);
		assertEquals(2, Engine.calls("FullscreenAdDismissed").size());

		LoadFullscreenAd("none");
		assertEquals("FullscreenAdLoadResult(true) FullscreenAdLoadResult(false)", calls("FullscreenAdLoadResult"));
		assertFalse(IsFullscreenAdLoaded());
	}

	@Test
	public void clicksSendAttributionFromTheFirstAnchor()
	{
		register("fs", AdServer.CUSTOM_EVENT_CLASS, FULL, "Html-Response-Body", HTML);
		LoadFullscreenAd("fs");
		GameHarness.idle();
		ShowFullscreenAd();
		// The interstitial's click reports the ad kind fullscreen.
		dismiss(true);

		register("b", AdServer.CUSTOM_EVENT_CLASS, MEDRECT, "Html-Response-Body", HTML);
		LoadBannerAd("b", 300, 250);
		GameHarness.idle();
		ShowBannerAd("b", 0, 0, false, 300, 250);
		((ViewGroup)child(1)).getChildAt(0).performClick();
		// The four values are the first anchor's attributionTarget, the ad kind, then provider and
		// content, all taken from the decoded href.
		assertEquals("SendAttibutionTrackingClick(adv, fullscreen, com.game, cr1) SendAttibutionTrackingClick(adv, banner, com.game, cr1)", calls("SendAttibutionTrackingClick"));
		assertEquals(1, Engine.calls("BannerClicked").size());
	}

	@Test
	public void clickUrlParsingSkipsEmptyValuesAndBarePairs() throws Exception
	{
		// Only the first anchor counts: attributes before href are skipped and the href is
		// URL-decoded.
		URL url = GetClickURLFromHTML("<a class=\"x\" href=\"http%3A%2F%2Fa.test%2F%3Fk%3D1%26e%3D%26bare%26v%3D2\">a</a><a href=\"http://b.test/\">b</a>");
		assertEquals("http://a.test/?k=1&e=&bare&v=2", url.toString());
		Map<String, String> found = new TreeMap<String, String>();
		// Pairs with an empty value and bare keys without '=' are dropped, leaving k and v.
		ExtractAttributionTrackingParameters(url, found);
		assertEquals("{k=1, v=2}", found.toString());
		// No anchor gives null; a null URL, or one without a query, adds nothing.
		assertNull(GetClickURLFromHTML("<p>no anchor</p>"));
		ExtractAttributionTrackingParameters(null, found);
		ExtractAttributionTrackingParameters(new URL("http://a.test/"), found);
		assertEquals(2, found.size());
	}

	// A later interstitial must not report the attribution of an earlier one.
	@Test
	public void interstitialClickReportsOnlyItsOwnAttribution()
	{
		register("fs", AdServer.CUSTOM_EVENT_CLASS, FULL, "Html-Response-Body", HTML);
		register("plain", AdServer.CUSTOM_EVENT_CLASS, FULL);
		LoadFullscreenAd("fs");
		GameHarness.idle();
		// Loading plain after fs replaces the interstitial, and the plain response had no HTML, so
		// its click sends nothing.
		LoadFullscreenAd("plain");
		GameHarness.idle();
		ShowFullscreenAd();
		dismiss(true);
		assertEquals("", calls("SendAttibutionTrackingClick"));
	}

	// The method's worked example's screen, which the UI thread's layout passes keep.
	@Test
	@Config(qualifiers = "w1080dp-h1920dp")
	public void bannerAdLoadsShowsMovesAndHides() throws Exception
	{
		register("b", AdServer.CUSTOM_EVENT_CLASS, MEDRECT);
		register("c", AdServer.CUSTOM_EVENT_CLASS, MEDRECT);
		LoadBannerAd("b", 300, 250);
		LoadBannerAd("c", 300, 250);
		GameHarness.idle();
		assertEquals("BannerAdLoadResult(true) BannerAdLoadResult(true)", calls("BannerAdLoadResult"));
		assertTrue(IsBannerAdLoaded("b"));
		assertEquals("300x250", GetAdWidth("b") + "x" + GetAdHeight("b"));

		// The method's worked example: dispScaleX 1.5 makes a requested width of 320 a width of 480.
		assertEquals("1080x1920", child(0).getWidth() + "x" + child(0).getHeight());
		// With this viewport, every position and size below comes out multiplied by 1.5.
		SetViewportBounds(0, 0, 1280, 720);
		ShowBannerAd("b", 100, 100, false, 320, 250);
		View banner = child(1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// 100 * 1.5 = 150 for both margins, and the size is 480 by 250 * 1.5 = 375; the ad's child
		// is scaled 480 / 300 = 1.6 across to fill it.
		assertEquals("150,150,480,375", place(banner));
		assertEquals(1.6f, ((ViewGroup)banner).getChildAt(0).getScaleX(), 1e-4f);
		// Centred on (640, 360) at half size, scaled up to the ad's own 300x250.
		ShowBannerAd("c", 640, 360, true, 0.5f);
		// The centre maps to (960, 540); subtracting half of 300x250 gives 810,415, and 0 is
		// View.VISIBLE.
		assertEquals("810,415,300,250 0", place(child(2)) + " " + child(2).getVisibility());

		fromGameThread(() -> MoveBannerAd("b", 0, 20, false));
		// Without a scale, the move resizes to the ad's own 300x250, giving 450x375, with the top
		// at 20 * 1.5 = 30.
		assertEquals("0,30,450,375", place(banner));
		// The game thread leaves the view alone; the UI thread scales it.
		fromGameThread(() -> {
			MoveBannerAdWithScale("b", 0, 20, false, 2f);
			// Still 450 / 300 = 1.5 from the previous move, since the posted layout has not run
			// yet.
			assertEquals(1.5f, ((ViewGroup)banner).getChildAt(0).getScaleX(), 1e-4f);
		});
		// Scale 2 doubles that: 300 * 2 * 1.5 = 900 by 750, and the child's scale is 900 / 300 =
		// 3.
		assertEquals("0,30,900,750", place(banner));
		assertEquals(3f, ((ViewGroup)banner).getChildAt(0).getScaleX(), 1e-4f);
		SetBannerAdOpacity("b", 0.5f);
		assertEquals(0.5f, banner.getAlpha(), 0f);
		HideBannerAd("b");
		// Hiding removes the view from the container, and the unit stops counting as loaded.
		assertEquals(-1, m_activity.mViewContainer.indexOfChild(banner));
		assertFalse(IsBannerAdLoaded("b"));

		LoadBannerAd("none", 300, 250);
		GameHarness.idle();
		assertEquals("BannerAdLoadResult(true) BannerAdLoadResult(true) BannerAdLoadResult(false)", calls("BannerAdLoadResult"));
		assertFalse(IsBannerAdLoaded("none"));
	}

	@Test
	public void bannerPixelsReachTheRenderThread() throws Exception
	{
		register("b", AdServer.CUSTOM_EVENT_CLASS, MEDRECT);
		LoadBannerAd("b", 300, 250);
		GameHarness.idle();
		// The pixels are delivered from another thread, so await polls for SetPixelData.
		GetBannerAdPixelData("b");
		Object[] args = GameHarness.await("SetPixelData").get(0);
		// 300 * 250 = 75000 ARGB ints; the fifth value, echoed from args, is a thread name.
		assertEquals("SetPixelData(b, int[75000], 300, 250, " + args[4] + ")", calls("SetPixelData"));
		// GLSurfaceView names its render thread GLThread, so the pixels arrived on the render
		// view's thread.
		assertTrue(((String)args[4]).startsWith("GLThread"));
	}

	@Test
	public void nativeAdIsBuiltShownClickedAndDroppedOnFailure() throws Exception
	{
		register("n", "title", "T", "text", "X", "mainimage", "http://m", "iconimage", "http://i", "ctatext", "Go", "starrating", "4.5", "sponsor", "S", "clk", "http://dest.test/");
		Engine.clear();
		LoadNativeAd("n");
		// Asset names and values arrive as two parallel lists in a fixed order, images first
		// rather than in the response's order, followed by the click destination; the load result
		// follows without idling.
		assertEquals("[BuildNativeAd(n, [mainimage, iconimage, title, text, ctatext, starrating, sponsor], [http://m, http://i, T, X, Go, 4.5, S], http://dest.test/), NativeAdLoadResult(n, true)]", Engine.calls().toString());

		Map<?, ?> ads = (Map<?, ?>)GetPrivateField("m_nativeAds", field(Provider_MoPubBackend.class, "s_instance").get(null));
		NativeResponse response = (NativeResponse)ads.get("n");
		ShowNativeAd("n");
		assertEquals(true, GetPrivateField("mImpressionRecorded", response));
		ClickNativeAd("n");
		// The click starts an activity with the destination as its data.
		assertEquals("http://dest.test/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		AdServer.clear();
		// With the server cleared, the reload fails and the unit's response is dropped, so a later
		// click starts nothing.
		LoadNativeAd("n");
		assertEquals("NativeAdLoadResult(n, true) NativeAdLoadResult(n, false)", calls("NativeAdLoadResult"));
		ClickNativeAd("n");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nativeAdTextureIsFetchedAndDecoded() throws Exception
	{
		// A 3x2 red PNG served at /a.png; any other path answers with text that does not decode as
		// an image.
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			byte[] body = exchange.getRequestURI().getPath().equals("/a.png") ? png.toByteArray() : "text".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// AsyncTask's serial executor handles the text before the image.
			LoadNativeAdTextureFromURL("n", "icon", base + "/a.txt");
			LoadNativeAdTextureFromURL("n", "main", base + "/a.png");
			List<Object[]> textures = GameHarness.await("SetTextureToNativeAd");
			// Only the decodable image reaches the engine, as 3 * 2 = 6 ints with its width and
			// height.
			assertEquals("SetTextureToNativeAd(n, main, int[6], 3, 2)", calls("SetTextureToNativeAd"));
			// Index 5 is the last pixel, (2, 1), in row-major order.
			assertEquals(Color.RED, ((int[])textures.get(0)[2])[5]);
		}
		finally
		{
			server.stop(0);
		}
	}
}
