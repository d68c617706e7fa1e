/*
 * Background service that, when started with a network available, waits for a BDLocationUtil
 * location callback and then, on a separate thread, posts the user ID, cached location,
 * still-valid warning IDs and app key to a push server. Each warning in a successful reply is
 * recorded through PushUtil and, with its "e" field removed, handed as JSON text to the registered
 * NotificationListener on a single-thread executor, so listener calls run one at a time in
 * submission order. Without a network it instead cancels any alarm set to start this service;
 * onDestroy shuts the executor down.
 */
package cn.com.dallanor.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {
    /**
     * One thread keeps listener callbacks serialized; created in the constructor and shut down in
     * onDestroy.
     */
    private ExecutorService listenerExecutor;

    public PushService() {
        listenerExecutor = Executors.newSingleThreadExecutor();
    }

    public void onCreate() {

    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.ceratePNLog(PushService.this, "PushService onStart");
        if (TrafficStatsUtil.isNetworkAvailable(this)) {
            // The server request starts only inside onReceiveLocation, so nothing is sent until
            // the location callback fires.
            new BDLocationUtil(PushService.this){
                @Override
                protected void onReceiveLocation() {
                    new UpdataNotificationThread().start();
                }
            }.getLocation();
        } else {
            //网络不可用时取消定时唤醒
            stopAlarm(this);
        }
    }

    private class ListenrNotification implements Runnable {
        private String msg;

        public ListenrNotification (String msg) {
            this.msg = msg;
        }
        @Override
        public void run() {
            // call listener here
            if (ListenerManager.getRecvListener() != null) {
                ListenerManager.getRecvListener().processMessage(msg);
            }
        }
    }

    private void processMessage(JSONObject message) {
        // The "e" value has already been passed to saveValidWarning, so the listener receives the
        // warning without it.
        message.remove("e");
        listenerExecutor.submit(new ListenrNotification(message.toString()));
    }

    class UpdataNotificationThread extends Thread {
        public void run() {
            Log.ceratePNLog(PushService.this, "notificationThread run");
            // Builds "|userId|location|ids|appKey|", e.g. "|123456789012345|loc|7,9|key|"; a null
            // location is concatenated as the text "null".
            String param = "|" + UserIdUtil.getUserId(PushService.this) + "|" +
                    PushUtil.getLoc(PushService.this) + "|" + PushUtil.getValidWarning(PushService.this) +
                    "|" + AuthorizeUtil.getAppKey(PushService.this) + "|";
            String result = checkNotificationFromServer(param);
            // "error" is NetworkUtility's failure marker; any other reply is parsed, and a
            // non-JSON one ends in the caught JSONException.
            if(!"error".equals(result)){
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("s");
                    // Only status 1 carries warnings, in the "d" array.
                    if (status == 1) {
                        JSONArray warnings = json.optJSONArray("d");
                        for(int j = 0; j< warnings.length(); ++j) {
                            JSONObject warning = warnings.optJSONObject(j);
                            int id = warning.optInt("id");
                            long deadline = warning.optLong("e");
                            // Each id is saved with its expiry before dispatch, so the next
                            // request reports it among the valid warnings.
                            PushUtil.saveValidWarning(PushService.this, id, deadline);
                            processMessage(warning);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String checkNotificationFromServer(String checkParam) {
        String result;
        Log.ceratePNLog(PushService.this, "send param:" + checkParam);
        NetworkUtility nu = new NetworkUtility();
        String serverUrl = "http://msg.push-service.example/gpns/msg/get";
        // Sends the parameter encrypted but uncompressed, and decrypts the reply without
        // decompressing it.
        result = nu.post(serverUrl, checkParam, false, true, true,
                false);
        Log.ceratePNLog(PushService.this, "receive:" + result);
        return result;
    }

    private void stopAlarm(Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Rebuilds a PendingIntent with the same request code 0 and target so AlarmManager can
        // match and cancel the alarm.
        am.cancel(PendingIntent.getService(context, 0, new Intent(context,
                PushService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        Log.ceratePNLog(PushService.this, "PushService close");
    }

    private void stop() {
        listenerExecutor.shutdown();
    }

    @Override
    public void onDestroy() {
        stop();
    }
}
