/*
 * Lets code reach a static entry point from class and method names held as strings.
 */
package com.taltatia.mortar;

import android.util.Log;

public class GeneralUtilities
{
	private static final String TAG = "GeneralUtilities";

	// Calls a public static method with no arguments by name, so the caller needs no compile-time
	// link to the class. A failure is logged and otherwise ignored.
	public static void CallStaticClassMethod(String className, String methodName)
	{
		try
		{
			// invoke(null) works only for static methods; a missing class or method, or one that
			// throws, ends in the catch.
			Class.forName(className).getMethod(methodName).invoke(null);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Failed to call " + className + "." + methodName, e);
		}
	}
}
