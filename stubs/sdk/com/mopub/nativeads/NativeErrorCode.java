package com.mopub.nativeads;

/** Stand-in for MoPub's SDK (not served): why a native ad failed to load. */
public enum NativeErrorCode
{
	NETWORK_NO_FILL
}
