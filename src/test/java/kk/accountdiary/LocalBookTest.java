package kk.accountdiary;

import static kk.accountdiary.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.textfield.TextInputLayout;
import com.inno.account_diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import kk.accountdiary.activity.AccountEditorActivity;
import kk.accountdiary.activity.AllAccountListActivity;
import kk.accountdiary.activity.LoginActivity;
import kk.accountdiary.activity.LoginMainActivity;
import kk.accountdiary.activity.PasswordChangeActivity;
import kk.accountdiary.activity.RecoveryEmailActivity;
import kk.accountdiary.activity.SettingsActivity;
import kk.accountdiary.activity.SingleAccountListActivity;
import kk.accountdiary.datasources.AllAccountListBean;
import kk.accountdiary.datasources.SingleAccountListBean;
import kk.accountdiary.utility.Common;
import kk.accountdiary.utility.DBCommunicator;

@RunWith(RobolectricTestRunner.class)
public class LocalBookTest {

    @Test
    public void firstRunCreatesThePasswordThenLogsInAndAsksForTheRecoveryMailOnce() {
        launch(LoginMainActivity.class);
        LoginActivity login = next(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.before_login_lay).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.pattern_lock).getVisibility());

        login.findViewById(R.id.create_pw_but).performClick();
        assertEquals(login.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        type(login, R.id.password_txt, "secret");
        type(login, R.id.re_password_txt, "secreT");
        login.findViewById(R.id.create_pw_but).performClick();
        assertEquals(login.getString(R.string.password_missmatch), ShadowToast.getTextOfLatestToast());
        type(login, R.id.re_password_txt, "secret");
        login.findViewById(R.id.create_pw_but).performClick();
        assertEquals(login.getString(R.string.password_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.after_login_lay).getVisibility());
        assertFalse(storedLoginPassword(login).contains("secret"));

        type(login, R.id.login_password_txt, "wrong");
        login.findViewById(R.id.login_but).performClick();
        assertEquals(login.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a later run asks for the stored password, also one stored in plain text before hashing
        DBCommunicator dbcom = new DBCommunicator(login);
        dbcom.deleteTable("noteslogin");
        ContentValues legacy = new ContentValues();
        legacy.put("password", "secret");
        dbcom.insertvalues(legacy, "noteslogin");
        login = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        assertEquals(View.VISIBLE, login.findViewById(R.id.after_login_lay).getVisibility());
        type(login, R.id.login_password_txt, "secret");
        login.findViewById(R.id.login_but).performClick();
        AllAccountListActivity main = next(AllAccountListActivity.class);

        RecoveryEmailActivity recovery = next(RecoveryEmailActivity.class);
        type(recovery, R.id.email_edittext, "not an address");
        shadowOf(recovery).clickMenuItem(R.id.action_done);
        assertEquals(recovery.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        recovery.onBackPressed();
        assertFalse("it can't be backed out of", recovery.isFinishing());
        type(recovery, R.id.email_edittext, "me@home.example");
        shadowOf(recovery).clickMenuItem(R.id.action_done);
        assertTrue(recovery.isFinishing());
        assertEquals("me@home.example", main.getSharedPreferences("kk", 0).getString("recovery_mail", ""));
        coverAndReturn(main);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void mainScreenListsAddsAndDeletesCategories() {
        AllAccountListActivity main = firstLogin("pw");
        SwipeMenuListView list = main.findViewById(R.id.list);
        assertEquals(List.of("Bank Accounts", "Credit/Debit Cards", "Mail Accounts", "Online Shoppings",
                "Social Networking", "Web Accounts"), categories(list));
        assertEquals(R.drawable.category_bank_acc, ((AllAccountListBean) list.getAdapter().getItem(0)).getResourceId());

        addCategory(main, "Games");
        addCategory(main, "games");
        assertEquals("Category Already Exists", ShadowToast.getTextOfLatestToast());
        addCategory(main, "");
        assertEquals(List.of("Bank Accounts", "Credit/Debit Cards", "Games", "Mail Accounts", "Online Shoppings",
                "Social Networking", "Web Accounts"), categories(list));
        assertEquals(R.drawable.category_default, ((AllAccountListBean) list.getAdapter().getItem(2)).getResourceId());

        // a category that holds accounts is refused, an empty one goes after a "Yes"
        saveAccount(openCategory(main, 0), "HDFC", "123", "4321", "Main");
        coverAndReturn(main);
        assertEquals("1", countShown(list, 0));
        swipeDelete(list, 0);
        assertFalse(((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        assertTrue(categories(list).contains("Bank Accounts"));
        swipeDelete(list, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(categories(list).contains("Games"));
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void accountsAreSavedSortedOpenedEditedAndDeleted() throws Exception {
        AllAccountListActivity main = firstLogin("pw");
        SingleAccountListActivity bank = openCategory(main, 0);
        assertEquals(View.VISIBLE, bank.findViewById(R.id.noListPlaceholder).getVisibility());

        bank.findViewById(R.id.fab).performClick();
        AccountEditorActivity editor = next(AccountEditorActivity.class);
        assertEquals(List.of("Account No", "PIN", "Branch Name"), fieldNames(editor));
        assertEquals(editor.getResources().getColor(R.color.bank_acc_passwords_color),
                ((EditText) editor.findViewById(R.id.title_edittext)).getCurrentTextColor());
        type(editor, R.id.title_edittext, "Zeta");
        shadowOf(editor).clickMenuItem(R.id.save_menu);
        assertEquals("some field is empty", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        saveAccount(bank, "Alpha", "4", "5", "6");
        Thread.sleep(5);
        saveAccount(bank, "Zeta", "1", "2", "3");
        ListView list = bank.findViewById(R.id.list);
        assertEquals("last modified first", List.of("Zeta", "Alpha"), titles(list));
        shadowOf(bank).clickMenuItem(R.id.sort_menu);
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getListView().performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Alpha", "Zeta"), titles(list));
        bank = openCategory(main, 0);
        list = bank.findViewById(R.id.list);
        assertEquals("the order is kept", List.of("Alpha", "Zeta"), titles(list));

        // open read-only, then Edit, change, add a field and Update
        list.performItemClick(null, 1, 0);
        editor = next(AccountEditorActivity.class);
        EditText title = editor.findViewById(R.id.title_edittext);
        assertEquals("Zeta", title.getText().toString());
        assertFalse(title.isFocusable());
        shadowOf(editor).clickMenuItem(R.id.edit_menu);
        assertTrue(title.isFocusable());
        title.setText("Zeta Bank");
        editor.findViewById(R.id.addFieldText).performClick();
        android.app.Dialog addDialog = latestDialog();
        ((EditText) addDialog.findViewById(R.id.title_edittext)).setText("Card PIN");
        ((android.widget.CheckBox) addDialog.findViewById(R.id.password_checkbox)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Account No", "PIN", "Branch Name", "Card PIN"), fieldNames(editor));
        LinearLayout fields = editor.findViewById(R.id.contentParent);
        ((EditText) fields.getChildAt(3).findViewById(R.id.title_edittext)).setText("9999");
        shadowOf(editor).clickMenuItem(R.id.save_menu);
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        coverAndReturn(bank);
        assertEquals(List.of("Alpha", "Zeta Bank"), titles(list));

        // show, hide and copy a password
        list.performItemClick(null, 1, 0);
        editor = next(AccountEditorActivity.class);
        fields = editor.findViewById(R.id.contentParent);
        assertEquals(4, fields.getChildCount());
        View pin = fields.getChildAt(1);
        EditText pinText = pin.findViewById(R.id.title_edittext);
        assertEquals("2", pinText.getText().toString());
        assertTrue(pinText.getTransformationMethod() instanceof PasswordTransformationMethod);
        pin.findViewById(R.id.password_icon).performClick();
        assertFalse(pinText.getTransformationMethod() instanceof PasswordTransformationMethod);
        pin.findViewById(R.id.password_icon).performClick();
        assertTrue(pinText.getTransformationMethod() instanceof PasswordTransformationMethod);
        pin.findViewById(R.id.copy_icon).performClick();
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.GONE, fields.getChildAt(0).findViewById(R.id.copy_icon).getVisibility());

        // long press, Delete, Yes
        swipeDelete((SwipeMenuListView) list, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Zeta Bank"), titles(list));
    }

    @Test
    public void settingsChangeThePasswordBackUpRestoreAndOpenLinks() throws Exception {
        AllAccountListActivity main = firstLogin("old");
        saveAccount(openCategory(main, 0), "HDFC", "1", "2", "3");
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(SettingsActivity.class);

        click(settings, "changepassword");
        PasswordChangeActivity change = next(PasswordChangeActivity.class);
        type(change, R.id.login_password_txt, "wrong");
        change.findViewById(R.id.login_but).performClick();
        assertEquals(change.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, change.findViewById(R.id.before_login_lay).getVisibility());
        type(change, R.id.login_password_txt, "old");
        change.findViewById(R.id.login_but).performClick();
        type(change, R.id.password_txt, "new");
        type(change, R.id.re_password_txt, "new");
        change.findViewById(R.id.create_pw_but).performClick();
        assertEquals(change.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        assertFalse(storedLoginPassword(change).contains("new"));
        LoginActivity login = open(LoginActivity.class, new Intent(settings, LoginActivity.class));
        type(login, R.id.login_password_txt, "old");
        login.findViewById(R.id.login_but).performClick();
        assertEquals(login.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_password_txt, "new");
        login.findViewById(R.id.login_but).performClick();
        next(AllAccountListActivity.class);

        click(settings, "recoveryemail");
        RecoveryEmailActivity recovery = next(RecoveryEmailActivity.class);
        assertEquals("me@home.example", ((EditText) recovery.findViewById(R.id.email_edittext)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(settings, "backupNotes");
        press(DialogInterface.BUTTON_POSITIVE);
        File folder = new File(Common.systemPath);
        waitFor("the backup", () -> "Backup saved".equals(ShadowToast.getTextOfLatestToast()));
        String[] zips = folder.list((dir, name) -> name.startsWith("Password_Backup") && name.endsWith(".zip"));
        assertEquals(1, zips.length);

        new DBCommunicator(settings).deleteTable("notesdata");
        for (int run = 0; run < 2; run++) {
            ShadowToast.reset();
            click(settings, "restoreNotes");
            press(DialogInterface.BUTTON_POSITIVE);
            waitFor("the restore", () -> "Successfully restored".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(List.of("HDFC"), storedTitles(settings));
        }

        // a restore that fails partway inserts nothing and leaves no files behind
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "Broken.zip")))) {
            zip.putNextEntry(new ZipEntry("backupfile0"));
            zip.write(("{\"data\":[{\"category\":\"Bank Accounts\",\"title\":\"New\",\"dateandtime\":\"1\",\"content\":\"[]\"},"
                    + "{\"category\":\"Bank Accounts\",\"title\":\"Bad\",\"dateandtime\":\"x\",\"content\":\"[]\"}]}").getBytes());
        }
        click(settings, "restoreNotes");
        ListView choices = ((androidx.appcompat.app.AlertDialog) latestDialog()).getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            choices.setItemChecked(i, "Broken.zip".equals(choices.getItemAtPosition(i)));
        }
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the failed restore", () -> "Restore failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("HDFC"), storedTitles(settings));
        assertFalse(new File(folder, "newBackFile").exists());
        // so the next backup is whole; one that can't write its zip says so
        assertEquals(List.of("backupfile0"), backUp(settings, "Backup saved"));
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy-HH-mm-ss", Locale.getDefault());
        for (int second = 0; second < 30; second++) {
            new File(folder, "Password_Backup" + format.format(new Date(System.currentTimeMillis() + second * 1000L)) + ".zip").mkdirs();
        }
        backUp(settings, "Backup failed");

        click(settings, "moreapps");
        assertEquals(Intent.ACTION_VIEW, nextIntent().getAction());
        click(settings, "privacypolicy");
        Intent policy = nextIntent();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://appvendor.example/privacypolicy.html", policy.getDataString());
    }

    @Test
    public void leavingSettingsByHomeClosesTheMainScreenToo() {
        AllAccountListActivity main = firstLogin("pw");
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent started = nextIntent();
        SettingsActivity settings = open(SettingsActivity.class, started);
        assertFalse(main.isFinishing());
        pressHome(settings);
        returnResult(main, started, settings);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannersShowUnlessTheAppIsPaidFor() {
        AllAccountListActivity main = firstLogin("pw");
        assertEquals(View.VISIBLE, openCategory(main, 0).findViewById(R.id.adView).getVisibility());
        Common.writeInAppData("Success", main);
        assertEquals(View.GONE, openCategory(main, 0).findViewById(R.id.adView).getVisibility());
    }

    static SingleAccountListActivity openCategory(AllAccountListActivity main, int position) {
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, position, 0);
        return next(SingleAccountListActivity.class);
    }

    /** Adds an account with the category's three template fields and comes back to the list. */
    static void saveAccount(SingleAccountListActivity category, String title, String... values) {
        category.findViewById(R.id.fab).performClick();
        AccountEditorActivity editor = next(AccountEditorActivity.class);
        type(editor, R.id.title_edittext, title);
        LinearLayout fields = editor.findViewById(R.id.contentParent);
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i).findViewById(R.id.title_edittext)).setText(values[i]);
        }
        shadowOf(editor).clickMenuItem(R.id.save_menu);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        coverAndReturn(category);
    }

    static List<String> storedTitles(Context context) {
        List<String> titles = new ArrayList<>();
        SQLiteDatabase db = new DBCommunicator(context).dbhelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select title from notesdata order by title", null);
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return titles;
    }

    /** Backs up, waits for the message and gives the entries of the newest zip. */
    private static List<String> backUp(SettingsActivity settings, String message) throws Exception {
        ShadowToast.reset();
        click(settings, "backupNotes");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
        File newest = null;
        for (File file : new File(Common.systemPath).listFiles()) {
            if (file.isFile() && (newest == null || file.lastModified() >= newest.lastModified()))
                newest = file;
        }
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(newest)) {
            zip.stream().forEach(entry -> entries.add(entry.getName()));
        }
        return entries;
    }

    private static String storedLoginPassword(Context context) {
        SQLiteDatabase db = new DBCommunicator(context).dbhelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select password from noteslogin", null);
        cursor.moveToFirst();
        String password = cursor.getString(0);
        cursor.close();
        db.close();
        return password;
    }

    private static void click(SettingsActivity settings, String key) {
        android.preference.Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        idle();
    }

    private static void addCategory(AllAccountListActivity main, String name) {
        main.findViewById(R.id.fab).performClick();
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void swipeDelete(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
    }

    private static List<String> categories(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AllAccountListBean) list.getAdapter().getItem(i)).getCategory());
        }
        return names;
    }

    private static String countShown(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((android.widget.TextView) row.findViewById(R.id.amountText)).getText().toString();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                titles.add(((SingleAccountListBean) list.getAdapter().getItem(i)).getTitle());
            }
        }
        return titles;
    }

    private static List<String> fieldNames(AccountEditorActivity editor) {
        LinearLayout fields = editor.findViewById(R.id.contentParent);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fields.getChildCount(); i++) {
            names.add(((TextInputLayout) fields.getChildAt(i).findViewById(R.id.textInputLay)).getHint().toString());
        }
        return names;
    }
}
