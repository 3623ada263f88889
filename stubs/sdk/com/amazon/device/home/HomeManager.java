package com.amazon.device.home;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for Amazon's home SDK (not served), and for the home screen (which can't be had): it
 * keeps the widget last given to updateWidget as the home screen would show it, a list of entries
 * per group.
 */
public class HomeManager
{
	private static HomeManager s_instance = null;

	private final Context mContext;
	private List<List<String>> mShownWidget = null;

	private HomeManager(Context context)
	{
		mContext = context;
	}

	public static synchronized HomeManager getInstance(Context context)
	{
		Context application = context.getApplicationContext();
		if (s_instance == null || s_instance.mContext != application)
		{
			s_instance = new HomeManager(application);
		}
		return s_instance;
	}

	public synchronized void updateWidget(GroupedListHeroWidget widget)
	{
		mShownWidget = widget.show();
	}

	public synchronized List<List<String>> getShownWidget()
	{
		return mShownWidget;
	}
}
