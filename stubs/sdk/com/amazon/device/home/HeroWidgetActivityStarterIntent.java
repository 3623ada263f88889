package com.amazon.device.home;

/**
 * Stand-in for Amazon's home SDK (not served): an entry that starts an activity of the app, with
 * its data in the extra com.amazon.device.home.extra.HERO_WIDGET_DATA.
 */
public class HeroWidgetActivityStarterIntent extends HeroWidgetIntent
{
	private final String mActivityClassName;

	public HeroWidgetActivityStarterIntent(String activityClassName)
	{
		mActivityClassName = activityClassName;
	}

	@Override
	public String toString()
	{
		return mActivityClassName + "?" + getData();
	}
}
