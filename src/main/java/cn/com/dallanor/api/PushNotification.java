/*
 * Schedules PushService to be started repeatedly by the system alarm service, and forwards
 * notification listeners to ListenerManager.
 */
package cn.com.dallanor.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.com.dallanor.util.ListenerManager;
import cn.com.dallanor.util.PushService;

public class PushNotification {
	
	/**
	 * Repeat period between push service starts, the platform's fifteen-minute interval.
	 */
	private static final long interval_warning = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
	
	public static void startPushService(Context context){
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intentService = new Intent(context, PushService.class);
		// Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent, so calling
		// startPushService again replaces the existing alarm instead of adding a second; the first
		// start comes about one second later and wakes the device.
		PendingIntent intentStartPushService = PendingIntent.getService(context, 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000l, 
				interval_warning, intentStartPushService);
	}
	
	public static void registerReceiver(NotificationListener notificationListener){
		ListenerManager.registerReceiver(notificationListener);
	}

}
