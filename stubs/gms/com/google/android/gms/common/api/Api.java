// Stand-in for Google Play services (not served): only the members the app calls.
package com.google.android.gms.common.api;

public final class Api {
    public Api(String name) {
    }
}
