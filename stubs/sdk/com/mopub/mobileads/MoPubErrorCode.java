package com.mopub.mobileads;

/** Stand-in for MoPub's SDK (not served): the error codes that its callbacks give. */
public enum MoPubErrorCode
{
	NETWORK_NO_FILL,
	NETWORK_INVALID_STATE,
	ADAPTER_NOT_FOUND
}
