// Stand-in for Google Play services (not served): only the members the app calls.
// An ad never loads here: InterstitialAd and AdView report onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
