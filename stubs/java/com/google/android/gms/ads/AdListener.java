// Stand-in for Google's ads library (com.google.android.gms.ads), which no registry here serves.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
