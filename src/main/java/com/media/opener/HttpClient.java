package com.media.opener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A small blocking HTTP client: GET, or POST with URL-encoded form data, with the entry's headers
 * and user agent. Gives the body as text, or "error" on any failure or a non-2xx answer. Call it
 * off the UI thread.
 */
public class HttpClient {

    /**
     * Sends a POST when postData is given, a GET otherwise. headers is a JSON object of header
     * names and values, or null/empty for none.
     */
    public String request(String url, HashMap<String, String> postData, String headers, String userAgent) {
        return send(url, postData, headers, userAgent, postData != null);
    }

    /**
     * The same request, always sent as a POST (an empty form when postData is null).
     */
    public String post(String url, HashMap<String, String> postData, String headers, String userAgent) {
        return send(url, postData, headers, userAgent, true);
    }

    private String send(String url, HashMap<String, String> postData, String headers, String userAgent, boolean usePost) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            if (headers != null && !headers.equals("")) {
                JSONObject headersObject = new JSONObject(headers);
                Iterator<String> names = headersObject.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    connection.setRequestProperty(name, headersObject.get(name).toString());
                }
            }
            if (userAgent != null && !userAgent.equals("")) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (usePost) {
                StringBuilder form = new StringBuilder();
                if (postData != null) {
                    for (Map.Entry<String, String> entry : postData.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                        form.append('=');
                        form.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
                byte[] body = form.toString().getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream output = connection.getOutputStream();
                output.write(body);
                output.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                return "error";
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            input.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
