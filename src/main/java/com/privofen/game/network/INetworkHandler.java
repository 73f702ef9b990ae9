/*
 * Receives each request's outcome: parsed model or null, status code, tag.
 */
package com.privofen.game.network;

public interface INetworkHandler {
    void networkCallback(Object object, int statusCode, int requestTag);
}
