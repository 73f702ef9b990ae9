/*
 * Parses a successful response body into the model class given at construction and reports it to
 * the handler with status 200, or with a null result and status 409 when parsing throws. Holding a
 * raw Class lets this one listener type serve every model.
 */
package com.privofen.game.network;

import com.android.volley.Response;
import com.privofen.game.network.model.JsonData;
import com.privofen.game.util.JsonUtils;

public class SuccessListener implements Response.Listener<String> {
    private INetworkHandler callbackHandler;
    private int requestTag;
    private Class clazz;

    public <T> SuccessListener(INetworkHandler callbackHandler, int requestTag, Class<T> clazz) {
        this.callbackHandler = callbackHandler;
        this.requestTag = requestTag;
        this.clazz = clazz;
    }

    @Override
    public void onResponse(String jsonData) {
        JsonData response = null;
        try {
            response = JsonUtils.parseNetworkResponse(jsonData, this.clazz);
        } catch (Exception e) {
            e.printStackTrace();
            if (this.callbackHandler != null) {
                this.callbackHandler.networkCallback(null, 409, this.requestTag);
            }
        }
        // A parse that returns null without throwing produces no callback at all.
        if (response != null) {
            try {
                if (this.callbackHandler != null) {
                    this.callbackHandler.networkCallback(response, 200, this.requestTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
