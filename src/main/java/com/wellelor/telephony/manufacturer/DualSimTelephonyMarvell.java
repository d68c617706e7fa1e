/*
 * Implements the dual-SIM operations against a second telephony service fetched under the name
 * "phone2", calling its Ds-suffixed per-slot methods by reflection. SIM state, call state,
 * phone-state listening and operator names all pass the slot index straight to that service, while
 * outgoing calls carry the slot in a "subscription" intent extra. Messages go through the platform
 * SmsManager by reflection; the base class's send is then also called, and its result is returned.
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

public class DualSimTelephonyMarvell extends DualSimTelephony {
	/**
	 * Service obtained under "phone2"; getSystemService gives null for a name it does not know,
	 * which isEffManager reports.
	 */
	private TelephonyManager mLocalTelephonyManager;

	public DualSimTelephonyMarvell(Context ctx) {
		super(ctx);
		mLocalTelephonyManager = (TelephonyManager) ctx
				.getSystemService("phone2");
	}

	public boolean isEffManager() {
		return mLocalTelephonyManager != null;
	}

	@Override
	public boolean isDualSimPhone() {
		// Both slots must report SIM_STATE_READY.
		return isSimEnabled(0) && isSimEnabled(1);
	}

	@Override
	public boolean isSimEnabled(int simId) {
		// Reads the slot state through the reflective getSimStateDs(slot).
		int simState = reflexInt(mLocalTelephonyManager, "getSimStateDs",
				simId);
		return (simState == TelephonyManager.SIM_STATE_READY);
	}

	@Override
	public int getSimState(int simId) {
		return reflexInt(mLocalTelephonyManager, "getSimStateDs", simId);
	}

	@Override
	public void performCall(String number, int simId) {
		try {
			// Dials only when the slot is ready. Otherwise nothing happens, since this override
			// has no base fallback.
			if (isSimEnabled(simId)) {
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.fromParts("tel", number, null));
				// The slot index itself goes in the "subscription" extra, not a subscription id.
				intent.putExtra("subscription", simId);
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
		// Reads the call state of the slot through getCallStateDs, passing the slot index.
		return reflexInt(mLocalTelephonyManager, "getCallStateDs", simId);
	}

	@Override
	public void listenPhoneState(PhoneStateListener listener, int state,
			int simId) {
		try {
			// Calls listenDs(slot, listener, events) by reflection; the catches below print the
			// error and continue, and then the base listenPhoneState also runs.
			mLocalTelephonyManager.getClass().getMethod("listenDs",
					new Class[] { int.class, PhoneStateListener.class, int.class })
					.invoke(mLocalTelephonyManager,
							new Object[] { new Integer(simId), listener,
									new Integer(state) });
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		super.listenPhoneState(listener, state, simId);
	}

	@Override
	public String getOperatorName(int simId) {
		String name = "";
		// Compares the network operator name from getNetworkOperatorNameDs, lower-cased, against
		// two fixed names. Any other name, or null, gives an empty string rather than the raw
		// name.
		String operator = reflexString(mLocalTelephonyManager,
				"getNetworkOperatorNameDs", simId);
		if (operator != null) {
			if (operator.toLowerCase().equals("china mobile")) {
				name = "中国移动";
			} else if (operator.toLowerCase().equals("chn-unicom")) {
				name = "中国联通";
			}
		}
		return name;

	}

	@Override
	public String getDeviceId(int simId) {
		return mLocalTelephonyManager.getDeviceId();
	}

	@Override
	public Uri getSimUri(int simId) {
		return super.getSimUri(simId);
	}

	@Override
	public boolean sendSMS(String destinationAddress, String scAddress,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent,
			int slotId) {
		try {
			// The sendTextMessage overload with a trailing int slot is looked up on the platform
			// SmsManager; if it is missing, the NoSuchMethodException is printed and only the base
			// send runs.
			Class<?> manager = Class.forName("android.telephony.SmsManager");
			Method getSmsManager = manager.getDeclaredMethod("getDefault", new Class[] {});
			Object smsManager = getSmsManager.invoke(null, new Object[] {});
			Method divideMessage = manager.getDeclaredMethod("divideMessage",
					new Class[] { String.class });

			ArrayList<String> divideArray = (ArrayList<String>) divideMessage
					.invoke(smsManager, new Object[] { text });
			Method sendMessage = manager.getDeclaredMethod("sendTextMessage", new Class[] {
					String.class, String.class, String.class,
					PendingIntent.class, PendingIntent.class, int.class });
			// Each divided part is sent on its own with the same sent and delivery intents, and
			// the full text is saved only after the loop completes.
			for (int i = 0; i < divideArray.size(); i++) {
				sendMessage
						.invoke(smsManager, new Object[] {
								destinationAddress, scAddress,
								divideArray.get(i), sentIntent, deliveryIntent, slotId });
			}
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
		// The base sendSMS runs after the reflective attempt and supplies the returned value.
		return super.sendSMS(destinationAddress, scAddress, text, sentIntent,
				deliveryIntent, slotId);
	}

	@Override
	public boolean sendMultipartTextSMS(String destinationAddress,
			String scAddress, String text, ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents, int slotId) {
		if (text == null) {
			return false;
		}
		// Under 70 characters the text goes through sendSMS with the first intent of each list, or
		// with none when either list is null.
		if (text.length() < 70) {
			if (sentIntents != null && deliveryIntents != null) {
				return sendSMS(destinationAddress, scAddress, text,
						sentIntents.get(0), deliveryIntents.get(0), slotId);
			} else {
				return sendSMS(destinationAddress, scAddress, text, null, null,
						slotId);
			}
		} else {
			try {
				Class<?> manager = Class.forName("android.telephony.SmsManager");
				Method getSmsManager = manager.getDeclaredMethod("getDefault", new Class[] {});
				Object smsManager = getSmsManager.invoke(null, new Object[] {});

				Method divideMessage = manager.getDeclaredMethod("divideMessage",
						new Class[] { String.class });
				ArrayList<String> divideArray = (ArrayList<String>) divideMessage
						.invoke(smsManager, new Object[] { text });

				// Looks up the multipart overload with a trailing int slot and sends all parts in
				// one call, passing both intent lists unchanged.
				Method sendMessage = manager.getDeclaredMethod("sendMultipartTextMessage", new Class[] {
						String.class, String.class, ArrayList.class,
						ArrayList.class, ArrayList.class, int.class });
				sendMessage.invoke(smsManager, new Object[] {
						destinationAddress, scAddress, divideArray,
						sentIntents, deliveryIntents, slotId });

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
			// The base multipart send runs after the reflective attempt, and its result is
			// returned.
			return super.sendMultipartTextSMS(destinationAddress, scAddress,
					text, sentIntents, deliveryIntents, slotId);
		}
	}

	@Override
	public int getDefaultSimId() {
		// Prefers slot 0, then slot 1, and falls back to 0 when neither is ready.
		if (isSimEnabled(0)) {
			return 0;
		} else if (isSimEnabled(1)) {
			return 1;
		}
		return 0;
	}
}
