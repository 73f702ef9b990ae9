/*
 * Turns a failed Volley request into an INetworkHandler callback with a null result, after
 * toasting a hint for two kinds of connection failure and logging the error. The status passed on
 * is the HTTP code when the server answered, or 0 when no response came back.
 */
package com.privofen.game.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privofen.game.widget.ToastManager;

import java.net.ConnectException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;

public class ErrorListener implements Response.ErrorListener {
    private Context mContext;
    private INetworkHandler callbackHandler;
    private int requestTag;


    public ErrorListener(Context context, int requestTag, INetworkHandler callbackHandler) {

        this.mContext = context;
        this.callbackHandler = callbackHandler;
        this.requestTag = requestTag;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // 0 means no HTTP response arrived, e.g. a timeout or refused connection; a 500 reply
        // yields 500.
        int result = 0;
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            if (error != null) {
                Throwable cause = error.getCause();
                // Only an SSL handshake whose own cause is a CertificateException gets the toast
                // about the device clock; other handshake failures show nothing.
                if (cause != null && cause instanceof SSLHandshakeException) {
                    Throwable cause2 = cause.getCause();
                    if (cause2 != null && cause2 instanceof CertificateException) {
                        if (this.mContext != null) {
                            ToastManager.toastLong(this.mContext, "无法连接到服务，请检查手机时间是否正确。");
                        }
                    }
                } else if (cause instanceof ConnectException) {
                    // A direct ConnectException cause gets a toast asking the user to check the
                    // network connection.
                    ToastManager.toastLong(this.mContext, "无法连接到服务，请检查网络连接");
                }
            }
        } else {
            result = error.networkResponse.statusCode;
        }

        Log.e("Volley", error.getMessage(), error);
        if (this.callbackHandler != null) {
            // Runs for every error, including ones that toasted, so the handler is the single
            // place to react.
            this.callbackHandler.networkCallback(null, result, this.requestTag);
        }
    }
}
