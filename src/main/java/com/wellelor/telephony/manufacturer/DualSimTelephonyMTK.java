/*
 * Adapts the dual-SIM base class to a telephony manager with slot-indexed "Gemini" methods. These
 * are reached by reflection with the slot index for SIM state, call state, operator, device id and
 * listener registration. SMS sending picks one of two reflective managers. If setMT6589x(true) was
 * called or the API level is at least JELLY_BEAN_MR1, it uses an SmsManagerEx instance that takes
 * the slot as the last argument. Otherwise it uses static methods of the gemini SmsManager, which
 * take the slot before the intents. Calls, listener registration and sends still run the base
 * implementation afterwards.
 */
package com.wellelor.telephony.manufacturer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.wellelor.telephony.DualSimTelephony;
import com.wellelor.telephony.SMSUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class DualSimTelephonyMTK extends DualSimTelephony {
	private TelephonyManager mLocalTelephonyManager;
	
	/**
	 * Forces the SmsManagerEx path even below JELLY_BEAN_MR1. It is false until setMT6589x(true),
	 * so it must be set before sending.
	 */
	private boolean mIs6589 = false;
		
	public DualSimTelephonyMTK(Context context) {
		super(context);
		mLocalTelephonyManager = (TelephonyManager)context.getSystemService(
				Context.TELEPHONY_SERVICE);
	}

	@Override
	public boolean isDualSimPhone() {
		return isSimEnabled(0) && isSimEnabled(1);
	}
	
	public void setMT6589x(boolean is6589e) {
		mIs6589 = is6589e;
	}
	
	@Override
	public boolean isSimEnabled(int simId){
		// Only SIM_STATE_READY counts as enabled.
		int st = reflexInt(mLocalTelephonyManager, "getSimStateGemini", simId);
		return st == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public int getSimState(int simId) {
		return reflexInt(mLocalTelephonyManager, "getSimStateGemini", simId);
	}
	
	@Override
	public void performCall(String strCallNum, int simId){
		try {
			if(isSimEnabled(simId)){
				// The slot index goes under three different extra keys, and the number is also
				// added as an extra. The intent starts only for a ready slot, failures are
				// swallowed, and the base performCall runs regardless.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.fromParts("tel", strCallNum, null));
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
	public boolean endCall(){
		return super.endCall();
	}
	
	@Override
	public int getCallState(int simId) {
		return reflexInt(mLocalTelephonyManager, "getCallStateGemini", simId);
	}
	
	@Override
	public void listenPhoneState(PhoneStateListener listener, int events, int simId){
		Method m = null;
		try {
			// A missing or failing listenGemini is printed and ignored. The base registration
			// still runs.
			m = mLocalTelephonyManager.getClass().getMethod("listenGemini", PhoneStateListener.class, int.class, int.class);
			m.invoke(mLocalTelephonyManager, listener, new Integer(events), new Integer(simId));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		super.listenPhoneState(listener, events, simId);
	}
	
	
	@Override
	public String getOperatorName(int simId) {
		String ret = "";
		// No readiness check here. A null operator or any unlisted code returns "" rather than the
		// raw code.
		String operator = reflexString(mLocalTelephonyManager, "getSimOperatorGemini", simId); 
		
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
		return reflexString(mLocalTelephonyManager, "getDeviceIdGemini", simId);
	}
	
	@Override
	public Uri getSimUri(int simId) {
		if (simId == 0) return Uri.parse("content://icc/adn1");
		if (simId == 1) return Uri.parse("content://icc/adn2");
		return super.getSimUri(simId);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public boolean sendSMS(String address, String proviceCentre, String content, PendingIntent sentIntent,
			PendingIntent deliveryIntent, int simId){
		try {
			// Example: on API level 16 with the flag left false, the gemini static path below is
			// used.
			if(mIs6589 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				Class<?> classType = Class.forName("com.mediatek.telephony.SmsManagerEx");
				Method method = classType.getDeclaredMethod("getDefault", new Class[] { });
				Object smsManager = method.invoke(null, new Object[] { });
				method = classType.getDeclaredMethod("divideMessage", new Class[] { String.class });
				ArrayList<String> msgs = (ArrayList<String>) method.invoke(smsManager, new Object[] { content });
				method = classType.getDeclaredMethod("sendTextMessage", new Class<?>[] {
						String.class, String.class, String.class, PendingIntent.class,
						PendingIntent.class, int.class});
				
				// Every part reuses the same sent and delivery intents, and the slot is the last
				// argument.
				int index = 0;
				for(index = 0; index < msgs.size(); index++){
					method.invoke(smsManager, new Object[] {address, proviceCentre,
									msgs.get(index), sentIntent, deliveryIntent, simId});
				}
				SMSUtils.saveMessage(mContext, address, content);
			}else{
				// These SmsManager methods are called as statics. Method.invoke ignores the
				// receiver for a static method, so passing classType there has no effect.
				Class classType = Class.forName("com.mediatek.telephony.gemini.SmsManager");

				Method method = classType.getMethod("sendTextMessage",
						new Class[] { String.class, String.class, String.class,
								int.class, PendingIntent.class, PendingIntent.class  });

				ArrayList<String> msgs = (ArrayList<String>)
						classType.getMethod("divideMessage", new Class[] { String.class })
								.invoke(classType, new Object[] { content });

				int index = 0;
				for(index = 0; index < msgs.size(); index++){
					// Here the slot comes before the two intents, unlike the SmsManagerEx
					// signature.
					method.invoke(classType, new Object[] {address, proviceCentre,
									msgs.get(index), simId, sentIntent, deliveryIntent});
				}
				SMSUtils.saveMessage(mContext, address, content);
			}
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
		
		// Saving happens only when no reflective failure occurred, but the result always comes
		// from the base sendSMS.
		return super.sendSMS(address, proviceCentre, content, sentIntent, deliveryIntent, simId);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public boolean sendMultipartTextSMS(String address, String proviceCentre, String content,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int simId){
		if (content == null)
			return false;
		int dataLength = 70;

		// Example: a 69-character text goes to sendSMS as one message, while a text of 70 or more
		// is split and sent in a single multipart call.
		if (content.length() < dataLength) {
			if (sentIntents == null || deliveryIntents == null) {
				return sendSMS(address, proviceCentre, content, null, null, simId);
			} else {
				return sendSMS(address, proviceCentre, content,
						sentIntents.get(0), deliveryIntents.get(0), simId);
			}
		} else {
			try {
				if(mIs6589 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
					Class<?> classType = Class.forName("com.mediatek.telephony.SmsManagerEx");
					Method method = classType.getDeclaredMethod("getDefault", new Class[] { });
					Object smsManager = method.invoke(null, new Object[] { });
					method = classType.getDeclaredMethod("divideMessage", new Class[] { String.class });
					ArrayList<String> msgs = (ArrayList<String>) method.invoke(smsManager, new Object[] { content });
					method = classType.getDeclaredMethod("sendMultipartTextMessage", new Class<?>[] {
							String.class, String.class, ArrayList.class, ArrayList.class,
							ArrayList.class, int.class});
					// One call sends every part, with the intent lists and the slot as the final
					// argument.
					method.invoke(smsManager, new Object[] {address, proviceCentre, msgs, sentIntents, deliveryIntents, simId});
					SMSUtils.saveMessage(mContext, address, content);
				}else{
					Class classType = Class.forName("com.mediatek.telephony.gemini.SmsManager");

					Method method = classType.getMethod("sendMultipartTextMessage", new Class[] {
							String.class, String.class, ArrayList.class, int.class,
							ArrayList.class, ArrayList.class });

					ArrayList<String> msgs = (ArrayList<String>) classType.getMethod("divideMessage",
							new Class[] { String.class }).invoke(classType, new Object[] { content });

					// The slot sits between the parts list and the intent lists in this older
					// signature.
					method.invoke(classType, new Object[] {
							address, proviceCentre, msgs, simId, sentIntents, deliveryIntents});
					SMSUtils.saveMessage(mContext, address, content);
				}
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
		// Prefers slot 0, then slot 1, and falls back to 0 when neither is ready.
		if (isSimEnabled(0)) {
			return 0;
		} else if (isSimEnabled(1)) {
			return 1;
		} else {
			return 0;
		}
	}
	
}
