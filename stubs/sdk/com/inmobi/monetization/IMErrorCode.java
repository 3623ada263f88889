package com.inmobi.monetization;

/** Stand-in for InMobi's SDK (not served): why an ad request failed. */
public enum IMErrorCode
{
	INVALID_REQUEST,
	NETWORK_ERROR
}
