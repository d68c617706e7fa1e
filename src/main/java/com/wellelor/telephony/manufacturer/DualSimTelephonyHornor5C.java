/*
 * Adapts the shared dual-SIM telephony base to a device whose per-slot TelephonyManager methods
 * are reached by reflection, through the base helpers reflexInt and reflexString. getSubIdInternal
 * turns a slot index into the subscription id used for call state, operator lookup, calls and SMS.
 * One PHONE_STATE receiver handles call-state broadcasts. Instead of reading a slot from the
 * broadcast, it queries each ready slot's live call state and notifies every stored listener whose
 * slot matches. listenPhoneState stores the per-slot listeners, registering the receiver with the
 * first one and unregistering it once both are cleared. Calls, SMS and unknown SIM URIs fall
 * through to the base class after this class's own work.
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

public class DualSimTelephonyHornor5C extends DualSimTelephony {
    /**
     * System telephony service, fetched once in the constructor; isEffManager reports whether it
     * was obtained.
     */
    private TelephonyManager mNativeTelMgr;
    /**
     * Call-state listener for slot 0, set and cleared by listenPhoneState and invoked from
     * mPhoneStateReceiver.
     */
    private PhoneStateListener mPhoneStateListenerSim1;
    /**
     * Listener for slot 1; listenPhoneState stores here for any simId other than 0.
     */
    private PhoneStateListener mPhoneStateListenerSim2;
    private long mSub1Id;
    private long mSub2Id;

    /**
     * Matches the broadcast's state against each ready slot's live call state, so both listeners
     * fire when both match; an IDLE broadcast with both slots idle notifies both.
     */
    private BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // The state extra must be present, because getCallStateByDesc calls equalsIgnoreCase
            // on it directly.
            int callState = getCallStateByDesc(state);
            // A slot that is not ready keeps -1, which equals none of the values
            // getCallStateByDesc returns, so its listener is skipped.
            int simSlot1CallState = -1;
            int simSlot2CallState = -1;
            if (isSimEnabled(0)) {
                // getCallState resolves the subscription id and queries it on every broadcast.
                simSlot1CallState = getCallState(0);
            }
            if (isSimEnabled(1)) {
                simSlot2CallState = getCallState(1);
            }
            if (callState == simSlot1CallState && DualSimTelephonyHornor5C.this.mPhoneStateListenerSim1 != null) {
                DualSimTelephonyHornor5C.this.mPhoneStateListenerSim1.onCallStateChanged(callState, incomingNumber);
            }
            if (callState == simSlot2CallState && DualSimTelephonyHornor5C.this.mPhoneStateListenerSim2 != null) {
                DualSimTelephonyHornor5C.this.mPhoneStateListenerSim2.onCallStateChanged(callState, incomingNumber);
            }
        }
    };
    /**
     * True while mPhoneStateReceiver is registered; it prevents a second registration and guards
     * the unregister below.
     */
    private boolean mHasAddedBroadcast = false;

    public DualSimTelephonyHornor5C(Context context) {
        super(context);
        this.mNativeTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.mSub1Id = getSubIdInternal(0);
        this.mSub2Id = getSubIdInternal(1);
    }

    /**
     * listenPhoneState calls mNativeTelMgr directly, so callers can check this first.
     */
    public boolean isEffManager() {
        return this.mNativeTelMgr != null;
    }

    @Override
    public boolean isDualSimPhone() {
        // A single ready SIM, or two slots with only one card, yields false.
        return isSimEnabled(0) && isSimEnabled(1);
    }

    /**
     * Takes the slot index, not a subscription id; only SIM_STATE_READY counts as enabled.
     */
    @Override
    public boolean isSimEnabled(int serial) {
        int state = reflexInt(this.mNativeTelMgr, "getSimState", serial);
        return state == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public int getSimState(int serial) {
        // Passes the slot index unchanged, while getCallState and getOperatorName pass a
        // subscription id.
        return reflexInt(this.mNativeTelMgr, "getSimState", serial);
    }

    @Override
    public void performCall(String number, int serial) {
        // Starts a call only when the slot's SIM is ready; otherwise, or if reflection throws,
        // only the base call below runs.
        try {
            if (isSimEnabled(serial)) {
                int subId = getSubIdInternal(serial);
                Class<?> phoneAccountHandleClass = Class.forName("android.telecom.PhoneAccountHandle");
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.fromParts("tel", number, null));
                // Builds an android.telecom.PhoneAccountHandle by reflection that points at the
                // phone app's connection service, with the subscription id as the account id
                // string.
                intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", (Parcelable) phoneAccountHandleClass.getConstructor(new Class[]{ComponentName.class, String.class}).newInstance(new Object[]{new ComponentName("com.android.phone", "com.android.services.telephony.TelephonyConnectionService"), String.valueOf(subId)}));
                for (String key : DualConstants.EXTRA_SUBSCRIPTION_LIST) {
                    intent.putExtra(key, subId);
                }
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                this.mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs in every case, after the call intent if one was started.
        super.performCall(number, serial);
    }

    @Override
    public boolean endCall() {
        return super.endCall();
    }

    @Override
    public int getCallState(int serial) {
        return reflexInt(this.mNativeTelMgr, "getCallState", getSubIdInternal(serial));
    }

    @Override
    public void listenPhoneState(PhoneStateListener callback, int events, int simId) {
        // A non-zero events mask stores the callback for the slot and registers the receiver on
        // first use; LISTEN_NONE clears that slot instead.
        if (events != PhoneStateListener.LISTEN_NONE) {
            if (simId == 0) {
                this.mPhoneStateListenerSim1 = callback;
            } else {
                this.mPhoneStateListenerSim2 = callback;
            }
            if (!this.mHasAddedBroadcast) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.PHONE_STATE");
                // Registered with no permission and a null handler, so onReceive runs on the main
                // thread.
                this.mContext.registerReceiver(this.mPhoneStateReceiver, intentFilter, null, null);
                this.mHasAddedBroadcast = true;
            }
            // Only LISTEN_SIGNAL_STRENGTHS goes to the native manager; call-state delivery comes
            // from the receiver.
            if ((events & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                this.mNativeTelMgr.listen(callback, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } else {
            if (simId == 0) {
                this.mPhoneStateListenerSim1 = null;
            } else {
                this.mPhoneStateListenerSim2 = null;
            }
            // Stops native updates for this callback object, whichever slot was cleared.
            this.mNativeTelMgr.listen(callback, PhoneStateListener.LISTEN_NONE);
            // Unregisters the receiver only when it is registered and both slots are empty.
            if (this.mHasAddedBroadcast && this.mPhoneStateListenerSim1 == null && this.mPhoneStateListenerSim2 == null) {
                this.mHasAddedBroadcast = false;
                // Any exception from unregisterReceiver propagates to the caller.
                this.mContext.unregisterReceiver(this.mPhoneStateReceiver);
            }
        }
    }

    @Override
    public String getOperatorName(int serial) {
        String optorName = "";
        // The subscription id, not the slot, is passed to getSimOperator.
        String operator = reflexString(this.mNativeTelMgr, "getSimOperator", getSubIdInternal(serial));
        if (operator != null) {
            // Five exact operator codes map to three display names; any other code, or null,
            // leaves the empty string.
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                optorName = "中国移动";
            } else if (operator.equals("46001")) {
                optorName = "中国联通";
            } else if (operator.equals("46003")) {
                optorName = "中国电信";
            }
        }
        return optorName;
    }

    @Override
    public String getDeviceId(int serial) {
        // Passes the slot index unchanged.
        return reflexString(this.mNativeTelMgr, "getDeviceId", serial);
    }

    @Override
    public Uri getSimUri(int serial) {
        // Slots 0 and 1 map to fixed iccmsim ADN content URIs; any other serial falls back to the
        // base class.
        if (serial == 0) {
            return Uri.parse("content://iccmsim/adn");
        }
        if (serial == 1) {
            return Uri.parse("content://iccmsim/adn_sub2");
        }
        return super.getSimUri(serial);
    }

    @Override
    public boolean sendSMS(String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int serial) {
        try {
            Class<?> manager = Class.forName("android.telephony.SmsManager");
            Object smsManager = manager.getDeclaredMethod("getSmsManagerForSubscriptionId", new Class[]{Integer.TYPE}).invoke(null, new Object[]{Integer.valueOf(getSubIdInternal(serial))});
            ArrayList contents = (ArrayList) manager.getDeclaredMethod("divideMessage", new Class[]{String.class}).invoke(smsManager, new Object[]{text});
            Method sendTextMessageMethod = manager.getDeclaredMethod("sendTextMessage", new Class[]{String.class, String.class, String.class, PendingIntent.class, PendingIntent.class});
            // Each part from divideMessage is sent separately with the same sent and delivery
            // PendingIntents.
            for (int i = 0; i < contents.size(); i++) {
                sendTextMessageMethod.invoke(smsManager, new Object[]{destAddr, scAddr, contents.get(i), sentIntent, deliveryIntent});
            }
            // Saves the whole text once, only after every part was handed to sendTextMessage.
            SMSUtils.saveMessage(this.mContext, destAddr, text);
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
        // The result comes from the base class whether or not sending succeeded here.
        return super.sendSMS(destAddr, scAddr, text, sentIntent, deliveryIntent, serial);
    }

    @Override
    public boolean sendMultipartTextSMS(String destinationAddress, String scAddress, String text, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int serial) {
        // A null text returns false without sending anything or calling the base class.
        if (text == null) {
            return false;
        }
        // Text under 70 characters is sent as one message through sendSMS; non-null intent lists
        // must hold at least one element, since only element 0 is used.
        if (text.length() < 70) {
            if (sentIntents == null || deliveryIntents == null) {
                return sendSMS(destinationAddress, scAddress, text, null, null, serial);
            }
            return sendSMS(destinationAddress, scAddress, text, sentIntents.get(0), deliveryIntents.get(0), serial);
        }
        try {
            Class<?> manager = Class.forName("android.telephony.SmsManager");
            Object smsManager = manager.getDeclaredMethod("getSmsManagerForSubscriptionId", new Class[]{Integer.TYPE}).invoke(null, new Object[]{Integer.valueOf(getSubIdInternal(serial))});
            ArrayList<String> contents = (ArrayList) manager.getDeclaredMethod("divideMessage", new Class[]{String.class}).invoke(smsManager, new Object[]{text});
            // All parts go in one sendMultipartTextMessage call, with the caller's intent lists
            // passed unchanged.
            manager.getDeclaredMethod("sendMultipartTextMessage", new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class}).invoke(smsManager, new Object[]{destinationAddress, scAddress, contents, sentIntents, deliveryIntents});
            SMSUtils.saveMessage(this.mContext, destinationAddress, text);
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
        // The base result is returned here, while the short-text branch returns sendSMS's result.
        return super.sendMultipartTextSMS(destinationAddress, scAddress, text, sentIntents, deliveryIntents, serial);
    }

    @Override
    public int getDefaultSimId() {
        // Prefers slot 0, then slot 1; with neither ready it still returns 0.
        if (isSimEnabled(0)) {
            return 0;
        }
        if (isSimEnabled(1)) {
            return 1;
        }
        return 0;
    }

    /**
     * Maps the EXTRA_STATE text case-insensitively; unknown text maps to idle, and a null desc
     * throws NullPointerException.
     */
    public int getCallStateByDesc(String desc) {
        if (desc.equalsIgnoreCase("IDLE")) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
        if (desc.equalsIgnoreCase("OFFHOOK")) {
            return TelephonyManager.CALL_STATE_OFFHOOK;
        }
        if (desc.equalsIgnoreCase("RINGING")) {
            return TelephonyManager.CALL_STATE_RINGING;
        }
        return TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Calls SubscriptionManager.getSubId(slot) by reflection and takes the first id; any failure,
     * including an empty or null array, leaves 0.
     */
    public int getSubIdInternal(int serial) {
        int subId = 0;
        try {
            subId = ((int[]) Class.forName("android.telephony.SubscriptionManager").getMethod("getSubId", new Class[]{Integer.TYPE}).invoke(null, new Object[]{Integer.valueOf(serial)}))[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subId;
    }
}
