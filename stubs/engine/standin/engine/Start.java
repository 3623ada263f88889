package standin.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.taltatia.bricknet.GooglePlayGamesManager;
import com.taltatia.mortar.MortarGameActivity;
import com.taltatia.mortar.MortarGameLauncherActivity;
import com.taltatia.mortar.Provider_MoPubBackend;
import com.taltatia.mortar.Provider_MoPubBackend_InMobi;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the program under Robolectric as Android's launcher does, on a device with
 * Google Play services, then makes the engine's first calls and prints what the engine stand-in
 * received. Run it with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	public static void main(String[] args)
	{
		org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start()
	{
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(playServices);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Application: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
		System.out.println("Launching: " + launch.getComponent().getClassName());
		Robolectric.buildActivity(MortarGameLauncherActivity.class, launch).setup();

		Intent started = shadowOf(app).getNextStartedActivity();
		System.out.println("It started: " + started.getComponent().getClassName());
		Robolectric.buildActivity(MortarGameActivity.class, started).setup();

		// The engine's first calls, made from its game thread.
		Provider_MoPubBackend.Initialise();
		System.out.println("InMobi backend started with app id: " + Provider_MoPubBackend_InMobi.GetAppId());
		System.out.println("GooglePlayGamesManager.Initialise() = " + GooglePlayGamesManager.Initialise());
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("GooglePlayGamesManager.IsGooglePlayGamesEnabled() = " + GooglePlayGamesManager.IsGooglePlayGamesEnabled());

		System.out.println("The engine stand-in received:");
		for (Engine.Call call : Engine.calls())
		{
			System.out.println("  " + call);
		}
	}
}
