/*
 * Stand-in for the ad library's request, which no registry here serves: built by its Builder and
 * handed to AdView.loadAd. It carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
