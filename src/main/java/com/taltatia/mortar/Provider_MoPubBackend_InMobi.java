/*
 * Initialise clears the id before reading it. A missing meta-data bundle, a missing key or a
 * failed lookup therefore each leave the id empty rather than stale.
 */
package com.taltatia.mortar;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The InMobi side of the MoPub backend. Its custom events build their ads with the app id that
 * the manifest's meta-data gives.
 */
public class Provider_MoPubBackend_InMobi
{
	private static final String TAG = "Provider_MoPubBackend_InMobi";
	private static final String APP_ID_KEY = "com.taltatia.mortar.InMobiAppId";

	private static String s_appId = "";

	// Called by reflection from Provider_MoPubBackend.Initialise.
	public static void Initialise()
	{
		s_appId = "";
		try
		{
			// Needs MortarApplication.onCreate to have run first.
			Application app = MortarApplication.getContext();
			// Without GET_META_DATA the returned info's metaData would be null.
			Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData != null)
			{
				// The default covers a bundle that lacks the key.
				s_appId = metaData.getString(APP_ID_KEY, "");
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(TAG, "No application info to read the InMobi app id from", e);
		}
	}

	// "" when there is none, which leaves the InMobi custom events without an ad.
	public static String GetAppId()
	{
		return s_appId;
	}
}
