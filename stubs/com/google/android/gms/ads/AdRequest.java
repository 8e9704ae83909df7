// Stand-in for the ad service's AdRequest (com.google.android.gms:play-services-ads is not served
// here). It carries nothing; the AdView stand-in loads no ad.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
