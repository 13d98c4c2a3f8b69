// Stand-in for Google Play services (see GoogleApiClient): the type of Plus.API.
package com.google.android.gms.common.api;

public class Api {
}
