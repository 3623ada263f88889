package com.google.android.gms.common.api;

/** Stand-in for Google Play services (not served): an API that a client is built with. */
public final class Api
{
}
