// Stand-in for Google Play services (see GoogleApiClient): an OAuth scope asked for.
package com.google.android.gms.common.api;

public class Scope {
    public Scope(String uri) {
    }
}
