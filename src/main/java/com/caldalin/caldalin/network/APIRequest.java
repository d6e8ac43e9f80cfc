/*
 * Background task that sends one server request and returns the reply as JSON. The URL is
 * Tags.SERVER, then the method path, then "key=" plus the stored key, then each URL parameter. The
 * request parameters become the POST body. Before each online request, requests queued while
 * offline are replayed. While offline, five specific methods are queued and every call gets back
 * {"status":0}. A reply with status ResponseStatus.ERROR_KEY triggers a new VK authorization,
 * which refreshes key, and then exactly one retry.
 */
package com.caldalin.caldalin.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.model.VKApiUserFull;
import com.caldalin.caldalin.api.AuthorizeVkHelper;
import com.caldalin.caldalin.databases.TurnDBHelper;
import com.caldalin.caldalin.models.AuthorizeVkModel;
import com.caldalin.caldalin.tags.ResponseStatus;
import com.caldalin.caldalin.tags.Tags;
import com.caldalin.caldalin.utils.GcmHelper;
import com.caldalin.caldalin.utils.TurnRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class APIRequest extends AsyncTask<Void, Void, JSONObject> {

    /**
     * An Activity rather than a plain Context, because updateKey needs runOnUiThread. It also
     * supplies preferences, system services and the database helpers.
     */
    Activity context;
    /**
     * 0 - POST
     * 1 - GET
     */
    int typeRequest;
    /**
     * Path appended right after Tags.SERVER. Subclasses end it with "?" so that "key=" follows
     * directly, e.g. "api/removePhoto/?" becomes "api/removePhoto/?key=abc&photo_id=7".
     */
    String method;
    /**
     * Strings appended to the URL as they are. Callers add the leading "&" and do any encoding.
     */
    List<String> urlParams;
    /**
     * Joined with no separator and written as the POST body. On a GET they are not sent at all.
     */
    List<String> requestParams;

    TurnRequest turnRequest;

    SharedPreferences sPref;

    /**
     * Shared by URL building in loadJsonResponse, getResult and ToTurn. updateKey replaces it.
     */
    private String key;

    public APIRequest(Activity context, int typeRequest, String method, List<String> urlParams, List<String> requestParams) {
        this.context = context;
        this.typeRequest = typeRequest;
        this.method = method;
        this.urlParams = urlParams;
        this.requestParams = requestParams;

        turnRequest = new TurnRequest(context);

        sPref = context.getSharedPreferences("GlobalSettings", Activity.MODE_PRIVATE);
        // key stays null when no key is saved, and then no key parameter is added to the URL.
        key = sPref.getString("key", key);
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // loadJsonResponse returns at least {"status":0}, so response is never null here.
        JSONObject response = loadJsonResponse();
        if (response != null) {
            int status = response.optInt("status", 0);
            if (ResponseStatus.ERROR_KEY == status) {
                updateKey();
                // Only one retry: if the second reply is also ERROR_KEY, it is returned as it is.
                response = loadJsonResponse();
            }
        }
        return response;
    }

    /**
     * Re-authorizes with the GCM token, the VK token saved under "VK_ACCESS_TOKEN" and the VK user
     * info. It may show an update dialog, then saves the new authorization model. Runs on the
     * background thread, so the dialog is posted to the UI thread.
     */
    private void updateKey() {
        String gcmToken = GcmHelper.getRegistrationId(context);
        VKAccessToken vkAccessToken = VKAccessToken.tokenFromSharedPreferences(context, "VK_ACCESS_TOKEN");
        VKApiUserFull userInfo = AuthorizeVkHelper.getVkUserInfo(context);
        AuthorizeVkModel authorizeVkModel = AuthorizeVkHelper.sendAuthorizeVkRequest(vkAccessToken, userInfo, gcmToken);

        sPref = context.getSharedPreferences("GlobalSettings", Activity.MODE_PRIVATE);
        // One preference flag per reported version, so the dialog appears at most once for each
        // new version.
        String versionKey = "SHOW_UPDATE_DIALOG" + authorizeVkModel.latest_soft_version;
        boolean showUpdateDialog = sPref.getBoolean(versionKey, true);
        // The dialog is only considered when the reported latest version differs from the version
        // string written in this check.
        if (showUpdateDialog && !authorizeVkModel.latest_soft_version.equals("2.0.2")) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before the dialog is shown, so this version's dialog is
                    // not shown again.
                    sPref.edit().putBoolean(versionKey, false).commit();
                    AuthorizeVkHelper.showUpdateDialog(context, authorizeVkModel);
                }
            });
        }
        AuthorizeVkHelper.saveAuthorizeVkModel(context, authorizeVkModel);
        // Read again after saving, so key picks up the key that was just stored.
        sPref = context.getSharedPreferences("GlobalSettings", Activity.MODE_PRIVATE);
        key = sPref.getString("key", key);
   }

    private JSONObject loadJsonResponse() {
        // Starts as {"status":0}. That is the result if the reply is empty, cannot be parsed, or
        // anything throws.
        JSONObject json = new JSONObject();
        String resEntity;
        try {
            json.put("status", 0);
            resEntity = "";

            // Offline branch: it builds the same URL as getResult, but the request parameters are
            // also appended to it. A queued entry therefore carries everything in one string and
            // can later be replayed as a GET.
            if (!GetAccessNetwork()) {
                // offline: queue selected requests for later sending
                String strURL = Tags.SERVER + method;
                if (key != null)
                    strURL += "key=" + key;
                if (urlParams != null)
                    for (int i = 0; i < urlParams.size(); i++)
                        strURL += urlParams.get(i);
                String requestParamsString = "";
                if (requestParams != null) {
                    for (int i = 0; i < requestParams.size(); i++) {
                        requestParamsString += requestParams.get(i);
                    }
                }

                // Only these five methods are queued. Any other method called offline is dropped
                // and returns {"status":0}.
                if (method.equals("api/abuse/?") || method.equals("api/blockUser/?") || method.equals("api/like/?") || method.equals("api/logout/?") || method.equals("api/setMySettings/?")) {
                    turnRequest.add(strURL + requestParamsString);
                }

            } else {
                // The queue is flushed first, so actions queued earlier reach the server before
                // this request.
                ToTurn();
                resEntity = getResult(typeRequest, Tags.SERVER + method, urlParams, requestParams);
            }

            // resEntity is "" offline or after a failed request. new JSONObject("") then throws,
            // and the catch keeps {"status":0}.
            if (resEntity != null) {
                json = new JSONObject(resEntity);
            }
        } catch (Exception e) {
        }
        return json;
    }


    /**
     * Here method is the full base URL, server included. Returns the reply body, or "" if any step
     * throws.
     */
    public String getResult(int typeRequest, String method, List<String> urlParams, List<String> requestParams) {
        String resEntity;
        try {
            URL url;

            resEntity = "";
            String strURL = method;
            if (key != null)
                strURL += "key=" + key;

            if (urlParams != null)
                for (int i = 0; i < urlParams.size(); i++)
                    strURL += urlParams.get(i);

            // Round-trips the URL string through its bytes, decoded as UTF-8.
            strURL = new String(strURL.getBytes(), "UTF8");
            url = new URL(strURL);

            String requestParamsString = "";
            if (requestParams != null) {
                for (int i = 0; i < requestParams.size(); i++) {
                    requestParamsString += requestParams.get(i);
                }
            }

            requestParamsString = new String(requestParamsString.getBytes(), "UTF8");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // POST sends the joined request parameters as a form-encoded body. If typeRequest
            // matches neither constant, the connection keeps HttpURLConnection's default method,
            // GET.
            if (typeRequest == Tags.POST) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("User-Agent", "Android");
                conn.setRequestProperty("Content-Language", "ru-RU");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream os = conn.getOutputStream();
                os.write(requestParamsString.getBytes());
                os.flush();
                os.close();
            }

            if (typeRequest == Tags.GET) {
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "Android");
                conn.setRequestProperty("Content-Language", "ru-RU");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }

            InputStream in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;

            // Lines are joined with no newline between them, so a multi-line reply arrives as one
            // line.
            while ((line = reader.readLine()) != null) {
                line = new String(line.getBytes(), "UTF8");
                resEntity += line;
            }

            reader.close();
        } catch (Exception e) {
            resEntity = "";
        }
        return resEntity;
    }

    /**
     * Replays one stored URL as a GET and returns "" on any error.
     */
    public String getResultTurn(String method) {
        String resEntity = "";
        String strURL = method;
        try {
            strURL = new String(strURL.getBytes(), "UTF8");

            URL url = new URL(strURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Android");
            conn.setRequestProperty("Content-Language", "ru-RU");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");


            // Stored entries already hold every parameter in the URL, so a plain GET replays the
            // whole request.
            InputStream in = conn.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;

            while ((line = reader.readLine()) != null) {
                line = new String(line.getBytes(), "UTF8");
                resEntity += line;
            }

            reader.close();
        } catch (Exception e) {
            resEntity = "";
        }
        return resEntity;
    }

    private boolean GetAccessNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        networkInfo = connMgr.getActiveNetworkInfo();

        // True only when there is an active network and it reports connected.
        return !(networkInfo == null || !networkInfo.isConnected());
    }

    /**
     * Sends each queued request once, with the current key in place of the one stored with it,
     * then deletes those the server took. One that got no reply, or whose key was refused, stays
     * queued for the next request. An exception before the delete keeps the queue.
     */
    private void ToTurn() {
        try {
            TurnDBHelper dbHelper = new TurnDBHelper(context);
            // подключаемся к БД
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            Cursor c = db.query("turn", null, null, null, null, null, null);
            List<String> sent = new ArrayList<String>();

            // ставим позицию курсора на первую строку выборки
            // если в выборке нет строк, вернется false
            if (c.moveToFirst()) {
                // определяем номера столбцов по имени в выборке
                int requestColIndex = c.getColumnIndex("request");

                do {
                    // отправляем сохранённые в БД запросы
                    String request = c.getString(requestColIndex);
                    // The first "key=" value, up to the next "&", is replaced with the current
                    // key. For example "...?key=old&like_id=5" becomes "...?key=new&like_id=5".
                    // With no current key, the entry is sent as stored.
                    String reply = getResultTurn(key == null ? request : request.replaceFirst("key=[^&]*", "key=" + key));
                    int status;
                    try {
                        // An empty or non-JSON reply counts as status 0, so the entry stays
                        // queued.
                        status = new JSONObject(reply).optInt("status", 0);
                    } catch (Exception e) {
                        status = 0;
                    }
                    // The original stored text is recorded, not the rewritten one, so the delete
                    // below matches the row as it is in the table.
                    if (status != 0 && status != ResponseStatus.ERROR_KEY)
                        sent.add(request);

                } while (c.moveToNext());
            }

            c.close();
            // закрываем подключение к БД
            dbHelper.close();

            // Deletion starts only after the cursor and the first helper are closed.
            TurnDBHelper dbHelperForDelete = new TurnDBHelper(context);
            // подключаемся к БД
            SQLiteDatabase dbForDelete = dbHelperForDelete.getWritableDatabase();

            // удаляем из очереди отправленные запросы
            for (String request : sent)
                dbForDelete.delete("turn", "request = ?", new String[] { request });
            // закрываем подключение к БД
            dbHelperForDelete.close();

        } catch (Exception e) {
        }
    }
}
