package com.inmobi.monetization;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for InMobi's ad server (not served, and its server can't be had): it fills a request
 * made with an app id while the device is online, and answers on the main thread after the call
 * that made the request returns, as InMobi does.
 */
final class AdServer
{
	interface Answer
	{
		void filled();
		void failed(IMErrorCode errorCode);
	}

	static void request(final Context context, final String appId, final Answer answer)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				NetworkInfo network = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				// Nothing leaves the device: any non-empty app id is filled whenever a network is
				// connected, whereas InMobi's SDK asks its server.
				if (appId == null || appId.isEmpty()) answer.failed(IMErrorCode.INVALID_REQUEST);
				else if (network == null || !network.isConnected()) answer.failed(IMErrorCode.NETWORK_ERROR);
				else answer.filled();
			}
		});
	}
}
