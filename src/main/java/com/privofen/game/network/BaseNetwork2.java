/*
 * Shared plumbing for the request classes below: it holds the context, the INetworkHandler and a
 * requestTag, builds the Volley listeners that report back through that handler, and queues string
 * requests. A subclass constructor must call initSuccessListener with its model class and
 * initErrorListener before any request method, because those two fields are what each shown
 * request passes as its listeners. Each enqueue call appends version and channel query parameters,
 * sets a timeout with no retries, and overwrites url with the last address sent.
 */
package com.privofen.game.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.privofen.game.network.util.StringRequest;
import com.privofen.game.network.util.VolleySingleton;
import com.privofen.game.util.Utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BaseNetwork2<T> {
    protected Context mContext;
    protected INetworkHandler callbackHandler;
    /**
     * Echoed back unchanged in both listeners' callbacks so one handler can tell which request a
     * result belongs to.
     */
    protected int requestTag;
    protected String url;
    protected Response.Listener<String> mSuccessListener;
    protected Response.ErrorListener mErrorListener;


    public BaseNetwork2(Context context, INetworkHandler callbackHandler, int requestTag) {
        this.mContext = context;
        this.callbackHandler = callbackHandler;
        this.requestTag = requestTag;
    }

    /**
     * The class token tells SuccessListener which model to parse the body into; the listener
     * captures callbackHandler and requestTag as they are now, so later changes to those fields do
     * not reach it.
     */
    protected void initSuccessListener(Class<T> clazz) {
        this.mSuccessListener = new SuccessListener(this.callbackHandler, this.requestTag, clazz);
    }

    protected void initErrorListener() {
        this.mErrorListener = new ErrorListener(this.mContext, this.requestTag, this.callbackHandler);
    }

    protected void addRequestToQueue(int method, String url, Map<String, String> paramMap,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String finalUrl = url;
        // A null address is passed through with no query added; otherwise the separator depends on
        // an existing query, e.g. .../chargewxh5check?orderNo=A7 gains
        // &versionCode=1.0.1&buildNumber=... while .../sms gains ?versionCode=....
        if (url != null) {
            String query =
                    "versionCode=1.0.1" + "&buildNumber=" + "2016122900" + "&appChannel=" + Utils
                            .getAppChannel(this.mContext);
            if (finalUrl.contains("?")) {
                finalUrl += "&" + query;
            } else {
                finalUrl += "?" + query;
            }
        }
        this.url = finalUrl;
        // 15 seconds is 15000 ms; with zero retries DefaultRetryPolicy allows a single attempt, so
        // the backoff multiplier never takes effect.
        int SOCKET_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(15L);
        StringRequest req = new StringRequest(method, this.url, paramMap, listener, errorListener);
        if (Request.Method.POST == method) {
            req.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            req.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        // Enqueuing returns at once; the outcome arrives later through listener or errorListener.
        VolleySingleton.getInstance(this.mContext).addToRequestQueue(req);
    }

    protected void addRequestToQueueWithLongRetry(int method, String url, Map<String, String> paramMap,
                                                  Response.Listener<String> listener,
                                                  Response.ErrorListener errorListener) {
        String finalUrl = url;
        if (url != null) {
            // Unlike addRequestToQueue, the version comes from Utils.getVersionCode and no
            // buildNumber is sent.
            String query = "versionCode=" + Utils.getVersionCode(this.mContext) + "&appChannel=" + Utils
                    .getAppChannel(this.mContext);
            if (finalUrl.contains("?")) {
                finalUrl += "&" + query;
            } else {
                finalUrl += "?" + query;
            }
        }
        this.url = finalUrl;
        // 30000 ms per attempt with retryCount 0, so this path differs from addRequestToQueue in
        // waiting twice as long, not in retrying.
        int SOCKET_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(30L);
        StringRequest req = new StringRequest(method, this.url, paramMap, listener, errorListener);
        int retryCount = 0;
        float backOffMultiplier = DefaultRetryPolicy.DEFAULT_BACKOFF_MULT;
        if (Request.Method.POST == method) {
            req.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, retryCount, backOffMultiplier));
        } else {
            req.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, retryCount, backOffMultiplier));
        }
        VolleySingleton.getInstance(this.mContext).addToRequestQueue(req);
    }
}
