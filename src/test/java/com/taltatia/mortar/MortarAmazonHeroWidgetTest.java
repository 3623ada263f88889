/*
 * Tests how MortarAmazonHeroWidget's groups reach the home manager and how widget-link extras
 * reach the engine. fill makes two groups and fills only group 0, and shown turns whatever the
 * home manager last received into text. Item data set after a SetGroupCount shows only at the next
 * SetGroupCount, which also copies the item's image asset to external files.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.amazon.device.home.HomeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class MortarAmazonHeroWidgetTest
{
	private static final String DATA = "com.amazon.device.home.extra.HERO_WIDGET_DATA";
	private final Application app = RuntimeEnvironment.getApplication();

	// Fills group 0's only entry, as the engine does.
	private static MortarAmazonHeroWidget fill()
	{
		MortarAmazonHeroWidget widget = new MortarAmazonHeroWidget();
		widget.SetGroupCount(2);
		MortarAmazonHeroWidgetGroup group = widget.GetGroup(0);
		group.SetItemCount(1);
		group.SetVisualStyle(1);
		for (int i = 0; i < 4; ++i) group.SetItemText(0, i, "t" + i);
		group.SetItemImage(0, 0, "icon.png");
		group.SetItemParameters(0, "level=3");
		return widget;
	}

	private String shown()
	{
		return String.valueOf(HomeManager.getInstance(app).getShownWidget());
	}

	@Test
	public void groupsReachTheHomeScreenWithTheNextSetGroupCount() throws Exception
	{
		shadowOf(app.getPackageManager()).setSystemFeature("com.amazon.software.home", true);
		MortarGameActivity activity = GameHarness.start();
		// The app's asset "icon.png": the resource apk that Robolectric reads has no assets.
		File apk = new File(activity.getCacheDir(), "assets.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk)))
		{
			zip.putNextEntry(new ZipEntry("assets/icon.png"));
			zip.write("icon".getBytes());
		}
		// Adds the zip as an asset path so the widget can copy assets/icon.png from it.
		activity.getAssets().addAssetPath(apk.getPath());
		MortarAmazonHeroWidget widget = fill();
		// The two groups made by SetGroupCount(2) are shown empty; the item filled since then is
		// not shown yet.
		assertEquals("[[], []]", shown());
		widget.SetGroupCount(1);
		File icon = new File(activity.getExternalFilesDir(null), "icon.png");
		assertEquals("icon", new String(Files.readAllBytes(icon.toPath())));
		// One entry per item, with fields joined by '|': style 1 shown as SHOPPING, the four
		// texts, the copied icon's file URI, then the activity class with the parameters as its
		// query.
		assertEquals("[[SHOPPING|t0|t1|t2|t3|file://" + icon + "|" + MortarGameActivity.class.getName() + "?level=3]]", shown());
	}

	@Test
	public void withoutTheHomeFeatureNothingIsPushed()
	{
		GameHarness.start();
		fill().SetGroupCount(1);
		assertNull(HomeManager.getInstance(app).getShownWidget());
	}

	@Test
	public void heroWidgetDataReachesTheEngine()
	{
		MortarGameActivity activity = GameHarness.start(new Intent(app, MortarGameActivity.class).putExtra(DATA, "a"));
		activity.onNewIntent(new Intent().putExtra(DATA, "b"));
		activity.onNewIntent(new Intent().putExtra(DATA, ""));
		activity.onNewIntent(new Intent().putExtra("other", "c"));
		activity.onNewIntent(new Intent());
		// Only non-empty hero-widget extras reach WidgetLinkCallbackNative, one call each, from
		// launch and onNewIntent alike; an empty value, another key or no extras send nothing.
		assertEquals("[[a], [b]]", Engine.calls("WidgetLinkCallbackNative").stream().map(java.util.Arrays::toString).toList().toString());
	}
}
