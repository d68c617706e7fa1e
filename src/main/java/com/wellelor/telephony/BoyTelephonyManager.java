/*
 * Wraps the BoyTelephony that TelephonyFactory returns for the given Context and forwards
 * device-id and phone-state listener requests to it.
 */
package com.wellelor.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;

import com.wellelor.telephony.reflex.TelephonyTools;

/**
 * 通过该类可以方便的和电话管理系统通讯,替代TelephonyManager系统类.
 */
public class BoyTelephonyManager {

	private BoyTelephony mBoyTelephony;
	private Context mContext;

	public BoyTelephonyManager(Context context) {
		this.mContext = context;
		mBoyTelephony = TelephonyFactory.getBoyTelephony(mContext);
	}

	public BoyTelephony getBoyTelephony() {
		return mBoyTelephony;
	}

	public String getDeviceId(int slot) {
		// Only slots 0 and 1 are answered, and slot 1 also needs isDualSimPhone() to be true; any
		// other slot, such as 2, returns null.
		if (slot == 0) {
			return mBoyTelephony.getDeviceId(0);
		} else if (slot == 1 && mBoyTelephony.isDualSimPhone()) {
			return mBoyTelephony.getDeviceId(1);
		} else {
			return null;
		}
	}

	public void listen(PhoneStateListener phoneStateListener, int events, int subId) {
		// TelephonyTools gets its own listen call, and every other implementation goes through
		// listenPhoneState.
		if (mBoyTelephony instanceof TelephonyTools) {
			((TelephonyTools) mBoyTelephony).listen(phoneStateListener,
					events, subId);
		} else {
			mBoyTelephony.listenPhoneState(phoneStateListener, events, subId);
		}
	}
}
