/*
 * Holds one process-wide NotificationListener; registering replaces the previous one, null
 * registrations are ignored, and PushService reads it through the package-level getter.
 */
package cn.com.dallanor.util;

import cn.com.dallanor.api.NotificationListener;

public class ListenerManager {
    private static NotificationListener recvListener;
    
    protected static NotificationListener getRecvListener() {
        return recvListener;
    }
    
    public static void registerReceiver (NotificationListener listener) {
        if (listener != null) {
            recvListener = listener;
        }
    }
}
