/*
 * Keeps a resizable list of group wrappers. When the device has the Amazon home feature and
 * HomeManager was obtained, it hands their internal groups to a grouped-list hero widget and
 * updates it. Only SetGroupCount calls updateWidget, so group edits made later reach the home
 * screen on its next call. HandleIntent passes a non-empty hero widget data extra to native code
 * under a shared lock.
 */
package com.taltatia.mortar;

import android.content.Intent;
import android.util.Log;

import com.amazon.device.home.GroupedListHeroWidget;
import com.amazon.device.home.HomeManager;

import java.util.ArrayList;
import java.util.List;

class MortarAmazonHeroWidget
{
	private static final String TAG = "HomeManager";

	private GroupedListHeroWidget widget;
	private List<MortarAmazonHeroWidgetGroup> groups;
	/**
	 * Null when the feature is missing or getInstance throws; widget updates are skipped then.
	 */
	private HomeManager mHomeManager = null;
	
	public MortarAmazonHeroWidget()
	{
		if( MortarGameActivity.sActivity.getPackageManager().hasSystemFeature( "com.amazon.software.home" ) )
		{
			Log.d( "TEST", "We have this feature!" );
			
			try
			{
				mHomeManager = HomeManager.getInstance(MortarGameActivity.sActivity);
			}
			catch (final IllegalArgumentException e)
			{
				Log.e(TAG, "No HomeManager instance is available for this application", e);
			}
			
			widget = new GroupedListHeroWidget();
		}
		
		groups = new ArrayList<MortarAmazonHeroWidgetGroup>();
	}
	
	public MortarAmazonHeroWidgetGroup GetGroup( final int groupIndex )
	{
		return groups.get( groupIndex );
	}

	/**
	 * With 3 groups, a count of 1 clears indices 1 and 2, while 5 appends two new groups; groups
	 * that are kept retain their contents.
	 */
	public void SetGroupCount( final int groupCount )
	{
		int currentCount = groups.size();
	
		if( groupCount < currentCount )
		{
			groups.subList( groupCount, groups.size() ).clear();
		}
		else
		{
			for( ; currentCount < groupCount; ++currentCount )
			{
				MortarAmazonHeroWidgetGroup group = new MortarAmazonHeroWidgetGroup();
				groups.add( group );
			}
		}
		
		if( mHomeManager != null )
		{
			List<GroupedListHeroWidget.Group> listGroups = new ArrayList<GroupedListHeroWidget.Group>();
			
			for( int i = 0; i < groups.size(); ++i )
			{
				MortarAmazonHeroWidgetGroup group = groups.get( i );
				listGroups.add( group.GetInternalGroup() );
			}
			
			widget.setGroups( listGroups );
			
			if(mHomeManager != null)
			{
				Log.d(TAG, "Setting widget");
				mHomeManager.updateWidget(widget);
			}
		}
	}
	
	public static void HandleIntent( Intent intent )
	{
		Log.d(TAG, "HandleIntent");
		if( intent.getExtras() != null )
		{
		    final String extraParameters = intent.getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA");
			
			if( extraParameters != null && !extraParameters.isEmpty() )
			{
				Log.d(TAG, "extraParameters = " + extraParameters);
				WidgetLinkCallback( extraParameters );
			}
		}
	}
	
	public static void WidgetLinkCallback( final String webAddress )
	{
		// Holding the GetSyncObj lock keeps this native call from overlapping other code
		// synchronized on the same object.
		synchronized( NativeGameLib.GetSyncObj() )
		{
			WidgetLinkCallbackNative( webAddress );
		}
	}
	
	private static native void WidgetLinkCallbackNative( final String webAddress );
}
