package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine stand-in's side of GooglePlayGamesManager's natives. */
@Implements(className = "com.taltatia.bricknet.GooglePlayGamesManager", isInAndroidSdk = false)
public class ShadowGooglePlayGamesManager
{
	@Implementation protected static void GotAchievementDataNative() { Engine.record("GotAchievementDataNative"); }
	@Implementation protected static void PlayerSignedOutNative() { Engine.record("PlayerSignedOutNative"); }
	@Implementation protected static void PlayerSignedInNative() { Engine.record("PlayerSignedInNative"); }
}
