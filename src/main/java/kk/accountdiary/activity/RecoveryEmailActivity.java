/*
 * Collects a recovery email address and saves it under "recovery_mail" in the "kk"
 * SharedPreferences. onCreate wires the views, pre-fills the field when the launching intent has a
 * "coming_from" extra, and fills a list with the addresses returned by
 * Common.getConfiguredAccounts. Below Android O it asks for GET_ACCOUNTS first when runtime
 * permissions apply. Tapping a list row copies that address into the field, and the done menu
 * action validates the field, saves it and finishes. isFromSettings is set once in onCreate and
 * decides whether the back key may leave the screen.
 */
package kk.accountdiary.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.inno.account_diary.R;

import java.util.ArrayList;

import kk.accountdiary.utility.Common;
import kk.accountdiary.utility.TypefaceHelper;

public class RecoveryEmailActivity extends BaseActivity {
    private EditText email_edittext;
    private ListView email_listview;
    /**
     * True only when the launching intent carries a "coming_from" extra. Otherwise back presses
     * are ignored, so the screen can only be left through the done action.
     */
    private boolean isFromSettings;
    private SharedPreferences prefs;
    private TextView msgTxt, titleTxt1, titleTxt2;
    private Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_email_activity);
        Toolbar toolbar=(Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        email_edittext=(EditText) findViewById(R.id.email_edittext);
        email_listview=(ListView) findViewById(R.id.mailids_listview);
        msgTxt=(TextView) findViewById(R.id.msgTxt);
        titleTxt1=(TextView) findViewById(R.id.titleTxt1);
        titleTxt2=(TextView) findViewById(R.id.titleTxt2);
        prefs=getSharedPreferences("kk", MODE_PRIVATE);
        setTitle(getString(R.string.recovery_email));
        if(getIntent().hasExtra("coming_from")){
            isFromSettings=true;
            // Reads the same file and key that onOptionsItemSelected writes, so reopening from
            // settings shows the saved address, or an empty field if none was stored yet.
            email_edittext.setText(prefs.getString("recovery_mail", ""));
        }else{
            isFromSettings=false;
        }
        msgTxt.setTypeface(TypefaceHelper.getRobotoRegular(this));
        titleTxt1.setTypeface(TypefaceHelper.getRobotoRegular(this));
        titleTxt2.setTypeface(TypefaceHelper.getRobotoRegular(this));
        // Below O the list is loaded at once only when checkPermission did not start a request; if
        // it did, onRequestPermissionsResult loads it after a grant. From O on, the list is loaded
        // with no permission check.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O)
        {
            if(!checkPermission()){
                doGetEmails();
            }
        }else{
            doGetEmails();
        }

    }
    private void doGetEmails(){
        // emails is final so the click listener below reads the same list the adapter shows, which
        // keeps row positions and list indexes aligned.
        final ArrayList<String> emails=Common.getConfiguredAccounts(this);

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, emails){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view=super.getView(position, convertView, parent);
                TextView txt=(TextView) view.findViewById(android.R.id.text1);
                txt.setTypeface(tf, Typeface.NORMAL);
                return view;
            }
        };
        email_listview.setAdapter(adapter);
        email_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only copies the tapped address into the field; nothing is saved until done is
                // chosen.
                email_edittext.setText(emails.get(position));
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Only the settings path lets back leave the screen; otherwise the press does nothing.
        if(isFromSettings)
            super.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater()
                .inflate(
                        R.menu.recovery_email_activity_menu,
                        menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_done) {
            // Checks run in order: empty text shows email_is_empty, text that fails
            // Patterns.EMAIL_ADDRESS shows invalid_email, and only a match is saved. commit writes
            // synchronously before finish closes the screen.
            if(!TextUtils.isEmpty(email_edittext.getText())){
                if(Patterns.EMAIL_ADDRESS.matcher(email_edittext.getText()).matches()){
                    prefs.edit().putString("recovery_mail", email_edittext.getText().toString()).commit();
                    finish();
                }else{
                    Toast.makeText(this, getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(this, getString(R.string.email_is_empty), Toast.LENGTH_LONG).show();
            }
        }
        // Returns true for every item, so no selection is passed on to the superclass.
        return true;
    }
    private boolean checkPermission() {

        // Before Marshmallow, permissions are granted at install, so false means no request was
        // made and the caller can go ahead. True means a request is pending and the caller must
        // wait for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        boolean needsRead = ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED;

        if (needsRead) {
            String[] permissions = {Manifest.permission.GET_ACCOUNTS};
            requestPermissions(permissions, 2909);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2909:
                // Only the first result is checked because a single permission was requested. On
                // denial the list is never filled and stays empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Common.logI("Permission", "Granted");
                    doGetEmails();

                } else {
                    Common.logI("Permission", "Denied");
                }
                return;
        }
    }
}
