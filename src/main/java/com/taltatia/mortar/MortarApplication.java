/*
 * Keeps the running Application reachable statically for code with no Context; getContext returns
 * null until onCreate has run.
 */
package com.taltatia.mortar;

import android.app.Application;

public class MortarApplication extends Application
{
	private static MortarApplication s_instance = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		s_instance = this;
	}

	public static Application getContext()
	{
		return s_instance;
	}
}
