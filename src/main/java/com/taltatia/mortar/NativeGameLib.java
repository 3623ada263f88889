/*
 * Hands out one static lock, created when the class loads and never replaced.
 */
package com.taltatia.mortar;

public class NativeGameLib
{
	// Every Java-to-native call holds this one lock, so no two of them overlap.
	private static final Object s_syncObj = new Object();

	public static Object GetSyncObj()
	{
		return s_syncObj;
	}
}
