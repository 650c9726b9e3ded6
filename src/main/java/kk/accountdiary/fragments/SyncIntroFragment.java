package kk.accountdiary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.inno.account_diary.R;

/**
 * First screen of the sync flow: a line on InnCloud, and the way to sign in or sign up.
 */
public class SyncIntroFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View introLayout = inflater.inflate(R.layout.sync_intro_fragment, container, false);
        introLayout.findViewById(R.id.sync_signin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncActivity.getThis().loadFragment(SyncActivity.CurrentFragmt.SYNC_SIGNIN);
            }
        });
        introLayout.findViewById(R.id.sync_signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncActivity.getThis().loadFragment(SyncActivity.CurrentFragmt.SYNC_SIGNUP);
            }
        });
        return introLayout;
    }
}
