/*
 * Adapts the dual-SIM base class to a telephony manager whose per-slot getSimState, getCallState
 * and getSimOperator are reached by reflection. Calls and operator lookups first check that the
 * slot is ready. Text messages are sent through a per-slot SmsManager obtained by reflection and
 * then recorded with SMSUtils.saveMessage. Call-state events reach client listeners through one
 * shared phone-state broadcast receiver. That receiver is registered for the first listener, is
 * removed once both slot listeners are cleared, and decides which listener to notify by asking
 * each ready slot for its own call state.
 */
package com.wellelor.telephony.manufacturer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.wellelor.telephony.DualSimTelephony;
import com.wellelor.telephony.SMSUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class DualSimTelephonyMI5 extends DualSimTelephony {
	private TelephonyManager mNativeTelMgr;
	
	private PhoneStateListener mPhoneStateListenerSim1;
	private PhoneStateListener mPhoneStateListenerSim2;
	
	/**
	 * Notifies the listener of every slot whose current call state equals the broadcast state. A
	 * slot that isn't ready reports -1, which matches no call state. Example: a RINGING broadcast
	 * with slot 0 RINGING and slot 1 IDLE reaches only the first listener. An IDLE broadcast with
	 * both slots IDLE reaches both listeners.
	 */
	private BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			
			int stateCode = getCallStateByDesc(state);
			int simSlot1CallState = isSimEnabled(0) ? getCallState(0) : -1;
			int simSlot2CallState = isSimEnabled(1) ? getCallState(1) : -1;
			boolean isProceeded = false;
			
			if (stateCode == simSlot1CallState) {
				if (mPhoneStateListenerSim1 != null) mPhoneStateListenerSim1.onCallStateChanged(stateCode, incomingNumber);
				isProceeded = true;
			}
			
			if (stateCode == simSlot2CallState) {
				if (mPhoneStateListenerSim2 != null) mPhoneStateListenerSim2.onCallStateChanged(stateCode, incomingNumber);
				isProceeded = true;
			}
			
			// No slot matched the broadcast state: fall back to the first SIM's listener
			if (!isProceeded && mPhoneStateListenerSim1 != null) {
				mPhoneStateListenerSim1.onCallStateChanged(stateCode, incomingNumber);
			}
		}
	};
	
	/**
	 * Keeps the receiver registered at most once and unregistered only after a registration.
	 * Unregistering a receiver that isn't registered throws IllegalArgumentException.
	 */
	private boolean mHasAddedBroadcast = false;

	/**
	 * Subscription ids of slots 0 and 1. They are read once in the constructor through getIntSubId
	 * and never re-read.
	 */
	private int mSub1Id = -1;
	private int mSub2Id = -1;

	public DualSimTelephonyMI5(Context context) {
		super(context);
		mNativeTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		mSub1Id = getIntSubId(0);
		mSub2Id = getIntSubId(1);
	}
	
	/**
	 * Reports whether the system telephony service was obtained. Every other method here relies on
	 * mNativeTelMgr.
	 */
	public boolean isEffManager() {
		return mNativeTelMgr != null;
	}
	
	@Override
	public boolean isDualSimPhone() {
		return isSimEnabled(0) && isSimEnabled(1);
	}
	
	@Override
	public boolean isSimEnabled(int simId) {
		// Only SIM_STATE_READY counts as enabled; absent, locked or unknown states give false.
		return reflexInt(mNativeTelMgr, "getSimState", simId) == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public int getSimState(int simId) {
		return reflexInt(mNativeTelMgr, "getSimState", simId);
	}
	
	@Override
	public void performCall(String strCallNum, int simId) {
		// The call intent carries the slot in a "slot_id" extra and starts only when that slot is
		// ready. Any failure is printed and swallowed. The base performCall runs afterwards in
		// every case.
		try {
			if(isSimEnabled(simId)){
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.fromParts("tel", strCallNum, null));
				intent.putExtra("slot_id", simId);
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.performCall(strCallNum, simId);
	}
	
	@Override
	public boolean endCall() {
		return super.endCall();
	}
	
	@Override
	public int getCallState(int simId) {
		// Call state is queried by the subscription id that getIntSubId gives for the slot, not by
		// the slot index.
		return reflexInt(mNativeTelMgr, "getCallState", getIntSubId(simId));
	}
	
	@Override
	public void listenPhoneState(PhoneStateListener listener, int events, int simId) {
		// LISTEN_NONE clears the listener of this slot; any simId other than 0 clears slot 2. The
		// shared receiver is removed only once both slot listeners are null.
		if (events == PhoneStateListener.LISTEN_NONE) {
			if (simId == 0) {
				mPhoneStateListenerSim1 = null;
			} else {
				mPhoneStateListenerSim2 = null;
			}
			mNativeTelMgr.listen(listener, PhoneStateListener.LISTEN_NONE);
			if (mHasAddedBroadcast && mPhoneStateListenerSim1 == null && mPhoneStateListenerSim2 == null) {
				mHasAddedBroadcast = false;
				mContext.unregisterReceiver(mPhoneStateReceiver);
			}
		} else {
			// Call-state events arrive only through the shared receiver, which is registered once
			// with no permission and no handler, so it runs on the main thread. The native manager
			// is asked only for signal strengths, and only when the mask includes
			// LISTEN_SIGNAL_STRENGTHS.
			if (simId == 0) {
				mPhoneStateListenerSim1 = listener;
			} else {
				mPhoneStateListenerSim2 = listener;
			}
			if (!mHasAddedBroadcast) {
				IntentFilter intentFilter = new IntentFilter();  
				intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
				mContext.registerReceiver(mPhoneStateReceiver, intentFilter, null, null);
				mHasAddedBroadcast = true;
			}
			if ((events & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0)
				mNativeTelMgr.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}
	
	@Override
	public String getOperatorName(int simId) {
		// Gives "" when the slot isn't ready or the operator is null. Listed numeric and text
		// codes map to fixed display names, and any other code is returned unchanged.
		String ret = "";
		if(!isSimEnabled(simId)) return ret;
		
		int subId = getSubIdBySimId(simId);
		String operator = reflexString(mNativeTelMgr, "getSimOperator", subId); 
		
		if (operator != null) {
			if (operator.equals("46000")
					|| operator.equals("46002") 
					|| operator.equals("46007") 
					|| operator.equalsIgnoreCase("CMCC")) {
				ret = "中国移动";
			} else if (operator.equals("46001") || operator.equalsIgnoreCase("CUCC")) {
				ret = "中国联通";
			} else if (operator.equals("46003")) {
				ret = "中国电信";
			} else {
				ret = operator;
			}
		}
		return ret;
	}
	
	@Override
	public String getDeviceId(int simId) {
		return reflexString(mNativeTelMgr, "getDeviceId", simId);
	}
	
	@Override
	public Uri getSimUri(int simId) {
		if (simId == 0) return Uri.parse("content://iccmsim/adn");
		if (simId == 1) return Uri.parse("content://iccmsim/adn_sub2");
		return super.getSimUri(simId);
	}
	
	@Override
	public boolean sendSMS(String address, String proviceCentre, String content, PendingIntent sentIntent,
			PendingIntent deliveryIntent, int simId){
		// Gets the SmsManager through getDefault(int) with the slot index and splits the content
		// with divideMessage. Each part is then sent separately, reusing the same sent and
		// delivery intents.
		try {
			Class<?> classType = Class.forName("android.telephony.SmsManager");
			Method method = classType.getDeclaredMethod("getDefault", new Class[] { int.class });
			Object smsManager = method.invoke(null, new Object[] { simId });
			method = classType.getDeclaredMethod("divideMessage", new Class[] { String.class });
			ArrayList<String> msgs = (ArrayList<String>) method.invoke(smsManager,
					new Object[] { content });
			method = classType.getDeclaredMethod("sendTextMessage", new Class<?>[] {
					String.class, String.class, String.class, PendingIntent.class,
					PendingIntent.class });
			for(int i = 0; i < msgs.size(); i++){
				method.invoke(smsManager, new Object[] {address, proviceCentre,
								msgs.get(i), sentIntent, deliveryIntent });
			}
			// Saved only when every part was handed off without a reflective failure. The result
			// always comes from the base sendSMS.
			SMSUtils.saveMessage(mContext, address, content);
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
		return super.sendSMS(address, proviceCentre, content, sentIntent, deliveryIntent, simId);
	}
	
	@Override
	public boolean sendMultipartTextSMS(String address, String proviceCentre, String content,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents, int simId){
		if (content == null)
			return false;
		// Content shorter than 70 characters goes to sendSMS as one message with the first intent
		// of each list, or with none if either list is null. Example: a 69-character text takes
		// that path, while a 70-character one is sent in one sendMultipartTextMessage call.
		int dataLength = 70;

		if (content.length() < dataLength) {
			if (sentIntents == null || deliveryIntents == null) {
				return sendSMS(address, proviceCentre, content, null, null, simId);
			} else {
				return sendSMS(address, proviceCentre, content,
						sentIntents.get(0), deliveryIntents.get(0), simId);
			}
		} else {
			try {
				Class<?> classType = Class.forName("android.telephony.SmsManager");

				Method method = classType.getDeclaredMethod("getDefault", new Class[] { int.class });
				Object smsManager = method.invoke(null, new Object[] { simId });

				method = classType.getDeclaredMethod("divideMessage", new Class[] { String.class });
				ArrayList<String> msgs = (ArrayList<String>) method.invoke(smsManager, new Object[] { content } );
				method = classType.getDeclaredMethod("sendMultipartTextMessage",
									new Class[] { String.class, String.class,
									ArrayList.class, ArrayList.class,ArrayList.class } );
				method.invoke(smsManager, new Object[] { address,proviceCentre, msgs, sentIntents, deliveryIntents } );
				SMSUtils.saveMessage(mContext, address, content);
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
		}

		return super.sendMultipartTextSMS(
				address, proviceCentre, content, sentIntents, deliveryIntents, simId);
	}
	
	@Override
	public int getDefaultSimId() {
		// Prefers slot 0, then slot 1, and still returns 0 when neither SIM is ready.
		if (isSimEnabled(0)) {
			return 0;
		} else if (isSimEnabled(1)) {
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * Compares case-insensitively against the EXTRA_STATE texts; anything else maps to
	 * CALL_STATE_IDLE.
	 */
	public int getCallStateByDesc(String descStr) {
		if (descStr.equalsIgnoreCase("IDLE")) {
			return TelephonyManager.CALL_STATE_IDLE;
		} else if (descStr.equalsIgnoreCase("OFFHOOK")) {
			return TelephonyManager.CALL_STATE_OFFHOOK;
		} else if (descStr.equalsIgnoreCase("RINGING")) {
			return TelephonyManager.CALL_STATE_RINGING;
		}
		return TelephonyManager.CALL_STATE_IDLE;
	}
	
	private int getSubIdBySimId(int simId) {
		if (simId == 0)
			return mSub1Id;
		
		if (simId == 1)
			return mSub2Id;
		
		return -1;
	}
}
