/*
 * Adapts the dual-SIM base class to a handset model, reaching TelephonyManager and SmsManager
 * through reflection. Subscription ids for slots 0 and 1 are resolved once in the constructor and
 * cached, and both the call-state receiver and the operator lookup use them. listenPhoneState
 * keeps one listener per slot and registers a single PHONE_STATE receiver, which matches each
 * broadcast's subscription extra against the cached ids to find the listener. The call and send
 * methods do their own work and then also pass the request to the base class, whose result is
 * returned.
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

public class DualSimTelephonyMI4S extends DualSimTelephony {

    private TelephonyManager mNativeTelMgr;
    /**
     * Per-slot listeners, set and cleared by listenPhoneState; the receiver skips a slot whose
     * entry is null.
     */
    private PhoneStateListener mPhoneStateListenerSim1;
    private PhoneStateListener mPhoneStateListenerSim2;
    /**
     * Subscription ids for slots 0 and 1, assigned only in the constructor, so changes after
     * construction are not seen by the receiver or getOperatorName.
     */
    private int mSub1Id;
    private int mSub2Id;

    private BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            int stateInt = getCallStateByDesc(state);
            int sub = intent.getIntExtra("subscription", -1);

            // A broadcast goes to a slot only when its subscription extra equals that slot's
            // cached id. If getIntSubId had returned -1 for slot 0, broadcasts without the extra
            // would go to the slot 0 listener; otherwise unmatched values are ignored.
            if (sub == mSub1Id) {
                if (mPhoneStateListenerSim1 != null) {
                    mPhoneStateListenerSim1.onCallStateChanged(stateInt, number);
                }

            } else if (sub == mSub2Id) {
                if (mPhoneStateListenerSim2 != null) {
                    mPhoneStateListenerSim2.onCallStateChanged(stateInt, number);
                }
            }
        }
    };

    /**
     * Pairs registerReceiver with unregisterReceiver so that each runs once per active period.
     */
    private boolean mHasAddedBroadcast = false;

    public DualSimTelephonyMI4S(Context context) {
        super(context);

        mNativeTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Resolved here, after the base constructor has run, and reused through getSubIdBySimId.
        mSub1Id = getIntSubId(0);
        mSub2Id = getIntSubId(1);
    }

    public boolean isEffManager() {
        if (mNativeTelMgr != null) {
            return true;

        } else {
            return false;
        }
    }

    @Override
    public boolean isDualSimPhone() {
        // True only when both slots report READY.
        if (isSimEnabled(0) && isSimEnabled(1)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isSimEnabled(int slotId) {
        // Only SIM_STATE_READY counts as enabled; isDualSimPhone, performCall, getOperatorName and
        // getDefaultSimId all depend on this.
        int state = reflexInt(mNativeTelMgr, "getSimState", slotId);
        boolean isSimEnabled = (state == TelephonyManager.SIM_STATE_READY);

        return isSimEnabled;
    }

    @Override
    public int getSimState(int slotId) {
        return reflexInt(mNativeTelMgr, "getSimState", slotId);
    }

    @Override
    public void performCall(String number, int slotId) {
        try {
            // Dials only when this slot's SIM is READY; exceptions are printed and swallowed, and
            // the base-class performCall below runs in every case.
            if (isSimEnabled(slotId)) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
                intent.putExtra("slot_id", slotId);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Context
                // that need not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                mContext.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.performCall(number, slotId);
    }

    @Override
    public boolean endCall() {
        return super.endCall();
    }

    @Override
    public int getCallState(int slotId) {
        // Resolves the subscription id with getIntSubId at call time instead of reading the cached
        // fields.
        return reflexInt(mNativeTelMgr, "getCallState", getIntSubId(slotId));
    }

    @Override
    public void listenPhoneState(PhoneStateListener listener, int events, int slotId) {
        // Any events value other than LISTEN_NONE registers; a slotId other than 0 is stored as
        // slot 1.
        if (events != PhoneStateListener.LISTEN_NONE) {
            if (slotId == 0) {
                mPhoneStateListenerSim1 = listener;
            } else {
                mPhoneStateListenerSim2 = listener;
            }

            // 添加MI4S厂商的广播列表
            if (!mHasAddedBroadcast) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PHONE_STATE");
                mContext.registerReceiver(mPhoneStateReceiver, filter, null, null);
                mHasAddedBroadcast = true;
            }

            // Only the signal-strength bit is forwarded to the platform, and call state comes from
            // the receiver. Example: LISTEN_CALL_STATE alone registers nothing natively.
            if ((events & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                mNativeTelMgr.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }

        } else {
            if (slotId == 0) {
                mPhoneStateListenerSim1 = null;
            } else {
                mPhoneStateListenerSim2 = null;
            }
            mNativeTelMgr.listen(listener, PhoneStateListener.LISTEN_NONE);

            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so the flag keeps it paired with the registering call.
            if (mHasAddedBroadcast && mPhoneStateListenerSim1 == null && mPhoneStateListenerSim2 == null) {
                mHasAddedBroadcast = false;
                mContext.unregisterReceiver(mPhoneStateReceiver);
            }
        }
    }

    @Override
    public String getOperatorName(int slotId) {
        String carrier = "";

        // A SIM that is not READY gives the empty string without a query. Otherwise the cached
        // subscription id, not the slot, is passed to getSimOperator.
        if (!isSimEnabled(slotId)) {
            return "";
        }

        int subId = getSubIdBySimId(slotId);
        String providerCode = reflexString(mNativeTelMgr, "getSimOperator", subId);
        // Listed numeric or letter codes map to fixed display names, and any other value is
        // returned unchanged; a null result leaves the empty string.
        if (providerCode != null) {

            if (providerCode.equals("46000") || providerCode.equals("46002") || providerCode.equals("46007") || providerCode.equalsIgnoreCase("CMCC")) {
                carrier = "中国移动";

            } else if (providerCode.equals("46001") || providerCode.equalsIgnoreCase("CUCC")) {
                carrier = "中国联通";

            } else if (providerCode.equals("46003")) {
                carrier = "中国电信";

            } else {
                carrier = providerCode;
            }
        }

        return carrier;
    }

    @Override
    public String getDeviceId(int slotId) {
        // Passes the slot index, not a subscription id.
        return reflexString(mNativeTelMgr, "getDeviceId", slotId);
    }

    @Override
    public Uri getSimUri(int slotId) {
        // Slots 0 and 1 map to fixed content URIs for each SIM's phonebook; other slots fall back
        // to the base class.
        if (slotId == 0) {
            return Uri.parse("content://iccmsim/adn");
        } else if (slotId == 1) {
            return Uri.parse("content://iccmsim/adn_sub2");
        } else {
            return super.getSimUri(slotId);
        }
    }

    @Override
    public boolean sendSMS(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int simSlot) {
        try {
            // The text is split with divideMessage, and each part is sent with its own
            // sendTextMessage call carrying the same intents, so 2 parts fire sentIntent twice.
            Class<?> smsManagerClass = Class.forName("android.telephony.SmsManager");
            Object smsManager = smsManagerClass.getDeclaredMethod("getDefault", int.class).invoke(null, simSlot);
            ArrayList<String> msgs = (ArrayList<String>) smsManagerClass.getDeclaredMethod("divideMessage", String.class).invoke(smsManager, text);
            Method sendSmsMethod = smsManagerClass.getDeclaredMethod("sendTextMessage", String.class, String.class, String.class, PendingIntent.class, PendingIntent.class);
            for (int i = 0; i < msgs.size(); i++) {
                sendSmsMethod.invoke(smsManager, destinationAddress, scAddress, msgs.get(i), sentIntent, deliveryIntent);
            }
            // Saved once for the whole text, and only if every reflective step succeeded.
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
        // Runs whether or not the reflective send worked and gives the returned value.
        return super.sendSMS(destinationAddress, scAddress, text, sentIntent, deliveryIntent, simSlot);

    }

    @Override
    public boolean sendMultipartTextSMS(String destinationAddress, String scAddress, String text, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int simSlot) {
        // Null text returns false. Under 70 characters, sendSMS is used with the first intent of
        // each list, so non-null lists need at least one element; a null list makes both intents
        // null. Example: 69 characters takes this path, 70 takes the multipart path.
        if (text == null) {
            return false;
        } else if (text.length() < 70) {
            // 短信
            if (sentIntents != null && deliveryIntents != null) {
                return sendSMS(destinationAddress, scAddress, text, sentIntents.get(0), deliveryIntents.get(0), simSlot);
            } else {
                return sendSMS(destinationAddress, scAddress, text, null, null, simSlot);
            }

        } else {
            // 长信
            try {
                Class<?> smsManagerClass = Class.forName("android.telephony.SmsManager");
                Object smsManager = smsManagerClass.getDeclaredMethod("getDefault", int.class).invoke(null, simSlot);
                ArrayList<String> msgs = (ArrayList<String>) smsManagerClass.getDeclaredMethod("divideMessage", String.class).invoke(smsManager, text);
                Method sendMultipartTextMessage =
                        smsManagerClass.getDeclaredMethod("sendMultipartTextMessage", String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class);
                // All parts go out in one sendMultipartTextMessage call, with the intent lists
                // unchanged.
                sendMultipartTextMessage.invoke(smsManager, destinationAddress, scAddress, msgs, sentIntents, deliveryIntents);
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
            // The base-class call always follows and supplies the result.
            return super.sendMultipartTextSMS(destinationAddress, scAddress, text, sentIntents, deliveryIntents, simSlot);
        }
    }

    @Override
    public int getDefaultSimId() {
        // Prefers slot 0 when READY, then slot 1, and returns 0 when neither is READY.
        if (isSimEnabled(0)) {
            return 0;

        } else if (isSimEnabled(1)) {
            return 1;
        }

        return 0;
    }

    public int getCallStateByDesc(String stateDesc) {
        // stateDesc must be non-null; matching ignores case, and any unknown text maps to
        // CALL_STATE_IDLE.
        if (stateDesc.equalsIgnoreCase("IDLE")) {
            return TelephonyManager.CALL_STATE_IDLE;

        } else if (stateDesc.equalsIgnoreCase("OFFHOOK")) {
            return TelephonyManager.CALL_STATE_OFFHOOK;

        } else if (stateDesc.equalsIgnoreCase("RINGING")) {
            return TelephonyManager.CALL_STATE_RINGING;
        }

        return TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Maps slot 0 and 1 to the cached ids; any other slot gives -1.
     */
    private int getSubIdBySimId(int simId) {
        if (simId == 0) {
            return mSub1Id;

        } else if (simId == 1) {
            return mSub2Id;
        }

        return -1;
    }
}
