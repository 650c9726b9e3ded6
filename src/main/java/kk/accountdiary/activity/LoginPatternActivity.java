package kk.accountdiary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inno.account_diary.R;

/**
 * The lock screen, with the pattern screens' logo and colour: compares the drawn pattern with the
 * saved one. Its starters finish at once, so it opens the main screen itself; it also offers the
 * password login.
 */
public class LoginPatternActivity extends PatternChangesActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout parent_relative = (LinearLayout) findViewById(R.id.parent_relative);
		TextView passwordLogin = new TextView(this);
		passwordLogin.setText(getString(R.string.login_with_password) + " >");
		passwordLogin.setTextColor(getResources().getColor(android.R.color.white));
		passwordLogin.setPadding(0, 48, 0, 0);
		passwordLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginPatternActivity.this, LoginActivity.class);
				intent.putExtra("fromPatternLock", true);
				startActivity(intent);
				finish();
			}
		});
		parent_relative.addView(passwordLogin);
	}

	@Override
	protected void finishWithResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			startActivity(new Intent(this, AllAccountListActivity.class));
		}
		super.finishWithResult(resultCode, data);
	}
}
