package com.amazon.device.home;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Amazon's home SDK (not served): a hero widget of groups of list entries. */
public class GroupedListHeroWidget
{
	public enum VisualStyle { SIMPLE, SHOPPING, PEEKABLE, DEFAULT }

	private List<Group> mGroups = new ArrayList<Group>();

	public void setGroups(List<Group> groups)
	{
		mGroups = groups;
	}

	// Each group as its entries, each entry as "style|text1|text2|text3|text4|icon|intent".
	List<List<String>> show()
	{
		List<List<String>> shown = new ArrayList<List<String>>();
		for (Group group : mGroups)
		{
			List<String> entries = new ArrayList<String>();
			for (Object entry : group.mListEntries)
			{
				entries.add(entry.toString());
			}
			shown.add(entries);
		}
		return shown;
	}

	public static class Group
	{
		private List mListEntries = new ArrayList();

		public void setListEntries(List listEntries)
		{
			mListEntries = listEntries;
		}
	}

	public static class ListEntry
	{
		private VisualStyle mVisualStyle = VisualStyle.DEFAULT;
		private final String[] mTexts = new String[4];
		private Uri mPrimaryIcon;
		private HeroWidgetIntent mContentIntent;

		public ListEntry(Context context)
		{
		}

		public ListEntry setContentIntent(HeroWidgetIntent intent) { mContentIntent = intent; return this; }
		public ListEntry setVisualStyle(VisualStyle visualStyle) { mVisualStyle = visualStyle; return this; }
		public ListEntry setPrimaryText(String text) { mTexts[0] = text; return this; }
		public ListEntry setSecondaryText(String text) { mTexts[1] = text; return this; }
		public ListEntry setTertiaryText(String text) { mTexts[2] = text; return this; }
		public ListEntry setQuaternaryText(String text) { mTexts[3] = text; return this; }
		public ListEntry setPrimaryIcon(Uri icon) { mPrimaryIcon = icon; return this; }

		@Override
		public String toString()
		{
			return mVisualStyle + "|" + String.join("|", mTexts[0], mTexts[1], mTexts[2], mTexts[3]) + "|" + mPrimaryIcon + "|" + mContentIntent;
		}
	}
}
