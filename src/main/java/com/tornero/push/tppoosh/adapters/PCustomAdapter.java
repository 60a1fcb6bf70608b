package com.tornero.push.tppoosh.adapters;

/**
 * A push adapter: told of the token service, token updates and each message whose "adapkey" list
 * names it.
 */
public interface PCustomAdapter {

    void onTokenServiceCreated(String senderId);

    void onTokenUpdate(String senderId, String token);

    void onMessageReceived(String senderId, String message);

    void onMessageReceived(String senderId, byte[] message);

    void onMessagingServiceCreated(String senderId);
}
