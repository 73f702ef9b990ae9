/*
 * Plain holder filled field by field when a reply is parsed; T is the type of the data part, for
 * example ListJsonDataModel for user replies. A fresh instance has code 0, null message and
 * result, and null data, which the tests use to fake replies.
 */
package com.privofen.game.network.model;

/**
 * Every reply of the game service: {"code", "message", "result", "data"}. code 200 is success.
 */
public class JsonData<T> {
    private int code;
    private String message;
    private String result;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
