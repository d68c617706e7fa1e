/*
 * Implements the dual-SIM operations against the "phone_msim" system service. That service is held
 * as a plain Object, so each per-slot query goes through the inherited reflex helpers with the
 * slot index. Calls carry the slot index in a "subscription" extra, phone-state listening goes to
 * the ordinary "phone" service, and messages use MSimSmsManager loaded by name. After the call,
 * listen and send attempts the base class's version is also invoked, and for sends its result is
 * returned. Known operator codes map to fixed display names, and unknown codes give an empty
 * string.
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

public class DualSimTelephonyQaulcomn extends DualSimTelephony {
	/**
	 * Typed as Object, so it is only used through reflection; it is null when getSystemService
	 * does not know the name, which isEffManager reports.
	 */
	private Object mLocalTelephonyManager;

	public DualSimTelephonyQaulcomn(Context ctx) {
		super(ctx);
		mLocalTelephonyManager = ctx.getSystemService("phone_msim");
	}

	public boolean isEffManager() {
		return mLocalTelephonyManager != null;
	}

	@Override
	public boolean isDualSimPhone() {
		return isSimEnabled(0) && isSimEnabled(1);
	}

	@Override
	public boolean isSimEnabled(int simId) {
		int simState = reflexInt(mLocalTelephonyManager, "getSimState", simId);
		// Only SIM_STATE_READY counts as enabled.
		return simState == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public int getSimState(int simId) {
		return reflexInt(mLocalTelephonyManager, "getSimState", simId);
	}

	@Override
	public void performCall(String number, int simId) {
		try {
			if (isSimEnabled(simId)) {
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.fromParts("tel", number, null));

				// The slot index goes in the "subscription" extra. The base performCall below runs
				// whether or not the slot was ready.
				intent.putExtra("subscription", simId);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.performCall(number, simId);
	}

	@Override
	public boolean endCall() {
		return super.endCall();
	}

	@Override
	public int getCallState(int simId) {
		// Passes the slot index to the reflective getCallState.
		return reflexInt(mLocalTelephonyManager, "getCallState", simId);
	}

	@Override
	public void listenPhoneState(PhoneStateListener listener, int state,
			int simId) {
		try {
			// Registers on the default "phone" service and does not pass simId to it; the slot
			// only reaches the base listenPhoneState afterwards.
			Object systemService = mContext.getSystemService("phone");
			systemService.getClass().getMethod("listen",
					new Class[] { PhoneStateListener.class, int.class })
					.invoke(systemService,
							new Object[] { listener, new Integer(state) });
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
		// Maps the SIM operator code from getSimOperator(slot): three codes map to one name and
		// two others to their own. Unknown or null codes give an empty string, whereas
		// DualSimTelephonyMTK5 returns the raw value.
		String operator = reflexString(mLocalTelephonyManager, "getSimOperator",
				simId);
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007")) {
				name = "中国移动";
			} else if (operator.equals("46001")) {
				name = "中国联通";
			} else if (operator.equals("46003")) {
				name = "中国电信";
			}
		}
		return name;
	}

	@Override
	public String getDeviceId(int simId) {
		return reflexString(mLocalTelephonyManager, "getDeviceId", simId);
	}

	@Override
	public Uri getSimUri(int simId) {
		// Slots 0 and 1 get fixed iccmsim content URIs, and other ids use the base class.
		if (simId == 0) {
			return Uri.parse("content://iccmsim/adn");
		} else if (simId == 1) {
			return Uri.parse("content://iccmsim/adn_sub2");
		}
		return super.getSimUri(simId);
	}

	@Override
	public boolean sendSMS(String destinationAddress, String scAddress,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent,
			int slotId) {
		try {
			// MSimSmsManager is loaded by name; any reflective failure is printed and leaves only
			// the base send below.
			Class<?> manager = Class.forName("android.telephony.MSimSmsManager");
			Method getSmsManager = manager.getDeclaredMethod("getDefault", new Class[] {});
			Object smsManager = getSmsManager.invoke(null, new Object[] {});
			Method divideMessage = manager.getDeclaredMethod("divideMessage",
					new Class[] { String.class });

			ArrayList<String> divideArray = (ArrayList<String>) divideMessage
					.invoke(smsManager, new Object[] { text });
			Method sendMessage = manager.getDeclaredMethod("sendTextMessage", new Class[] {
					String.class, String.class, String.class,
					PendingIntent.class, PendingIntent.class, int.class });
			// Each part goes out in its own sendTextMessage call on slotId, with the same
			// sentIntent and deliveryIntent every time.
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
		// The base sendSMS always follows the reflective attempt, and its result is returned.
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
		// Texts under 70 characters take the single-message path with the first intent of each
		// list. For example, a 100-character text goes to the multipart branch instead.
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
				Class<?> manager = Class
						.forName("android.telephony.MSimSmsManager");
								Method getSmsManager = manager.getDeclaredMethod("getDefault", new Class[] {});
								Object smsManager = getSmsManager.invoke(null, new Object[] {});

								Method divideMessage = manager.getDeclaredMethod("divideMessage",
										new Class[] { String.class });
								ArrayList<String> divideArray = (ArrayList<String>) divideMessage
										.invoke(smsManager, new Object[] { text });
								// Sends all divided parts in one sendMultipartTextMessage call
								// with both intent lists and the slot, and then saves the full
								// text once.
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

			// The base multipart send runs after the attempt and supplies the result.
			return super.sendMultipartTextSMS(destinationAddress, scAddress,
					text, sentIntents, deliveryIntents, slotId);
		}
	}

	@Override
	public int getDefaultSimId() {
		// Prefers slot 0, then slot 1; when neither is ready it returns 0.
		if (isSimEnabled(0)) {
			return 0;
		} else if (isSimEnabled(1)) {
			return 1;
		}
		return 0;
	}
}
