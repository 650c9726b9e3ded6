/*
 * Sign-in screen of the sync feature. The button checks the network, then that both fields are
 * filled, before handing a login request to the hosting SyncActivity's LoadingTask. The text link
 * swaps in the sign-up fragment. The forgot-password link opens a confirmation dialog and then
 * starts a recovery-mail task with the typed username. Every action reaches the activity through
 * SyncActivity.getThis(), and the input fields are assigned only in onCreateView, so the listeners
 * and setFocus depend on the view having been created first.
 */
package kk.accountdiary.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.inno.account_diary.R;

import kk.accountdiary.backup.InnCloudRecoveryMailSendingTask;
import kk.accountdiary.backup.ServerSyncUtils;

public class SyncSignInFragment extends Fragment {

    /**
     * Assigned in onCreateView and read by the click listeners and setFocus; both are null until
     * the view is created.
     */
    private AppCompatEditText username,password;

    public SyncSignInFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View signinLayout = inflater.inflate(R.layout.sync_sign_in_fragment,container,false);
        username = (AppCompatEditText) signinLayout.findViewById(R.id.username);
        password = (AppCompatEditText) signinLayout.findViewById(R.id.password);
        AppCompatButton signin = (AppCompatButton) signinLayout.findViewById(R.id.signin_button);
        TextView dontHaveAccount = (TextView) signinLayout.findViewById(R.id.dont_have_account_text);
        TextView forgetPassword = (TextView) signinLayout.findViewById(R.id.forget_password);

        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before the fields, so an offline user sees the connection
                // message even when the fields are empty.
                if(ServerSyncUtils.getThis().isNetworkAvailable(SyncActivity.getThis())) {
                    if(!TextUtils.isEmpty(username.getText())
                            && !TextUtils.isEmpty(password.getText())) {
                        // LoadingTask is an inner class of SyncActivity, so it is created through
                        // the activity instance; its arguments are the action "login", then the
                        // username and password text, both known to be non-empty here.
                        SyncActivity.getThis().new LoadingTask().execute("login", username.getText().toString(), password.getText().toString());
                    } else {
                        Toast.makeText(SyncActivity.getThis(), "username or password empty",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SyncActivity.getThis(), getString(R.string.check_network_connection),Toast.LENGTH_LONG).show();
                }
            }
        });

        dontHaveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is delegated to the activity, which swaps in the sign-up fragment.
                SyncActivity.getThis().loadFragment(SyncActivity.CurrentFragmt.SYNC_SIGNUP);
            }
        });

        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ServerSyncUtils.getThis().isNetworkAvailable(SyncActivity.getThis())) {
                    // Only the username is required here; its text is passed on as the account to
                    // recover, and the prompt asks for an email id.
                    if(!TextUtils.isEmpty(username.getText())) {
                        showWarningMessage(username.getText().toString());
                    } else {
                        Toast.makeText(SyncActivity.getThis(), "Type your email id",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SyncActivity.getThis(), getString(R.string.check_network_connection),Toast.LENGTH_LONG).show();
                }
            }
        });

        return  signinLayout;
    }

    @Override
    public void onPause() {
        super.onPause();

        //hide the soft keyboard if it is shown
        InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // getView() is non-null here because onCreateView returned the inflated layout; with no
        // flags the keyboard is hidden whether or not it was opened explicitly.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Moves focus to the username field; calling it before onCreateView meets a null field and
     * throws.
     */
    public void setFocus() {
        username.requestFocus();
    }
    /**
     * Asks for confirmation before sending a recovery mail for uname; the negative button has no
     * listener, so choosing it only dismisses the dialog.
     */
    private void showWarningMessage(final String uname) {
        AlertDialog.Builder alert=new AlertDialog.Builder(SyncActivity.getThis());
        alert.setTitle(getString(R.string.confirm));
        alert.setMessage(getString(R.string.forgot_password_string));
        alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // The network is checked again because it may have dropped while the dialog was
                // open.
                if(ServerSyncUtils.getThis().isNetworkAvailable(SyncActivity.getThis())) {
                    // The task gets the activity as its context and the username captured when the
                    // dialog was built, not the field's current text.
                    InnCloudRecoveryMailSendingTask passRecoverTask = new InnCloudRecoveryMailSendingTask(SyncActivity.getThis(), uname);
                    passRecoverTask.execute();
                } else {
                    Toast.makeText(SyncActivity.getThis(), getString(R.string.check_network_connection),Toast.LENGTH_LONG).show();
                }
            }
        });

        alert.setNegativeButton(getString(R.string.no), null);
        alert.create();
        alert.show();
    }
}
