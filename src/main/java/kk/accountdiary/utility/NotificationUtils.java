package kk.accountdiary.utility;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the vendor's list of apps from Common.appsListUrl: a JSON array of objects with title,
 * subtitle, imagePath, link and notification.
 */
public class NotificationUtils {

    /**
     * Blocking; null when the list can't be fetched or read.
     */
    public static ArrayList<NotificationChildBean> getFinalNotification(Context context) {
        try {
            Request request = new Request.Builder().url(Common.appsListUrl).build();
            Response response = new OkHttpClient().newCall(request).execute();
            if (!response.isSuccessful())
                return null;
            JSONArray apps = new JSONArray(response.body().string());
            ArrayList<NotificationChildBean> beans = new ArrayList<>();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                NotificationChildBean bean = new NotificationChildBean();
                bean.setTitle(app.optString("title"));
                bean.setSubtitle(app.optString("subtitle"));
                bean.setImagePath(app.optString("imagePath"));
                bean.setLink(app.optString("link"));
                bean.setNotification(app.optBoolean("notification"));
                beans.add(bean);
            }
            return beans;
        } catch (Exception e) {
            Log.i("Error", e.toString());
            return null;
        }
    }
}
