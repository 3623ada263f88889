/*
 * Adds the bookkeeping the ad backend needs on top of a MoPub banner view: the requested size,
 * load and attach flags, a one-shot change flag and tracking parameters. onLayout centres the
 * children on a content area that is scaled from the requested size and offset by the borders.
 * GetPixelData draws the view back at the requested size so its pixels can be handed on as ints.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;

/**
 * The banner view that Provider_MoPubBackend keeps per ad unit. Its size is the ad's size in dp.
 */
class CustomAdUnit extends MoPubView
{
	/**
	 * Requested size in dp, fixed for the view's life; onLayout and GetPixelData both size from
	 * it.
	 */
	private final int m_width;
	private final int m_height;
	private boolean m_isLoaded = false;
	private boolean m_hasChanged = true;
	private boolean m_hasBeenAdded = false;
	private float m_sizeScaleX;
	private float m_sizeScaleY;
	private int m_borderX = 0;
	private int m_borderY = 0;
	/**
	 * GetTrackingParameterMap returns this field itself, so its callers fill and read the same
	 * map.
	 */
	private final Map<String, String> m_trackingParameters = new HashMap<String, String>();

	public CustomAdUnit(Context context, int width, int height)
	{
		super(context);
		m_width = width;
		m_height = height;
		// Until SetSizeScale runs, the content is shown at its size in pixels.
		m_sizeScaleX = m_sizeScaleY = context.getResources().getDisplayMetrics().density;
	}

	public int GetWidth() { return m_width; }
	public int GetHeight() { return m_height; }
	public boolean IsLoaded() { return m_isLoaded; }
	public void SetLoaded(boolean isLoaded) { m_isLoaded = isLoaded; }
	public boolean HasBeenAdded() { return m_hasBeenAdded; }
	public void SetHasBeenAdded(boolean hasBeenAdded) { m_hasBeenAdded = hasBeenAdded; }
	public Map<String, String> GetTrackingParameterMap() { return m_trackingParameters; }
	public String GetTrackingParameter(String key) { return m_trackingParameters.get(key); }

	public void FlagChanged()
	{
		m_hasChanged = true;
	}

	// True the first time and after each FlagChanged, then false until the next FlagChanged.
	public boolean HasChangedSinceLastCheck()
	{
		boolean hasChanged = m_hasChanged;
		m_hasChanged = false;
		return hasChanged;
	}

	// Pixels of content per dp of the ad. The setters may run on the game thread, so they only
	// keep their values; the layout that LayoutAdView posts to the UI thread picks them up.
	public void SetSizeScale(float scaleX, float scaleY)
	{
		m_sizeScaleX = scaleX;
		m_sizeScaleY = scaleY;
	}

	// Pixels between the view's edges and its scaled content.
	public void SetBorders(int borderX, int borderY)
	{
		m_borderX = borderX;
		m_borderY = borderY;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Each child keeps its measured size and is centred on the scaled content inside the
		// borders; SetBannerAdPosition scales the children about their centres to fill it.
		int centreX = m_borderX + (int)(m_sizeScaleX * m_width * 0.5f);
		int centreY = m_borderY + (int)(m_sizeScaleY * m_height * 0.5f);
		// With a 300x250 ad, scale 1.6 and no borders, the centre is (240, 200), so a child
		// measured 300x250 is laid out from (90, 75) to (390, 325).
		for (int i = 0; i < getChildCount(); ++i)
		{
			View child = getChildAt(i);
			int childLeft = centreX - child.getMeasuredWidth() / 2;
			int childTop = centreY - child.getMeasuredHeight() / 2;
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
		}
	}

	// The view drawn into a GetWidth() x GetHeight() ARGB bitmap, whatever size it is laid out at.
	public int[] GetPixelData()
	{
		Bitmap bitmap = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A view that has not been laid out has zero size; it is drawn unscaled, which also avoids
		// dividing by zero.
		if (getWidth() > 0 && getHeight() > 0)
		{
			// Maps the laid-out size onto the bitmap: a view laid out at 480x375 for a 300x250 ad
			// is drawn at 0.625 by about 0.667.
			canvas.scale(m_width / (float)getWidth(), m_height / (float)getHeight());
		}
		draw(canvas);

		int[] pixels = new int[m_width * m_height];
		// Row-major with stride m_width, so pixel (x, y) is at index y * m_width + x.
		bitmap.getPixels(pixels, 0, m_width, 0, 0, m_width, m_height);
		// The bitmap is released at once; only the copied array leaves the method.
		bitmap.recycle();
		return pixels;
	}
}
