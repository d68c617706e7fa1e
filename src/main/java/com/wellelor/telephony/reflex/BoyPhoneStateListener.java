/*
 * Adapts the platform PhoneStateListener callbacks to DualPhoneStateListener, adding the SIM slot
 * each event belongs to. Signal-strength events carry the slot given at construction; call-state
 * events do too, except on the four implementations listed in onCallStateChanged, where the slot
 * is inferred from slot 0's current call state. Both callbacks still reach the superclass
 * afterwards.
 */
package com.wellelor.telephony.reflex;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.wellelor.telephony.BoyTelephony;
import com.wellelor.telephony.TelephonyFactory;
import com.wellelor.telephony.manufacturer.DualSimTelephonyHisilicon;
import com.wellelor.telephony.manufacturer.DualSimTelephonyK31T3;
import com.wellelor.telephony.manufacturer.DualSimTelephonyQaulcomn;
import com.wellelor.telephony.manufacturer.DualSimTelephonyZTEN928DT;

public class BoyPhoneStateListener extends PhoneStateListener {

	public DualPhoneStateListener mDualPhoneStateListener;
	 private int mSimId;
		private BoyTelephony mBoyTelephony;
		
	/**
	 * Leaves the callback null, so events reach only the superclass.
	 */
	public BoyPhoneStateListener() {
		
	}

	public BoyPhoneStateListener(Context context,DualPhoneStateListener dualPhoneStateListener, int simId) {
		this.mSimId = simId;
		this.mDualPhoneStateListener = dualPhoneStateListener;
		mBoyTelephony = TelephonyFactory.getBoyTelephony(context);
	}
	
	/**
	 * Receives the slot-tagged events forwarded by this listener.
	 */
	public interface DualPhoneStateListener {
		void onCallStateChanged(int state, String incomingNumber, int simId);
		void onSignalStrengthsChanged(SignalStrength signalStrength, int simId);
	}
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {	
		if(mDualPhoneStateListener != null){	
			//这些机型根据卡1的通话状态判断通话所属的卡
			if(mBoyTelephony instanceof DualSimTelephonyQaulcomn ||
					mBoyTelephony instanceof DualSimTelephonyHisilicon||
					mBoyTelephony instanceof DualSimTelephonyK31T3 ||
					mBoyTelephony instanceof DualSimTelephonyZTEN928DT){
				// The event goes to slot 0 when its state equals slot 0's current call state,
				// otherwise to slot 1; e.g. OFFHOOK arriving while slot 0 reports IDLE is reported
				// for slot 1, and both slots in the same state resolve to slot 0.
				if(state == mBoyTelephony.getCallState(0)){
					mDualPhoneStateListener.onCallStateChanged(state, incomingNumber, 0);
				}
				else{
					mDualPhoneStateListener.onCallStateChanged(state, incomingNumber, 1);
				}
			}			
			else{
				mDualPhoneStateListener.onCallStateChanged(state, incomingNumber, mSimId);				
			}
		}
		super.onCallStateChanged(state, incomingNumber);
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		if(mDualPhoneStateListener != null){		
			mDualPhoneStateListener.onSignalStrengthsChanged(signalStrength, mSimId);
		}
		super.onSignalStrengthsChanged(signalStrength);
	}
}
