package com.caldalin.caldalin.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP GET. Call it off the UI thread.
 */
public class GETRequest {
    /**
     * Appends the params, URL-encoded as UTF-8, to url, which already ends in '?'. Returns the
     * body, or "" on any error.
     */
    public static String getResult(String url, Map<String, String> params) {
        String resEntity = "";
        try {
            String query = "";
            for (Map.Entry<String, String> param : params.entrySet())
                query += (query.isEmpty() ? "" : "&") + URLEncoder.encode(param.getKey(), "UTF-8") + "="
                        + URLEncoder.encode(param.getValue(), "UTF-8");

            HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Android");
            conn.setRequestProperty("Content-Language", "ru-RU");

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
                resEntity += line;
            reader.close();
        } catch (Exception e) {
            resEntity = "";
        }
        return resEntity;
    }
}
