/*
 * Keeps one static listener that token and message events are forwarded to, and events that arrive
 * before setThirdPartyListener is called are dropped. Topic subscription goes straight to
 * FirebaseMessaging and ignores serviceName and pck.
 */
package com.tornero.push.tppoosh.utils;

import com.google.firebase.messaging.FirebaseMessaging;

public class VTPServiceManager {

    /**
     * This one field is shared by all callers, and each set replaces the previous listener.
     */
    public static VThirdPartyServiceListener msglistener;

    public static void sendRegistrationToServer(String serviceName, String token) {
        if(msglistener!=null){
            msglistener.onTokenReceived(serviceName,token);
        }
    }

    public static  void subscribeToTopic(String serviceName,String pck,String topic){

        //in firebase only to subscribe topic
        FirebaseMessaging.getInstance().subscribeToTopic(topic);


    }

    public static boolean isServiceEnabled(String service){
        // Returns true for any service name, including null.
        return true;
    }

    public static void onMessageReceived(String serviceName, String message) {
        if(msglistener!=null){
            msglistener.onMessageReceived(serviceName,message);
        }

    }

    public static void setThirdPartyListener(VThirdPartyServiceListener listener) {
        msglistener = listener;
    }

}
