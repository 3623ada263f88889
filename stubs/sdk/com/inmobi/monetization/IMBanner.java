package com.inmobi.monetization;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for InMobi's SDK (not served): a banner view of its unit's size in dp. A click on it
 * leaves the app for the ad's landing page.
 */
public class IMBanner extends View
{
	public static final int INMOBI_AD_UNIT_300X250 = 10;
	public static final int INMOBI_AD_UNIT_320X50 = 15;

	private final Activity mActivity;
	private final String mAppId;
	private final int mWidth;
	private final int mHeight;
	private IMBannerListener mListener;

	public IMBanner(Activity activity, String appId, int adSize)
	{
		super(activity);
		mActivity = activity;
		mAppId = appId;
		// Any unit but 300x250 gets 320x50 here, though InMobi's SDK defines further units; the
		// view itself draws nothing.
		mWidth = adSize == INMOBI_AD_UNIT_300X250 ? 300 : 320;
		mHeight = adSize == INMOBI_AD_UNIT_300X250 ? 250 : 50;
		setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				if (mListener != null) mListener.onLeaveApplication(IMBanner.this);
			}
		});
	}

	public void setIMBannerListener(IMBannerListener listener)
	{
		mListener = listener;
	}

	public void loadBanner()
	{
		AdServer.request(mActivity, mAppId, new AdServer.Answer()
		{
			public void filled() { if (mListener != null) mListener.onBannerRequestSucceeded(IMBanner.this); }
			public void failed(IMErrorCode errorCode) { if (mListener != null) mListener.onBannerRequestFailed(IMBanner.this, errorCode); }
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int)(mWidth * density), (int)(mHeight * density));
	}
}
