/*
 * Routes to the first unlock screen and then closes itself. When the locktype preference equals
 * the enable string (the default is the disable string), it opens LoginPatternActivity to compare
 * against the stored pattern. Otherwise it opens LoginActivity.
 */
package kk.accountdiary.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.inno.account_diary.R;

import kk.accountdiary.utility.FileUtils;

public class LoginMainActivity extends AppCompatActivity {
	private static final int REQ_ENTER_PATTERN = 2;
	private SharedPreferences prefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("kk", MODE_PRIVATE);
		if(prefs.getString("locktype", getString(R.string.disable)).equals(getString(R.string.enable))){
			char[] pattern = FileUtils.readPatternData(this);
			Intent intent = new Intent(LoginPatternActivity.ACTION_COMPARE_PATTERN, null, this, LoginPatternActivity.class);
			intent.putExtra(LoginPatternActivity.EXTRA_PATTERN, pattern);
			startActivityForResult(intent, REQ_ENTER_PATTERN);
		}else{
			LoginMainActivity.this.startActivity(new Intent(LoginMainActivity.this, LoginActivity.class));
		}
		// Runs in both branches, so this screen never stays on the back stack.
		finish();
	}
}
