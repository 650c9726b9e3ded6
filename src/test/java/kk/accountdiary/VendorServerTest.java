/*
 * Runs end-to-end checks of sync, the password-recovery mails and the info screen against an HTTP
 * server started once per class as a child Java process. Before each test, Common's server,
 * recovery-mail and apps-list URLs are pointed at that process. The server appends the mails it
 * sends to a temp file, which mails() reads back. Replies arrive off the main thread, so the tests
 * poll with waitFor. They check local state through unsynced and the server's copy through
 * serverTitles, which queries the server directly with OkHttp.
 */
package kk.accountdiary;

import static kk.accountdiary.LocalBookTest.openCategory;
import static kk.accountdiary.LocalBookTest.saveAccount;
import static kk.accountdiary.LocalBookTest.storedTitles;
import static kk.accountdiary.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.inno.account_diary.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kk.accountdiary.activity.AccountEditorActivity;
import kk.accountdiary.activity.AllAccountListActivity;
import kk.accountdiary.activity.InfoActivity;
import kk.accountdiary.activity.LoginActivity;
import kk.accountdiary.activity.SingleAccountListActivity;
import kk.accountdiary.fragments.SyncActivity;
import kk.accountdiary.utility.Common;
import kk.accountdiary.utility.DBCommunicator;
import kk.accountdiary.utility.NotificationChildBean;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Sync, the recovery mails and the info screen against stubs/server/VendorServer.java on this
 * machine.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorServerTest {
    /**
     * Kept only so stopServer can destroy the process after the last test.
     */
    private static Process server;
    private static int port;
    /**
     * Passed to the server as its second argument. Mails accumulate here for the whole class.
     */
    private static File outbox;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 makes the OS pick a free port, and closing the socket at once frees it
        // for the child process to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        outbox = File.createTempFile("outbox", ".txt");
        // Launches the source file directly with the JDK that runs the tests, passing the port and
        // outbox path. inheritIO sends the server's output to the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/VendorServer.java",
                String.valueOf(port), outbox.getPath()).inheritIO().start();
        // Polls for up to 60 seconds: each refused connection sleeps 100 ms and retries. Past the
        // deadline the last IOException is rethrown, which fails the whole class.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                // A successful connect means the server is listening, and try-with-resources
                // closes the probe.
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void pointAtTheStandIn() {
        // Each URL is the local server's origin plus the path the app expects, the same way Start
        // handles vendor.url.
        String url = "http://127.0.0.1:" + port;
        Common.serverUrl = url + "/pocketpasswordmanager/index.php";
        Common.recoveryMailUrl = url + "/verify/forgetpassword.php";
        Common.appsListUrl = url + "/apps/applist.json";
    }

    @Test
    public void signUpSignOutAndSignInAreCheckedByTheServer() {
        AllAccountListActivity main = firstLogin("pw");
        shadowOf(main).clickMenuItem(R.id.action_sync);
        SyncActivity sync = next(SyncActivity.class);
        // The empty-field and mismatch refusals are asserted with no waiting, so these checks
        // happen before any request.
        signUp(sync, "", "", "");
        assertEquals("username or password empty", ShadowToast.getTextOfLatestToast());
        signUp(sync, "c@d.example", "pw1", "pw2");
        assertEquals("pin mismatched", ShadowToast.getTextOfLatestToast());
        signUp(sync, "c@d.example", "pw1", "pw1");
        // A valid sign-up is asynchronous. The signout button only appears once the signed-in
        // fragment is shown.
        waitFor("sign-up", () -> sync.findViewById(R.id.signout_button) != null);
        // The password itself must not end up stored in the preferences.
        assertFalse(sync.getSharedPreferences("kk", 0).getAll().containsValue("pw1"));
        assertEquals("Signed in as c@d.example", ((TextView) sync.findViewById(R.id.signed_in_user)).getText().toString());

        sync.findViewById(R.id.signout_button).performClick();
        idle();
        // Signing out removes the stored server user id.
        assertFalse(sync.getSharedPreferences("kk", 0).contains("server_user_id"));
        signUp(sync, "c@d.example", "pw1", "pw1");
        // The same address cannot register twice, and a wrong password is refused. Both refusals
        // come from the server, hence waitFor.
        waitFor("the refusal", () -> "This user already exists".equals(ShadowToast.getTextOfLatestToast()));
        signIn(sync, "c@d.example", "wrong");
        waitFor("the refusal", () -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        signIn(sync, "c@d.example", "pw1");
        waitFor("sign-in", () -> sync.findViewById(R.id.signout_button) != null);
    }

    @Test
    public void accountsGoToTheServerAndComeBackOnAFreshInstall() throws Exception {
        AllAccountListActivity main = firstLogin("pw");
        SingleAccountListActivity bank = openCategory(main, 0);
        saveAccount(bank, "Alpha", "1", "2", "3");
        Thread.sleep(5);
        saveAccount(bank, "Zeta", "4", "5", "6");
        shadowOf(main).clickMenuItem(R.id.action_sync);
        SyncActivity sync = next(SyncActivity.class);
        signUp(sync, "a@b.example", "pw1", "pw1");
        // Zero unsynced rows means each saved account has received a server id.
        waitFor("both uploads", () -> unsynced(main) == 0);
        String userId = sync.getSharedPreferences("kk", 0).getString("server_user_id", "");
        // serverTitles sorts its result, so the upload order does not matter.
        assertEquals(List.of("Alpha", "Zeta"), serverTitles(userId));

        // a new account is uploaded, an edit updates the server copy, a delete removes it
        Thread.sleep(5);
        saveAccount(bank, "Mid", "7", "8", "9");
        waitFor("the new upload", () -> unsynced(main) == 0);
        ListView list = bank.findViewById(R.id.list);
        // Opens the first listed account, switches the editor to edit mode, renames it and saves.
        // The save must update the existing server copy rather than add a new one, as the list of
        // three titles shows.
        list.performItemClick(null, 0, 0);
        AccountEditorActivity editor = next(AccountEditorActivity.class);
        shadowOf(editor).clickMenuItem(R.id.edit_menu);
        type(editor, R.id.title_edittext, "Mid Bank");
        shadowOf(editor).clickMenuItem(R.id.save_menu);
        waitFor("the update", () -> serverTitles(userId).contains("Mid Bank"));
        assertEquals(List.of("Alpha", "Mid Bank", "Zeta"), serverTitles(userId));
        // Lets the list screen restart and resume before the long click, so the list reflects the
        // rename.
        coverAndReturn(bank);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        // The first item of the long-click menu is chosen and then confirmed. The server
        // afterwards holds only two titles.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the delete", () -> serverTitles(userId).size() == 2);

        // a fresh install signs in and gets them back
        sync.findViewById(R.id.signout_button).performClick();
        idle();
        // Dropping the local table leaves no accounts on the device, as after a fresh install.
        new DBCommunicator(main).deleteTable("notesdata");
        signIn(sync, "a@b.example", "pw1");
        // Signing in again downloads the server's notes, which must match its titles exactly and
        // arrive with server ids.
        waitFor("the download", () -> storedTitles(main).size() == 2);
        assertEquals(serverTitles(userId), storedTitles(main));
        assertEquals(0, unsynced(main));
        coverAndReturn(main);
        // The first category row's count reads 2, the two downloaded accounts.
        assertEquals("2", ((TextView) ((ListView) main.findViewById(R.id.list)).getAdapter()
                .getView(0, null, null).findViewById(R.id.amountText)).getText().toString());
    }

    @Test
    public void forgottenPasswordsAreMailed() throws Exception {
        AllAccountListActivity main = firstLogin("master");
        shadowOf(main).clickMenuItem(R.id.action_sync);
        SyncActivity sync = next(SyncActivity.class);
        signUp(sync, "e@f.example", "cloudpw", "cloudpw");
        waitFor("sign-up", () -> sync.findViewById(R.id.signout_button) != null);
        sync.findViewById(R.id.signout_button).performClick();
        idle();

        // Asks for the cloud password once for the registered address and once for an unknown one,
        // reopening the sign-in fragment each time.
        for (String user : new String[] {"e@f.example", "nobody@f.example"}) {
            sync.loadFragment(SyncActivity.CurrentFragmt.SYNC_SIGNIN);
            idle();
            type(sync, R.id.username, user);
            sync.findViewById(R.id.forget_password).performClick();
            // pressed before the looper runs, so the first mail's answer can't become the latest dialog
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The unknown address is refused with a toast. The known one gets its cloud password in
        // the outbox.
        waitFor("the refusal", () -> "No account for nobody@f.example".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(mails().contains("To: e@f.example\nYour InnCloud password is cloudpw"));

        // The login screen is opened directly to reach its own forgotten-password path, which
        // mails the master password to the recovery address.
        LoginActivity login = open(LoginActivity.class, new Intent(main, LoginActivity.class));
        // Clears the recorded latest alert dialog, so the waitFor below can only match a dialog
        // this login screen shows.
        ShadowAlertDialog.reset();
        login.findViewById(R.id.forgetpw_txt).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the sent message", () -> login.getString(R.string.password_sent_to_your_mailid)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // the mail holds a new password in place of the old one
        Matcher mail = Pattern.compile("To: me@home.example\nDear, your Password Book password is (\\w+)").matcher(mails());
        // The regex captures the new password from the mail so it can be typed back in.
        assertTrue(mail.find());
        type(login, R.id.login_password_txt, "master");
        login.findViewById(R.id.login_but).performClick();
        // The old master password is now refused, and the mailed one opens the account list.
        assertEquals(login.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_password_txt, mail.group(1));
        login.findViewById(R.id.login_but).performClick();
        next(AllAccountListActivity.class);
    }

    @Test
    public void infoListsTheVendorsOtherAppsAndOpensThem() {
        AllAccountListActivity main = firstLogin("pw");
        shadowOf(main).clickMenuItem(R.id.action_info);
        InfoActivity info = next(InfoActivity.class);
        ListView list = info.findViewById(R.id.other_notify_listview);
        // The apps list arrives asynchronously, and the adapter is only set once the reply is in.
        waitFor("the apps list", () -> list.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        // Collection starts at index 1, skipping the first item, so the expected titles correspond
        // to items 1 to 3.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            titles.add(((NotificationChildBean) list.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(List.of("Rate us", "Notes Keeper", "Budget Book"), titles);

        // Items 1 and 2 each start a store page for a package id.
        list.performItemClick(null, 1, 0);
        assertEquals("market://details?id=com.inno.account_diary", nextIntent().getDataString());
        list.performItemClick(null, 2, 0);
        assertEquals("market://details?id=example.notes", nextIntent().getDataString());
        info.findViewById(R.id.share_but).performClick();
        // The share button starts a chooser, and the ACTION_SEND intent it wraps sits in
        // EXTRA_INTENT.
        Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(info.getString(R.string.share_us_msg), share.getStringExtra(Intent.EXTRA_TEXT));
        // The two social buttons each open a configured web page.
        info.findViewById(R.id.facebook_but).performClick();
        assertEquals("https://facebook.example/company", nextIntent().getDataString());
        info.findViewById(R.id.twitter_but).performClick();
        assertEquals("https://twitter.example/company", nextIntent().getDataString());
    }

    /**
     * Resets to the intro fragment first, so the sign-up button exists whatever fragment is
     * showing. idle after each fragment change attaches the new views before findViewById. It does
     * not wait for a reply, so callers read the toast or use waitFor.
     */
    private static void signUp(SyncActivity sync, String user, String password, String confirm) {
        sync.loadFragment(SyncActivity.CurrentFragmt.SYNC_INTRO);
        idle();
        sync.findViewById(R.id.sync_signup_button).performClick();
        idle();
        type(sync, R.id.username, user);
        type(sync, R.id.password, password);
        type(sync, R.id.confirm_password, confirm);
        sync.findViewById(R.id.signup_button).performClick();
    }

    /**
     * Works like signUp, but through the sign-in button and without a confirmation field.
     */
    private static void signIn(SyncActivity sync, String user, String password) {
        sync.loadFragment(SyncActivity.CurrentFragmt.SYNC_INTRO);
        idle();
        sync.findViewById(R.id.sync_signin_button).performClick();
        idle();
        type(sync, R.id.username, user);
        type(sync, R.id.password, password);
        sync.findViewById(R.id.signin_button).performClick();
    }

    /**
     * Counts notesdata rows whose serverid is null or empty, meaning rows not yet uploaded. Both
     * the cursor and the database are closed, because this runs repeatedly inside waitFor.
     */
    private static int unsynced(Activity activity) {
        SQLiteDatabase db = new DBCommunicator(activity).dbhelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select id from notesdata where serverid is null or serverid = ''", null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Posts action=listnotes with the user id straight to the server, reads Output.Notes[].Title
     * and sorts the titles in natural order. Any failure is rethrown as AssertionError, since it
     * is called inside BooleanSupplier lambdas that cannot throw checked exceptions.
     */
    private static List<String> serverTitles(String userId) {
        try {
            String reply = new OkHttpClient().newCall(new Request.Builder().url(Common.serverUrl)
                    .post(new FormBody.Builder().add("action", "listnotes").add("userid", userId).build())
                    .build()).execute().body().string();
            JSONArray notes = new JSONObject(reply).getJSONObject("Output").getJSONArray("Notes");
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < notes.length(); i++) {
                titles.add(notes.getJSONObject(i).getString("Title"));
            }
            titles.sort(null);
            return titles;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the whole outbox as UTF-8. It holds every mail sent so far in this class, not only the
     * current test's.
     */
    private static String mails() throws IOException {
        return new String(Files.readAllBytes(outbox.toPath()), "UTF-8");
    }
}
