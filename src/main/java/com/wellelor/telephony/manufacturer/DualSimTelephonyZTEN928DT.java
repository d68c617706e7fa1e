/*
 * Adapts the dual-SIM telephony interface to a device where a SIM slot index (0 or 1) is mapped to
 * a subscription id through SubscriptionManager.getSubId, reached by reflection. SIM state and
 * device id are queried by slot, while call state, operator name, dialing and SMS use the
 * subscription id from getSubIdInternal. Per-slot call-state listeners are kept in two fields and
 * fed from one ACTION_PHONE_STATE_CHANGED receiver, which is registered on the first active listen
 * and removed once both listeners are cleared. Dialing and SMS sending also run the superclass
 * method afterwards.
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

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class DualSimTelephonyZTEN928DT extends DualSimTelephony {

    /**
     * System TelephonyManager; the SIM state, call state, operator and device id queries and the
     * signal-strength registration all go through it.
     */
    private TelephonyManager mNativeTelMgr;
    /**
     * Listener for slot 0, set and cleared by listenPhoneState and read by mPhoneStateReceiver to
     * route call-state changes.
     */
    private PhoneStateListener mPhoneStateListenerSim1;
    /**
     * Listener for slot 1 (any slot other than 0 in listenPhoneState), read by
     * mPhoneStateReceiver.
     */
    private PhoneStateListener mPhoneStateListenerSim2;
    /**
     * Subscription ids for slots 0 and 1, resolved once in the constructor; the receiver compares
     * the broadcast's subscription extra against these, and either is 0 when its lookup fails.
     */
    private long mSub1Id;
    private long mSub2Id;

    public DualSimTelephonyZTEN928DT(Context context) {
        super(context);
        mNativeTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Both ids are resolved before any listener can be registered, since the receiver relies
        // on them.
        mSub1Id = getSubIdInternal(0);
        mSub2Id = getSubIdInternal(1);
    }

    /**
     * True only when the telephony system service was obtained in the constructor.
     */
    public boolean isEffManager() {
        return mNativeTelMgr != null;
    }

    @Override
    public boolean isDualSimPhone() {
        return isSimEnabled(0)
                && isSimEnabled(1);
    }

    @Override
    public boolean isSimEnabled(final int simId) {
        int simState = reflexInt(mNativeTelMgr,"getSimState", simId);
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public int getSimState(int simId) {
        return reflexInt(mNativeTelMgr,"getSimState", simId);
    }

    @Override
    public void performCall(String phoneNumber, int simId) {
        // Dials only when the slot's SIM is ready, naming a PhoneAccountHandle for the telephony
        // connection service whose id is the subscription id as text, e.g. subscription 2 gives
        // the id "2"; every key in DualConstants.EXTRA_SUBSCRIPTION_LIST also carries the id. Any
        // reflection or start failure is printed and swallowed.
        try {
            if (isSimEnabled(simId)) {
                int subId = getSubIdInternal(simId);
                // The handle class and its (ComponentName, String) constructor are looked up at
                // run time.
                Class handleClass = Class.forName("android.telecom.PhoneAccountHandle");
                Constructor constructor = handleClass.getConstructor(new Class[]{
                        ComponentName.class, String.class});
                ComponentName componentName = new ComponentName("com.android.phone",
                        "com.android.services.telephony.TelephonyConnectionService");
                Parcelable handle = (Parcelable) constructor.newInstance(
                        componentName, String.valueOf(subId));
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.fromParts("tel", phoneNumber, null));
                intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", handle);
                for (int i = 0; i < DualConstants.EXTRA_SUBSCRIPTION_LIST.length; i++) {
                    intent.putExtra(DualConstants.EXTRA_SUBSCRIPTION_LIST[i], subId);
                }
                // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs in every case, whether the intent above was started, skipped or failed.
        super.performCall(phoneNumber, simId);
    }

    @Override
    public boolean endCall() {

        return super.endCall();
    }

    @Override
    public int getCallState(int simId) {
        return reflexInt(mNativeTelMgr,"getCallState", getSubIdInternal(simId));
    }

    /**
     * Keeps mPhoneStateReceiver from being registered twice; true from the first active
     * listenPhoneState call until both listeners are null again.
     */
    private boolean mHasAddedBroadcast = false;
    /**
     * Routes each ACTION_PHONE_STATE_CHANGED broadcast to the listener of the slot whose stored
     * subscription id equals the int "subscription" extra. A missing extra reads as -1, so it
     * reaches neither listener unless a stored id is -1, and a broadcast for any other id is
     * dropped.
     */
    private BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String phoneNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            int callState = getCallStateByDesc(state);
            // Read as an int and widened to long to compare with mSub1Id and mSub2Id.
            long subId = intent.getIntExtra("subscription", -1);
            if (subId == mSub1Id) {
                if (mPhoneStateListenerSim1 != null) {
                    mPhoneStateListenerSim1.onCallStateChanged(callState, phoneNum);
                }
            } else if (subId == mSub2Id) {
                if (mPhoneStateListenerSim2 != null) {
                    mPhoneStateListenerSim2.onCallStateChanged(callState, phoneNum);
                }
            }
        }
    };

    @Override
    public void listenPhoneState(final PhoneStateListener listener, int events, int simId) {
        if (events != PhoneStateListener.LISTEN_NONE) {
            if (simId == 0) {
                mPhoneStateListenerSim1 = listener;
            } else {
                mPhoneStateListenerSim2 = listener;
            }
            if (!mHasAddedBroadcast) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                mContext.registerReceiver(mPhoneStateReceiver, filter, null, null);
                mHasAddedBroadcast = true;
            }
            if ((events & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                mNativeTelMgr.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } else {
            // LISTEN_NONE clears the slot's listener and stops its native callbacks; the receiver
            // is unregistered only once both slots are cleared, e.g. clearing slot 0 while slot 1
            // still listens keeps it registered.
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
        }
    }

    @Override
    public String getOperatorName(int simId) {
        String opeCode = reflexString(mNativeTelMgr,"getSimOperator", getSubIdInternal(simId));
        String operator = "";
        if (opeCode != null) {
            if (opeCode.equals("46000") || opeCode.equals("46002")
                    || opeCode.equals("46007")) {
                operator = "中国移动";
            } else if (opeCode.equals("46001")) {
                operator = "中国联通";
            } else if (opeCode.equals("46003")) {
                operator = "中国电信";
            }
        }
        return operator;
    }

    @Override
    public String getDeviceId(int simId) {
        return reflexString(mNativeTelMgr,"getDeviceId", simId);
    }

    @Override
    public Uri getSimUri(int simId) {
        Uri simUri;
        if(simId == 0) {
            simUri = Uri.parse("content://iccmsim/adn");
        }
        else if(simId == 1) {
            simUri = Uri.parse("content://iccmsim/adn_sub2");
        }
        else {
            return super.getSimUri(simId);
        }
        return simUri;
    }

    @Override
    public boolean sendSMS(String destinationAddress, String scAddress, String text,
                           PendingIntent sentIntent, PendingIntent deliveryIntent, int simId) {

        try {
            Class smsMgrCls = Class.forName("android.telephony.SmsManager");
            Method getSmsMgr = smsMgrCls.getDeclaredMethod("getSmsManagerForSubscriptionId", int.class);
            // getSmsManagerForSubscriptionId is static, so it is invoked with no receiver.
            Object smsMgrObj = getSmsMgr.invoke(null, getSubIdInternal(simId));

            Method divideMsg = smsMgrCls.getDeclaredMethod("divideMessage", String.class);
            ArrayList<String> segments = (ArrayList<String>) divideMsg.invoke(smsMgrObj, text);

            Method sendMsg = smsMgrCls.getDeclaredMethod("sendTextMessage", String.class, String.class, String.class,
                    PendingIntent.class, PendingIntent.class);
            for (int i = 0; i < segments.size(); i++) {
                sendMsg.invoke(smsMgrObj, destinationAddress, scAddress, segments.get(i),
                        sentIntent, deliveryIntent);
            }
            SMSUtils.saveMessage(mContext,destinationAddress,text);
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
        return super.sendSMS(destinationAddress, scAddress, text, sentIntent, deliveryIntent, simId);
    }

    @Override
    public boolean sendMultipartTextSMS(String destinationAddress, String scAddress, String text,
                                        ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int simId) {

        if (text == null) {
            return false;
        }
        if (text.length() < 70) {
            if (sentIntents != null && deliveryIntents != null) {
                return this.sendSMS(destinationAddress, scAddress, text, sentIntents.get(0), deliveryIntents.get(0), simId);
            } else {
                return this.sendSMS(destinationAddress, scAddress, text, null, null, simId);
            }
        } else {
            try {
                Class smsMgrCls = Class.forName("android.telephony.SmsManager");
                Method getSmsMgr = smsMgrCls.getDeclaredMethod("getSmsManagerForSubscriptionId", int.class);
                Object smsMgrObj = getSmsMgr.invoke(null, getSubIdInternal(simId));

                Method divideMsg = smsMgrCls.getDeclaredMethod("divideMessage", String.class);
                ArrayList<String> segments = (ArrayList<String>) divideMsg.invoke(smsMgrObj, text);

                Method sendMsg = smsMgrCls.getDeclaredMethod("sendMultipartTextMessage", String.class, String.class,
                        ArrayList.class, ArrayList.class, ArrayList.class);
                sendMsg.invoke(smsMgrObj, destinationAddress, scAddress, segments, sentIntents, deliveryIntents);
                // Saved only when the multipart send returned without throwing.
                SMSUtils.saveMessage(mContext,destinationAddress,text);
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
        // Reached only by the long-text path, after success or a caught failure.
        return super.sendMultipartTextSMS(destinationAddress, scAddress, text, sentIntents, deliveryIntents, simId);
    }

    @Override
    public int getDefaultSimId() {
        if (isSimEnabled(0)) {
            return 0;
        } else if (isSimEnabled(1)) {
            return 1;
        }
        return 0;
    }

    /**
     * Maps the EXTRA_STATE text to a CALL_STATE constant ignoring case, with unrecognised text
     * mapping to idle; desc must be non-null.
     */
    public int getCallStateByDesc(String desc) {
        if (desc.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
            return TelephonyManager.CALL_STATE_IDLE;
        } else if (desc.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            return TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (desc.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
            return TelephonyManager.CALL_STATE_RINGING;
        } else {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    /**
     * Asks SubscriptionManager.getSubId for the slot and takes the first id of the returned array;
     * any failure, including a null or empty array, is printed and yields 0.
     */
    public int getSubIdInternal(int slotId) {
        int subId = 0;
        try {
            Class subCls = Class.forName("android.telephony.SubscriptionManager");
            Method getSubId = subCls.getMethod("getSubId", int.class);
            subId = ((int[]) getSubId.invoke(null, slotId))[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subId;
    }
}
