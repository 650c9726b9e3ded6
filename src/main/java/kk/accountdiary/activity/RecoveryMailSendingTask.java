/*
 * Mails a recovery passcode through an HTTP form post and, on success, stores that passcode as the
 * new login password. The caller supplies the activity, the address and the passcode. onPreExecute
 * shows a progress dialog on the UI thread, and doInBackground performs the blocking post.
 * onPostExecute then compares the reply text: a match updates the "noteslogin" table and shows a
 * dialog, anything else shows a failure toast, and both paths dismiss the progress dialog.
 */
package kk.accountdiary.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.inno.account_diary.R;

import kk.accountdiary.utility.Common;
import kk.accountdiary.utility.DBCommunicator;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RecoveryMailSendingTask extends AsyncTask<Void, String, String> {
    private Activity activity;
    private ProgressDialog progressDialog;
    private String email;
    private String password;

    public RecoveryMailSendingTask(Activity activity, String email, String password) {
        super();
        this.activity=activity;
        this.email=email;
        this.password=password;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog= ProgressDialog.show(activity,"",activity.getString(R.string.sending));
    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs off the UI thread, which the synchronous OkHttp execute call needs. The app name is
        // read here and sent as one of the form fields.
        return httpPostRecoveryMail(email, password, activity.getString(R.string.app_name));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Success is decided by the reply text alone, ignoring case. Any other reply, including
        // the empty string returned on errors, counts as failure and leaves the stored password
        // unchanged.
        if(result.equalsIgnoreCase("Message has been sent")){
            // the mailed passcode is the new app password; only its hash is kept
            DBCommunicator dbcom = new DBCommunicator(activity);
            // deleteTable is called before insertvalues. One row holding the hash and the current
            // date-time text is then inserted.
            dbcom.deleteTable("noteslogin");
            ContentValues cv1 = new ContentValues();
            cv1.put("password", Common.hashPassword(password));
            cv1.put("datetxt", DateFormat.getDateTimeInstance().format(new Date()));
            dbcom.insertvalues(cv1, "noteslogin");
            showMessage(activity.getString(R.string.password_sent_to_your_mailid));
        }else{
            Toast.makeText(activity, activity.getString(R.string.sending_failed), Toast.LENGTH_LONG).show();
        }
        // Dismissed on both paths, after the dialog or toast has been shown.
        progressDialog.dismiss();
    }
    /**
     * Returns the response body as text. If the request fails, the status is not 2xx, or anything
     * throws, it returns an empty string and the error is only logged.
     */
    public String httpPostRecoveryMail(String mail, String passwordCode, String appname) {
        String result = "";
        try {
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("email", mail)
                    .add("passcode", passwordCode)
                    .add("name", "Dear")
                    .add("appname", appname)
                    .build();
            Request request = new Request.Builder()
                    .url(Common.recoveryMailUrl)
                    .post(formBody)
                    .build();

            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // The response is closed before throwing. The exception is caught just below, so
                // callers never see it and receive the empty result.
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            result = response.body().string();
        } catch (Exception e) {
            Log.i("Error", e.toString());
        }
        return result;
    }
    private void showMessage(String message){
        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.info));
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.ok), null);
        AlertDialog dialog=builder.create();
        dialog.show();
    }
}
