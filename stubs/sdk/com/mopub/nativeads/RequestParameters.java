package com.mopub.nativeads;

import java.util.EnumSet;

/** Stand-in for MoPub's SDK (not served): what a native ad request asks for. */
public class RequestParameters
{
	// Each asset's name is its key in the ad server stand-in's native response.
	public enum NativeAdAsset
	{
		TITLE("title"),
		TEXT("text"),
		ICON_IMAGE("iconimage"),
		MAIN_IMAGE("mainimage"),
		CALL_TO_ACTION_TEXT("ctatext"),
		STAR_RATING("starrating");

		private final String mKey;

		NativeAdAsset(String key) { mKey = key; }

		@Override
		public String toString() { return mKey; }
	}

	private final EnumSet<NativeAdAsset> mDesiredAssets;

	private RequestParameters(EnumSet<NativeAdAsset> desiredAssets)
	{
		mDesiredAssets = desiredAssets;
	}

	EnumSet<NativeAdAsset> getDesiredAssets() { return mDesiredAssets; }

	public static class Builder
	{
		private EnumSet<NativeAdAsset> mDesiredAssets = EnumSet.allOf(NativeAdAsset.class);

		public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets)
		{
			mDesiredAssets = EnumSet.copyOf(desiredAssets);
			return this;
		}

		public RequestParameters build()
		{
			return new RequestParameters(mDesiredAssets);
		}
	}
}
