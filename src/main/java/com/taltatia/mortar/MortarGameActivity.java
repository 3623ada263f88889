/*
 * The game's activity loads the native library, stacks its views in one FrameLayout with the GL
 * view at the bottom, and relays lifecycle events to the render view and the Play Games delegate.
 * sActivity exposes the newest instance to static helpers, which queue work on its render thread.
 * Both the launch intent and later intents are passed to the hero widget handler.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.taltatia.bricknet.GoogleAndroidDelegate;
import com.taltatia.bricknet.GooglePlayGamesManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MortarGameActivity extends Activity
{
	public static MortarGameActivity sActivity = null;

	// Holds the render view at index 0; ads and web views are added above it.
	public FrameLayout mViewContainer;
	private GLSurfaceView mRenderView;
	private GoogleAndroidDelegate mGoogleDelegate;

	static
	{
		// This is a static initialiser, so the library loads when the class is first used, before
		// onCreate runs.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sActivity = this;

		mRenderView = new GLSurfaceView(this);
		// The engine draws from its native side; this renderer only gives the view its thread.
		mRenderView.setRenderer(new GLSurfaceView.Renderer()
		{
			public void onSurfaceCreated(GL10 gl, EGLConfig config) { }
			public void onSurfaceChanged(GL10 gl, int width, int height) { }
			public void onDrawFrame(GL10 gl) { }
		});

		mViewContainer = new FrameLayout(this);
		mViewContainer.addView(mRenderView);
		setContentView(mViewContainer);

		GooglePlayGamesManager.setActivity(this);
		// The delegate's constructor builds the client; onStart below connects it.
		mGoogleDelegate = new GoogleAndroidDelegate(this);

		MortarAmazonHeroWidget.HandleIntent(getIntent());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mGoogleDelegate.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mRenderView.onResume();
	}

	@Override
	protected void onPause()
	{
		// The render view pauses before the activity's own onPause, the reverse of the order in
		// onResume.
		mRenderView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		mGoogleDelegate.onStop();
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Makes later getIntent calls return this intent instead of the launch one.
		setIntent(intent);
		MortarAmazonHeroWidget.HandleIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		GooglePlayGamesManager.onActivityResult(requestCode, resultCode, data);
	}

	// Runs the event on the render view's thread, where the engine's renderer runs.
	public static void QueueEventOnRenderThread(Runnable event)
	{
		sActivity.mRenderView.queueEvent(event);
	}
}
