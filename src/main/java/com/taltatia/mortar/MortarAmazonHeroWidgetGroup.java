/*
 * Wraps one group of the Amazon hero widget and its list entries, building them only when the
 * device reports the home feature; otherwise the fields stay null and each setter checks the
 * feature again before touching them. SetItemCount must run before the item setters, since they
 * index into the entries it creates. The chosen visual style is copied onto an entry only in
 * SetItemText, so it should be set first. Images are copied out of the app assets into external
 * files storage once, then referenced by file URI.
 */
package com.taltatia.mortar;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.amazon.device.home.GroupedListHeroWidget;
import com.amazon.device.home.HeroWidgetActivityStarterIntent;
import com.amazon.device.home.HeroWidgetIntent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

class MortarAmazonHeroWidgetGroup
{
	private static final String TAG = "HomeManager";

	private GroupedListHeroWidget.Group listGroup = null;
	private List<GroupedListHeroWidget.ListEntry> listEntries = null;

	/**
	 * Set to SIMPLE when the feature exists, changed by SetVisualStyle and read only by
	 * SetItemText.
	 */
	private GroupedListHeroWidget.VisualStyle	m_visualStyle = null;
	
	public MortarAmazonHeroWidgetGroup()
	{
		if( MortarGameActivity.sActivity.getPackageManager().hasSystemFeature( "com.amazon.software.home" ) )
		{
			listGroup = new GroupedListHeroWidget.Group();
			listEntries = new ArrayList<GroupedListHeroWidget.ListEntry>();

			m_visualStyle = GroupedListHeroWidget.VisualStyle.SIMPLE;
		}
	}
	
	/**
	 * Indices 0 to 3 pick SIMPLE, SHOPPING, PEEKABLE and DEFAULT; any other value is logged and
	 * the previous style kept.
	 */
	public void SetVisualStyle ( final int style )
	{
		switch( style )
		{
			case 0:
			{
				m_visualStyle = GroupedListHeroWidget.VisualStyle.SIMPLE;
				break;
			}
			case 1:
			{
				m_visualStyle = GroupedListHeroWidget.VisualStyle.SHOPPING;
				break;
			}
			case 2:
			{
				m_visualStyle = GroupedListHeroWidget.VisualStyle.PEEKABLE;
				break;
			}
			case 3:
			{
				m_visualStyle = GroupedListHeroWidget.VisualStyle.DEFAULT;
				break;
			}
			default:
			{
				Log.d( TAG, "Invalid visual style index: " + style );
				break;
			}
		}
	}

	/**
	 * Shrinking drops the tail; growing appends entries whose content intent starts this app's
	 * activity by class name, so 2 entries grown to 4 leaves the first two untouched.
	 */
	public void SetItemCount( final int itemCount )
	{
		if( MortarGameActivity.sActivity.getPackageManager().hasSystemFeature( "com.amazon.software.home" ) )
		{
			int currentCount = listEntries.size();

			if( itemCount < currentCount )
			{
				listEntries.subList( itemCount, listEntries.size() ).clear();
			}
			else
			{
				for( ; currentCount < itemCount; ++currentCount )
				{
					HeroWidgetActivityStarterIntent activityIntent =
							new HeroWidgetActivityStarterIntent( MortarGameActivity.sActivity.getClass().getName() );

					final GroupedListHeroWidget.ListEntry entry = new GroupedListHeroWidget.ListEntry(MortarGameActivity.sActivity).setContentIntent(activityIntent);
					listEntries.add( entry );

					Log.d( TAG, "Adding to list entries" );
				}
			}

			// The group is given the list again after every resize.
			listGroup.setListEntries( listEntries );
		}
	}

	public GroupedListHeroWidget.Group GetInternalGroup()
	{
		return listGroup;
	}

	public void SetItemText( final int itemIndex, final int textIndex, final String text )
	{
		Log.d( TAG, "SetItemText" );

		if( MortarGameActivity.sActivity.getPackageManager().hasSystemFeature( "com.amazon.software.home" ) )
		{
		    // itemIndex must be below the current item count.
		    final GroupedListHeroWidget.ListEntry entry = listEntries.get( itemIndex );
			entry.setVisualStyle( m_visualStyle );

			// Text indices 0 to 3 map to primary through quaternary text; other values change only
			// the visual style.
			switch( textIndex )
			{
				case 0:
				{
					entry.setPrimaryText( text );
					break;
				}
				case 1:
				{
					entry.setSecondaryText( text );
					break;
				}
				case 2:
				{
					entry.setTertiaryText( text );
				    break;
				}
				case 3:
				{
					entry.setQuaternaryText( text );
				    break;
				}
			}
		}
	}

	public void SetItemImage( final int itemIndex, final int imageIndex, final String fileName )
	{
		Log.d( TAG, "SetItemImage" );

		if( MortarGameActivity.sActivity.getPackageManager().hasSystemFeature( "com.amazon.software.home" ) )
		{
			// See if we need to copy the image across first
			File iconFile = new File( MortarGameActivity.sActivity.getExternalFilesDir( null ) + "/" + fileName );
			// The copy happens only when the file is absent, so an existing file is reused without
			// comparing it to the asset.
			if( !iconFile.exists() )
			{
				AssetManager assetManager = MortarGameActivity.sActivity.getAssets();
				InputStream in = null;
				OutputStream out = null;
				try
				{
					in = assetManager.open( fileName );
					iconFile = new File( MortarGameActivity.sActivity.getExternalFilesDir( null ), fileName );
					out = new FileOutputStream( iconFile );
					copyFile(in, out);
					in.close();
					out.flush();
					out.close();
				}
				catch( IOException e )
				{
					// On failure the entry below still gets this path, which may not exist. A partly
					// copied file is deleted, so a later call copies the asset again.
					Log.e( "tag", "Failed to copy asset file: " + fileName, e );
					try
					{
						if( in != null ) in.close();
						if( out != null ) out.close();
					}
					catch( IOException closeError )
					{
					}
					iconFile.delete();
				}
			}

			final String iconFilePath = MortarGameActivity.sActivity.getExternalFilesDir( null ) + "/" + fileName;
		    final GroupedListHeroWidget.ListEntry entry = listEntries.get( itemIndex );

			// Only image index 0 is handled; other indices leave the entry unchanged after the
			// copy.
			switch( imageIndex )
			{
				case 0:
				{
					entry.setPrimaryIcon( Uri.parse( "file://" + iconFilePath ) );
					break;
				}
			}
		}
	}

	public void SetItemParameters( final int itemIndex, final String parameters )
	{
		Log.d( TAG, "SetItemParameters" );

		// Null or empty parameters leave the entry's existing intent in place.
		if( parameters != null && !parameters.isEmpty() )
		{
			if( MortarGameActivity.sActivity.getPackageManager().hasSystemFeature( "com.amazon.software.home" ) )
			{
				GroupedListHeroWidget.ListEntry entry = listEntries.get( itemIndex );

				if( entry != null )
				{
					// Replaces the intent set in SetItemCount with one that also carries the
					// parameters as its data.
					HeroWidgetIntent heroIntent = new HeroWidgetActivityStarterIntent( MortarGameActivity.sActivity.getClass().getName() );
					heroIntent.setData( parameters );
					entry.setContentIntent(heroIntent);
				}
			}
		}
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the bytes read each time;
	 * neither stream is closed here.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}
}
