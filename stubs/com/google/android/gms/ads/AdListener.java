// Stand-in for the Google Mobile Ads SDK, which is not served here: the ad events a screen may
// override. The stand-in loads no ad, so none of them is called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
