/*
 * Adapts DualSimTelephony to a device whose telephony and SMS calls are keyed by the int
 * subscription id from getIntSubId, reached by reflection on TelephonyManager and SmsManager.
 * isSimEnabled reads getSimState with the slot index and gates calls and the choice of default
 * slot. performCall builds a PhoneAccountHandle reflectively, puts the subscription id under every
 * key of DualConstants.EXTRA_SUBSCRIPTION_LIST, starts the call activity, then hands over to the
 * base class. The SMS methods split the text, send through the per-subscription manager, save the
 * message and return the base class result. A PHONE_STATE receiver is registered at most once per
 * instance.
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
import android.util.Log;

import com.wellelor.telephony.DualConstants;
import com.wellelor.telephony.DualSimTelephony;
import com.wellelor.telephony.SMSUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class DualSimTelephonyK50T5 extends DualSimTelephony {

	/**
	 * Fetched once in the constructor and used as the target of the reflective helpers; it may be
	 * null.
	 */
	private TelephonyManager mNativeTelMgr;

	public DualSimTelephonyK50T5(Context context) {
		super(context);
		mNativeTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * True only when the constructor obtained a TelephonyManager from the context.
	 */
	public boolean isEffManager() {
		return mNativeTelMgr != null;
	}

	@Override
	public boolean isDualSimPhone() {
		// Both slot 0 and slot 1 must report SIM_STATE_READY.
		return isSimEnabled(0) && isSimEnabled(1);
	}

	@Override
	public boolean isSimEnabled(int simId) {
		int simState = getSimState(simId);
		// Only SIM_STATE_READY counts as enabled, and every other value counts as disabled.
		if (simState == TelephonyManager.SIM_STATE_READY) {
			return true;
		}

		return false;
	}

	@Override
	public int getSimState(int simId) {
		// The base reflexInt helper is called with the slot index, while most other queries in
		// this class pass getIntSubId(simId).
		return reflexInt(mNativeTelMgr, "getSimState", simId);
	}

	@Override
	public void performCall(String phoneNumber, int simId) {
		try {
			if (isSimEnabled(simId)) {
				// The int subscription id serves twice: as the PhoneAccountHandle id, in string
				// form, and as the value of each subscription extra.
				int subId = getIntSubId(simId);
				// PhoneAccountHandle is built by reflection from a ComponentName for the
				// com.android.phone connection service plus the id string. Any failure here, such
				// as a missing class or constructor, lands in the catch below and no call intent
				// is started.
				Class phoneAccountHandleClass = Class.forName("android.telecom.PhoneAccountHandle");
				Constructor phoneAccountHandleConstructor = phoneAccountHandleClass.getConstructor(ComponentName.class, String.class);
				Object phoneAccountHandle = phoneAccountHandleConstructor.newInstance(new ComponentName("com.android.phone", "com.android.services.telephony.TelephonyConnectionService"), String.valueOf(subId));


				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.fromParts("tel", phoneNumber, null));

				// The handle goes in as a Parcelable extra under the telecom phone-account key.
				// PhoneAccountHandle implements Parcelable, so the cast holds.
				intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", (Parcelable) phoneAccountHandle);

				// Every key in EXTRA_SUBSCRIPTION_LIST receives the same subscription id; for
				// example, a list of three keys gives three identical extras.
				for (int i = 0; i < DualConstants.EXTRA_SUBSCRIPTION_LIST.length; i++) {
					intent.putExtra(DualConstants.EXTRA_SUBSCRIPTION_LIST[i], subId);
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The base performCall runs whether the intent was started, skipped for an unready slot,
		// or failed with a caught exception.
		super.performCall(phoneNumber, simId);
	}

	@Override
	public boolean endCall() {
		return super.endCall();
	}

	@Override
	public int getCallState(int simId) {
			// Passes getIntSubId(simId), not the slot index, through the reflexLong helper.
			return reflexLong(mNativeTelMgr, "getCallState", getIntSubId(simId));
	}

	@Override
	public void listenPhoneState(PhoneStateListener listener, int events, int simId) {
		// simId is not used here. The PHONE_STATE receiver is registered on the first call only.
		if (mNativeTelMgr != null) {
			mNativeTelMgr.listen(listener, events);
		}
        
		if (!mHasAddedBroadcast) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PHONE_STATE");
			mContext.registerReceiver(mPhoneStateReceiver, filter, null, null);
			mHasAddedBroadcast = true;
		}
	}

	private boolean mHasAddedBroadcast = false;

	/**
	 * Reads the state and number extras, maps the state via getCallStateByDesc, and logs the
	 * subscription extra, which defaults to -1.
	 */
	private BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if(intent==null){
				return;
			}
			String state = intent.getStringExtra("state");
			String incomingNumber = intent.getStringExtra("incoming_number");
			int callState = getCallStateByDesc(state);

			long subId = intent.getLongExtra("subscription", -1);
			Log.i("sub", "subscription: " + subId);
			
		}

	};

	/**
	 * 通过状态描述获取通话状态
	 * 
	 * @param callState
	 * @return
	 */
	public int getCallStateByDesc(String callState) {
		// Case-insensitive match, where any unrecognised text yields CALL_STATE_IDLE. A null
		// argument throws NullPointerException here.
		if (callState.equalsIgnoreCase("IDLE")) {
			return TelephonyManager.CALL_STATE_IDLE;
		} 
		else if (callState.equalsIgnoreCase("OFFHOOK")) {
			return TelephonyManager.CALL_STATE_OFFHOOK;
		} 
		else if (callState.equalsIgnoreCase("RINGING")) {
			return TelephonyManager.CALL_STATE_RINGING;
		}
		return TelephonyManager.CALL_STATE_IDLE;
	}

	@Override
	public String getOperatorName(int simId) {
		String ret = "";
		// The operator code is fetched by int subscription id.
		String operator = reflexString(mNativeTelMgr, "getSimOperator", getIntSubId(simId));
		if (operator != null) {
		// Listed codes and the CMCC/CUCC aliases map to fixed labels, other non-null codes are
		// returned as is, and a null code yields the empty string.
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007") ||operator.equalsIgnoreCase("CMCC"))
		{
			ret = "中国移动";
		}
        else if (operator.equals("46001")||operator.equalsIgnoreCase("CUCC"))
		{
			ret = "中国联通";
		}
        else if (operator.equals("46003"))
		{
			ret = "中国电信";
		}
        else {
			ret = operator;
		}
		}
		return ret;
	}

	@Override
	public String getDeviceId(int simId) {
		// Unlike the operator lookup, the device id is requested by slot index.
		return reflexString(mNativeTelMgr, "getDeviceId", simId);
	}

	@Override
	public Uri getSimUri(int simId) {
		Uri simUri = null;

		// Slots 0 and 1 use fixed content URIs, and other ids defer to the base class.
		if (simId == 0) {
			simUri = Uri.parse("content://iccmsim/adn");
		} 
		else if (simId == 1) {
			simUri = Uri.parse("content://iccmsim/adn_sub2");
		} 
		else {
			simUri = super.getSimUri(simId);
		}

		return simUri;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean sendSMS(String destAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int simId) {
		try {
				Class<?> c = Class.forName("android.telephony.SmsManager");
				// The manager comes from the static getSmsManagerForSubscriptionId, which takes an
				// int rather than a long, so the invoke target is null.
				Method getSmsManagerForSubscriberM = c.getDeclaredMethod("getSmsManagerForSubscriptionId", int.class);
				Object smsManager = getSmsManagerForSubscriberM.invoke(null, getIntSubId(simId));
				Method divideMessage = c.getDeclaredMethod("divideMessage", String.class);
				ArrayList<String> divideContents = (ArrayList<String>) divideMessage.invoke(smsManager, text);
                Method sendTextMessage = c.getDeclaredMethod("sendTextMessage",String.class,String.class,String.class,PendingIntent.class,PendingIntent.class);
                // One sendTextMessage call per divided part, reusing the same two intents each
                // time.
                for (int i = 0; i < divideContents.size(); i++) {
                    sendTextMessage.invoke(smsManager, destAddress, scAddress, divideContents.get(i), sentIntent, deliveryIntent);
                }
                // The full text is saved once after all parts are sent.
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
		
		// The caller receives the base sendSMS result, computed after the reflective attempt.
		return super.sendSMS(destAddress, scAddress, text, sentIntent, deliveryIntent, simId);
	}

	@Override
	public boolean sendMultipartTextSMS(String destAddress, String scAddress, String text, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int simId) {
		if (text == null) {
			return false;
		}
		// Under 70 characters, the text is sent as one sendSMS with the first intent of each list,
		// or with none if either list is null.
		if (text.length() < 70) {
			if (sentIntents == null || deliveryIntents == null) {
				return sendSMS(destAddress, scAddress, text, null, null, simId);
			} 
			else {
				return sendSMS(destAddress, scAddress, text, sentIntents.get(0), deliveryIntents.get(0), simId);
			}
		}
		try {
            		Class<?> c = Class.forName("android.telephony.SmsManager");
			Method getSmsManagerForSubscriberM = c.getDeclaredMethod("getSmsManagerForSubscriptionId", int.class);
			Object smsManager = getSmsManagerForSubscriberM.invoke(null, getIntSubId(simId));
            		Method divideMessage = c.getDeclaredMethod("divideMessage", String.class);
            		ArrayList<String> divideContents = (ArrayList<String>) divideMessage.invoke(smsManager, text);
			// Long texts are divided, then passed in a single sendMultipartTextMessage call with
			// the caller's intent lists.
			Method sendMultipartMessage = c.getDeclaredMethod("sendMultipartTextMessage", String.class,String.class,ArrayList.class,ArrayList.class,ArrayList.class);
            		sendMultipartMessage.invoke(smsManager, destAddress, scAddress, divideContents, sentIntents, deliveryIntents);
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
		
		return super.sendMultipartTextSMS(destAddress, scAddress, text, sentIntents, deliveryIntents, simId);
	}

	@Override
	public int getDefaultSimId() {
		// Slot 0 wins when ready, otherwise slot 1 if ready, and 0 is the fallback when no slot is
		// ready.
		if (isSimEnabled(0)) {
			return 0;
		} 
		else if (isSimEnabled(1)) {
			return 1;
		} 
		else {
			return 0;
		}
	}
	@Override
	public boolean isSupportSelectSimcardForCall(){
		return false;
	}
}
