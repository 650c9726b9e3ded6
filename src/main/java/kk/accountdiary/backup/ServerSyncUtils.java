package kk.accountdiary.backup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kk.accountdiary.activity.SingleAccountListActivity;
import kk.accountdiary.datasources.SingleAccountListBean;
import kk.accountdiary.fragments.AllAccountListFragment;
import kk.accountdiary.utility.Common;
import kk.accountdiary.utility.DBCommunicator;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks to the InnCloud sync API at Common.serverUrl: form posts with an "action", answered with
 * {"Output":{"Result":{"Status":...,"ErrorMessage":...},...}}.
 * The account calls block (their callers run them in AsyncTasks). The note calls return at once:
 * their network work runs on one background thread, one call after another, and what comes back
 * is written to the database on the main thread.
 */
public class ServerSyncUtils {
    private static final String TAG = "ServerSyncUtils";
    private static ServerSyncUtils serverSyncUtils;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ServerSyncUtils getThis() {
        if (serverSyncUtils == null) {
            serverSyncUtils = new ServerSyncUtils();
        }
        return serverSyncUtils;
    }

    public boolean isNetworkAvailable(Context context) {
        return Common.isNetworkAvailable(context);
    }

    public String loginUser(String uname, String pwd) throws IOException {
        return post(new FormBody.Builder().add("action", "login").add("username", uname).add("password", pwd));
    }

    public String registerUser(String uname, String pwd) throws IOException {
        return post(new FormBody.Builder().add("action", "register").add("username", uname).add("password", pwd));
    }

    public String sendForgetPassword(String email) throws IOException {
        return post(new FormBody.Builder().add("action", "forgotpassword").add("username", email));
    }

    /**
     * Uploads the note, as an update of the server copy when it has a server id, and stores the
     * server id that comes back in the row with the note's dateandtime.
     */
    public void insertDataToServer(SingleAccountListBean bean, String userId, Activity activity, final DBCommunicator dbcom) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        final String dateandtime = bean.getDatetime();
        final FormBody.Builder form = new FormBody.Builder().add("action", "savenote").add("userid", userId)
                .add("category", bean.getCategory()).add("title", bean.getTitle())
                .add("dateandtime", dateandtime).add("content", bean.getContent());
        if (!TextUtils.isEmpty(bean.getServerId())) {
            form.add("serverid", bean.getServerId());
        }
        executor.execute(() -> {
            try {
                final String serverId = callServer(form).getString("NoteId");
                mainHandler.post(() -> {
                    ContentValues values = new ContentValues();
                    values.put("serverid", serverId);
                    dbcom.updateValues(values, dateandtime);
                    refreshLists();
                });
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
        });
    }

    public void deleteNote(Activity activity, String userId, String serverId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(serverId)) {
            return;
        }
        final FormBody.Builder form = new FormBody.Builder().add("action", "deletenote").add("userid", userId)
                .add("serverid", serverId);
        executor.execute(() -> {
            try {
                callServer(form);
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
        });
    }

    /**
     * Uploads every note that has no server id yet.
     */
    public void checkAnyDataHaveToSync(Activity activity, DBCommunicator dbcom, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        try {
            SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select category, title, dateandtime, content from notesdata where serverid is null or serverid = ''", null);
            while (cursor.moveToNext()) {
                SingleAccountListBean bean = new SingleAccountListBean();
                bean.setCategory(cursor.getString(0));
                bean.setTitle(cursor.getString(1));
                bean.setDatetime(cursor.getString(2));
                bean.setContent(cursor.getString(3));
                insertDataToServer(bean, userId, activity, dbcom);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Inserts each of the user's server notes whose server id no local note holds yet.
     */
    public void downloadingPreviousData(Activity activity, String userId, final DBCommunicator dbcom) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        final FormBody.Builder form = new FormBody.Builder().add("action", "listnotes").add("userid", userId);
        executor.execute(() -> {
            try {
                final JSONArray notes = callServer(form).getJSONArray("Notes");
                mainHandler.post(() -> insertMissingNotes(notes, dbcom));
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
        });
    }

    /**
     * Runs the upload check for the signed-in user, if any.
     */
    public void detectFirstTimeSyncData(Activity activity, DBCommunicator dbcom) {
        checkAnyDataHaveToSync(activity, dbcom,
                activity.getSharedPreferences("kk", Context.MODE_PRIVATE).getString("server_user_id", ""));
    }

    private void insertMissingNotes(JSONArray notes, DBCommunicator dbcom) {
        try {
            Set<String> heldServerIds = new HashSet<>();
            SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select serverid from notesdata", null);
            while (cursor.moveToNext()) {
                heldServerIds.add(cursor.getString(0));
            }
            cursor.close();
            db.close();
            for (int i = 0; i < notes.length(); i++) {
                JSONObject note = notes.getJSONObject(i);
                if (!heldServerIds.contains(note.getString("ServerId"))) {
                    ContentValues values = new ContentValues();
                    values.put("category", note.getString("Category"));
                    values.put("title", note.getString("Title"));
                    values.put("dateandtime", note.getString("DateAndTime"));
                    values.put("content", note.getString("Content"));
                    values.put("serverid", note.getString("ServerId"));
                    dbcom.insertvalues(values, "notesdata");
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        refreshLists();
    }

    private void refreshLists() {
        if (AllAccountListFragment.getThis() != null) {
            AllAccountListFragment.getThis().updateSyncUI();
        }
        if (SingleAccountListActivity.getThis() != null) {
            SingleAccountListActivity.getThis().updateSyncUI();
        }
    }

    /**
     * The reply's Output when its Result says success; otherwise throws with the server's message.
     */
    private JSONObject callServer(FormBody.Builder form) throws Exception {
        JSONObject output = new JSONObject(post(form)).getJSONObject("Output");
        JSONObject result = output.getJSONObject("Result");
        if (!result.getString("Status").equals("success")) {
            throw new IOException(result.optString("ErrorMessage"));
        }
        return output;
    }

    private String post(FormBody.Builder form) throws IOException {
        Request request = new Request.Builder().url(Common.serverUrl).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
