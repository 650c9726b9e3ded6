/*
 * Guards the app with a text password kept as a hash in the noteslogin table. onCreate reads that
 * table through getPasswordFromDB. It shows the create-password layout when no row exists and the
 * login layout otherwise. The keyboard Done action clicks the create or login button. A successful
 * login opens AllAccountListActivity and finishes this screen. The forgot link can start a
 * recovery mail task after a confirmation dialog. The pattern link hands over to
 * LoginPatternActivity.
 */
package kk.accountdiary.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.inno.account_diary.R;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Date;

import kk.accountdiary.androidutils.StoreUtils;
import kk.accountdiary.utility.Common;
import kk.accountdiary.utility.DBCommunicator;
import kk.accountdiary.utility.FileUtils;
import kk.accountdiary.utility.TypefaceHelper;

public class LoginActivity extends AppCompatActivity {
	private RelativeLayout createPWlay, loginLay;

	private AppCompatEditText password_txt, re_password_txt, login_password_txt;
	private DBCommunicator dbcom;
	/**
	 * Holds the stored hash, not the typed text; null until a row has been read or created.
	 */
	private String password;
	private SharedPreferences prefs;

	private TextView forgot_pwd;
	private Button create_b, login_b;
	private TextView pattern_lock;
	/**
	 * Request code used when launching LoginPatternActivity to compare a pattern.
	 */
	private static final int REQ_ENTER_PATTERN = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginpage);
		createPWlay = (RelativeLayout) findViewById(R.id.before_login_lay);
		loginLay = (RelativeLayout) findViewById(R.id.after_login_lay);
		password_txt = (AppCompatEditText) findViewById(R.id.password_txt);
		re_password_txt = (AppCompatEditText) findViewById(R.id.re_password_txt);
		login_password_txt = (AppCompatEditText) findViewById(R.id.login_password_txt);
		forgot_pwd = (TextView) findViewById(R.id.forgetpw_txt);
		forgot_pwd.setOnClickListener(new forgot_pwd_click());

		create_b = (Button) findViewById(R.id.create_pw_but);
		login_b = (Button) findViewById(R.id.login_but);

		pattern_lock = (TextView) findViewById(R.id.pattern_lock);
		pattern_lock.setText("< " + getString(R.string.pattern));
		pattern_lock.setOnClickListener(new PatternLockEvent());

		// Only the presence of the fromPatternLock extra is checked, not its value.
		if (getIntent().hasExtra("fromPatternLock")) {
			pattern_lock.setVisibility(View.VISIBLE);
		} else {
			pattern_lock.setVisibility(View.GONE);
		}

		password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		re_password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		login_password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

		re_password_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the confirm field clicks the create button. Returning false still lets
				// the keyboard carry out its default Done handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					create_b.performClick();
				}
				return false;
			}
		});

		login_password_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					login_b.performClick();
				}
				return false;
			}
		});

		dbcom = new DBCommunicator(this);
		prefs = getSharedPreferences("kk", MODE_PRIVATE);
		// True only when a stored row was read, so a failed or empty read leads to the create
		// layout.
		if (getPasswordFromDB()) {
			createPWlay.setVisibility(View.GONE);
			loginLay.setVisibility(View.VISIBLE);
		} else {
			createPWlay.setVisibility(View.VISIBLE);
			loginLay.setVisibility(View.GONE);
		}
		password_txt.setTypeface(TypefaceHelper.getRobotoLight(this));
		re_password_txt.setTypeface(TypefaceHelper.getRobotoLight(this));
		login_password_txt.setTypeface(TypefaceHelper.getRobotoLight(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void info_but_click(View v) {
		startActivity(new Intent(LoginActivity.this, InfoActivity.class));
	}

	public void more_apps_but_click(View v) {
		// show more apps in playstore
		StoreUtils.openMoreApps(this);
	}

	public void doCreatePW(View v) {
		// Both fields must be non-empty before the match check, so an empty password can never be
		// saved.
		if (password_txt.getText().toString().length() == 0 || re_password_txt.getText().toString().length() == 0) {
			Toast.makeText(this, getString(R.string.enter_password), Toast.LENGTH_LONG).show();
			return;
		}
		if (password_txt.getText().toString().equals(re_password_txt.getText().toString())) {
			String dateTime = DateFormat.getDateTimeInstance().format(new Date());

			// Clearing the table first keeps at most one login row, which getPasswordFromDB relies
			// on when it reads only the first row.
			dbcom.deleteTable("noteslogin");
			ContentValues cv1 = new ContentValues();
			cv1.put("password", Common.hashPassword(password_txt.getText().toString()));
			cv1.put("datetxt", dateTime);
			dbcom.insertvalues(cv1, "noteslogin");
			Toast.makeText(this, getString(R.string.password_saved), Toast.LENGTH_LONG).show();
			createPWlay.setVisibility(View.GONE);
			loginLay.setVisibility(View.VISIBLE);
			// Keeps the in-memory hash in step with the new row, so the login layout just shown
			// can be used at once.
			password = cv1.getAsString("password");
		} else {
			Toast.makeText(this, getString(R.string.password_missmatch), Toast.LENGTH_LONG).show();
		}

	}

	public void doLogin(View v) {
		if (login_password_txt.getText().toString().length() == 0) {
			Toast.makeText(this, getString(R.string.enter_password), Toast.LENGTH_LONG).show();
			return;
		}
		// re-read, as a recovery mail may have replaced the password
		getPasswordFromDB();
		// The typed plain text is checked against the stored hash. On success this screen
		// finishes, so Back does not return to it.
		if (Common.checkPassword(login_password_txt.getText().toString(), password)) {
			startActivity(
					new Intent(this, AllAccountListActivity.class));
			finish();
		} else {
			Toast.makeText(this, getString(R.string.incorrect), Toast.LENGTH_LONG)
					.show();
		}
	}

	private boolean getPasswordFromDB() {
		boolean flag = false;
		SQLiteDatabase sqDatabase = dbcom.dbhelper.getReadableDatabase();
		Cursor c1 = null;
		try {
			// select * relies on the password hash being the first column, since it is read with
			// getString(0).
			c1 = sqDatabase.rawQuery("select * from noteslogin", null);
			// An empty table leaves password unchanged and returns false. Any exception is logged
			// and also gives false.
			if (c1.getCount() > 0) {
				c1.moveToFirst();
				password = c1.getString(0);
				flag = true;
			}
			c1.close();
			sqDatabase.close();
		} catch (Exception ex) {
			Log.i("Error", ex.toString());
		}

		return flag;
	}

	class forgot_pwd_click implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			showWarningMessage();
		}

	}

	private void showWarningMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.confirm));
		builder.setMessage(getString(R.string.forgot_password_string));
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (Common.isNetworkAvailable(LoginActivity.this)) {
					// The address comes from the recovery_mail preference, empty if none was
					// saved. The last argument is a fresh random value. Masking with
					// Long.MAX_VALUE clears the sign bit, so it is never negative. Base 36 turns
					// it into an alphanumeric string of at most 13 characters.
					RecoveryMailSendingTask recoveryMailSendingTask = new RecoveryMailSendingTask(LoginActivity.this, prefs.getString("recovery_mail", ""), Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36));
					recoveryMailSendingTask.execute();
				} else {
					Toast.makeText(LoginActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_LONG).show();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.no), null);
		builder.create();
		builder.show();
	}

	class PatternLockEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			char[] pattern = FileUtils.readPatternData(LoginActivity.this);
			// Opens LoginPatternActivity in compare mode with the pattern read from storage.
			Intent intent = new Intent(LoginPatternActivity.ACTION_COMPARE_PATTERN, null, LoginActivity.this, LoginPatternActivity.class);
			intent.putExtra(LoginPatternActivity.EXTRA_PATTERN, pattern);
			startActivityForResult(intent, REQ_ENTER_PATTERN);
			LoginActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			// This screen finishes right after the launch, so the pattern screen takes its place.
			finish();
		}
	}
}
