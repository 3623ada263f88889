/*
 * Checks that the launcher activity always finishes, and that it starts MortarGameActivity only
 * while it is the task's root; opened above another activity, it just closes.
 */
package com.taltatia.mortar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void startsGameOnlyAsTaskRoot()
	{
		Activity root = Robolectric.buildActivity(MortarGameLauncherActivity.class).setup().get();
		assertTrue(root.isFinishing());
		// The started intent names the game activity's class.
		assertEquals(MortarGameActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());

		// Only created, so the task-root flag can be set false before start runs.
		ActivityController<MortarGameLauncherActivity> other = Robolectric.buildActivity(MortarGameLauncherActivity.class).create();
		shadowOf(other.get()).setIsTaskRoot(false);
		other.start();
		assertTrue(other.get().isFinishing());
		assertNull(shadowOf(other.get()).getNextStartedActivity());
	}
}
