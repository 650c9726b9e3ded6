/*
 * Registration screen of the sync feature. The sign-up button checks the network, then that all
 * three fields are filled, then that the password and its confirmation match exactly, and only
 * then starts SyncActivity's LoadingTask with a "register" request. The link text returns to the
 * sign-in fragment. Field setup, keyboard hiding on pause and setFocus mirror the sign-in screen,
 * with the same need for onCreateView to run first.
 */
package kk.accountdiary.fragments;

import android.content.Context;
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

import kk.accountdiary.backup.ServerSyncUtils;

public class SyncSignUpFragment extends Fragment {
    /**
     * Assigned in onCreateView; null before the view exists.
     */
    private AppCompatEditText username, password, confirm_password;

    public SyncSignUpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View signupLayout = inflater.inflate(R.layout.sync_sign_up_fragment,container,false);
        username = (AppCompatEditText) signupLayout.findViewById(R.id.username);
        password = (AppCompatEditText) signupLayout.findViewById(R.id.password);
        confirm_password = (AppCompatEditText) signupLayout.findViewById(R.id.confirm_password);
        AppCompatButton signup = (AppCompatButton) signupLayout.findViewById(R.id.signup_button);
        TextView alreadyHaveAccount = (TextView) signupLayout.findViewById(R.id.already_have_account_text);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline device is reported before any field check runs.
                if(ServerSyncUtils.getThis().isNetworkAvailable(SyncActivity.getThis())) {
                    if(!TextUtils.isEmpty(username.getText())
                            && !TextUtils.isEmpty(password.getText())
                            && !TextUtils.isEmpty(confirm_password.getText())) {
                        // Strings are compared exactly, so "abc" against "abc " counts as a
                        // mismatch; only the password, not the confirmation, is sent on.
                        if(password.getText().toString().equals(confirm_password.getText().toString())) {
                            // Same task as sign-in with action "register"; the argument order is
                            // action, username, password.
                            SyncActivity.getThis().new LoadingTask().execute("register", username.getText().toString(), password.getText().toString());
                        } else {
                            Toast.makeText(SyncActivity.getThis(), "pin mismatched",Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SyncActivity.getThis(), "username or password empty",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SyncActivity.getThis(), getString(R.string.check_network_connection),Toast.LENGTH_LONG).show();
                }
            }
        });

        alreadyHaveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates navigation to the activity, which swaps in the sign-in fragment.
                SyncActivity.getThis().loadFragment(SyncActivity.CurrentFragmt.SYNC_SIGNIN);
            }
        });


        return  signupLayout;
    }

    @Override
    public void onPause() {
        super.onPause();

        //hide the soft keyboard if it is shown
        InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard so it does not stay open after the fragment leaves the screen;
        // getView() is set because onCreateView returned a layout.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Focuses the username field; requires onCreateView to have run.
     */
    public void setFocus() {
        username.requestFocus();
    }
}
