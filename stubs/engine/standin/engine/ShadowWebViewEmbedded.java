package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine stand-in's side of WebViewEmbedded's natives. */
@Implements(className = "com.taltatia.mortar.WebViewEmbedded", isInAndroidSdk = false)
public class ShadowWebViewEmbedded
{
	@Implementation protected void FinishedLoading() { Engine.record("FinishedLoading"); }
	@Implementation protected void FailedLoading() { Engine.record("FailedLoading"); }
}
