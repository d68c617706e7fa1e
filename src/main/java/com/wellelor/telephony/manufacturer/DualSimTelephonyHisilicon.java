/*
 * Adapts the DualSimTelephony base to a device whose multi-SIM telephony and SMS managers are
 * reached only by reflection. The constructor builds an MSimTelephonyManager instance by class
 * name. Every query then passes that object and the slot index straight to the base class's reflex
 * helpers, without converting to subscription ids. SMS goes through MSimSmsManager, also found by
 * name. performCall, listenPhoneState and both SMS methods call the base implementation after
 * their own work, whether that work succeeded or failed.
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

public class DualSimTelephonyHisilicon extends DualSimTelephony {
	/**
	 * Stays null if the class or its Context constructor cannot be found or fails; isEffManager
	 * reports this.
	 */
	private Object mLocalTelephonyManager = null;

	public DualSimTelephonyHisilicon(Context context) {
		super(context);
		try {
			// Each listed reflective exception is printed and swallowed, so construction continues
			// with a null manager.
			Class<?> managerClass = Class
					.forName("android.telephony.MSimTelephonyManager");
			mLocalTelephonyManager = managerClass.getConstructor(
					Context.class).newInstance(context);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public boolean isEffManager() {
		return mLocalTelephonyManager != null;
	}

	@Override
	public boolean isDualSimPhone() {
		// True only when both slots report SIM_STATE_READY right now.
		return isSimEnabled(0) && isSimEnabled(1);
	}

	@Override
	public boolean isSimEnabled(int slotId) {
		// Only SIM_STATE_READY counts as enabled; every other state reads as disabled.
		int simState = reflexInt(mLocalTelephonyManager, "getSimState", slotId);
		return simState == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public int getSimState(int slotId) {
		return reflexInt(mLocalTelephonyManager, "getSimState", slotId);
	}

	@Override
	public void performCall(String phoneNumber, int slot) {
		try {
			// Dialing starts only for a ready slot, but super.performCall runs afterwards
			// regardless.
			if (isSimEnabled(slot)) {
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.fromParts("tel", phoneNumber,
								null));
				// The slot is passed under two extra keys for the dialer to read.
				intent.putExtra("subscription", slot);
				intent.putExtra("com.android.phone.ShowDialpadSub", slot);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.performCall(phoneNumber, slot);
	}

	@Override
	public boolean endCall() {
		return super.endCall();
	}

	@Override
	public int getCallState(int slot) {
		// Here getCallState takes the slot index, not a subscription id.
		return reflexInt(mLocalTelephonyManager, "getCallState", slot);
	}
	
	@Override
	public void listenPhoneState(PhoneStateListener phoneStateListener, int events, int subscription) {
		try {
			// getDeclaredMethod finds only a listen declared on the runtime class itself, not an
			// inherited one. The full events mask is forwarded, and subscription is not passed to
			// it.
			mLocalTelephonyManager.getClass()
					.getDeclaredMethod("listen", PhoneStateListener.class, int.class)
					.invoke(mLocalTelephonyManager, phoneStateListener, new Integer(events));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		super.listenPhoneState(phoneStateListener, events, subscription);
	}

	@Override
	public String getOperatorName(int slotId) {
		String operatorName = "";
		// Read by slot index; a null result yields an empty name.
		String simOperator = reflexString(mLocalTelephonyManager,
				"getSimOperator", slotId);
		if (simOperator == null)
			return operatorName;
		// Codes are matched as exact strings, and this table lists one more code for the third
		// name than the other handset class does; unknown codes return an empty name.
		if (simOperator.equals("46000") || simOperator.equals("46002")
				|| simOperator.equals("46007")) {
			operatorName = "中国移动";
		} else if (simOperator.equals("46001")) {
			operatorName = "中国联通";
		} else if (simOperator.equals("46003") || simOperator.equals("46011")) {
			operatorName = "中国电信";
		}
		return operatorName;
	}

	@Override
	public String getDeviceId(int slotId) {
		return reflexString(mLocalTelephonyManager, "getDeviceId", slotId);
	}

	@Override
	public Uri getSimUri(int slotId) {
		// Slots 0 and 1 get fixed iccmsim content URIs; other slots use the base URI.
		if (slotId == 0) {
			return Uri.parse("content://iccmsim/adn");
		} else if (slotId == 1) {
			return Uri.parse("content://iccmsim/adn_sub2");
		}
		return super.getSimUri(slotId);
	}

	@Override
	public boolean sendSMS(String destinationAddress, String scAddress,
			String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent, int subscription) {
		try {
			// When MSimSmsManager is absent, the exception is printed and only the base sendSMS
			// below runs.
			Class<?> smsManagerExClass = Class
					.forName("android.telephony.MSimSmsManager");
			Object smsManagerEx = smsManagerExClass.getDeclaredMethod(
					"getDefault").invoke(null);
			ArrayList<String> texts = (ArrayList<String>) smsManagerExClass
					.getDeclaredMethod("divideMessage", String.class).invoke(
							smsManagerEx, text);
			Method send = smsManagerExClass.getDeclaredMethod(
					"sendTextMessage", String.class, String.class, String.class,
					PendingIntent.class, PendingIntent.class, int.class);
			// Each part from divideMessage goes out as a separate single-part send with the same
			// two PendingIntents.
			for (int i = 0; i < texts.size(); i++) {
				send.invoke(smsManagerEx, destinationAddress, scAddress,
						texts.get(i), sentIntent, deliveryIntent, subscription);
			}
			// The message is saved only when every part was handed over without an exception.
			SMSUtils.saveMessage(mContext, destinationAddress, text);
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
		// The returned value always comes from the base class, after either success or failure.
		return super.sendSMS(destinationAddress, scAddress, text, sentIntent,
				deliveryIntent, subscription);
	}

	@Override
	public boolean sendMultipartTextSMS(String destinationAddress,
			String scAddress, String text,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents, int subscription) {
		if (text == null) {
			return false;
		}
		// Texts of 0 to 69 characters go through sendSMS with only the first intent of each list.
		// If either list is null, both intents become null; otherwise each list must be non-empty.
		if (text.length() < 70) {
			if (sentIntents == null || deliveryIntents == null) {
				return sendSMS(destinationAddress, scAddress, text, null, null,
						subscription);
			} else {
				return sendSMS(destinationAddress, scAddress, text,
						sentIntents.get(0), deliveryIntents.get(0),
						subscription);
			}
		}
		try {
			// 通过反射获取系统的mSmsManager类
			Class<?> smsManagerExClass = Class
					.forName("android.telephony.MSimSmsManager");

			Object smsManagerEx = smsManagerExClass
					.getDeclaredMethod("getDefault").invoke(null);

			// 短信拆分
			ArrayList<String> texts = (ArrayList<String>) smsManagerExClass
					.getDeclaredMethod("divideMessage", String.class).invoke(
							smsManagerEx, text);


			// A single multipart call takes all parts and the caller's intent lists as given.
			Method send = smsManagerExClass.getDeclaredMethod(
					"sendMultipartTextMessage", String.class, String.class,
					ArrayList.class, ArrayList.class, ArrayList.class, int.class);
			send.invoke(smsManagerEx, destinationAddress,
					scAddress, texts, sentIntents, deliveryIntents, subscription);
			SMSUtils.saveMessage(mContext, destinationAddress, text);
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
		return super.sendMultipartTextSMS(destinationAddress, scAddress, text,
				sentIntents, deliveryIntents, subscription);
	}

	@Override
	public int getDefaultSimId() {
		// The first ready slot wins; 0 is the fallback when neither slot is ready.
		if(isSimEnabled(0)) return 0;
		if(isSimEnabled(1)) return 1;
		return 0;
	}

}
