/*
 * Serializable base for reply data; every model subclass inherits its token field.
 */
package com.privofen.game.network.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
