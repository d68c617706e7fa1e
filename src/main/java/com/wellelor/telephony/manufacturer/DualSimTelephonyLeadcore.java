/*
 * Adapts DualSimTelephony to a device whose TelephonyManager and SmsManager expose slot-indexed
 * methods with an MSMS suffix, each reached by reflection with the slot index as the extra
 * argument. isSimEnabled reads getSimStateMSMS and gates performCall and getDefaultSimId. SMS goes
 * through the default SmsManager's sendTextMessageMSMS or sendMultipartTextMessageMSMS, then the
 * message is saved and the base class result returned. performCall only starts the dial intent and
 * does not call the base performCall.
 */
package com.wellelor.telephony.manufacturer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.wellelor.telephony.DualSimTelephony;
import com.wellelor.telephony.SMSUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * LEADCORE本地接口<br />
 */
public class DualSimTelephonyLeadcore extends DualSimTelephony {

	/**
	 * Obtained once in the constructor and used as the target of every MSMS reflective call; it
	 * may be null.
	 */
	private TelephonyManager mLocalTelephonyManager;

	public DualSimTelephonyLeadcore(Context context) {
		super(context);
		mLocalTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * True only when the constructor got a TelephonyManager from the context.
	 */
	public boolean isEffManager() {
		return mLocalTelephonyManager != null;
	}

	@Override
	public boolean isDualSimPhone() {
		return isSimEnabled(0) && isSimEnabled(1);
	}

	@Override
	public boolean isSimEnabled(int simId) {
		// Reads getSimStateMSMS directly rather than through getSimState, so overriding
		// getSimState does not change this result.
		int simState = reflexInt(mLocalTelephonyManager, "getSimStateMSMS",
				simId);
		// Only SIM_STATE_READY counts as enabled, and every other value counts as disabled.
		if (simState == TelephonyManager.SIM_STATE_READY) {
			return true;
		}

		return false;
	}

	@Override
	public int getSimState(int simId) {
		return reflexInt(mLocalTelephonyManager, "getSimStateMSMS", simId);
	}

	@Override
	public void performCall(String phoneNumber, int simId) {
		try {
			// Only a ready slot gets a dial intent, with the slot index in the linkID extra.
			// Caught exceptions are printed and nothing else happens.
			if (isSimEnabled(simId)) {
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.fromParts("tel", phoneNumber, null));
				intent.putExtra("linkID", simId);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean endCall() {
		return super.endCall();
	}

	@Override
	public int getCallState(int simId) {
		// Call state is read per slot through getCallStateMSMS.
		return reflexInt(mLocalTelephonyManager, "getCallStateMSMS", simId);
	}

	@Override
	public void listenPhoneState(PhoneStateListener listener, int events,
			int simId) {
		Method method;
		try {
			// listen is looked up on the runtime class of the telephony service, and events is
			// boxed for invoke, since Integer.TYPE matches an int parameter. simId is not passed
			// to this call.
			Object telephonyService = mContext.getSystemService(Context.TELEPHONY_SERVICE);
			Class<? extends Object> telephonyClass = telephonyService.getClass();
			method = telephonyClass.getMethod("listen", new Class[]{PhoneStateListener.class,Integer.TYPE});
			method.invoke(telephonyService, listener,new Integer(events));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// The base listenPhoneState runs after the reflective attempt, whether or not it
		// succeeded.
		super.listenPhoneState(listener, events, simId);
	}

	@Override
	public String getOperatorName(int simId) {
		String ret = "";
		// The operator code is fetched per slot through getSimOperatorMSMS.
		String operator = reflexString(mLocalTelephonyManager,
				"getSimOperatorMSMS", simId);
		// Only the listed codes map to labels. Any unlisted code and a null code both yield the
		// empty string rather than the code itself.
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007")) {
				ret = "中国移动";
			}
			else if (operator.equals("46001")) {
				ret = "中国联通";
			}
			else if (operator.equals("46003")) {
				ret = "中国电信";
			} 
		}
		return ret;
	}

	@Override
	public String getDeviceId(int simId) {
		// The device id comes from getDeviceIdMSMS with the slot index.
		return reflexString(mLocalTelephonyManager, "getDeviceIdMSMS", simId);
	}

	@Override
	public Uri getSimUri(int simId) {
		Uri simUri = null;

		// Slots 0 and 1 use fixed content URIs, and other ids defer to the base class.
		if (simId == 0) {
			simUri = Uri.parse("content://icc/adn1");
		} else if (simId == 1) {
			simUri = Uri.parse("content://icc/adn2");
		} else {
			simUri = super.getSimUri(simId);
		}

		return simUri;
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public boolean sendSMS(String destAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent, int simId) {
		try {
			Class<?> c = Class.forName("android.telephony.SmsManager");
			// The default SmsManager is used, and the slot index is passed as the trailing int
			// argument of sendTextMessageMSMS.
			Method getSmsManager = c.getDeclaredMethod("getDefault");
			Object smsManager = getSmsManager.invoke(null);
			Method divideMessage = c.getDeclaredMethod("divideMessage",
					String.class);
			ArrayList<String> divideContents = (ArrayList<String>) divideMessage
					.invoke(smsManager, text);
			Method sendTextMessage = c
					.getDeclaredMethod("sendTextMessageMSMS", String.class,
							String.class, String.class, PendingIntent.class,
							PendingIntent.class, int.class);
			// Each divided part is sent on its own with the same intents and slot index.
			for (int i = 0; i < divideContents.size(); i++) {
				sendTextMessage.invoke(smsManager, destAddress, scAddress,
						divideContents.get(i), sentIntent, deliveryIntent,
						simId);
			}
			SMSUtils.saveMessage(mContext, destAddress, text);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Returns the base sendSMS result after the reflective attempt or a caught exception.
		return super.sendSMS(destAddress, scAddress, text, sentIntent,
				deliveryIntent, simId);
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public boolean sendMultipartTextSMS(String destAddress, String scAddress,
			String text, ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents, int simId) {
		if (text == null) {
			return false;
		}
		// Texts under 70 characters take the sendSMS path. Non-null lists contribute their element
		// 0, so empty lists would throw IndexOutOfBoundsException.
		if (text.length() < 70) {
			if (sentIntents == null || deliveryIntents == null) {
				return sendSMS(destAddress, scAddress, text, null, null, simId);
			} else {
				return sendSMS(destAddress, scAddress, text,
						sentIntents.get(0), deliveryIntents.get(0), simId);
			}
		}
		try {
			Class<?> c = Class.forName("android.telephony.SmsManager");
			Method getSmsManager = c.getDeclaredMethod("getDefault");
			Object smsManager = getSmsManager.invoke(null);
			Method divideMessage = c.getDeclaredMethod("divideMessage",
					String.class);
			ArrayList<String> divideContents = (ArrayList<String>) divideMessage
					.invoke(smsManager, text);
			// Long texts go in one sendMultipartTextMessageMSMS call carrying the caller's intent
			// lists and the slot index.
			Method sendMultipartMessage = c
					.getDeclaredMethod("sendMultipartTextMessageMSMS",
							String.class, String.class, ArrayList.class,
							ArrayList.class, ArrayList.class, int.class);
			sendMultipartMessage.invoke(smsManager, destAddress, scAddress,
					divideContents, sentIntents, deliveryIntents, simId);
			SMSUtils.saveMessage(mContext, destAddress, text);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return super.sendMultipartTextSMS(destAddress, scAddress, text,
				sentIntents, deliveryIntents, simId);
	}

	@Override
	public int getDefaultSimId() {
		// Slot 0 first, then slot 1, and 0 again when neither is ready.
		if (isSimEnabled(0)) {
			return 0;
		} else if (isSimEnabled(1)) {
			return 1;
		} else {
			return 0;
		}
	}
}
