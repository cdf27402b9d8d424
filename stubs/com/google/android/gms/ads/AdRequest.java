// Stand-in for the ad request of Google's ads SDK, which no registry here serves: with no ad
// network to send it to, it carries nothing, and its builder takes the test devices and drops them.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice( final String deviceId ) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
