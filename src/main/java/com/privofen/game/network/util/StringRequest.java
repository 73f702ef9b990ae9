/*
 * Every request reads the process-wide auth info that setAuthInfo stores. Volley calls getHeaders
 * for each request, so every request gets a fresh timestamp and sign. Volley also calls getParams
 * for the form body, then parseNetworkResponse to turn the bytes into text, and finally
 * deliverResponse to hand that text to the listener. Until setAuthInfo runs, the headers carry
 * "null", 0, and a sign over "0" + timestamp + "null".
 */
package com.privofen.game.network.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose reply is the body as text. params are sent as the form body, and every
 * request carries the app's auth info: deviceId, appKey, timestamp and sign = md5(appKey +
 * timestamp + secretKey).
 */
public class StringRequest extends Request<String> {
    /**
     * Static, so one setAuthInfo call covers every request built afterwards, and a later call
     * changes the headers of requests not yet sent.
     */
    private static String sDeviceId;
    private static long sAppKey;
    private static String sSecretKey;

    private final Map<String, String> mParams;
    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Map<String, String> params,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParams = params;
        mListener = listener;
    }

    public static void setAuthInfo(String deviceId, long appKey, String secretKey) {
        sDeviceId = deviceId;
        sAppKey = appKey;
        sSecretKey = secretKey;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // One timestamp string feeds both the header and the sign, so the two always match.
        String timestamp = String.valueOf(System.currentTimeMillis());
        headers.put("deviceId", "" + sDeviceId);
        headers.put("appKey", "" + sAppKey);
        headers.put("timestamp", timestamp);
        // The parts are joined with no separator: appKey 10001 and timestamp 42 give "1000142"
        // followed by the secret, and that whole text is hashed.
        headers.put("sign", md5(sAppKey + timestamp + sSecretKey));
        return headers;
    }

    private static String md5(String text) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Masking with 0xff stops negative bytes from printing sign-extended, so each byte
                // gives exactly two lowercase hex digits and the result is 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so this only rethrows a checked
            // exception as an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Uses the charset the reply names, falling back to UTF-8 when it names none.
        String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
        return Response.success(new String(response.data, Charset.forName(charset)),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener is allowed; the parsed text is then dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
