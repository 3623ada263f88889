/*
 * Wraps an Android WebView that native code places over the game's view container, loads pages
 * into it and reports each load's result back through the two native callbacks. The constructor,
 * Destroy, SetRenderPos, RemoveFromView, ClearContents and LoadPage post their work to
 * Advertising.handler, so the view is created, placed, loaded and destroyed in call order on that
 * handler's thread. mIsAdded records whether the view is in the container, so the first placement
 * adds it and later placements only update its layout. mLoadFailed links onReceivedError to
 * onPageFinished so that a failed load is not also reported as finished.
 */
package com.taltatia.mortar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.HashMap;

class WebViewEmbedded extends WebViewClient
{
	boolean mIsAdded = false;
	WebView mWebView;
	long mNativePtr;
	/**
	 * Set by onReceivedError and cleared at the end of every onPageFinished, so it only covers the
	 * load in progress.
	 */
	boolean mLoadFailed = false;
	private native void FinishedLoading();
	private native void FailedLoading();

	public WebViewEmbedded()
	{
		// Creation is queued on the handler like the other view operations, so calls posted after
		// it find mWebView already set.
		Advertising.handler.post(new Runnable()
		{
			public void run()
			{
				try
				{
					Init();
				}
				catch(Exception e)
				{
					Log.e("taltatia.Mortar", "Exception encountered while running 'Init()'");
					e.printStackTrace();
				}
			}
		});
	}

	private void Init()
	{
		WebView webView = new WebView(MortarGameActivity.sActivity);
		webView.setWebViewClient(this);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setAppCacheMaxSize(1); //1 byte, effectively prevent caching
		mWebView = webView;
	}

	public void Destroy()
	{
		Advertising.handler.post(new Runnable()
		{
			public void run()
			{
				// The view is taken out of the container before it is destroyed, and the field is
				// cleared first so later code does not reach the destroyed view.
				ImmediateRemoveFromView();
				WebView webView = mWebView;
				mWebView = null;
				webView.destroy();
			}
		});
	}

	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		Log.e("taltatia.Mortar", "Finished loading(\"" + url + ")\"");
		if( view.getTitle() != null ){
			Log.e("taltatia.Mortar", "Title: " + view.getTitle() );
		}
		else{
			Log.e("taltatia.Mortar", "No Title!" );
		}

		// The ClearBody title marks the blank page from ClearContents, so that page is not
		// reported as a finished load. Nor is a load that onReceivedError already reported as failed.
		if( "ClearBody".equals(view.getTitle()) == false ){
			if( mLoadFailed == false ){
				FinishedLoading();
			}
			view.clearCache(true);
		}
		// Reset after every finish, the ClearBody page included, so the next load starts
		// unflagged.
		mLoadFailed = false;
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		Log.e("taltatia.Mortar", "Error loading(\"" + failingUrl + ")\"");
		Log.e("taltatia.Mortar", "code: " + errorCode + ". description: " + description);
		// Set before the failure callback so that the onPageFinished for the same load skips
		// FinishedLoading.
		mLoadFailed = true;
		FailedLoading();
	}

	@Override 
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean isOverriden = false;
		if(url != null && url.startsWith("market://"))
		{
			try
			{
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			catch(ActivityNotFoundException e)
			{
				Log.e("taltatia.Mortar", "No app to open \"" + url + "\"");
			}
			isOverriden = true;
		}

		return isOverriden;
	}

	public void SetRenderPos( final int x, final int y, final int width, final int height)
	{
		Advertising.handler.post(new Runnable()
		{
			public void run()
			{
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height);
				params.leftMargin = x;
				params.topMargin = y;
				params.rightMargin = 0;
				params.bottomMargin = 0;
				// The two gravity flags share no bits, so adding them gives the same value as
				// combining them with |.
				params.gravity = Gravity.TOP + Gravity.LEFT;

				FrameLayout container = MortarGameActivity.sActivity.mViewContainer;

				// The first call adds the view and later calls only move or resize it, because
				// adding a view that already has a parent throws.
				if(!mIsAdded)
				{
					mIsAdded = true;
					container.addView(mWebView, params);
				}
				else
				{
					container.updateViewLayout(mWebView, params);
				}
			}
		});
	}

	public void scrollBy(int x, int y){
		// Unlike the other methods, this runs on the caller's thread and needs Init to have run.
		mWebView.scrollBy(x, y);
	}

	private void ImmediateRemoveFromView()
	{
		// The flag prevents a second removal and lets a later SetRenderPos add the view again.
		if(mIsAdded)
		{
			mIsAdded = false;
			MortarGameActivity.sActivity.mViewContainer.removeView(mWebView);
		}
	}

	public void RemoveFromView()
	{
		Advertising.handler.post(new Runnable()
		{
			public void run()
			{
				ImmediateRemoveFromView();
			}
		});
	}

	public void ClearContents(){
		Log.e("taltatia.Mortar", "WebViewEmbedded.java: ClearContents()" );
		Advertising.handler.post(new Runnable(){
			public void run() {    
				mWebView.loadData("<html><title>ClearBody</title><body style=\"margin:0px; background-color: black;\"></body></html>", "text/html", null);
			} 
		});
	}

	public void LoadPage(final String url){
		Log.e("taltatia.Mortar", "WebViewEmbedded.java: LoadPage passed: " + url );
		Advertising.handler.post(new Runnable(){
			public void run() {    
				HashMap<String, String> map = new HashMap<String, String>(2);
				// These headers ask servers and proxies for a fresh copy, alongside the cache
				// settings chosen in Init.
				map.put("Pragma", "no-cache");
				map.put("Cache-Control", "no-cache");
				mWebView.loadUrl(url, map);
			}
		});
	}
}
