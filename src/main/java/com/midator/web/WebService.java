/*
 * Sends a blocking HTTP POST of a raw byte body and returns the response body as bytes. Caller
 * headers with non-blank values are set first, then fixed form-encoded content headers. One
 * timeout in seconds bounds both connecting and reading. A non-200 status and any Throwable both
 * return the same one-byte array {100} instead of throwing.
 */
package com.midator.web;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * This class is an internal implementation for making web service calls.
 */
public final class WebService {

    public static final String TAG = WebService.class.getSimpleName();

    /**
     * A null request_params or request_data causes a NullPointerException, which the catch turns
     * into the failure array.
     */
    public static byte[] execute(String address, int timeout, Map<String, String> request_params, byte[] request_data) {

        Log.d(TAG, "Executing WebService: aborted=" + timeout + " sec; address=" + address);


        try {

            URL url = new URL(address);

            long startTime = System.currentTimeMillis();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");

            conn.setUseCaches(false);

            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Seconds become milliseconds; for example 30 gives 30000. A value of 0 means no
            // timeout for HttpURLConnection.
            conn.setConnectTimeout(timeout * 1000);
            conn.setReadTimeout(timeout * 1000);

            for (Map.Entry<String, String> request_param : request_params.entrySet()) {
                if (request_param.getValue() != null && request_param.getValue().trim().length() > 0) {
                    conn.setRequestProperty(request_param.getKey(), request_param.getValue());
                }
            }

            // These are set after the caller's headers, so they replace any caller header with the
            // same name.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", Integer.toString(request_data.length));
            conn.setRequestProperty("Content-Language", "en-US");

            OutputStream out = conn.getOutputStream();
            out.write(request_data);
            out.flush();
            out.close();

            // This call sends the request and waits for the status, so the logged time covers
            // connecting, writing and waiting, but not reading the body.
            int responseCode = conn.getResponseCode();

            long endTime = System.currentTimeMillis();
            Log.d(TAG, "WebService completed HTTP request: time=" + (endTime - startTime) + " ms; address=" + address);

            if (responseCode == 200) {

                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                int nRead;
                byte[] data = new byte[1024];
                // Reads in 1024-byte chunks until -1, which marks end of stream, so the whole body
                // is held in memory.
                while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }
                inputStream.close();
                buffer.flush();
                return buffer.toByteArray();
            } else {
                Log.e(TAG, "WebService HTTP response code is invalid: code=" + responseCode + "; address=" + address);
                return new byte[]{100};
            }
        } catch (Throwable ex) {
            Log.d(TAG, "WebService HTTP request failed: address=" + address + "; error=" + (ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName()), ex);
            return new byte[]{100};
        }

    }
}
