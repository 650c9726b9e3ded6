/*
 * A preference screen for the lock pattern, password, recovery address, backup and restore, and
 * outside links, reading and writing the "kk" SharedPreferences. onCreate loads the XML
 * preferences and attaches a listener to each entry. A newly drawn pattern comes back through
 * onActivityResult. Backup and restore first pass through checkPermission and, when a request is
 * needed, onRequestPermissionsResult, with isBackup recording which of the two to resume. The
 * isHomePress flag is set true in onStart and cleared before each in-app navigation, so onPause
 * closes the screen with result code 1234 whenever it pauses without that clearing step.
 */
package kk.accountdiary.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.inno.account_diary.R;
import com.kk.android.lockpattern.CreatePatternActivity;

import java.io.File;
import java.util.ArrayList;

import kk.accountdiary.androidutils.StoreUtils;
import kk.accountdiary.backup.BackUpAndRestore;
import kk.accountdiary.utility.Common;
import kk.accountdiary.utility.FileUtils;

public class SettingsActivity extends PreferenceActivity {
    private static final int REQ_CREATE_PATTERN = 1;
    private ListPreference locktype_preference;
    private SharedPreferences prefs;
    /**
     * Set to true in onStart and again at the end of onPause. Any handler that starts a child
     * screen, requests permissions or handles back must set it false first, or the pause that
     * follows finishes this activity.
     */
    private boolean isHomePress;
    private BackUpAndRestore backUpAndRestore;
    /**
     * Records which action a granted storage permission should continue: true for backup, false
     * for restore.
     */
    private boolean isBackup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and before the preferences add content, because window
        // features must be set before the content view exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        backUpAndRestore=new BackUpAndRestore(this);
        prefs = getSharedPreferences("kk", MODE_PRIVATE);
        locktype_preference = (ListPreference) findPreference("locktype");
        // The summary and the value both fall back to the disable string when no locktype has been
        // stored.
        locktype_preference.setSummary(prefs.getString("locktype",
                getString(R.string.disable)));
        locktype_preference.setValue(prefs.getString("locktype",
                getString(R.string.disable)));
        locktype_preference
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        String lockValue = (String) newValue;
                        // Enabling with no saved pattern opens pattern creation and returns false,
                        // so the preference keeps its old value; onActivityResult stores enable
                        // only if a pattern comes back. With a saved pattern, or for any other
                        // value, the choice is committed and true lets the preference accept it.
                        if (lockValue.equals(getString(R.string.enable))) {
                            if (FileUtils.readPatternData(SettingsActivity.this) == null) {
                                isHomePress = false;
                                final Intent intent = new Intent(
                                        PatternChangesActivity.ACTION_CREATE_PATTERN,
                                        null, SettingsActivity.this,
                                        PatternChangesActivity.class);
                                startActivityForResult(intent,
                                        REQ_CREATE_PATTERN);
                                return false;
                            } else {
                                prefs.edit().putString("locktype", lockValue)
                                        .commit();
                                locktype_preference.setSummary(lockValue);
                                return true;
                            }
                        } else {
                            prefs.edit().putString("locktype", lockValue)
                                    .commit();
                            locktype_preference.setSummary(lockValue);
                            return true;
                        }
                    }
                });

        findPreference("changepattern").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        isHomePress = false;
                        // Uses the same request code as the enable path, so a newly drawn pattern
                        // here also switches the lock type to enable in onActivityResult.
                        final Intent intent = new Intent(
                                PatternChangesActivity.ACTION_CREATE_PATTERN,
                                null, SettingsActivity.this,
                                PatternChangesActivity.class);
                        startActivityForResult(intent, REQ_CREATE_PATTERN);
                        return true;
                    }
                });
        findPreference("changepassword").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        isHomePress = false;
                        Intent intent = new Intent(SettingsActivity.this, PasswordChangeActivity.class);
                        startActivity(intent);
                        return true;
                    }
                });
        findPreference("recoveryemail").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        isHomePress=false;
                        Intent intent=new Intent(SettingsActivity.this, RecoveryEmailActivity.class);
                        // This extra makes RecoveryEmailActivity pre-fill the saved address and
                        // allow back.
                        intent.putExtra("coming_from", "settings");
                        startActivity(intent);
                        return true;
                    }
                });
        findPreference("backupNotes").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Set before checkPermission so that a later permission grant resumes the
                        // backup rather than the restore.
                        isBackup=true;
                        // checkPermission returns true when it has started a request. In that case
                        // the dialog is deferred to onRequestPermissionsResult.
                        if(!checkPermission()){
                            doBackup();
                        }

                        return true;
                    }
                });
        findPreference("restoreNotes").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        isBackup=false;
                        if(!checkPermission()){
                            doRestore();
                        }
                        return true;
                    }
                });
        findPreference("moreapps").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        StoreUtils.openMoreApps(SettingsActivity.this);
                        return true;
                    }
                });
        findPreference("privacypolicy").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // startActivity throws when no app handles the view intent, and that case
                        // shows the no-browser toast instead.
                        try {
                            isHomePress = false;
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://appvendor.example/privacypolicy.html"));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(SettingsActivity.this, R.string.no_browser_found, Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }
                });
    }
    @Override
    public void onBackPressed() {
        // Cleared so the onPause caused by finish does not also set result 1234.
        isHomePress=false;
        finish();
    }
    @Override
    protected void onStart() {
        super.onStart();
        isHomePress = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("onPause");
        // The flag is still true here only when nothing cleared it since onStart, for example when
        // the user switches to another app. The screen then finishes with result 1234, and the
        // flag is reset afterwards so the next pause is judged afresh.
        if (isHomePress) {
            System.out.println("onPause1");

            setResult(1234, new Intent());
            finish();
        }
        isHomePress = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful creation is acted on; a cancelled one leaves the stored pattern and
        // lock type as they were. The summary is re-read from preferences so it shows the value
        // just committed.
        if (requestCode == REQ_CREATE_PATTERN && resultCode == RESULT_OK) {
            char[] pattern = data
                    .getCharArrayExtra(CreatePatternActivity.EXTRA_PATTERN);
            FileUtils.writePatternData(pattern, this);
            prefs.edit().putString("locktype", getString(R.string.enable))
                    .commit();
            Toast.makeText(this, getString(R.string.pattern_saved), Toast.LENGTH_LONG)
                    .show();
            locktype_preference.setSummary(prefs.getString("locktype",
                    getString(R.string.disable)));
        }
    }
    private void doBackup(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Backup");
        builder.setMessage("Do you want to backup your passwords?");
        // The backup task starts only after the user confirms; Cancel just closes the dialog.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new BackUpTask().execute();

            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog=builder.create();
        dialog.show();
    }
    private void doRestore(){
        // Lists the file names in Common.systemPath and keeps those ending in .zip, in listing
        // order. If there are none, or the path does not exist, a toast says no backup data was
        // found.
        final File file = new File(Common.systemPath);
        if(file.exists()){
            String[] filesList = file.list();
            ArrayList<String> zipFiles=new ArrayList<String>();
            for(String file_name:filesList){
                if(file_name.endsWith(".zip")){
                    zipFiles.add(file_name);
                }
            }
            final String[] newItems = new String[zipFiles.size()];

            for(int i=0;i<zipFiles.size();i++){
                if(zipFiles.get(i).endsWith(".zip")){
                    newItems[i]=zipFiles.get(i);
                }
            }
            if(newItems.length>0){
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("Select a file");
                // Row 0 is pre-checked, so getCheckedItemPosition below gives a valid index even
                // if Restore is tapped without a choice. For example, with a.zip and b.zip listed
                // and the second chosen, the task receives the directory's absolute path plus
                // "/b.zip".
                builder.setSingleChoiceItems(newItems, 0, null);
                builder.setPositiveButton("Restore", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView alv = ((AlertDialog) dialog).getListView();
                        int checkedItemPos = alv.getCheckedItemPosition();
                        new RestoreTask().execute(file.getAbsoluteFile()+"/"+newItems[checkedItemPos]);
                    }
                });
                builder.setNegativeButton("Cancel", null);
                AlertDialog dialog=builder.create();
                dialog.show();
            }else{
                Toast.makeText(SettingsActivity.this, "No backup data found", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(SettingsActivity.this, "No backup data found", Toast.LENGTH_LONG).show();
        }

    }
    private boolean checkPermission() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        // Both storage permissions are requested together if either one is missing.
        boolean needsRead = ActivityCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
        boolean needsWrite = ActivityCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
        Common.logI("TAG", "@@@@@@@@@@ needsRead :: " + needsRead + ", " + needsWrite);
        if (needsWrite || needsRead) {
            // isHomePress is cleared because the system permission dialog pauses this activity.
            isHomePress = false;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, 2909);
            return true;
        } else {
            return false;
        }
    }
    private void showMessage(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle(getString(R.string.info));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2909:
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE because of the
                // request order. A grant resumes whichever action isBackup names, and a denial
                // shows an explanation dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Common.logI("Permission", "Granted");
                    if(isBackup){
                        doBackup();
                    }else{
                        doRestore();
                    }

                } else {
                    Common.logI("Permission", "Denied");
                    showMessage("This permissions are must to backup, so please allow this permissions");
                }
                return;
        }
    }
    private class BackUpTask extends AsyncTask<Void, Void, Boolean>{
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=ProgressDialog.show(SettingsActivity.this, "", "Processing");
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                // A fixed two-second wait before the backup. If the thread is interrupted, the
                // wait just ends early.
                Thread.sleep(2000);
            }catch(Exception e){
            }
            // The Boolean from backUpAllData becomes the "Backup saved" or "Backup failed" toast
            // in onPostExecute.
            return backUpAndRestore.backUpAllData();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed on the UI thread before the outcome toast appears.
            progressDialog.dismiss();
            Toast.makeText(SettingsActivity.this, result ? "Backup saved" : "Backup failed", Toast.LENGTH_LONG).show();
            super.onPostExecute(result);
        }
    }
    private class RestoreTask extends AsyncTask<String, String, String>{
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=ProgressDialog.show(SettingsActivity.this, "", "processing...\nplease wait few seconds..");
        }
        @Override
        protected String doInBackground(String... params) {
            try{
                Thread.sleep(2000);
            }catch(Exception e){

            }
            // params[0] is the full zip path built in doRestore. The boolean outcome is turned
            // into the message text that onPostExecute shows.
            return backUpAndRestore.restoreBackupData(params[0]) ? "Successfully restored" : "Restore failed";
        }
        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            Toast.makeText(SettingsActivity.this, result, Toast.LENGTH_LONG).show();
            super.onPostExecute(result);
        }
    }
}
