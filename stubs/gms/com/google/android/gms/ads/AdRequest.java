// Stand-in for Google Play services (not served): only the members the app calls.
package com.google.android.gms.ads;

public final class AdRequest {
    /** No ad can be had here, so every request ends with this code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
