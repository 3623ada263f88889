package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

/** Stand-in for MoPub's SDK (not served): a plain conversion tracker that only logs the report. */
public class MoPubConversionTracker
{
	public void reportAppOpen(Context context)
	{
		Log.d("MoPub", "App open reported for " + context.getPackageName());
	}
}
