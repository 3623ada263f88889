package com.mopub.nativeads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mopub.nativeads.RequestParameters.NativeAdAsset;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for MoPub's SDK (not served): a loaded native ad. Of the response, the desired assets
 * and the click destination ("clk") are its fields; every other entry is an extra.
 */
public class NativeResponse
{
	private final Context mContext;
	private final MoPubNative.MoPubNativeListener mListener;
	private final Map<String, String> mAssets = new LinkedHashMap<String, String>();
	private final Map<String, Object> mExtras = new LinkedHashMap<String, Object>();
	private final String mClickDestinationUrl;
	private boolean mImpressionRecorded = false;

	NativeResponse(Context context, Map<String, String> response, EnumSet<NativeAdAsset> desiredAssets, MoPubNative.MoPubNativeListener listener)
	{
		mContext = context;
		mListener = listener;
		mExtras.putAll(response);
		for (NativeAdAsset asset : NativeAdAsset.values())
		{
			Object value = mExtras.remove(asset.toString());
			if (desiredAssets.contains(asset) && value != null) mAssets.put(asset.toString(), (String)value);
		}
		mClickDestinationUrl = (String)mExtras.remove("clk");
	}

	public String getTitle() { return mAssets.get(NativeAdAsset.TITLE.toString()); }
	public String getText() { return mAssets.get(NativeAdAsset.TEXT.toString()); }
	public String getMainImageUrl() { return mAssets.get(NativeAdAsset.MAIN_IMAGE.toString()); }
	public String getIconImageUrl() { return mAssets.get(NativeAdAsset.ICON_IMAGE.toString()); }
	public String getCallToAction() { return mAssets.get(NativeAdAsset.CALL_TO_ACTION_TEXT.toString()); }
	public String getClickDestinationUrl() { return mClickDestinationUrl; }
	public Map<String, Object> getExtras() { return mExtras; }

	public Double getStarRating()
	{
		String rating = mAssets.get(NativeAdAsset.STAR_RATING.toString());
		return rating == null ? null : Double.valueOf(rating);
	}

	// An ad's impression counts once, however often its view is shown.
	public void recordImpression(View view)
	{
		if (mImpressionRecorded) return;
		// No impression tracker is requested here, unlike MoPub; only the listener hears of the
		// impression.
		mImpressionRecorded = true;
		mListener.onNativeImpression(view);
	}

	// Opens the click destination and tells the listener.
	public void handleClick(View view)
	{
		if (mClickDestinationUrl != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mClickDestinationUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
		mListener.onNativeClick(view);
	}
}
