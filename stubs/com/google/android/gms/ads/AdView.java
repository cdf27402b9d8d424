// Stand-in for the ad view of Google's ads SDK, which no registry here serves: a plain, empty view
// that inflates from a layout. No ad network is reachable, so loadAd shows no ad; the listener is
// kept so that the network's answer can be played to it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
    }

    /**
     * Never calls the listener, whereas the SDK's AdView reports a failed load through
     * onAdFailedToLoad.
     */
    public void loadAd( final AdRequest request ) {
    }

    public void setAdListener( final AdListener listener ) {
        adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }
}
