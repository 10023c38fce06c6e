// Stand-in for the HTTP helper: sends a Container's request as JSON with HttpURLConnection; the listener gets
// an instance holding the response.
package com.cheese.geeksone.core;

import android.os.*;

import com.google.gson.*;

import org.json.JSONObject;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;

public class Geeksone {
    private String body;

    public void GET(Container con) {
        send("GET", con);
    }

    public void POST(Container con) {
        send("POST", con);
    }

    public <T> T getClazz(Class<T> clazz) {
        return body == null ? null : new Gson().fromJson(body, clazz);
    }

    private static void send(String method, Container con) {
        new Thread(() -> {
            Geeksone data = new Geeksone();
            Exception err = null;
            try {
                data.body = execute(method, con);
            } catch (Exception e) {
                err = e;
            }
            Exception error = err;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (con.onResult != null) con.onResult.OnResult(error == null, con, data, error);
            });
        }).start();
    }

    private static String execute(String method, Container con) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(con.url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            if (con.headers != null) con.headers.forEach(connection::setRequestProperty);
            if (con.requestBody != null) {
                Object body = con.requestBody;
                String json = body instanceof JSONObject ? body.toString() : new Gson().toJson(body);
                connection.setDoOutput(true);
                connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() >= 400)
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + con.url);
            String text = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            JsonParser.parseString(text);
            return text;
        } finally {
            connection.disconnect();
        }
    }
}
