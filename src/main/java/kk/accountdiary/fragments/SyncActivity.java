/*
 * Hosts the sync account screens in one frame: a stored server_user_id opens the sign-out screen,
 * otherwise the intro screen. loadFragment swaps among four lazily created fragments and records
 * displayedFragmt, which onBackPressed uses to return from sign-in or sign-up to the intro instead
 * of closing. LoadingTask runs login or registration off the main thread, parses the JSON reply
 * and saves the server user id; on success it also stores the name and hashed password, switches
 * to sign-out and starts the download and pending-sync checks through ServerSyncUtils.
 */
package kk.accountdiary.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.inno.account_diary.R;

import kk.accountdiary.activity.BaseActivity;
import kk.accountdiary.backup.ServerSyncUtils;
import kk.accountdiary.utility.Common;
import kk.accountdiary.utility.DBCommunicator;

import org.json.JSONObject;

public class SyncActivity extends BaseActivity {

    private static final String TAG = "SyncActivity";
    private Toolbar toolbar;
    private FrameLayout content_frame;
    private DBCommunicator dbCommunicator;
    /**
     * The "kk" preferences file whose server_user_id key AllAccountListFragment also reads.
     */
    public SharedPreferences prefs;

    /**
     * Shown in LoadingTask.onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;

    private static SyncActivity syncActivity;
    /**
     * The screen currently shown; read only by onBackPressed.
     */
    private CurrentFragmt displayedFragmt;

    /**
     * Each fragment is created on first use and reused for later swaps within this activity.
     */
    private SyncSignInFragment syncSignInFragment;
    private SyncSignUpFragment syncSignUpFragment;
    private SyncIntroFragment syncIntroFragment;
    private SyncSignOutFragment syncSignOutFragment;

    private Handler handler = new Handler();

    public static SyncActivity getThis() {
        return syncActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_activity);

        syncActivity = this;

        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setActionBarIconGone(getSupportActionBar());

        prefs = getSharedPreferences("kk", MODE_PRIVATE);
        dbCommunicator = new DBCommunicator(this);

        content_frame = (FrameLayout) findViewById(R.id.content_frame);
        // Only the key's presence counts, so a stored empty id still opens the sign-out screen.
        if (prefs.contains("server_user_id")) {
            loadFragment(CurrentFragmt.SYNC_SIGNOUT);
        } else {
            loadFragment(CurrentFragmt.SYNC_INTRO);
        }


        /**
         * for first time when activity load then checking sync tables that have any data for sync 
         * or not. 
         */
        ServerSyncUtils.getThis().detectFirstTimeSyncData(this, dbCommunicator);

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sync_page_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_info:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("InnCloud");
                builder.setMessage("InnCloud is the safest solution to easily access your passwords using our all-new server to store and share your passwords with whom you want, when you want! also having a secure place to store and access your work anywhere even if you lose them.");
                builder.setPositiveButton("Got it", null);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
        }

        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Sign-in and sign-up go back to the intro; from the intro or sign-out screen Back behaves
        // normally.
        if (displayedFragmt == CurrentFragmt.SYNC_SIGNUP || displayedFragmt == CurrentFragmt.SYNC_SIGNIN) {
            loadFragment(CurrentFragmt.SYNC_INTRO);
        } else {
            super.onBackPressed();
        }
    }

    public void loadFragment(CurrentFragmt fragment) {
        switch (fragment) {
            case SYNC_INTRO:
                displayedFragmt = CurrentFragmt.SYNC_INTRO;
                if (syncIntroFragment == null) {
                    syncIntroFragment = new SyncIntroFragment();
                }
                setCurrentFragment(syncIntroFragment);
                getSupportActionBar().setTitle("InnCloud Sync");
                break;
            case SYNC_SIGNIN:
                displayedFragmt = CurrentFragmt.SYNC_SIGNIN;
                if (syncSignInFragment == null) {
                    syncSignInFragment = new SyncSignInFragment();
                }
                setCurrentFragment(syncSignInFragment);
                // Focus is set 500 ms later because commit() applies the replacement
                // asynchronously, so the fragment's views may not exist yet.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        syncSignInFragment.setFocus();
                    }
                }, 500);
                getSupportActionBar().setTitle("InnCloud Sign in");
                break;
            case SYNC_SIGNUP:
                displayedFragmt = CurrentFragmt.SYNC_SIGNUP;
                if (syncSignUpFragment == null) {
                    syncSignUpFragment = new SyncSignUpFragment();
                }
                setCurrentFragment(syncSignUpFragment);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        syncSignUpFragment.setFocus();
                    }
                }, 500);
                getSupportActionBar().setTitle("Create an account");
                break;
            case SYNC_SIGNOUT:
                displayedFragmt = CurrentFragmt.SYNC_SIGNOUT;
                if (syncSignOutFragment == null) {
                    syncSignOutFragment = new SyncSignOutFragment();
                }
                setCurrentFragment(syncSignOutFragment);
                getSupportActionBar().setTitle("InnCloud Sync");
                break;
            default:
                break;
        }
    }

    private void setCurrentFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).commit();
        // Rebuilds the options menu after every swap.
        invalidateOptionsMenu();
    }

    public enum CurrentFragmt {
        SYNC_INTRO, SYNC_SIGNOUT, SYNC_SIGNIN, SYNC_SIGNUP
    }

    /**
     * Expects params as [0] "login" for sign-in (any other value registers), [1] user name and [2]
     * password; returns an error message, empty on success, and reports the outcome through state.
     */
    class LoadingTask extends AsyncTask<String, Void, String> {

        boolean state = false;
        String uname;
        String pwd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(SyncActivity.this, null, getString(R.string.signing_in));
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "", message = "";
            // Fewer than three params throws here, outside the try, so no message is produced.
            uname = params[1];
            pwd = params[2];
            try {
                if (params[0].equals("login"))
                    response = ServerSyncUtils.getThis().loginUser(uname, pwd);
                else
                    response = ServerSyncUtils.getThis().registerUser(uname, pwd);
                Common.logI(TAG, "@@@@@@@@@@ output :: "+response);
                // Expects Output.Result.Status, Output.Result.ErrorMessage on failure and
                // Output.UserInfo.UserId on success; a non-JSON reply or a missing key throws and
                // ends in the generic failure message.
                JSONObject parser = new JSONObject(response);
                JSONObject jsonObject = parser.getJSONObject("Output");

                JSONObject result = jsonObject.getJSONObject("Result");
                if (result.getString("Status").equals("success")) {
                    state = true;
                    JSONObject userInfo = jsonObject.getJSONObject("UserInfo");
                    // The user id is committed on the background thread before onPostExecute runs,
                    // so the calls there can read it back from prefs.
                    prefs.edit().putString("server_user_id", userInfo.getString("UserId")).commit();
                    Common.logI(TAG, "@@@@@@@@@ userInfo.getString(\"UserId\") :: " + userInfo.getString("UserId"));
                } else {
                    state = false;
                    message = result.getString("ErrorMessage");
                }

            } catch (Exception e) {
                e.printStackTrace();
                state = false;
                message = "Sign in failed, please try again";
            }

            return message;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // state was set in doInBackground and is read here on the main thread after it
            // finishes.
            if (state) {
                prefs.edit().putString("uname", uname).commit();
                // The password is passed through Common.hashPassword before it is stored.
                prefs.edit().putString("pwd", Common.hashPassword(pwd)).commit();
                Toast.makeText(SyncActivity.this, "Signed in successfully", Toast.LENGTH_LONG).show();
                loadFragment(CurrentFragmt.SYNC_SIGNOUT);
                /**
                 * downloading previous data for login
                 */
                ServerSyncUtils.getThis().downloadingPreviousData(SyncActivity.this, prefs.getString("server_user_id", ""), dbCommunicator);
                // Downloads earlier data for the signed-in id, then checks for local data still
                // waiting to sync, both using the id saved in doInBackground.
                ServerSyncUtils.getThis().checkAnyDataHaveToSync(SyncActivity.this, dbCommunicator, prefs.getString("server_user_id", ""));
            } else
                Toast.makeText(SyncActivity.this, message, Toast.LENGTH_LONG).show();

        }
    }
}
