package com.tornero.push.tppoosh.utils;

/**
 * The app's listener for push tokens and messages, set with VTPServiceManager.setThirdPartyListener.
 */
public interface VThirdPartyServiceListener {

    void onTokenReceived(String serviceName, String token);

    void onMessageReceived(String serviceName, String message);
}
