/*
 * Shows banner and interstitial ads only while the purchase marker read by Common.readInAppData is
 * not "Success". initFullAd creates the shared interstitial, requests its first ad and requests
 * another each time one is closed. showFullAd then shows it either on demand or once a counter
 * kept in the given SharedPreferences reaches 6. isFullAdLoaded and showFullAd first check the
 * static field for null, so they return false if initFullAd has not created it.
 */
package kk.accountdiary.utility;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsUtils {

    /**
     * Shared by every caller and created with the application context; null until initFullAd runs
     * for an unpaid user.
     */
    public static InterstitialAd mInterstitialAd;
    private static boolean loadAds = true;
    public static void loadBanner(final AdView adView, Activity activity) {
        String paytype = Common.readInAppData(activity);
        // A missing or unreadable purchase file gives an empty string, which also counts as
        // unpaid.
        if(!paytype.equals("Success")) {

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The banner is made visible only after an ad has arrived, so a failed load
                    // never changes its visibility.
                    adView.setVisibility(View.VISIBLE);
                }
            });

            if (loadAds) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }
    public static void enableTestDevice() {
    }
    //init full ad
    public static void initFullAd(Activity activity){
        String paytype = Common.readInAppData(activity);
        if(!paytype.equals("Success")) {
            mInterstitialAd = new InterstitialAd(activity.getApplicationContext());
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Requests the next ad as soon as the user closes one, so a fresh one is
                    // usually ready for the next showFullAd.
                    requestNewInterstitial();
                }
            });

            requestNewInterstitial();
        }
    }
    //call this to show full ad
    /***
    @param: activity - current activity
                    pref - preferences holding the full ad count
                    showEvenless - when true, show the ad right away if it is loaded
    * */
    public static boolean showFullAd(Activity activity, SharedPreferences pref, boolean showEvenless) {
        boolean showedFullAd = false;
        if (mInterstitialAd!= null) {
            String paytype = Common.readInAppData(activity);
            if(!paytype.equals("Success")) {
                // The counter starts at 1 when absent. With showEvenless false, calls one to five
                // store 2 through 6, and the sixth call sees 6 and shows the ad if it is loaded,
                // resetting the counter to 1. If it is not loaded, the counter stays at 6 and the
                // next call tries again.
                int count = pref.getInt("fullad_count", 1);
                Log.i("TAG", "count :: "+count);
                if (showEvenless || count >= 6) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        showedFullAd = true;
                        // On-demand shows leave the counter untouched, so they neither advance nor
                        // reset the periodic schedule.
                        if (!showEvenless) {
                            pref.edit().putInt("fullad_count", 1).commit();
                        }
                    }
                } else if (!showEvenless){
                    pref.edit().putInt("fullad_count", ++count).commit();
                }
            }
        }
        return showedFullAd;
    }
    public static boolean isFullAdLoaded() {
        return (mInterstitialAd != null && mInterstitialAd.isLoaded());
    }
    /**
     * Must run only after mInterstitialAd is assigned; both calls, the direct one and the one from
     * the close listener, come after initFullAd has set it.
     */
    private static void requestNewInterstitial() {
        if(loadAds) {
            AdRequest.Builder adRequest = new AdRequest.Builder();
            mInterstitialAd.loadAd(adRequest.build());
        }
    }
}
