/*
 * Adapts the dual-SIM base class to a telephony manager reached partly by reflection. SIM state
 * and device id take the int slot index, while call state and slot 1's operator take it as a long.
 * Text messages go through SmsManager.getSmsManagerForSubscriber(long), using the slot index as
 * the subscriber id, and are then recorded with SMSUtils.saveMessage. Phone-state listening uses
 * the plain TelephonyManager.listen. Calls, listening and sends also run the base implementation
 * afterwards.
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

public class DualSimTelephonyMTK2 extends DualSimTelephony {
	private TelephonyManager mLocalTelephonyManager;

	public DualSimTelephonyMTK2(Context context) {
		super(context);
		mLocalTelephonyManager = (TelephonyManager)context.getSystemService(
				Context.TELEPHONY_SERVICE);
	}

	@Override
	public boolean isDualSimPhone() {
		return isSimEnabled(0) && isSimEnabled(1);
	}
	
	@Override
	public boolean isSimEnabled(int simId) {
		// Only READY counts as enabled.
		int st = getSimState(simId);
		// Any state other than SIM_STATE_READY, such as absent or locked, gives false.
		return st == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public int getSimState(int simId) {
		return reflexInt(mLocalTelephonyManager, "getSimState", simId);
	}
	
	@Override
	public void performCall(String strCallNum, int simId){
		try {
			// Starts the call only for a ready slot, putting the slot index under three extra
			// keys. Failures are swallowed, and the base performCall runs regardless.
			if(isSimEnabled(simId)){
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.fromParts("tel", strCallNum, null));
				
				intent.putExtra("com.android.phone.extra.slot", simId);
				intent.putExtra("simId", simId);
				intent.putExtra("slot_id",simId);
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("number", strCallNum);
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
		// The slot is passed as a long here, while getSimState passes an int.
		return reflexInt(mLocalTelephonyManager, "getCallState", (long) simId);
	}
	
	@Override
	public void listenPhoneState(PhoneStateListener listener, int events, int simId) {
		// listen has no slot argument, so simId reaches only the base class.
		mLocalTelephonyManager.listen(listener, events);
		super.listenPhoneState(listener, events, simId);
	}
	
	@Override
	public String getOperatorName(int simId){
		String ret = "";
		String operator = "";
		
		// Slot 0 uses the public getSimOperator and slot 1 the reflective long variant. Any other
		// slot keeps "" and so returns "". Unlisted codes also give "".
		if (simId == 0)
			operator = mLocalTelephonyManager.getSimOperator();
		else if (simId == 1)
			operator = reflexString(mLocalTelephonyManager, "getSimOperator", (long) simId);
		
		if (operator != null) {
			if (operator.equals("46000")
					|| operator.equals("46002") 
					|| operator.equals("46007")) {
				ret = "中国移动";
			} else if (operator.equals("46001")) {
				ret = "中国联通";
			} else if (operator.equals("46003")) {
				ret = "中国电信";
			}
		}
		return ret;
	}
	
	@Override
	public String getDeviceId(int simId) {
		return reflexString(mLocalTelephonyManager, "getDeviceId", simId);
	}
	
	@Override
	public Uri getSimUri(int simId) {
		if (simId == 0) return Uri.parse("content://icc/adn1");
		if (simId == 1) return Uri.parse("content://icc/adn2");
		return super.getSimUri(simId);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean sendSMS(String address, String proviceCentre, String content,
			PendingIntent sentIntent, PendingIntent deliveryIntent, int simId){
		
		try {
			Class classType = Class.forName("android.telephony.SmsManager");
			
			// getSmsManagerForSubscriber is static, so the classType receiver is ignored. The slot
			// index is cast to long and used as the subscriber id.
			Method method = classType.getDeclaredMethod("getSmsManagerForSubscriber",
								new Class[] { long.class });
			
			Object smsManager = method.invoke(classType, new Object[] { (long) simId });
			
			method = classType.getDeclaredMethod("divideMessage",
								new Class[] { String.class });
			
			ArrayList<String> msgs = (ArrayList<String>) method.invoke(smsManager,
					new Object[] { content});
			
			method = classType.getDeclaredMethod("sendTextMessage", new Class<?>[] {
					String.class, String.class, String.class, PendingIntent.class,
					PendingIntent.class });
			
			int index = 0;
			
			// Each part is sent separately, reusing the same sent and delivery intents.
			for(index = 0; index < msgs.size(); index++){
				method.invoke(smsManager, new Object[] {address, proviceCentre,
								msgs.get(index), sentIntent, deliveryIntent});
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
	@SuppressWarnings("unchecked")
	public boolean sendMultipartTextSMS(String address, String proviceCentre, String content,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int simId){
		if (content == null)
			return false;
		int dataLength = 70;

		// Example: a 69-character text is sent through sendSMS with the first intent of each list,
		// or with none if either list is null. A 70-character text is split and sent in one call.
		if (content.length() < dataLength) {
			if (sentIntents == null || deliveryIntents == null) {
				return sendSMS(address, proviceCentre, content, null, null, simId);
			} else {
				return sendSMS(address, proviceCentre, content,
						sentIntents.get(0), deliveryIntents.get(0), simId);
			}
		} else {
			try {
				Class classType = Class.forName("android.telephony.SmsManager");

				Method method = classType.getDeclaredMethod("getSmsManagerForSubscriber",
						new Class[] { long.class });

				Object smsManager = method.invoke(classType, new Object[] { (long) simId });

				method = classType.getDeclaredMethod("divideMessage",
						new Class[] { String.class });

				ArrayList<String> msgs = (ArrayList<String>) method.invoke(smsManager,
						new Object[] { content });
				
				method = classType.getDeclaredMethod("sendMultipartTextMessage",
						new Class[] { String.class, String.class, ArrayList.class,
						ArrayList.class, ArrayList.class });
				
				// A single sendMultipartTextMessage call carries all parts with the caller's
				// intent lists.
				method.invoke(smsManager,
						new Object[] { address, proviceCentre, msgs, sentIntents, deliveryIntents });
				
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
		
		return super.sendMultipartTextSMS(address, proviceCentre, content, sentIntents, deliveryIntents, simId);
	}

	@Override
	public int getDefaultSimId() {
		// Prefers slot 0, then slot 1, and returns 0 when neither SIM is ready.
		if (isSimEnabled(0)) {
			return 0;
		} else if (isSimEnabled(1)) {
			return 1;
		} else {
			return 0;
		}
	}
}
