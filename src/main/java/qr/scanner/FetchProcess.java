/*
 * Reduces the ad decision to one device check: skipping is the inverse of
 * StoreLinks.isStandardDevice, recomputed on every call.
 */
package qr.scanner;

import android.app.Activity;
import android.widget.ImageButton;

/**
 * Decides whether network ads are skipped, so that the static banner keeps the slot: the ad
 * network serves only standard devices, those with Google's store.
 */
public class FetchProcess {

    public FetchProcess( final Activity activity, final ImageButton adStaticBtn ) {
    }

    public boolean shouldSkipAds() {
        return !StoreLinks.isStandardDevice();
    }
}
