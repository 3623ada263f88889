package com.inmobi.monetization;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for InMobi's SDK (not served): an interstitial, shown as a dialog over the game. A
 * click on the ad leaves the app; dismissing the dialog closes the ad.
 */
public class IMInterstitial
{
	public enum State { INIT, LOADING, READY, ACTIVE }

	private final Activity mActivity;
	private final String mAppId;
	private IMInterstitialListener mListener;
	private State mState = State.INIT;

	public IMInterstitial(Activity activity, String appId)
	{
		mActivity = activity;
		mAppId = appId;
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) { mListener = listener; }
	public State getState() { return mState; }

	public void loadInterstitial()
	{
		mState = State.LOADING;
		AdServer.request(mActivity, mAppId, new AdServer.Answer()
		{
			public void filled()
			{
				mState = State.READY;
				if (mListener != null) mListener.onInterstitialLoaded(IMInterstitial.this);
			}

			public void failed(IMErrorCode errorCode)
			{
				mState = State.INIT;
				if (mListener != null) mListener.onInterstitialFailed(IMInterstitial.this, errorCode);
			}
		});
	}

	public void show()
	{
		if (mState != State.READY) return;
		mState = State.ACTIVE;
		// The ad is a blank view, whereas InMobi's SDK shows the served creative.
		View ad = new View(mActivity);
		ad.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (mListener != null) mListener.onLeaveApplication(IMInterstitial.this);
			}
		});
		Dialog dialog = new Dialog(mActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(ad);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialogInterface)
			{
				mState = State.INIT;
				if (mListener != null) mListener.onDismissInterstitialScreen(IMInterstitial.this);
			}
		});
		dialog.show();
		if (mListener != null) mListener.onShowInterstitialScreen(IMInterstitial.this);
	}
}
