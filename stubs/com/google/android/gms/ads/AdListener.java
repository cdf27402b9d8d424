// Stand-in for the ad listener of Google's ads SDK, which no registry here serves: the callback
// that an ad view calls when no ad could be loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad( final int errorCode ) {
    }
}
