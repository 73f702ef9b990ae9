package com.privofen.game.network.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * One request queue for the SDK, and the cookie store that keeps the game service's session.
 * The system property "game.service.root" (for example http://127.0.0.1:8080) replaces the
 * service root https://api.game-service.example in every URL; without it URLs go out as they are.
 */
public class VolleySingleton {
    public static final String SERVICE_ROOT = "https://api.game-service.example";
    private static VolleySingleton instance;
    private final RequestQueue mRequestQueue;
    private final CookieManager mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    private VolleySingleton(Context context) {
        CookieHandler.setDefault(mCookieManager);
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String root = System.getProperty("game.service.root");
                return root == null ? originalUrl : originalUrl.replace(SERVICE_ROOT, root);
            }
        }));
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public void removeAllCookies() {
        mCookieManager.getCookieStore().removeAll();
    }
}
