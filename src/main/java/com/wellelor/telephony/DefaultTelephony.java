/*
 * Implements BoyTelephony for a single-SIM phone on top of the platform TelephonyManager and
 * SmsManager, and ignores every simSlot argument. A call is placed by starting an ACTION_CALL
 * intent. Ending a call and showing the call screen both fetch the internal ITelephony binder by
 * reflection. Outgoing texts are split by SmsManager, and the full text is then stored through
 * SMSUtils.saveMessage.
 */
package com.wellelor.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class DefaultTelephony implements BoyTelephony {

	private TelephonyManager mTelManager = null;
	private Context mContext = null;

	public DefaultTelephony(Context context) {
		this.mContext = context;
		// Fetched once in the constructor; every query below reads this same manager.
		mTelManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public boolean isSimEnabled(int simSlot) {
		// Any state other than SIM_STATE_READY, for example absent or PIN-locked, counts as
		// disabled.
		return mTelManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public void performCall(String phonenum, int simSlot) {
		// ACTION_CALL dials at once instead of opening the dialer, and it needs the CALL_PHONE
		// permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonenum));
		mContext.startActivity(intent);
	}

	@Override
	public boolean endCall(){
		try {
			// The phone service binder is only reachable through the hidden ServiceManager
			Class<?> c = Class.forName("android.os.ServiceManager");
			Method method = c.getMethod("getService", String.class);
			IBinder binder = (IBinder) method.invoke(null, Context.TELEPHONY_SERVICE);
			ITelephony.Stub.asInterface(binder).endCall();
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public int getCallState(int simSlot) {
		return mTelManager.getCallState();
	}

	@Override
	public void listenPhoneState(PhoneStateListener phoneStateListener, int events, int simSlot) {
		mTelManager.listen(phoneStateListener, events);
	}

	@Override
	public String getOperatorName(int simSlot) {
		return mTelManager.getSimOperatorName();
	}

	@Override
	public String getDeviceId(int simSlot) {
		return mTelManager.getDeviceId();
	}

	@Override
	public Uri getSimUri(int simSlot) {
		return Uri.parse("content://icc/adn");
	}

	@Override
	public boolean sendSMS(String destAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent, int simSlot) {
		// Every part is sent with the same sentIntent and deliveryIntent, so the caller gets one
		// callback per part, all on the same PendingIntent.
		ArrayList<String> msgList = SmsManager.getDefault().divideMessage(text);
		for (int i = 0; i < msgList.size(); i++) {
			SmsManager.getDefault().sendTextMessage(destAddress, scAddress, msgList.get(i), sentIntent,
					deliveryIntent);
		}
		// The full unsplit text is saved once, after all parts have been handed to SmsManager, and
		// the method reports true whatever the send did.
		SMSUtils.saveMessage(mContext, destAddress, text);
		return true;
	}

	@Override
	public boolean sendMultipartTextSMS(String destAddress, String scAddress, String text,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int simSlot) {
		if (text == null) {
			return false;
		}
		// For example, a 50-character text takes the single-message path and uses only the first
		// entry of each intent list. A text of 70 characters or more goes out as one multipart
		// message.
		if (text.length() < 70) {
			// If either list is null, both intents are dropped, so an intent is never paired with
			// a missing partner.
			if (sentIntents == null || deliveryIntents == null) {
				return sendSMS(destAddress, scAddress, text, null, null, simSlot);
			}
			return sendSMS(destAddress, scAddress, text, sentIntents.get(0), deliveryIntents.get(0), simSlot);
		} else {
			ArrayList<String> msgList = SmsManager.getDefault().divideMessage(text);
			SmsManager.getDefault().sendMultipartTextMessage(destAddress, scAddress, msgList, sentIntents,
					deliveryIntents);
			SMSUtils.saveMessage(mContext, destAddress, text);
		}
		return true;
	}

	@Override
	public void showCallScreenWithDialpad(boolean showDialpad) {
		try {
			Class<?> c = Class.forName("android.os.ServiceManager");
			Method method = c.getMethod("getService", String.class);
			IBinder binder = (IBinder) method.invoke(null, Context.TELEPHONY_SERVICE);
			ITelephony.Stub.asInterface(binder).showCallScreenWithDialpad(showDialpad);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getSimState(int simSlot) {
		return mTelManager.getSimState();
	}

	@Override
	public int getDefaultSimId() {
		// With one SIM, slot 0 is reported as the default.
		return 0;
	}

	@Override
	public boolean isDualSimPhone() {
		return false;
	}

	@Override
	public boolean isSupportSelectSimcardForCall() {
		return false;
	}

}
