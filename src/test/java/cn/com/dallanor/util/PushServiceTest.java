/*
 * Drives the push service end to end: startPushService schedules a repeating alarm whose intent
 * starts PushService. A started service reads the last known network location, asks the push
 * server and passes each new message, as JSON text, to the receiver registered with
 * PushNotification. Ids of warnings still valid are kept by PushUtil and sent with the next ask,
 * so a second run delivers nothing twice. Without a network the service cancels its alarm instead.
 */
package cn.com.dallanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import cn.com.dallanor.SdkTestBase;
import cn.com.dallanor.api.PushNotification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.PushMsgHandler;

public class PushServiceTest extends SdkTestBase {

    /**
     * Shadow of the alarm service, used to read the alarms the SDK schedules or cancels.
     */
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    @Test
    public void scheduledServiceLocatesAsksAndHandsMessagesOnOnce() throws Exception {
        final List<String> messages = new CopyOnWriteArrayList<String>();
        PushNotification.registerReceiver(messages::add);
        PushNotification.startPushService(context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Runs every fifteen minutes: 15 × 60 × 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PushService.class.getName(), intent.getComponent().getClassName());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.41);
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // The messages arrive later than startCommand returns, hence the wait for both of them.
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        await(() -> messages.size() == 2);
        JSONObject first = new JSONObject(messages.get(0));
        assertEquals("1001 北京市气象台发布大风蓝色预警信号", first.getInt("id") + " " + first.getString("title"));
        // The delivered message carries no e key.
        assertFalse(first.has("e"));
        assertEquals(1002, new JSONObject(messages.get(1)).getInt("id"));

        // the valid ids are remembered and sent with the next ask, which then brings nothing new
        PushMsgHandler push = (PushMsgHandler) server.host("msg.push-service.example");
        int asked = push.asks().size();
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 2);
        await(() -> push.asks().size() > asked);
        // The ask carries longitude, then latitude of the location, then the remembered ids joined
        // by commas; the ask text doubles as the failure message.
        assertTrue(push.asks().get(asked), push.asks().get(asked).contains("|116.41,39.91|1001,1002|"));
        // Gives a late, duplicate delivery time to arrive before checking that none did.
        Thread.sleep(300);
        assertEquals(2, messages.size());
    }

    @Test
    public void withoutNetworkTheServiceCancelsItsAlarm() {
        PushNotification.startPushService(context);
        assertEquals(1, alarms.getScheduledAlarms().size());
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        // The one alarm scheduled above has been cancelled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void validWarningsDropExpiredAndDuplicateIds() throws Exception {
        // Id 8's negative third argument makes it already expired and the second 7 is a duplicate,
        // leaving 7 and 9 in the order saved.
        PushUtil.saveValidWarning(context, 7, 60000);
        PushUtil.saveValidWarning(context, 8, -1000);
        PushUtil.saveValidWarning(context, 7, 60000);
        PushUtil.saveValidWarning(context, 9, 60000);
        assertEquals("7,9", PushUtil.getValidWarning(context));
        assertEquals(2, new JSONArray(PushUtil.getWarning(context)).length());
    }
}
