/*
 * start wipes the recorded engine calls, the registered ad responses and the ad backend, then
 * takes MortarGameActivity through its whole Robolectric setup. idle drains the main looper so
 * posted UI work and client callbacks run. await does the same in a polling loop, for calls that
 * other threads make.
 */
package com.taltatia.mortar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.mopub.mobileads.AdServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.engine.Engine;

/** Starts the game as the program does, and waits for what the engine stand-in is told. */
public final class GameHarness
{
	// The last start's controller, to take the game through later steps of its lifecycle.
	public static ActivityController<MortarGameActivity> game;

	// Static state outlives a test under Robolectric, so each start clears it.
	public static MortarGameActivity start(Intent intent)
	{
		Engine.clear();
		AdServer.clear();
		Provider_MoPubBackend.Destroy();
		game = Robolectric.buildActivity(MortarGameActivity.class, intent).setup();
		return game.get();
	}

	public static MortarGameActivity start()
	{
		return start(new Intent(RuntimeEnvironment.getApplication(), MortarGameActivity.class));
	}

	public static void installPlayServices()
	{
		// A PackageInfo holding only the package name is enough for the shadow package manager to
		// list Play services.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The calls of that name, once another thread has made at least one (5 s at most).
	public static List<Object[]> await(String name) throws InterruptedException
	{
		// Each round drains the main looper first, since the awaited call may depend on work
		// posted there.
		for (int i = 0; i < 500 && Engine.calls(name).isEmpty(); ++i)
		{
			idle();
			Thread.sleep(10);
		}
		return Engine.calls(name);
	}
}
