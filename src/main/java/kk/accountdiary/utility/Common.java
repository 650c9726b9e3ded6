/*
 * Shared helpers with no state in common except the static categoryResources map. They cover
 * category icon and colour lookup, a purchase marker kept as a serialized string in the app's
 * files directory, date formatting, listing device accounts whose names look like email addresses,
 * a connectivity check, and salted PBKDF2 password hashing with verification.
 * setUpCategoryResource must be called before getCategoryResource; otherwise every lookup falls
 * back to the default icon and black. hashPassword and checkPassword share one stored format,
 * "pbkdf2$<salt>$<hash>", built and parsed by position.
 */
package kk.accountdiary.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Base64;
import android.util.Patterns;

import com.inno.account_diary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Common {

    public static String systemPath = Environment.getExternalStorageDirectory() + "/PasswordManager";
    public static String serverUrl = "https://sync.example/pocketpasswordmanager/index.php";
    public static String recoveryMailUrl = "https://www.appvendor.example/verify/forgetpassword.php";
    public static String appsListUrl = "https://www.appvendor.example/apps/applist.json";

    /**
     * Pairs a drawable resource id with a colour int; the no-argument form is the fallback for a
     * category with no entry.
     */
    public static class CategoryValues {
        private int resourceId;
        private int colorId;
        public CategoryValues() {
            resourceId = R.drawable.category_default;
            colorId = Color.BLACK;
        }
        public CategoryValues(int resourceId, int colorId) {
            this.resourceId = resourceId;
            this.colorId = colorId;
        }
        public int getResourceId() {
            return resourceId;
        }
        public int getColorId() {
            return colorId;
        }
    }
    /**
     * Keyed by the category names in ConstantsValues and filled only by setUpCategoryResource; a
     * repeated call replaces the same six entries.
     */
    public static HashMap<String, CategoryValues> categoryResources = new HashMap<>();
    public static void setUpCategoryResource() {
        categoryResources.put(ConstantsValues.SOCIAL_NETWORK,
                new CategoryValues(R.drawable.category_social, Color.parseColor("#ceab05")));
        categoryResources.put(ConstantsValues.MAIL_ACCOUNTS,
                new CategoryValues(R.drawable.category_mail_acc, Color.parseColor("#7dbc00")));
        categoryResources.put(ConstantsValues.BANK_ACCOUNTS,
                new CategoryValues(R.drawable.category_bank_acc, Color.parseColor("#f34445")));
        categoryResources.put(ConstantsValues.CREDIT_DEBIT_CARDS,
                new CategoryValues(R.drawable.category_credit_cards, Color.parseColor("#009fd6")));
        categoryResources.put(ConstantsValues.ONLINE_SHOPPING,
                new CategoryValues(R.drawable.category_shopping, Color.parseColor("#bb8bd9")));
        categoryResources.put(ConstantsValues.WEB_ACCOUNTS,
                new CategoryValues(R.drawable.category_we_accounts, Color.BLACK));
    }

    /**
     * An unknown name gets a fresh default instance rather than null, so callers need no null
     * check.
     */
    public static  CategoryValues getCategoryResource(String category) {
        CategoryValues catValues = null;
        if(categoryResources.containsKey(category)) {
            catValues = categoryResources.get(category);
        } else {
            catValues = new CategoryValues();
        }
        return catValues;
    }

    //write in app data
    public static void writeInAppData(String payType, Activity activity){
        try{
            // Serializes the string into the file data3, replacing any earlier value; any failure
            // is swallowed, so the caller gets no sign that nothing was written.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(activity.getFilesDir()+"/data3"));
            oos.writeObject(payType);
            oos.close();
        }catch(Exception e){

        }
    }
    //read inapp data
    public static String readInAppData(Activity activity){
        // Starts empty, so a missing file, a failed read or a stored object that is not a String
        // all return "", which AdsUtils treats as not purchased.
        String data = "";
        try {
            File file = new File(activity.getFilesDir()+"/data3");
            if(file.exists()) {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(activity.getFilesDir()+"/data3"));
                data = (String) ois.readObject();
                ois.close();
            }
        }catch(Exception e){
        }

        return data;
    }
    public static void logI(String tag,String message){
    }

    public static String getCurrentDate() {

        Calendar now = Calendar.getInstance();

        int year = now.get(Calendar.YEAR);

        int month = now.get(Calendar.MONTH);

        int day = now.get(Calendar.DAY_OF_MONTH);

        //IMPORTANT: The month is 0 based so add one to it
        String realDate = String.valueOf(month + 1)+"/"+String.valueOf(day)+"/"+String.valueOf(year);

        return realDate;
    }

    //get configured accounts
    public static ArrayList<String> getConfiguredAccounts(Context con) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accManager = AccountManager.get(con);
        Account[] accounts = accManager.getAccounts();
        ArrayList<String> emailAccounts = new ArrayList<String>();

        for(Account account:accounts) {
            // Keeps only account names that match the platform email pattern, in the order
            // AccountManager returns them; the list is empty when none match.
            if(emailPattern.matcher(account.name).matches()) {
                emailAccounts.add(account.name);
            }
        }

        return emailAccounts;
    }
    public static boolean isNetworkAvailable(Context con) {
        ConnectivityManager connectivityManager = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs an active network that is both available and connected; no active network gives
        // false.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }
    /**
     * Salted PBKDF2 of a password, kept in place of the password itself.
     */
    public static String hashPassword(String password) {
        // 16 random bytes give a 24-character Base64 salt and the 256-bit key gives a 44-character
        // hash, so a stored value has 76 characters: "pbkdf2$", the salt, "$", the hash.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return "pbkdf2$" + Base64.encodeToString(salt, Base64.NO_WRAP) + "$" + pbkdf2(password, salt);
    }
    /**
     * Checks a password against hashPassword's result; a value stored before hashing is compared
     * as it is.
     */
    public static boolean checkPassword(String password, String stored) {
        // A value without the prefix is compared as plain text; a null stored value gives false
        // for any non-null password.
        if (stored == null || !stored.startsWith("pbkdf2$"))
            return password.equals(stored);
        // Base64 never produces '$', so a well-formed value splits into exactly three parts:
        // prefix, salt, hash; any other count fails the check.
        String[] parts = stored.split("\\$");
        // Reusing the stored salt makes the same password reproduce the same hash;
        // MessageDigest.isEqual compares the two encodings byte by byte.
        return parts.length == 3 && MessageDigest.isEqual(parts[2].getBytes(),
                pbkdf2(password, Base64.decode(parts[1], Base64.NO_WRAP)).getBytes());
    }
    private static String pbkdf2(String password, byte[] salt) {
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked, so a missing algorithm fails both hashing and checking with an
            // exception rather than returning a value.
            throw new IllegalStateException(e);
        }
    }
}
