package com.wellelor.telephony;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class SMSUtils {

	/**
	 * Puts a sent message into the sent box. A provider that refuses the insert is only logged.
	 */
	public static void saveMessage(Context context, String address, String body) {
		try {
			ContentValues values = new ContentValues();
			values.put("address", address);
			values.put("body", body);
			values.put("date", System.currentTimeMillis());
			values.put("read", 1);
			values.put("type", 2);
			context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
