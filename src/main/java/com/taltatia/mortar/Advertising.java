/*
 * One Handler shared by all callers, bound to the main looper when the class first loads.
 */
package com.taltatia.mortar;

import android.os.Handler;
import android.os.Looper;

public class Advertising
{
	// Runs view operations on the UI thread, whichever thread posts them.
	public static final Handler handler = new Handler(Looper.getMainLooper());
}
