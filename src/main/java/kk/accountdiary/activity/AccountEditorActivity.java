/*
 * Lets the user view, edit and create one account entry whose fields are stored as a list of
 * name/value/password records. onCreate picks a colour theme from the category extra, then builds
 * one row per field: from the passed bean's Base64 JSON content when editing, or from the
 * category's template in ConstantsValues.jSONValues when creating. The menu starts the screen
 * read-only for existing entries and editable for new ones, and switchModes flips every tracked
 * EditText between the two states. Saving walks the rows back into JSON, writes the row through
 * DBCommunicator and then hands the same data to ServerSyncUtils.
 */
package kk.accountdiary.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputLayout;
import com.inno.account_diary.R;

import java.util.ArrayList;

import kk.accountdiary.backup.ServerSyncUtils;
import kk.accountdiary.datasources.SingleAccountListBean;
import kk.accountdiary.utility.AdsUtils;
import kk.accountdiary.utility.Common;
import kk.accountdiary.utility.ConstantsValues;
import kk.accountdiary.utility.DBCommunicator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountEditorActivity extends BaseActivity {

	private static final String TAG = "AccountEditorActivity";

	private AppCompatEditText titleEditText;
	private AppCompatButton addFieldText;
	private LinearLayout contentParent;

	private AdView adView;

	/**
	 * Holds the title plus every field's EditText so switchModes can lock or unlock them together;
	 * rows are only ever appended, never removed.
	 */
	private ArrayList<EditText> allShowingEditText = new ArrayList<EditText>();

	private MenuItem editBut, saveBut;

	/**
	 * True when no "currentBean" extra arrived; it chooses insert versus update on save and the
	 * starting mode in onCreateOptionsMenu.
	 */
	private boolean newfile = true;

	/**
	 * Stays null for a new entry until saveButtonClick creates one for the server upload.
	 */
	private SingleAccountListBean bean;
	private DBCommunicator dbcom;

	private String currentCategory;

	/**
	 * A colour resource id, not a colour value; it is resolved through getResources().getColor
	 * where it is used.
	 */
	private int topbarColor;

	private ClipboardManager clipboard;

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		currentCategory = intent.getStringExtra("currentCategory");
		setTitle(currentCategory);

		// The "currentCategory" extra is required: a missing one makes equals throw here. Unknown
		// categories keep the default theme and only change the colour.
		if (currentCategory.equals(ConstantsValues.BANK_ACCOUNTS)) {
			setTheme(R.style.Theme_bank_acc_passwords_color);
			topbarColor = R.color.bank_acc_passwords_color;
		} else if (currentCategory.equals(ConstantsValues.CREDIT_DEBIT_CARDS)) {
			setTheme(R.style.Theme_credit_debit_cards_color);
			topbarColor = R.color.credit_debit_cards_color;
		} else if (currentCategory.equals(ConstantsValues.MAIL_ACCOUNTS)) {
			setTheme(R.style.Theme_mail_accounts_color);
			topbarColor = R.color.mail_accounts_color;
		} else if (currentCategory.equals(ConstantsValues.ONLINE_SHOPPING)) {
			setTheme(R.style.Theme_online_shopping_color);
			topbarColor = R.color.online_shopping_color;
		} else if (currentCategory.equals(ConstantsValues.SOCIAL_NETWORK)) {
			setTheme(R.style.Theme_social_networkings_color);
			topbarColor = R.color.social_networkings_color;
		} else if (currentCategory.equals(ConstantsValues.WEB_ACCOUNTS)) {
			setTheme(R.style.Theme_system_passwords_color);
			topbarColor = R.color.system_passwords_color;
		} else {
			topbarColor = R.color.default_color;
		}

		// Runs after setTheme so the chosen theme is in place before the layout is inflated by
		// setContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_editor_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		setActionBarIconGone(getSupportActionBar());
		
		titleEditText = (AppCompatEditText) findViewById(R.id.title_edittext);
		contentParent = (LinearLayout) findViewById(R.id.contentParent);
		addFieldText = (AppCompatButton) findViewById(R.id.addFieldText);

		// The title joins the list first so read-only mode stops it from being edited like the
		// field rows.
		allShowingEditText.add(titleEditText);
		titleEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		titleEditText.setTextColor(getResources().getColor(topbarColor));
		addFieldText.setTextColor(getResources().getColor(topbarColor));
		dbcom = new DBCommunicator(this);
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		prefs = getSharedPreferences("kk", MODE_PRIVATE);

		adView = (AdView) findViewById(R.id.adView);
		AdsUtils.loadBanner(adView, this);

		if (intent.hasExtra("currentBean")) {
			// editing existing file
			newfile = false;
			bean = (SingleAccountListBean) intent.getSerializableExtra("currentBean");
			titleEditText.setText(bean.getTitle());

			try {
				// Content is Base64 of a UTF-8 JSON array, the same form saveButtonClick writes,
				// so a saved entry reads back into the same rows.
				byte[] data = Base64.decode(bean.getContent(), Base64.DEFAULT);
				String text = new String(data, "UTF-8");

				JSONArray arr = new JSONArray(text);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject js = arr.getJSONObject(i);
					addFieldToParent(js.getString("name"), js.getString("value"), js.getBoolean("password"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// new file
			newfile = true;

			try {
				// Categories with no template start with no rows; the user adds them through the
				// add-field button.
				if (ConstantsValues.jSONValues.containsKey(currentCategory)) {
					JSONArray arr = new JSONArray(ConstantsValues.jSONValues.get(currentCategory));
					for (int i = 0; i < arr.length(); i++) {
						JSONObject js = arr.getJSONObject(i);
						addFieldToParent(js.getString("name"), js.getString("value"), js.getBoolean("password"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		addFieldText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFieldButtonClick();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.account_editor_activity_menu, menu);
		saveBut = menu.findItem(R.id.save_menu);
		editBut = menu.findItem(R.id.edit_menu);

		// Must run here rather than in onCreate because switchModes touches saveBut and editBut,
		// which exist only once the menu is inflated.
		switchModes(!newfile);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			break;
		case R.id.save_menu:
			saveButtonClick();
			break;
		case R.id.edit_menu:
			// One-way switch to editing; nothing in this screen switches back to read-only.
			switchModes(false);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Read-only hides save and the add-field button and makes each tracked EditText unfocusable;
	 * edit mode hides the edit item and restores focus.
	 */
	private void switchModes(boolean isReadOnly) {
		if (isReadOnly) {
			saveBut.setVisible(false);
			addFieldText.setVisibility(View.GONE);
			for (EditText edtxt : allShowingEditText) {
				edtxt.setFocusable(false);
				edtxt.setFocusableInTouchMode(false);
			}
		} else {
			editBut.setVisible(false);
			saveBut.setVisible(true);
			addFieldText.setVisibility(View.VISIBLE);
			for (EditText edtxt : allShowingEditText) {
				edtxt.setFocusable(true);
				edtxt.setFocusableInTouchMode(true);
			}
		}
	}

	/**
	 * Inflates one field row, registers its EditText for mode switching and appends it to
	 * contentParent, whose child order becomes the saved JSON order.
	 */
	private void addFieldToParent(String fieldName, String fieldValue, boolean isPassword) {
		LinearLayout lay = (LinearLayout) View.inflate(this, R.layout.account_content, null);

		TextInputLayout textInputLay = (TextInputLayout) lay.findViewById(R.id.textInputLay);
		final AppCompatEditText edtxt = (AppCompatEditText) lay.findViewById(R.id.title_edittext);
		final ImageView imageView = (ImageView) lay.findViewById(R.id.password_icon);
		ImageView copy_icon = (ImageView) lay.findViewById(R.id.copy_icon);

		// The field name lives in the view tag; saveButtonClick reads it back as the JSON "name".
		edtxt.setTag(fieldName);
		edtxt.setText(fieldValue);
		textInputLay.setHint(fieldName);
		allShowingEditText.add(edtxt);

		Common.logI(TAG, "@@@@@@@@@ password :: " + isPassword);
		// The eye icon's visibility doubles as the stored password flag, so saveButtonClick
		// recovers isPassword from it.
		if (isPassword) {
			imageView.setVisibility(View.VISIBLE);
			copy_icon.setVisibility(View.VISIBLE);
			edtxt.setTransformationMethod(new PasswordTransformationMethod());
		} else {
			imageView.setVisibility(View.GONE);
			copy_icon.setVisibility(View.GONE);
			edtxt.setTransformationMethod(new HideReturnsTransformationMethod());
			edtxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		}

		contentParent.addView(lay);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tag 1 means the value is masked and 2 means shown; each tap swaps the tag, the
				// icon and the transformation together.
				if (Integer.parseInt(imageView.getTag().toString()) == 1) {
					imageView.setTag(2);
					imageView.setImageResource(R.drawable.eye_opened);
					edtxt.setTransformationMethod(new HideReturnsTransformationMethod());
				} else {
					imageView.setTag(1);
					imageView.setImageResource(R.drawable.eye_closed);
					edtxt.setTransformationMethod(new PasswordTransformationMethod());
				}
			}
		});

		copy_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies whatever is in the field, whether it is masked or shown.
				ClipData clip = ClipData.newPlainText("label", edtxt.getText());
				clipboard.setPrimaryClip(clip);
				Toast.makeText(AccountEditorActivity.this, "Copied", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Rebuilds the JSON from the current rows, validates it, stores it locally, closes the screen
	 * and then uploads.
	 */
	private void saveButtonClick() {
		Common.logI(TAG, "contentParent :: " + contentParent.getChildCount());
		try {
			JSONArray arr = new JSONArray();

			boolean canUpload = true;

			for (int i = 0; i < contentParent.getChildCount(); i++) {
				LinearLayout lay = (LinearLayout) contentParent.getChildAt(i);
				AppCompatEditText temp_edtxt = (AppCompatEditText) lay.findViewById(R.id.title_edittext);
				ImageView temp_imageView = (ImageView) lay.findViewById(R.id.password_icon);

				Common.logI(TAG, temp_edtxt.getTag().toString() + " :: " + temp_imageView.getVisibility());

				// An empty value aborts the whole save; for example a newly added field left blank
				// blocks saving until it is filled.
				if (TextUtils.isEmpty(temp_edtxt.getText())) {
					canUpload = false;
					break;
				}
				JSONObject obj = new JSONObject();
				obj.put("name", temp_edtxt.getTag().toString());
				obj.put("value", temp_edtxt.getText().toString());

				// A row {name "PIN", value "1234", icon visible} becomes
				// {"name":"PIN","value":"1234","password":true}.
				if (temp_imageView.getVisibility() == View.VISIBLE) {
					obj.put("password", true);
				} else {
					obj.put("password", false);
				}

				arr.put(obj);
			}

			// Base64.DEFAULT wraps long output with line breaks; Base64.decode in onCreate accepts
			// them.
			byte[] data = arr.toString().getBytes("UTF-8");
			String base64 = Base64.encodeToString(data, Base64.DEFAULT);

			// Validation comes after encoding, so nothing is written when the title is empty or a
			// row was blank.
			if (TextUtils.isEmpty(titleEditText.getText()) || !canUpload) {
				Toast.makeText(this, "some field is empty", Toast.LENGTH_LONG).show();
				return;
			}

			long currentTime = System.currentTimeMillis();

			// Both branches write the same columns; an update keys on the id of the bean passed
			// in.
			if (newfile) {
				ContentValues contents = new ContentValues();
				contents.put("category", currentCategory);
				contents.put("title", titleEditText.getText().toString());
				contents.put("dateandtime", currentTime);
				contents.put("content", base64);

				dbcom.insertvalues(contents, "notesdata");

				Toast.makeText(this, "Saved", Toast.LENGTH_LONG).show();
				// finish only schedules the close, so the upload below still runs.
				finish();
			} else {
				ContentValues contents = new ContentValues();
				contents.put("category", currentCategory);
				contents.put("title", titleEditText.getText().toString());
				contents.put("dateandtime", currentTime);
				contents.put("content", base64);

				dbcom.updateNotesValues(contents, bean.getId());
				Toast.makeText(this, "Updated", Toast.LENGTH_LONG).show();
				finish();
			}

			// upload to server
			if (bean == null) {
				bean = new SingleAccountListBean();
			}
			bean.setCategory(currentCategory);
			bean.setTitle(titleEditText.getText().toString());
			bean.setDatetime("" + currentTime);
			bean.setContent(base64);

			// Falls back to an empty user id when no "server_user_id" has been stored.
			ServerSyncUtils.getThis().insertDataToServer(bean, prefs.getString("server_user_id", ""), AccountEditorActivity.this, dbcom);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for a field name and a password checkbox, then adds a row with an empty value.
	 */
	private void addFieldButtonClick() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Add Field");

		LayoutInflater factory = getLayoutInflater();

		FrameLayout frame = new FrameLayout(this);
		View view = factory.inflate(R.layout.add_field_xml, frame, false);
		frame.addView(view);
		dialog.setView(frame);

		final EditText editText = (EditText) frame.findViewById(R.id.title_edittext);
		final CheckBox checkBox = (CheckBox) frame.findViewById(R.id.password_checkbox);

		dialog.setPositiveButton("Add", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// A blank name adds nothing, since the name becomes the row's hint and its saved
				// "name".
				if (!TextUtils.isEmpty(editText.getText())) {
					addFieldToParent(editText.getText().toString(), "", checkBox.isChecked());
				}
			}
		});

		dialog.setNegativeButton("Cancel", null);
		dialog.show();
	}

}
