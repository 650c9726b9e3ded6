package kk.accountdiary;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kk.accountdiary.activity.LoginMainActivity;
import kk.accountdiary.utility.Common;

/**
 * Starts the app in Robolectric as Android does: the application from the manifest, then the
 * launcher activity, then the screen it routes to, which it prints. Run it with the README's
 * start command; -Dvendor.url=http://127.0.0.1:PORT points the vendor's servers at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        String vendorUrl = System.getProperty("vendor.url");
        if (vendorUrl != null) {
            Common.serverUrl = vendorUrl + "/pocketpasswordmanager/index.php";
            Common.recoveryMailUrl = vendorUrl + "/verify/forgetpassword.php";
            Common.appsListUrl = vendorUrl + "/apps/applist.json";
        }
        Screens.launch(LoginMainActivity.class);
        Activity front = Screens.next(Activity.class);
        System.out.println("Now showing: " + front.getClass().getName());
    }
}
