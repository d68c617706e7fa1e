/*
 * Base BoyTelephony for dual-SIM phones. It holds the Context and TelephonyManager for subclasses
 * and supplies reflection helpers that call a per-slot or per-subscription method by name. It also
 * maps between SIM slots and subscription ids through SubscriptionManager, reached by reflection.
 * Ending a call and showing the call screen use the ITelephony binder in the same way as
 * DefaultTelephony. Most interface methods here return fixed values (false, 0 or null) or do
 * nothing.
 */
package com.wellelor.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class DualSimTelephony implements BoyTelephony {

	/**
	 * Protected so that subclasses can reach the context and the manager directly.
	 */
	protected Context mContext = null;
	protected TelephonyManager mTelManager = null;

	public DualSimTelephony(Context context) {
		this.mContext = context;
		mTelManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public boolean endCall() {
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

	/**
	 * Calls a public String methodName(int) on callObject and returns its result. A missing
	 * method or one that throws yields an empty string, and a null result is returned as null.
	 */
	protected String reflexString(Object callObject, String methodName, int subId) {
		try {
			// getMethod matches only public methods whose single parameter is exactly the
			// primitive int, so a method declared with long is not found here; the long variants
			// below cover that signature.
			Method method = callObject.getClass().getMethod(methodName, int.class);
			Object result = method.invoke(callObject, new Integer(subId));
			// A non-String result throws ClassCastException, which none of the catch blocks
			// handle, so it reaches the caller.
			String returnValue = (String) result;
			System.out.println(returnValue);
			return returnValue;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Looks up methodName(long) and returns its String result, or an empty string when the lookup
	 * or the call fails. It takes the same steps as the long overload of reflexString.
	 */
	protected String reflexLongForString(Object callObject, String methodName, long subId) {
		try {
			Method method = callObject.getClass().getMethod(methodName, long.class);
			Object result = method.invoke(callObject, new Long(subId));
			String returnValue = (String) result;
			System.out.println(returnValue);
			return returnValue;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return "";
	}

	protected String reflexString(Object callObject, String methodName, long subId) {
		try {
			Method method = callObject.getClass().getMethod(methodName, long.class);
			Object result = method.invoke(callObject, new Long(subId));
			String returnValue = (String) result;
			System.out.println(returnValue);
			return returnValue;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Looks up methodName(long) and unboxes its Integer result. Any lookup or invocation failure
	 * yields 0, which the caller cannot tell apart from a real 0.
	 */
	protected int reflexInt(Object callObject, String methodName, long subId) {
		try {
			Method method = callObject.getClass().getMethod(methodName, long.class);
			// This cast is not caught: a null result throws NullPointerException on unboxing, and
			// a Long result throws ClassCastException.
			int returnValue = (Integer) method.invoke(callObject, new Long(subId));
			return returnValue;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The int-parameter counterpart: it resolves methodName(int), so a method declared with long
	 * is not found, and 0 is returned.
	 */
	protected int reflexInt(Object callObject, String methodName, int subId) {
		try {
			Method method = callObject.getClass().getMethod(methodName, int.class);
			int returnValue = (Integer) method.invoke(callObject, new Integer(subId));
			return returnValue;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Resolves methodName(long), expects an Integer result and returns it as int, or 0 on failure,
	 * the same steps as reflexInt with a long argument.
	 */
	protected int reflexLong(Object callObject, String methodName, long subId) {
		try {
			Method method = callObject.getClass().getMethod(methodName, long.class);
			int returnValue = (Integer) method.invoke(callObject, new Long(subId));
			return returnValue;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void showCallScreenWithDialpad(boolean showDialpad) {
		// On API 21 and later the method returns at once and never touches ITelephony.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return ;
		}
		try {
			Class<?> c = Class.forName("android.os.ServiceManager");
			Method method = c.getMethod("getService", String.class);
			IBinder binder = (IBinder) method.invoke(null, Context.TELEPHONY_SERVICE);
			ITelephony.Stub.asInterface(binder).showCallScreenWithDialpad(showDialpad);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a subscription id to its SIM slot through the static
	 * SubscriptionManager.getSlotId(long), which is why invoke gets a null receiver. Any failure,
	 * such as no getSlotId taking long, leaves slotId at 0, so a failure looks the same as the
	 * first slot.
	 */
	public int getSlotId(long subId) {
		int slotId = 0;
		try {
			Class<?> c = Class.forName("android.telephony.SubscriptionManager");
			Method method = c.getMethod("getSlotId", long.class);
			slotId = (Integer) method.invoke(null, subId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return slotId;
	}

	/**
	 * Takes the first id from the long[] that SubscriptionManager.getSubId(int) returns. A missing
	 * method, a null or empty array, or an int[] result throws inside the try and gives 0. For
	 * example, an int[] result fails the cast and returns 0, and getIntSubId handles that case.
	 */
	public long getSubId(int slotId) {
		long subId = 0;
		try {
			Class<?> c = Class.forName("android.telephony.SubscriptionManager");
			Method method = c.getMethod("getSubId", int.class);
			long[] result = (long[]) method.invoke(null, slotId);
			subId = result[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subId;
	}

	/**
	 * Same lookup as getSubId, but it casts to int[] for a getSubId(int) that returns int ids. A
	 * long[] result fails the cast and gives 0.
	 */
	public int getIntSubId(int slotId) {
		int subId = 0;
		try {
			Class<?> c = Class.forName("android.telephony.SubscriptionManager");
			Method method = c.getMethod("getSubId", int.class);
			int[] result = (int[]) method.invoke(null, slotId);
			subId = result[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subId;
	}

	@Override
	public boolean isSimEnabled(int simSlot) {
		return false;
	}

	@Override
	public void performCall(String phonenum, int simSlot) {

	}

	@Override
	public int getCallState(int simSlot) {
		return 0;
	}

	@Override
	public void listenPhoneState(PhoneStateListener phoneStateListener, int events, int simSlot) {

	}

	@Override
	public String getOperatorName(int simSlot) {
		return null;
	}

	@Override
	public String getDeviceId(int simSlot) {
		return null;
	}

	@Override
	public Uri getSimUri(int simSlot) {
		return null;
	}

	@Override
	public boolean isDualSimPhone() {
		// Returns false, so BoyTelephonyManager.getDeviceId answers null for slot 1 when it is
		// backed by this class as written.
		return false;
	}

	@Override
	public boolean isSupportSelectSimcardForCall() {
		// Unlike DefaultTelephony, this class reports that a call can be placed on a chosen SIM.
		return true;
	}

	@Override
	public boolean sendSMS(String destAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent,
			int simSlot) {
		// Sends nothing and reports failure for every input.
		return false;
	}

	@Override
	public boolean sendMultipartTextSMS(String destAddress, String scAddress, String text, ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents, int simSlot) {
		// Sends nothing and reports failure, the same as sendSMS above.
		return false;
	}

	@Override
	public int getSimState(int simSlot) {
		return 0;
	}

	@Override
	public int getDefaultSimId() {
		// Slot 0 is reported as the default, the same as in DefaultTelephony.
		return 0;
	}
}
