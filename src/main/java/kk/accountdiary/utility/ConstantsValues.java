/*
 * Holds the six built-in category names, a hint text for each category, and a JSON field template
 * for each built-in one. The category strings are the shared keys: DBCommunicator inserts them
 * into categoryTable, Common maps them to icons, and jSONValues maps them to templates. A renamed
 * constant therefore no longer matches rows already stored under the old name. initJSONvalues must
 * run before jSONValues is read; until then, and for any name without a template, HashMap.get
 * returns null.
 */
package kk.accountdiary.utility;

import java.util.HashMap;

public class ConstantsValues {

    public static final String SOCIAL_NETWORK = "Social Networking";
    public static final String BANK_ACCOUNTS = "Bank Accounts";
    public static final String CREDIT_DEBIT_CARDS = "Credit/Debit Cards";
    public static final String ONLINE_SHOPPING = "Online Shoppings";
    public static final String MAIL_ACCOUNTS = "Mail Accounts";
    public static final String WEB_ACCOUNTS = "Web Accounts";

    /**
     * One hint per built-in category, plus a generic one for any other category; each tells the
     * user to press the (+) button.
     */
    public static final String PLACEHOLDER_TEXT_SOCIAL_NETWORK = "Press (+) button to add your accounts of Facebook, Twitter, Instagram, Etc...";
    public static final String PLACEHOLDER_TEXT_BANK_ACCOUNTS = "Press (+) button to add your accounts of Paypal, HDFC, Citi, Etc...";
    public static final String PLACEHOLDER_TEXT_CREDIT_DEBIT_CARDS = "Press (+) button to add your accounts of Master, Visa cards, Etc...";
    public static final String PLACEHOLDER_TEXT_ONLINE_SHOPPING = "Press (+) button to add your accounts of Amazon, Ebay, Flipkart, Etc...";
    public static final String PLACEHOLDER_TEXT_MAIL_ACCOUNTS = "Press (+) button to add your accounts of Gmail, Yahoo, hotmail, Etc...";
    public static final String PLACEHOLDER_TEXT_WEB_ACCOUNTS = "Press (+) button to add your accounts of Godaddy, Adsense, Etc...";
    public static final String PLACEHOLDER_TEXT_CUSTOM_ACCOUNTS = "Press (+) button to add your accounts...";

    /**
     * Filled only by initJSONvalues; values are the raw JSON strings, not parsed objects.
     */
    public static HashMap<String,String> jSONValues = new HashMap<>();
    /**
     * Each template is a JSON array of field objects with a name, an empty value and a boolean
     * password flag; the same Username/Password pair serves four categories.
     */
    private static String socialNetworkJSON = "[{\"name\": \"Username\",\"value\": \"\", \"password\":false}, {\"name\": \"Password\",\"value\": \"\", \"password\":true}]";
    private static String mailAccountJSON = "[{\"name\": \"Username\",\"value\": \"\", \"password\":false}, {\"name\": \"Password\",\"value\": \"\", \"password\":true}]";
    /**
     * The bank template has three fields, and only PIN has its flag set to true.
     */
    private static String bankAccountJSON = "[{\"name\": \"Account No\",\"value\": \"\", \"password\":false}, {\"name\": \"PIN\",\"value\": \"\", \"password\":true}, {\"name\": \"Branch Name\",\"value\": \"\", \"password\":false}]";
    /**
     * The card template has four fields; CVS and PIN have the flag set to true.
     */
    private static String creditCardJSON = "[{\"name\": \"Card No\",\"value\": \"\", \"password\":false}, {\"name\": \"Expiry Date\",\"value\": \"\", \"password\":false}, {\"name\": \"CVS\",\"value\": \"\", \"password\":true}, {\"name\": \"PIN\",\"value\": \"\", \"password\":true}]";
    private static String onlineShoppingJSON = "[{\"name\": \"Username\",\"value\": \"\", \"password\":false}, {\"name\": \"Password\",\"value\": \"\", \"password\":true}]";
    private static String webAccountJSON = "[{\"name\": \"Username\",\"value\": \"\", \"password\":false}, {\"name\": \"Password\",\"value\": \"\", \"password\":true}]";

    /**
     * Puts one template per built-in category; calling it again replaces the same six entries.
     */
    public static void initJSONvalues() {
        jSONValues.put(SOCIAL_NETWORK,socialNetworkJSON);
        jSONValues.put(MAIL_ACCOUNTS,mailAccountJSON);
        jSONValues.put(BANK_ACCOUNTS,bankAccountJSON);
        jSONValues.put(CREDIT_DEBIT_CARDS,creditCardJSON);
        jSONValues.put(ONLINE_SHOPPING,onlineShoppingJSON);
        jSONValues.put(WEB_ACCOUNTS,webAccountJSON);

    }
}
