// Stand-in for the HTTP helper: sends a Container's request as JSON over HttpURLConnection and is also the response handed to the listener.
package com.cheese.geeksone.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Geeksone {
    /** The response text; null for the client itself and for a failed request. */
    private final String body;

    public Geeksone() {
        this(null);
    }

    private Geeksone(String body) {
        this.body = body;
    }

    public void GET(Container con) {
        send("GET", con);
    }

    public void POST(Container con) {
        send("POST", con);
    }

    /** The response body parsed by Gson, or null when there is no body. */
    public <T> T getClazz(Class<T> clazz) {
        return body == null ? null : new Gson().fromJson(body, clazz);
    }

    /** Runs the request off the main thread and calls the listener on the main thread. */
    private void send(final String method, final Container con) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Geeksone data;
                Exception err = null;
                try {
                    data = new Geeksone(execute(method, con));
                } catch (Exception e) {
                    data = new Geeksone(null);
                    err = e;
                }
                final Geeksone result = data;
                final Exception error = err;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (con.getOnResult() != null) {
                            con.getOnResult().OnResult(error == null, con, result, error);
                        }
                    }
                });
            }
        }).start();
    }

    /** Returns the response text; an HTTP status of 400 or more or a body that is not JSON throws. */
    private static String execute(String method, Container con) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(con.getUrl()).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            if (con.getHeaders() != null) {
                for (Map.Entry<String, String> header : con.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            Object requestBody = con.getRequestBody();
            if (requestBody != null) {
                String json = requestBody instanceof JSONObject ? requestBody.toString() : new Gson().toJson(requestBody);
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + con.getUrl());
            }
            String text = readText(connection.getInputStream());
            // Throws JsonSyntaxException for a body that is not JSON.
            JsonParser.parseString(text);
            return text;
        } finally {
            connection.disconnect();
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > -1;) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
