// Stand-in for Google's ads library (com.google.android.gms.ads), which no registry here serves.
// Ads are not rebuilt: a request carries nothing and loads nothing from a network.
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
