/*
 * Implements the dual-SIM operations on top of the default TelephonyManager. It reaches the
 * per-slot methods through the inherited reflex helpers and builds calls and messages by
 * reflection. The constructor resolves the subscription ids of slots 0 and 1 once, and those ids
 * steer outgoing calls, call-state queries and the routing of phone-state broadcasts. Call-state
 * events come from one shared BroadcastReceiver: listenPhoneState registers it for the first
 * listener and unregisters it once both slot listeners are cleared, and in between it forwards
 * each event to the listener stored for the matching subscription. Operator lookups map a few
 * fixed strings to fixed display names and otherwise return the raw value.
 */
package com.wellelor.telephony.manufacturer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.wellelor.telephony.DualConstants;
import com.wellelor.telephony.DualSimTelephony;
import com.wellelor.telephony.SMSUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class DualSimTelephonyMTK5 extends DualSimTelephony {

	/**
	 * Default telephony service behind the per-slot queries and listener calls; isEffManager
	 * reports whether it was obtained.
	 */
	private TelephonyManager mNativeTelMgr;

	/**
	 * Listener per slot, set by listenPhoneState and read by the receiver; null means no
	 * call-state callbacks for that slot.
	 */
	private PhoneStateListener mPhoneStateListenerSim1;
	private PhoneStateListener mPhoneStateListenerSim2;
	/**
	 * Subscription ids of slots 0 and 1, read once in the constructor and not refreshed
	 * afterwards; the receiver and performCall compare or send these values.
	 */
	private int mSub1Id;
	private int mSub2Id;

	/**
	 * Turns ACTION_PHONE_STATE_CHANGED broadcasts into onCallStateChanged calls on the slot
	 * listener whose subscription id matches the broadcast.
	 */
	private BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String state = intent
					.getStringExtra("state");
			String incomingNumber = intent
					.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

			int stateId = getCallStateByDesc(state);

			// A missing extra gives -1, which reaches no listener unless a slot id is also -1.
			// Slot 1's id is tested first, so if both ids are equal only the first listener is
			// called. For example, subscription 2 with mSub2Id 2 goes to the second listener.
			int sub = intent.getIntExtra("subscription", -1);
			if (sub == mSub1Id) {
				if (mPhoneStateListenerSim1 != null) {
					mPhoneStateListenerSim1.onCallStateChanged(stateId,
							incomingNumber);
				}
			} else if (sub == mSub2Id) {
				if (mPhoneStateListenerSim2 != null) {
					mPhoneStateListenerSim2.onCallStateChanged(stateId,
							incomingNumber);
				}
			}
		}
	};

	/**
	 * Keeps the receiver from being registered twice, or unregistered when it is not registered.
	 */
	private boolean mHasAddedBroadcast = false;


	public DualSimTelephonyMTK5(Context ctx) {
		super(ctx);
		mNativeTelMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		mSub1Id = getIntSubId(0);
		mSub2Id = getIntSubId(1);
	}

	public boolean isEffManager() {
		return mNativeTelMgr != null;
	}

	@Override
	public boolean isDualSimPhone() {
		// True only when both slots report SIM_STATE_READY, so a phone with one empty slot counts
		// as single-SIM here.
		return isSimEnabled(0) && isSimEnabled(1);
	}

	@Override
	public boolean isSimEnabled(int simId) {
		// Any state other than READY, such as absent or PIN-required, counts as disabled.
		int simState = reflexInt(mNativeTelMgr, "getSimState", simId);
		return (simState == TelephonyManager.SIM_STATE_READY);
	}

	@Override
	public int getSimState(int simId) {
		return reflexInt(mNativeTelMgr, "getSimState", simId);
	}

	@Override
	public void performCall(String number, int simId) {
		try {
			// Nothing is dialled here when the slot is not ready, but the base performCall below
			// still runs in every case that ends normally.
			if (isSimEnabled(simId)) {
				int sub = getIntSubId(simId);
				// The phone account handle selects the SIM the call goes out on
				Class<?> handle = Class
						.forName("android.telecom.PhoneAccountHandle");
				// Built by reflection from the telephony connection service component and the
				// subscription id as a string. If the class or constructor is missing, the
				// exception is caught below and no call intent is started.
				Parcelable phoneAccountHandle = (Parcelable) handle
						.getConstructor(ComponentName.class, String.class)
						.newInstance(
								new ComponentName("com.android.phone",
										"com.android.services.telephony.TelephonyConnectionService"),
										String.valueOf(sub));
				Intent intent = new Intent("android.intent.action.CALL");
				intent.setData(Uri.fromParts("tel", number,
						null));
				intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE",
						phoneAccountHandle);
				// Puts the same subscription id under every key in
				// DualConstants.EXTRA_SUBSCRIPTION_LIST.
				for (int i = 0; i < DualConstants.EXTRA_SUBSCRIPTION_LIST.length; i++) {
					intent.putExtra(DualConstants.EXTRA_SUBSCRIPTION_LIST[i], sub);
				}
				// NEW_TASK is required when startActivity is called from a context that is not an
				// Activity.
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
		// Unlike the SIM-state queries, this one passes the subscription id rather than the slot
		// index.
		return reflexLong(mNativeTelMgr, "getCallState", getIntSubId(simId));
	}

	@Override
	public void listenPhoneState(PhoneStateListener listener, int state,
			int simId) {

		// LISTEN_NONE clears only the given slot and its listener, and any simId other than 0
		// counts as the second SIM. The receiver stays registered until both slots are cleared.
		if (state == PhoneStateListener.LISTEN_NONE) {
			if (simId == 0) {
				mPhoneStateListenerSim1 = null;
			} else {
				mPhoneStateListenerSim2 = null;
			}
			// Removes every event the given listener had on the native manager, including signal
			// strength.
			mNativeTelMgr.listen(listener, PhoneStateListener.LISTEN_NONE);
			if (mPhoneStateListenerSim1 == null
					&& mPhoneStateListenerSim2 == null) {
				if (mHasAddedBroadcast) {
					mHasAddedBroadcast = false;
					mContext.unregisterReceiver(mPhoneStateReceiver);
				}
			}
		} else {
			if (simId == 0) {
				mPhoneStateListenerSim1 = listener;
			} else {
				mPhoneStateListenerSim2 = listener;
			}
			// One receiver serves both slots, so it is registered only on the first request that
			// is not NONE.
			if (!mHasAddedBroadcast) {
				IntentFilter intentfilter = new IntentFilter();
				intentfilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
				// With a null handler, onReceive runs on the main thread.
				mContext.registerReceiver(mPhoneStateReceiver, intentfilter,
						null, null);
				mHasAddedBroadcast = true;
			}

			// Only the signal-strength bit is passed to the native manager, because call-state
			// events arrive through the receiver. For example, LISTEN_CALL_STATE |
			// LISTEN_SIGNAL_STRENGTHS registers signal strengths natively while call state comes
			// from broadcasts.
			if ((state & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
				mNativeTelMgr.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			}
		}
	}

	@Override
	public String getOperatorName(int simId) {
		// Reads the name with getSimOperatorNameForPhone(slot); a null result gives an empty
		// string.
		String name = reflexString(mNativeTelMgr,
				"getSimOperatorNameForPhone", simId);
		if (name != null) {
			// Three code strings, or one short name matched without regard to case, map to one
			// display name, and two other codes map to their own names; any other value is
			// returned unchanged.
			if (name.equals("46000") || name.equals("46002") || name.equals("46007") || name.equalsIgnoreCase("cmcc") ) {
				return "中国移动";
			} else if (name.equals("46001")) {
				return "中国联通";
			} else if (name.equals("46003")) {
				return "中国电信";
			}
			return name;
		}
		return "";
	}

	@Override
	public String getDeviceId(int simId) {
		return reflexString(mNativeTelMgr, "getDeviceId", simId);
	}

	@Override
	public Uri getSimUri(int simId) {
		// Slots 0 and 1 get fixed iccmsim content URIs, and other ids fall back to the base class.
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
			// SmsManagerEx is loaded by name. If any reflective step throws, the error is printed
			// and control falls through to the base sendSMS.
			Class<?> manager = Class.forName("com.mediatek.telephony.SmsManagerEx");
			Method getSmsManager = manager.getDeclaredMethod("getDefault", new Class[] {});
			Object smsManager = getSmsManager.invoke(null, new Object[] {});
			Method divideMessage = manager.getDeclaredMethod("divideMessage",
					new Class[] { String.class });

			// Each part from divideMessage goes out in its own sendTextMessage call on slotId, and
			// the same sentIntent and deliveryIntent are passed with every part.
			ArrayList<String> divideArray = (ArrayList<String>) divideMessage
					.invoke(smsManager, new Object[] { text });
			Method sendMessage = manager.getDeclaredMethod("sendTextMessage", new Class[] {
					String.class, String.class, String.class,
					PendingIntent.class, PendingIntent.class, int.class });
			for (int i = 0; i < divideArray.size(); i++) {
				sendMessage
						.invoke(smsManager, new Object[] {
								destinationAddress, scAddress,
								divideArray.get(i), sentIntent, deliveryIntent, slotId });
			}
			// The full text is saved once, after every part was handed over; a part that throws
			// skips the save.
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
		// The base sendSMS runs after the reflective attempt, and its result is what this method
		// returns.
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
		// Texts under 70 characters go through sendSMS with the first sent and delivery intents,
		// or with none when either list is null. A 69-character text takes this path; a
		// 70-character text takes the multipart path.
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
				// Splits the text and hands all parts, together with both intent lists, to one
				// sendMultipartTextMessage call for the slot.
				Class<?> manager = Class.forName("com.mediatek.telephony.SmsManagerEx");
				Method getSmsManager = manager.getDeclaredMethod("getDefault", new Class[] {});
				Object smsManager = getSmsManager.invoke(null, new Object[] {});

				Method divideMessage = manager.getDeclaredMethod("divideMessage",
						new Class[] { String.class });
				ArrayList<String> divideArray = (ArrayList<String>) divideMessage
						.invoke(smsManager, new Object[] { text });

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
			// As in sendSMS, the base multipart send runs after the reflective attempt and
			// supplies the result.
			return super.sendMultipartTextSMS(destinationAddress, scAddress,
					text, sentIntents, deliveryIntents, slotId);
		}
	}

	@Override
	public int getDefaultSimId() {
		// Prefers slot 0, then slot 1; when neither is ready it still returns 0.
		if (isSimEnabled(0)) {
			return 0;
		} else if (isSimEnabled(1)) {
			return 1;
		}
		return 0;
	}

	/**
	 * Matches the broadcast's state text without regard to case; any unrecognised text counts as
	 * idle.
	 */
	public int getCallStateByDesc(String state) {

		if ((state).equalsIgnoreCase("IDLE")) {
			return TelephonyManager.CALL_STATE_IDLE;
		} else if ((state).equalsIgnoreCase("OFFHOOK")) {
			return TelephonyManager.CALL_STATE_OFFHOOK;
		} else if ((state).equalsIgnoreCase("RINGING")) {
			return TelephonyManager.CALL_STATE_RINGING;
		} else {
			return TelephonyManager.CALL_STATE_IDLE;
		}
	}

}
