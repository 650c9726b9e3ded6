/*
 * Lets the user replace the text password that is kept as a hash in noteslogin. It uses the login
 * page's two layouts in the opposite order. If a password exists, the current one must first pass
 * doLogin, which then shows the create layout. If none exists, the create layout appears directly.
 * doCreatePW replaces the row with the new hash and closes the screen.
 */
package kk.accountdiary.activity;

import android.content.ContentValues;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.inno.account_diary.R;

import java.text.DateFormat;
import java.util.Date;

import kk.accountdiary.utility.Common;
import kk.accountdiary.utility.DBCommunicator;
import kk.accountdiary.utility.TypefaceHelper;

public class PasswordChangeActivity extends AppCompatActivity {
	private RelativeLayout createPWlay, loginLay;

	private EditText password_txt, re_password_txt, login_password_txt;
	private DBCommunicator dbcom;
	/**
	 * Holds the stored hash read from column 0, not plain text.
	 */
	private String password;
	private SharedPreferences prefs;

	private Button create_b, login_b;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.password_change_activity);
		createPWlay = (RelativeLayout) findViewById(R.id.before_login_lay);
		loginLay = (RelativeLayout) findViewById(R.id.after_login_lay);
		password_txt = (EditText) findViewById(R.id.password_txt);
		re_password_txt = (EditText) findViewById(R.id.re_password_txt);
		login_password_txt = (EditText) findViewById(R.id.login_password_txt);

		create_b = (Button) findViewById(R.id.create_pw_but);
		login_b = (Button) findViewById(R.id.login_but);

		password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		re_password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		login_password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

		re_password_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
		// The current-password check is shown only when a row exists; otherwise the user goes
		// straight to choosing a new password.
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

	public void doLogin(View v) {
		if (login_password_txt.getText().toString().length() == 0) {
			Toast.makeText(this, getString(R.string.enter_password), Toast.LENGTH_LONG).show();
			return;
		}
		// Success opens no screen; it only swaps in the create layout so a new password can be
		// entered.
		if (Common.checkPassword(login_password_txt.getText().toString(), password)) {
			createPWlay.setVisibility(View.VISIBLE);
			loginLay.setVisibility(View.GONE);
		} else {
			Toast.makeText(this, getString(R.string.incorrect), Toast.LENGTH_LONG).show();
		}
	}

	public void doCreatePW(View v) {
		// Both fields must be non-empty before the match check.
		if (password_txt.getText().toString().length() == 0 || re_password_txt.getText().toString().length() == 0) {
			Toast.makeText(this, getString(R.string.enter_password), Toast.LENGTH_LONG).show();
			return;
		}
		if (password_txt.getText().toString().equals(re_password_txt.getText().toString())) {
			String dateTime = DateFormat.getDateTimeInstance().format(new Date());

			// Deleting before inserting keeps at most one row, which getPasswordFromDB reads as
			// the current password.
			dbcom.deleteTable("noteslogin");

			ContentValues cv1 = new ContentValues();
			cv1.put("password", Common.hashPassword(password_txt.getText().toString()));
			cv1.put("datetxt", dateTime);
			dbcom.insertvalues(cv1, "noteslogin");
			Toast.makeText(this, getString(R.string.password_changed), Toast.LENGTH_LONG).show();
			// Finishes after saving and returns to the screen that opened this one.
			finish();
		} else {
			Toast.makeText(this, getString(R.string.password_missmatch), Toast.LENGTH_LONG).show();
		}

	}

	private boolean getPasswordFromDB() {
		boolean flag = false;
		SQLiteDatabase sqDatabase = dbcom.dbhelper.getReadableDatabase();
		Cursor c1 = null;
		try {
			// select * relies on the password hash being the first column.
			c1 = sqDatabase.rawQuery("select * from noteslogin", null);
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
}
