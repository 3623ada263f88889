/*
 * Connects a native game engine to the MoPub SDK for interstitial, banner and native ads. Static
 * entry points run on the game thread and post SDK and view work to the UI thread with
 * runOnUiThread. A single listener instance receives every SDK callback and reports results back
 * through the native methods declared at the end. Shared state is the static singleton s_instance,
 * which holds the banner views and native responses keyed by ad unit id plus the game viewport
 * bounds, and the static interstitial fields. Initialise must run first, since most entry points
 * dereference s_instance. Click attribution comes from reflectively reading the SDK's server
 * extras, taking the first anchor href from the ad HTML and splitting its query into key/value
 * pairs.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.mobileads.CustomEventBannerAdapter;
import com.mopub.mobileads.CustomEventInterstitialAdapter;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubView.BannerAdListener;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubNative.MoPubNativeListener;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeResponse;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.RequestParameters.NativeAdAsset;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One instance serves as the listener for every interstitial, banner view and native request, so
 * callbacks are told apart only by their arguments and by m_currentNativeRequestSpace.
 */
public class Provider_MoPubBackend implements InterstitialAdListener, BannerAdListener, MoPubNativeListener 
{
	private static final String TAG = "Provider_MoPubBackend"; 
	
	// Methods called by native code
	public static void TestFunc()
	{
	};

	public static void Initialise()
	{	
		// s_instance is assigned inside the posted runnable, so it stays null until the UI thread
		// runs it, even after this method returns.
		if( s_instance == null )
		{
			MortarGameActivity.sActivity.runOnUiThread( new Runnable()
			{
				public void run() 
				{
					s_instance = new Provider_MoPubBackend();
									
					s_interstitialTrackingParameters = new HashMap<String, String>();
		
					// The viewport starts as the pixel rectangle of the container's first child;
					// native code can replace it later with SetViewportBounds.
					View rootView = MortarGameActivity.sActivity.mViewContainer.getChildAt(0);
					if( rootView != null )
					{
						SetViewportBounds(rootView.getLeft(), rootView.getTop(), rootView.getLeft()+rootView.getWidth(), rootView.getTop()+ rootView.getHeight());
					}
					
					// Report MoPub conversion on app open
					MoPubConversionTracker tracker = new MoPubConversionTracker();
					tracker.reportAppOpen(MortarGameActivity.sActivity);
		
					// Initialise the InMobi backend
					GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_MoPubBackend_InMobi", "Initialise");
					
					Log.d(TAG, "Mopub initialised");
				}
			});
		}
	}

	public static void Destroy()
	{
		// Releases only the interstitial and drops the singleton; a later Initialise then builds a
		// fresh instance with empty maps.
		if( s_interstitial != null )
		{
			s_interstitial.destroy();
		}
		
		s_interstitial = null;
		s_instance = null;
	}

	public static void Update()
	{		
	}

	public static boolean IsFullscreenAdLoaded()
	{
		// An interstitial ad is either loading (false), Presented (false), Loaded (true)
		if( s_interstitial != null )
		{
			// isReady is false while loading or after presenting, so true here means an
			// interstitial can be shown now.
			return s_interstitial.isReady();
		}
		
		return false;
	}
	
	public static boolean SupportsBannerAds()
	{
		// Banner placement and opacity use View.setScaleX, setScaleY and setAlpha, which exist
		// only from API 11 (Honeycomb), so older devices report no banner support.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB )
		{
			return false;
		}
		
		return true;
	}

	public static void LoadFullscreenAd(String fullscreenAdSpaceID)
	{
		// Any previous interstitial is destroyed synchronously on the calling thread before the
		// new one is created, so at most one interstitial is tracked in s_interstitial.
		HideFullscreenAd();
		
		final String finalAdSpace = fullscreenAdSpaceID;
		
		// Create the interstitial ad from an activity - this will be called from the Native Game Thread
		MortarGameActivity.sActivity.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	s_interstitial = new MoPubInterstitial(MortarGameActivity.sActivity, finalAdSpace);
		    	// The singleton must already exist here, because it becomes the listener that
		    	// receives the load, click and dismiss callbacks.
		    	s_interstitial.setInterstitialAdListener(s_instance); 
		    	s_interstitial.load();
		    	Log.d(TAG, "Loading interstitial");
		    }
		});
	}

	public static void ShowFullscreenAd()
	{
		// Presently, only a single ad can be loaded at a time
		if( s_interstitial == null || s_interstitial.isReady() == false )
		{
			Log.d(TAG, "No interstitial to show!");
			// With nothing ready to show, the stale interstitial is discarded and a dismissal is
			// simulated, so the native side still receives FullscreenAdDismissed as if an ad had
			// opened and closed.
			HideFullscreenAd();

			if( s_instance != null )
			{
				s_instance.onInterstitialDismissed(null);
			}
		}
		else
		{
			Log.d(TAG, "Showing interstitial");
			MortarGameActivity.sActivity.runOnUiThread( new Runnable()
			{
				public void run() 
				{		
					// s_interstitial is read when the runnable executes, not when it was posted,
					// so a LoadFullscreenAd or HideFullscreenAd in between changes which object is
					// shown.
					s_interstitial.show();				
				}});
		}

	}

	public static void HideFullscreenAd()
	{
		if( s_interstitial != null )
		{
			s_interstitial.destroy();			
		}
		
		s_interstitial = null;
	}
	
	public static int GetAdWidth(String adUnitID)
	{
		// Returns 0 when no banner is registered under the id, including after HideBannerAd or a
		// failed load removed it.
		int width = 0;
				
		CustomAdUnit adView = s_instance.m_adViews.get(adUnitID);
		if( adView != null )
		{
			width = adView.GetWidth();
		}
		
		return width;
	}

	public static int GetAdHeight(String adUnitID)
	{
		int height = 0;
				
		CustomAdUnit adView = s_instance.m_adViews.get(adUnitID);
		if( adView != null )
		{
			height = adView.GetHeight();
		}
		
		return height;
	}

	/**
	 * Only true after onBannerLoaded has flagged the view; a view that is still loading is in the
	 * map but reports false.
	 */
	public static boolean IsBannerAdLoaded(String adUnitID)
	{
		CustomAdUnit adView = s_instance.m_adViews.get(adUnitID);
		if( adView != null )
		{
			return adView.IsLoaded();
		}

		return false;
	}
	
	// Called from the game thread, fetches an image and sends its pixel data to the renderer
	public static void GetBannerAdPixelData(String adUnitID)
	{
		final String adSpace = adUnitID;

		MortarGameActivity.sActivity.runOnUiThread( new Runnable() 
		{
			public void run()
			{
				// Three threads are involved: the game thread posts here, the UI thread reads the
				// view's pixels, and the render thread delivers them to native code under
				// NativeGameLib's sync object.
				final CustomAdUnit adView = s_instance.m_adViews.get(adSpace);
				if( adView != null )
				{
					
					// Grab the data from the android thread, as accessing the pixel data needs to be done from here
					final int[] bitmapData = adView.GetPixelData();
					
					MortarGameActivity.QueueEventOnRenderThread(new Runnable() 
					{
						public void run()
						{
							synchronized(NativeGameLib.GetSyncObj())
							{
								SetPixelData(adSpace, bitmapData, adView.GetWidth(), adView.GetHeight());
							}
						}
					});			
				}
			}
		});
	}
	
	// Internal methods
	// Returns bounds for where the ad in (0,0) - (width, height)
	private static RectBounds SetBannerAdPosition(final CustomAdUnit adView, int x, int y, boolean centered, int width, int height)
	{
		// On any failed precondition the freshly constructed RectBounds is returned unchanged, and
		// the view's scale and borders are left untouched.
		View rootView = MortarGameActivity.sActivity.mViewContainer.getChildAt(0);
		
		final RectBounds adRect = new RectBounds();
		
		if( adView == null )
		{
			Log.d(TAG, "SetBannerAdPosition failed: adView is null");
		}
		else if( rootView == null )
		{
			Log.d(TAG, "SetBannerAdPosition failed: rootView is null");
		}
		else if( SupportsBannerAds() == false )
		{
			Log.d(TAG, "SetBannerAdPosition failed: does not support banner ads");
		}
		else
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();		
			MortarGameActivity.sActivity.getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );

			// The viewport is in game coordinates; the mapping below turns a game-space point and
			// size into root-view pixels.
			float viewportWidth = s_instance.m_viewportBounds.m_right - s_instance.m_viewportBounds.m_left;
			float viewportHeight = s_instance.m_viewportBounds.m_bottom  - s_instance.m_viewportBounds.m_top;
			float rootWidth = rootView.getWidth();
			float rootHeight = rootView.getHeight();
			float displayWidth = 0;
			float displayHeight = 0;
			
			// Orientation is taken from the viewport's aspect, and the root view's sides are
			// reordered to match. For example, a 960x640 viewport is landscape, so a 1080x1920
			// root becomes displayWidth 1920 and displayHeight 1080.
			if( viewportWidth > viewportHeight )
			{
				// landscape
				displayWidth = rootWidth > rootHeight ? rootWidth : rootHeight;
				displayHeight = rootWidth > rootHeight ? rootHeight : rootWidth;
			}
			else
			{
				// portrait
				displayWidth = rootWidth > rootHeight ? rootHeight : rootWidth;
				displayHeight = rootWidth > rootHeight ? rootWidth : rootHeight;	
			}
			
			// Scale the ad to the correct size
			int actualWidth = (int)(adView.GetWidth() * displayMetrics.density);
			int actualHeight = (int)(adView.GetHeight() * displayMetrics.density);	
			
			// Pixels per game unit on each axis. Continuing the example, 1920/960 = 2 and 1080/640
			// = 1.6875, so a requested 320x50 becomes scaledWidth 640 and scaledHeight (int)84.375
			// = 84.
			float dispScaleX = displayWidth / Math.abs(viewportWidth);
			float dispScaleY = displayHeight / Math.abs(viewportHeight);
			
			int scaledWidth = (int)(dispScaleX * width);
			int scaledHeight = (int)(dispScaleY * height);
			
			
			// Total up the scale for the y and x - this uses the scale factor supplied by the removal of dpi scaling
			float scaleX = (float)scaledWidth / (float)adView.GetWidth();
			scaleX /= displayMetrics.density;
			
			float scaleY = (float)scaledHeight / (float)adView.GetHeight();
			scaleY /= displayMetrics.density;
			
			// Scale up if the asset is smaller than the box
			int selfActualWidth = scaledWidth < actualWidth ? actualWidth : scaledWidth;
			int selfActualHeight = scaledHeight < actualHeight? actualHeight : scaledHeight;

			// Need to calculate left and right so the ad remains in the window
			int left = (int)(displayWidth * ((float)(x - s_instance.m_viewportBounds.m_left) / viewportWidth));
			int top = (int)(displayHeight * ((float)(y - s_instance.m_viewportBounds.m_top) / viewportHeight));

			int leftOffset = 0;
			int topOffset = 0;
			
			// When centered, the point becomes the middle of the box (offsets 320 and 50, giving
			// 640,490 to 1280,590). Otherwise the point is the corner of the requested area, and
			// only the growth from the minimum-size step is split evenly around it.
			if( centered )
			{
				leftOffset = (int)(selfActualWidth * 0.5f);
				topOffset = (int)(selfActualHeight * 0.5f);
			}
			else
			{
				leftOffset = scaledWidth < selfActualWidth ? (int)((selfActualWidth - scaledWidth) * 0.5f) : 0;
				topOffset = scaledHeight < selfActualHeight ? (int)((selfActualHeight - scaledHeight) * 0.5f) : 0;
			}

			// The unit receives the requested-to-native size ratio, and half of the size growth on
			// each axis, which is (0, 8) in the example.
			adView.SetSizeScale(scaledWidth / (float)adView.GetWidth(), scaledHeight / (float)adView.GetHeight());
			adView.SetBorders((int)((selfActualWidth - scaledWidth) * 0.5), (int)((selfActualHeight - scaledHeight) * 0.5));
	
			// Apply the scaling value to all of the elements within the view
			for( int i = 0; i < adView.getChildCount(); ++i )
			{
				View view = adView.getChildAt(i);
				view.setScaleX(scaleX);
				view.setScaleY(scaleY);
			}

			left -= leftOffset;
			top -= topOffset;
			
			adRect.m_left = left;
			adRect.m_top = top;
			adRect.m_right = left + selfActualWidth;
			adRect.m_bottom = top + selfActualHeight;
		}

		return adRect;
	}
	
	/**
	 * Only the move methods call FlagChanged, so this returns early unless the view was flagged
	 * since its last check.
	 */
	private static void LayoutAdView(final CustomAdUnit adView, final RectBounds adBounds, boolean hasMoved)
	{
		if( adView.HasChangedSinceLastCheck() == false )
		{
			Log.d(TAG, "LayoutAdView failed Ad hasn't changed since last check");
			return;
		}
		
		MortarGameActivity.sActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				// The box is placed through top-left margins in the container's FrameLayout
				// params; abs keeps the size non-negative even if the bounds are reversed.
				int width = Math.abs(adBounds.m_right - adBounds.m_left);
				int height = Math.abs(adBounds.m_bottom - adBounds.m_top);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
				params.setMargins(adBounds.m_left, adBounds.m_top, 0, 0);
						
				adView.setBackgroundColor(Color.TRANSPARENT);

				// The first layout adds the view to the container, and later layouts only update
				// its params, so the view is never added twice.
				if( adView.HasBeenAdded() == true )
				{
					MortarGameActivity.sActivity.mViewContainer.updateViewLayout(adView, params);
				}
				else
				{
					Log.d(TAG, "AdView added to view container");
					MortarGameActivity.sActivity.mViewContainer.addView(adView, params);
					adView.SetHasBeenAdded(true);
				}
			}
		});
	}

	public static void LoadBannerAd(final String adUnitID, final int width, final int height)
	{
		// Create the banner from an activity - this will be called from the Native Game Thread
		MortarGameActivity.sActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				// It stays hidden until ShowBannerAd, which only shows a GONE ad.
				CustomAdUnit adView = new CustomAdUnit(MortarGameActivity.sActivity, width, height);
				adView.setVisibility(View.GONE);
				adView.setAdUnitId(adUnitID);
				adView.setBannerAdListener(s_instance);
				// The view is registered before loadAd, so the listener callbacks and the size and
				// loaded getters can find it under its ad unit id; a second load with the same id
				// replaces the map entry.
				s_instance.m_adViews.put(adUnitID, adView);
				adView.loadAd();
			}
		});
	}

	public static void ShowBannerAd(final String adUnitID, final int x, final int y, final boolean centered, final float scale)
	{
		// Calculate the size of the ad.  This currently does not account for the backends handling of different sized adverts
		final CustomAdUnit adView = s_instance.m_adViews.get(adUnitID);
		
		// Show the ad from an activity - this will be called from the Native Game Thread
		MortarGameActivity.sActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				if( adView != null )
				{
					float width = adView.GetWidth() * scale;
					float height = adView.GetHeight() * scale;
					
					ShowBannerAd(adUnitID, x, y, centered, (int)width, (int)height);
				}
			}
		});
	}

	public static void ShowBannerAd(final String adUnitID, final int x, final int y, final boolean centered, final int width, final int height)
	{
		final CustomAdUnit adView = s_instance.m_adViews.get(adUnitID);
		
		// Show the ad from an activity - this will be called from the Native Game Thread
		MortarGameActivity.sActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				// The ad is shown only once it has loaded and while it is still GONE, so repeated
				// calls on a visible banner do nothing; MoveBannerAd repositions it instead.
				if( adView != null && 
					adView.IsLoaded() == true &&
					adView.getVisibility() == View.GONE )
				{						
					// Set the position of the ad before making it visible
					adView.setVisibility(View.VISIBLE);
					RectBounds bounds = SetBannerAdPosition(adView, x, y, centered, width, height);
					LayoutAdView(adView, bounds, false);
					// Turning off autorefresh after showing keeps the displayed creative, and so
					// its measured size and tracking parameters, fixed.
					adView.setAutorefreshEnabled(false);
				}
			}
		});
	}
	
	public static void HideBannerAd(String adUnit)
	{
		// The map entry is removed at once on the calling thread, while destroy and removeView run
		// later on the UI thread. The id must be loaded again with LoadBannerAd before it can be
		// shown.
		final CustomAdUnit adView = s_instance.m_adViews.get(adUnit);
		if( adView != null )
		{
			MortarGameActivity.sActivity.runOnUiThread( new Runnable() 
			{
				public void run() 
				{
					adView.destroy();		
					MortarGameActivity.sActivity.mViewContainer.removeView(adView);		
				}
			});
			
			s_instance.m_adViews.remove(adUnit);
		}
	}
	
	public static void MoveBannerAd(String adUnitID, final int x, final int y, final boolean centered)
	{
		final CustomAdUnit adView = s_instance.m_adViews.get(adUnitID);
		if( adView != null )
		{
			// Move the ad from an activity - this will be called from the Native Game Thread
			MortarGameActivity.sActivity.runOnUiThread( new Runnable()
			{
				public void run()
				{
					// Flagging the change is what lets LayoutAdView apply the new bounds instead
					// of returing early. The unit's own width and height are passed as the
					// requested game-space size, so this behaves like a scale of 1.
					adView.FlagChanged();
					RectBounds bounds = SetBannerAdPosition(adView, x, y, centered, adView.GetWidth(), adView.GetHeight());
					LayoutAdView(adView, bounds, true);
				}
			});
		}
	}
	
	public static void MoveBannerAdWithScale(String adUnitID, final int x, final int y, final boolean centered, final float scale)
	{
		final CustomAdUnit adView = s_instance.m_adViews.get(adUnitID);
		if( adView != null )
		{
			// Move the ad from an activity - this will be called from the Native Game Thread
			MortarGameActivity.sActivity.runOnUiThread( new Runnable()
			{
				public void run()
				{
					// Same as MoveBannerAd, but the requested game-space size is the unit's size
					// times scale, truncated to int.
					adView.FlagChanged();
			
					float width = adView.GetWidth() * scale;
					float height = adView.GetHeight() * scale;
					RectBounds bounds = SetBannerAdPosition(adView, x, y, centered, (int)width, (int)height);
					LayoutAdView(adView, bounds, true);
				}
			});
		}
	}

	public static void SetBannerAdOpacity(final String adUnitID, final float opacity)
	{
		// setAlpha needs API 11, so this is skipped on devices without banner support.
		if( SupportsBannerAds() )
		{		
			final CustomAdUnit adView = s_instance.m_adViews.get(adUnitID);
			if( adView != null )
			{
				// Set the alpha from an activity - this will be called from the Native Game Thread
				MortarGameActivity.sActivity.runOnUiThread( new Runnable()
				{
					public void run()
					{
						adView.setAlpha(opacity);
					}
				});
			}
		}
	}
	
	public static void LoadNativeAd(String nativeAdSpaceID)
	{
		final String finalAdSpace = nativeAdSpaceID;
		
		final Activity activity = MortarGameActivity.sActivity;
		
		// Request the native ad from an activity - this will be called from the Native Game Thread
		MortarGameActivity.sActivity.runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {     	
		    	// Only one native request is tracked: the callbacks key their result by this field
		    	// and then reset it, so a second LoadNativeAd before the first callback redirects
		    	// the first result to the second id.
		    	s_instance.m_currentNativeRequestSpace = finalAdSpace;
		    	
		    	Log.d(TAG, "Loading native ad with id " + finalAdSpace);
		    	
		        MoPubNative moPubNative = new MoPubNative(activity, finalAdSpace, s_instance);
		        
		        // You register for a callback which will provide the NativeResponse
		        EnumSet<NativeAdAsset> desiredAssets = EnumSet.of(NativeAdAsset.TITLE, NativeAdAsset.TEXT, NativeAdAsset.CALL_TO_ACTION_TEXT, NativeAdAsset.MAIN_IMAGE, NativeAdAsset.ICON_IMAGE, NativeAdAsset.STAR_RATING);
		        RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
		        moPubNative.makeRequest(requestParameters);
		    }
		});
	}

	public static void LoadNativeAdTextureFromURL(String adSpace, String elementName, String url)
	{
		final String finalAdSpace = adSpace;
		final String finalElementName = elementName;
		final String finalURL = url;
		
		// Fetch the texture in the background - this will be called from the Native Game Thread
		MortarGameActivity.sActivity.runOnUiThread( new Runnable()
		{
			public void run() 
			{
				// The task is created and executed from the UI thread; the download and decode run
				// in doInBackground on a background thread, and nothing is passed to
				// onPostExecute.
				new AsyncTask<Void, Void, Boolean>() 
				{
					Bitmap bitmap = null;
					
					protected Boolean doInBackground(Void... args)
					{
						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(finalURL);

						try
						{
							HttpResponse response = client.execute(get);
							bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());

							// A missing, undecodable or zero-sized image is logged and not sent,
							// so native code never receives an empty pixel array.
							if( bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 )
							{
								Log.d(TAG, "Native ad image for " + finalElementName + " is empty");
								return false;
							}
														
							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
							
							// getPixels fills one ARGB int per pixel with a row stride of width;
							// for example, a 100x50 image gives 5000 ints.
							int[] data = new int[width * height];
							bitmap.getPixels(data, 0, width, 0, 0, width, height);
							
							SetTextureToNativeAd(finalAdSpace, finalElementName, data, width, height);
						} 
						catch (IOException e)
						{
							Log.d(TAG, "Native Ad failed to get texture from URL: " + e.toString() );
						}
						finally
						{
							// The client is shut down on every path, including after an
							// IOException.
							client.getConnectionManager().shutdown();
						}
						
						return false;
					}
				}.execute( (Void)null );	
			}
		});
	}
	
	public static void ShowNativeAd(String adSpace)
	{
		// Impressions and clicks are reported against the container's first child view, and are
		// ignored when no native response is stored for the space.
		NativeResponse nativeAd = s_instance.m_nativeAds.get(adSpace);
		if( nativeAd != null )
		{
			nativeAd.recordImpression( MortarGameActivity.sActivity.mViewContainer.getChildAt(0) );
		}
	}
	
	public static void ClickNativeAd(String adSpace)
	{
		NativeResponse nativeAd = s_instance.m_nativeAds.get(adSpace);
		if( nativeAd != null )
		{
			nativeAd.handleClick( MortarGameActivity.sActivity.mViewContainer.getChildAt(0) );
		}
	}
	
	// Calculates the viewport scale, this needs to be called if the window size changes
	public static void SetViewportBounds(int left, int top, int right, int bottom)
	{
		// Calls that arrive before Initialise's runnable has created the instance are dropped.
		if( s_instance != null )
		{
			s_instance.m_viewportBounds.m_left = left;
			s_instance.m_viewportBounds.m_top = top;
			s_instance.m_viewportBounds.m_right = right;
			s_instance.m_viewportBounds.m_bottom = bottom;
		}
	}
	
	// Reads a private field through reflection, searching superclasses too.
	// Used to find the html given to the adView and extract a clickURL
	// and tracking information from it.  The information is stored in a URL query format.
	public static Object GetPrivateField(String fieldName, Object subject)
	{
		Object result = null;
		try
		{
			// The walk goes from the runtime class up through each superclass, and the first class
			// that declares the field wins. Null is returned when no class declares it or access
			// fails.
			Class<?> cls = subject.getClass();
			
			while( cls != null )
			{
				try
				{
					Field field = cls.getDeclaredField(fieldName);
					field.setAccessible(true);
					result = field.get(subject);
					break;
				}
				catch(NoSuchFieldException e )
				{
					Log.d(TAG, "Field '" + fieldName + "' not found in '" + cls.getName() + "'");
					
					cls = cls.getSuperclass();			
					if( cls != null )
					{
						Log.d(TAG, "Looking in superclass '" + cls.getName() + "'");
					}
				}
			}
		}
		catch(IllegalAccessException e)
		{
			Log.e(TAG, "Field is inaccessable, error occured in setAccessible(true)?");
		}
		
		return result;
	}

	public static void ExtractAttributionTrackingParameters(URL clickURL, Map<String, String> attributionMap)
	{
		// No click URL or no query means there are no parameters to extract
		if( clickURL == null || clickURL.getQuery() == null )
		{
			return;
		}

		// Iterate over the url
		String[] pairs = clickURL.getQuery().split( "&" );
		for( String pair : pairs )
		{
			int position = pair.indexOf("=");
			if( position != -1 )
			{
				String value = pair.substring(position + 1);
				if( value.isEmpty() == false )
				{
					String key = pair.substring(0, position);
					Log.d(TAG, "Found tracking parameter " + key + ":" + value );
					attributionMap.put(key, value);
				}
			}
			else
			{
				Log.d(TAG, "No '=' found in pair");
			}
		}
	}
	
	public static URL GetClickURLFromHTML(String source)
	{
		URL clickURL = null;
		try 
		{
			// The whole body is URL-decoded first, so an encoded anchor becomes matchable. Without
			// DOTALL, '.' does not match line breaks, so the anchor and its closing tag must share
			// a line. Only the first anchor's href is used.
			source = URLDecoder.decode(source, "UTF-8");
			Log.d(TAG, "Decoded body: " + source);
			
			String regex = "<a[^>]+href=\"(.*?)\"[^>]*>.*?</a>";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(source);
			
			if( m.find() )
			{
				if( m.groupCount() < 1 )
				{
					Log.e(TAG, "Error getting url from html content: no sub range found for regex: " + regex);
				}
				else
				{
					Log.d(TAG, "Click URL found: " + m.group(1));
					
					try
					{
						clickURL = new URL(m.group(1));
					}
					catch(MalformedURLException e)
					{
						Log.e(TAG, "Click URL " + m.group(1) + " malformed" );
					}
				}
			}
		} 
		catch (UnsupportedEncodingException e) 
		{
			Log.e(TAG, "Decoding html body failed, encoding type is not supported");
		}
		
		// Null when decoding fails, no anchor matches or the href is not a valid URL;
		// ExtractAttributionTrackingParameters then extracts nothing.
		return clickURL;
	}
	
	@Override
	public void onBannerLoaded(MoPubView banner)
	{
		Log.d(TAG, "Banner Ad loaded");

		if( banner != null )
		{
			// Every banner registered here comes from LoadBannerAd, so the cast to CustomAdUnit
			// holds for this listener's views.
			CustomAdUnit adView = (CustomAdUnit)banner;
			adView.SetLoaded(true);
						
			// Reads the SDK's private adapter field and then its private server extras; when
			// either is missing, the banner still counts as loaded but keeps no tracking
			// parameters.
			CustomEventBannerAdapter adapter = (CustomEventBannerAdapter)GetPrivateField("mCustomEventBannerAdapter", banner);
			if( adapter != null )
			{
				Map<String, String> extras = (Map<String, String>)GetPrivateField("mServerExtras", adapter);
				if( extras != null )
				{
					String html = extras.get("Html-Response-Body");
					if( html != null )
					{
						// Banner parameters go into the view's own map, while the parsed click URL
						// is stored in the shared static that interstitial loads also overwrite.
						s_interstitialClickURL = GetClickURLFromHTML(html);
						
						// Grab the tracking parameters
						ExtractAttributionTrackingParameters(s_interstitialClickURL, adView.GetTrackingParameterMap() );
					}
				}
			}		
		}

		// The native result carries no ad unit id, and it is reported even when banner is null.
		BannerAdLoadResult(true);
	}
	
	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) 
	{ 
		// A failed banner is destroyed and removed from the map before the failure is reported, so
		// the game must call LoadBannerAd again.
		HideBannerAd( banner.getAdUnitId() );
		Log.d(TAG, "Banner Ad failed to load: " + errorCode.toString());
		BannerAdLoadResult(false);

	}
	
	@Override
	public void onBannerClicked(MoPubView banner)
	{
		BannerClicked();

		if( banner != null )
		{
			CustomAdUnit adView = (CustomAdUnit)banner;
			String advertiserID = adView.GetTrackingParameter("attributionTarget");
			// Attribution is sent only when the ad supplied a non-empty attributionTarget, tagged
			// with the publisher id "banner".
			if( advertiserID != null && advertiserID.isEmpty() == false )
			{
				String bundleID = adView.GetTrackingParameter("provider");
				String creativeID = adView.GetTrackingParameter("content");
				Log.d(TAG, "Tracking banner click: " + advertiserID + ", " + bundleID + ", " + creativeID);
				SendAttibutionTrackingClick(advertiserID, "banner", bundleID, creativeID);
			}
		}
	}

	@Override
	public void onBannerExpanded(MoPubView banner) { BannerExpanded(); }
	
	@Override
	public void onBannerCollapsed(MoPubView banner) { BannerCollapsed(); }

	//	Native advert callbacks
	@Override
	public void onNativeLoad(NativeResponse response)
	{
		// Need to build a 'Map' of extra - start with known parameters then add additional ones asked for
		int totalNumberOfExtras = 6 + response.getExtras().size();
		String[] keys = new String[totalNumberOfExtras];
		String[] values = new String[totalNumberOfExtras];
		
		keys[0] = NativeAdAsset.MAIN_IMAGE.toString();
		values[0] = response.getMainImageUrl();

		keys[1] = NativeAdAsset.ICON_IMAGE.toString();
		values[1] = response.getIconImageUrl();

		keys[2] = NativeAdAsset.TITLE.toString();
		values[2] = response.getTitle();
		
		keys[3] = NativeAdAsset.TEXT.toString();
		values[3] = response.getText();

		keys[4] = NativeAdAsset.CALL_TO_ACTION_TEXT.toString();
		values[4] = response.getCallToAction();
		
		keys[5] = NativeAdAsset.STAR_RATING.toString();
		values[5] = String.valueOf( response.getStarRating() );

		Set<Entry<String, Object>> extras = response.getExtras().entrySet();
		Iterator<Entry<String, Object>> it = extras.iterator();
		
		for( int i = 6; i < totalNumberOfExtras; ++i)
		{
			Entry<String, Object> property = it.next();
			keys[i] = property.getKey().toString();
			values[i] = property.getValue().toString();
		}
		
		// The ad is built before the load result is reported, so native code already has its
		// properties and click destination when told it loaded.
		BuildNativeAd(m_currentNativeRequestSpace,
					  keys, 
					  values, 
					  response.getClickDestinationUrl());

		Log.d(TAG, "Native ad for '" + m_currentNativeRequestSpace + "' loaded");

		NativeAdLoadResult(m_currentNativeRequestSpace, true);
		// The response is kept under the request's space so ShowNativeAd and ClickNativeAd can
		// record the impression and click later.
		s_instance.m_nativeAds.put(m_currentNativeRequestSpace, response);
		
		m_currentNativeRequestSpace = "";
	}
	
	@Override
	public void onNativeFail(NativeErrorCode errorCode)
	{ 
		Log.d(TAG, "Failed to load native ad for '" + m_currentNativeRequestSpace + "': " + errorCode);
		
		// Removing any earlier response for the space stops later Show and Click calls from acting
		// on an old ad.
		s_instance.m_nativeAds.remove(m_currentNativeRequestSpace);

		NativeAdLoadResult(m_currentNativeRequestSpace, false);
		
		m_currentNativeRequestSpace = "";
	}

	@Override
	public void onNativeImpression(View view) { }
	
	@Override
	public void onNativeClick(View view) 
	{
	}

	//	Interstitial callbacks

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial)
	{
		Log.d(TAG, "Interstitial loaded!");

		// A click reports only this interstitial's own attribution.
		s_interstitialTrackingParameters.clear();
		// The load result is reported before the attribution data is parsed; both steps run within
		// this one callback.
		FullscreenAdLoadResult(true);
		
		// Same reflective path as for banners, but the parameters go into the shared interstitial
		// map that onInterstitialClicked reads.
		CustomEventInterstitialAdapter adapter = (CustomEventInterstitialAdapter)GetPrivateField("mCustomEventInterstitialAdapter", interstitial);
		if( adapter != null )
		{
			Map<String, String> extras = (Map<String, String>)GetPrivateField("mServerExtras", adapter);
			if( extras != null )
			{
				String html = extras.get("Html-Response-Body");
				if( html != null )
				{
					s_interstitialClickURL = GetClickURLFromHTML(html);
					
					// Grab the tracking parameters
					ExtractAttributionTrackingParameters(s_interstitialClickURL, s_interstitialTrackingParameters);	
				}
			}
		}

	}
		
	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
	{
		Log.d(TAG, "Failed to load interstitial: " + errorCode);

		// Only the tracked interstitial is destroyed, and the field is cleared, so
		// IsFullscreenAdLoaded returns false and IsInterstitialLoaded returns 0 afterwards.
		if( s_interstitial != null )
		{
			s_interstitial.destroy();
			s_interstitial = null;
		}
		
		FullscreenAdLoadResult(false);

	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) { }
	
	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial)
	{
		String advertiserID = s_interstitialTrackingParameters.get("attributionTarget");
		// ExtractAttributionTrackingParameters never stores empty values, so a non-null id here is
		// also non-empty; clicks are tagged with the publisher id "fullscreen".
		if( advertiserID != null )
		{
			String bundleID = s_interstitialTrackingParameters.get("provider");
			String creativeID = s_interstitialTrackingParameters.get("content");
			Log.d(TAG, "Tracking interstitial click: " + advertiserID + ", " + bundleID + ", " + creativeID);
			SendAttibutionTrackingClick(advertiserID, "fullscreen", bundleID, creativeID);
		}
	}
	
	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial)
	{
		// This also runs with a null argument from ShowFullscreenAd, so it acts only on the static
		// field and ignores the parameter.
		if( s_interstitial != null )
		{
			s_interstitial.destroy();
		}
		
		FullscreenAdDismissed();
	}
	
	/**
	 * Package-private, and used only by Initialise on the UI thread.
	 */
	Provider_MoPubBackend()
	{	
		m_adViews = new HashMap<String, CustomAdUnit>();
		m_nativeAds = new HashMap<String, NativeResponse>();
		m_viewportBounds = new RectBounds();
		m_currentNativeRequestSpace = "";
	}

	/**
	 * Returns 0 when no interstitial exists, 1 when it is ready to show, and 2 when it exists but
	 * is not ready, for example while it is still loading.
	 */
	static int IsInterstitialLoaded()
	{
		if( s_interstitial == null )
		{
			return 0;
		}
		
		if( s_interstitial.isReady() )
		{
			return 1;
		}
		
		return 2;
	}

	// Callback functions into native code
	private static native void BannerAdLoadResult(boolean didLoadOK);
	private static native void BannerExpanded();
	private static native void BannerCollapsed();
	private static native void BannerClicked();
	
	/**
	 * These are implemented by the game's native library; calling one before that library is
	 * loaded throws UnsatisfiedLinkError.
	 */
	private static native void FullscreenAdLoadResult(boolean didLoadOK);
	private static native void FullscreenAdDismissed();
	private static native void NativeAdLoadResult(String nativeAdSpaceID, boolean didLoadOK);
	private static native void SetPixelData(String adSpace, int[] data, int width, int height);
	private static native void SetTextureToNativeAd(String nativeAdSpaceID, String adElementTag, int[] data, int width, int height);
	private static native void BuildNativeAd(String nativeAdSpaceID, String[] nativeProperties, String[] actualProperties, String clickDestinationUrl);
	private static native void NativeClicked(String nativeAdSpaceID);
	public static native void SendAttibutionTrackingClick(String advertiserID, String publisherID, String bundleID, String creativeID);

	/**
	 * Set asynchronously by Initialise and cleared by Destroy; almost every entry point
	 * dereferences it without a null check.
	 */
	private static Provider_MoPubBackend s_instance = null;
	private static MoPubInterstitial s_interstitial = null;
	/**
	 * Holds the click URL parsed from the most recent banner or interstitial HTML.
	 */
	private static URL s_interstitialClickURL = null;
	/**
	 * Created in Initialise and cleared on each interstitial load, so it holds only the current
	 * interstitial's parameters.
	 */
	private static Map<String, String> s_interstitialTrackingParameters = null;

	/**
	 * Keyed by ad unit id; entries are added by LoadBannerAd and removed by HideBannerAd,
	 * including when onBannerFailed calls it.
	 */
	private Map<String, CustomAdUnit> m_adViews = null;
	private Map<String, NativeResponse> m_nativeAds = null;
	/**
	 * The game-space rectangle that SetBannerAdPosition maps onto the root view's pixels.
	 */
	private RectBounds m_viewportBounds = null;
	private String m_currentNativeRequestSpace = "";
}
