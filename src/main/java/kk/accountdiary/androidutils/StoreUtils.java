package kk.accountdiary.androidutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.inno.account_diary.R;

/**
 * Opens the store, the vendor's pages and the share sheet. The store is chosen once by
 * initStoreName: 0 is the Play store.
 */
public class StoreUtils {

    private static final String[] APP_PAGE_LINKS = {"market://details?id="};
    private static final String[] MORE_APPS_LINKS = {"market://search?q=pub:AppVendor"};
    private static int storeName;

    public static void initStoreName(int store) {
        storeName = store;
    }

    public static void openMoreApps(Activity activity) {
        openLink(activity, MORE_APPS_LINKS[storeName]);
    }

    /**
     * This app's page in the store, to rate it.
     */
    public static void rateToStore(Activity activity) {
        openLink(activity, APP_PAGE_LINKS[storeName] + activity.getPackageName());
    }

    public static void openOtherApp(Activity activity, String link) {
        openLink(activity, link);
    }

    public static void facebookLikeUs(Activity activity, String url) {
        openLink(activity, url);
    }

    public static void twitterFollowUs(Activity activity, String url) {
        openLink(activity, url);
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    private static void openLink(Activity activity, String link) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_browser_found, Toast.LENGTH_LONG).show();
        }
    }
}
