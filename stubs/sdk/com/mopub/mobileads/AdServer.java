package com.mopub.mobileads;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for MoPub's ad server (not served, and its server can't be had). The start or a test
 * registers the response for an ad unit id; an unknown unit has no fill. A banner's or an
 * interstitial's response names its custom event class under CUSTOM_EVENT_CLASS, and its other
 * entries are the server extras; a native ad's response holds its assets.
 */
public final class AdServer
{
	public static final String CUSTOM_EVENT_CLASS = "custom-event-class";

	private static final Map<String, Map<String, String>> s_responses = new HashMap<String, Map<String, String>>();

	public static synchronized void register(String adUnitId, Map<String, String> response)
	{
		s_responses.put(adUnitId, new LinkedHashMap<String, String>(response));
	}

	public static synchronized void clear()
	{
		s_responses.clear();
	}

	public static synchronized Map<String, String> fetch(String adUnitId)
	{
		Map<String, String> response = s_responses.get(adUnitId);
		return response == null ? null : new LinkedHashMap<String, String>(response);
	}

	// Loads the response's custom event class by reflection, as MoPub does; null when it can't.
	static <T> T newCustomEvent(Map<String, String> response, Class<T> type)
	{
		try
		{
			return Class.forName(response.get(CUSTOM_EVENT_CLASS)).asSubclass(type).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	static Map<String, String> serverExtras(Map<String, String> response)
	{
		Map<String, String> extras = new HashMap<String, String>(response);
		extras.remove(CUSTOM_EVENT_CLASS);
		return extras;
	}
}
