/*
 * Sends a password-recovery request for the given email on a background thread and reports the
 * outcome. onPreExecute shows a progress dialog and doInBackground calls ServerSyncUtils and turns
 * the JSON reply into "success" or a message. onPostExecute shows an info dialog on success, a
 * toast otherwise, and then dismisses the progress dialog. The progressDialog field is set in
 * onPreExecute and read in onPostExecute, so the task must be started through execute.
 */
package kk.accountdiary.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.inno.account_diary.R;

import kk.accountdiary.utility.Common;

import org.json.JSONObject;

public class InnCloudRecoveryMailSendingTask extends AsyncTask<Void, String, String>
{
    private ProgressDialog progressDialog;
    private Activity activity;
    private String email;

    public InnCloudRecoveryMailSendingTask(Activity activity, String email)
    {
        this.activity = activity;
        this.email = email;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.sending));
    }

    @Override
    protected String doInBackground(Void... params)
    {
        try
        {
            Common.logI("TAG", "@@@@@@@@@ email :: " + email);
            String output = ServerSyncUtils.getThis().sendForgetPassword(email);
            Common.logI("TAG", "@@@@@@@@@ output :: " + output);
            // Expects {"Output":{"Result":{"Status":...,"ErrorMessage":...}}}. Any other shape
            // throws and ends in the failure message.
            JSONObject outputJsonObject = new JSONObject(output).getJSONObject("Output");
            JSONObject resultJsonObject = outputJsonObject.getJSONObject("Result");
            // The server status must be exactly "success". Any other status returns the server's
            // ErrorMessage text instead.
            if (resultJsonObject.getString("Status").equals("success"))
            {
                return "success";
            }
            else
            {
                return resultJsonObject.getString("ErrorMessage");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Any failure returns the failure message, which onPostExecute shows as a toast.
        return activity.getString(R.string.sending_failed);
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        // The result is never null, because every path of doInBackground returns a string.
        if (result.equalsIgnoreCase("success"))
        {
            showMessage(activity.getString(R.string.password_sent_to_your_mailid));
        }
        else
        {
            Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
        }

        progressDialog.dismiss();
    }

    private void showMessage(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.info));
        builder.setMessage(message);
        // The OK button has no listener; pressing it just closes the dialog.
        builder.setPositiveButton(activity.getString(R.string.ok), null);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
