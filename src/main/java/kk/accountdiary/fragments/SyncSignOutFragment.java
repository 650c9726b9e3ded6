package kk.accountdiary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.inno.account_diary.R;

/**
 * Signed-in screen of the sync flow: who is signed in, and the way to sign out.
 */
public class SyncSignOutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View signoutLayout = inflater.inflate(R.layout.sync_sign_out_fragment, container, false);
        final SyncActivity activity = SyncActivity.getThis();
        TextView user = (TextView) signoutLayout.findViewById(R.id.signed_in_user);
        user.setText(getString(R.string.signed_in_as, activity.prefs.getString("uname", "")));
        signoutLayout.findViewById(R.id.signout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.prefs.edit().remove("server_user_id").remove("uname").remove("pwd").commit();
                activity.loadFragment(SyncActivity.CurrentFragmt.SYNC_INTRO);
            }
        });
        return signoutLayout;
    }
}
