/*
 * Reports whether the device has a connected network, and makes blocking HTTP GET and POST
 * requests. Both request methods go through request, which expands the link with
 * StringUtils.toFullUrl, sends an optional UTF-8 body and returns the whole response as a UTF-8
 * string. A status of 400 or above, a timeout or a connection failure comes out as an IOException.
 */
package com.calrovan.project.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import unnamed.StringUtils;

/**
 * Network state, and requests to the content server (call them off the main thread).
 */
public class NetworkManager {

    /**
     * A missing connectivity service and a device with no active network both count as not
     * connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** GET of a link or of a path on the content server; the body, or an IOException for an HTTP error. */
    public static String get(String link) throws IOException {
        return request("GET", link, null);
    }

    /**
     * Sends body as UTF-8 and returns the same result and errors as get; a null body sends
     * nothing.
     */
    public static String post(String link, String body) throws IOException {
        return request("POST", link, body);
    }

    private static String request(String method, String link, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(StringUtils.toFullUrl(link)).openConnection();
        // Ten seconds for the connect and ten for each read, so a stalled server ends in an
        // IOException instead of a hang.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod(method);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // A 404 for "/catalogue/hot", for example, throws "HTTP 404 for /catalogue/hot", which
            // names the link as the caller gave it, not the expanded URL.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + link);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs after the returned string is built and after every error.
            connection.disconnect();
        }
    }
}
