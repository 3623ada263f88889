package com.amazon.device.home;

/** Stand-in for Amazon's home SDK (not served): what a widget entry does when chosen, with its data. */
public abstract class HeroWidgetIntent
{
	private String mData;

	public HeroWidgetIntent setData(String data)
	{
		mData = data;
		return this;
	}

	public String getData()
	{
		return mData;
	}
}
