package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine stand-in's side of MortarAmazonHeroWidget's natives. */
@Implements(className = "com.taltatia.mortar.MortarAmazonHeroWidget", isInAndroidSdk = false)
public class ShadowMortarAmazonHeroWidget
{
	@Implementation protected static void WidgetLinkCallbackNative(String webAddress) { Engine.record("WidgetLinkCallbackNative", webAddress); }
}
