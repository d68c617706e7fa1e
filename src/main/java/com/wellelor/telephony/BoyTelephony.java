/*
 * Common contract for calls, SMS, SIM and phone-state queries. Callers address a SIM by slot index
 * without knowing which implementation is behind it.
 */
package com.wellelor.telephony;

import android.app.PendingIntent;
import android.net.Uri;
import android.telephony.PhoneStateListener;

import java.util.ArrayList;

/**
 * Telephony backend chosen by TelephonyFactory: single SIM, a maker's dual-SIM variant or the
 * installed dialer's TelephonyTools.
 */
public interface BoyTelephony {

	/**
	 * Most methods take simSlot to choose the card. endCall, showCallScreenWithDialpad,
	 * getDefaultSimId and the two capability checks apply to the whole phone.
	 */
	boolean isSimEnabled(int simSlot);

	void performCall(String phonenum, int simSlot);

	boolean endCall();

	int getCallState(int simSlot);

	void listenPhoneState(PhoneStateListener phoneStateListener, int events, int simSlot);

	String getOperatorName(int simSlot);

	String getDeviceId(int simSlot);

	Uri getSimUri(int simSlot);

	boolean sendSMS(String destAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent, int simSlot);

	boolean sendMultipartTextSMS(String destAddress, String scAddress, String text,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int simSlot);

	void showCallScreenWithDialpad(boolean showDialpad);

	int getSimState(int simSlot);

	int getDefaultSimId();

	boolean isDualSimPhone();

	boolean isSupportSelectSimcardForCall();
}
