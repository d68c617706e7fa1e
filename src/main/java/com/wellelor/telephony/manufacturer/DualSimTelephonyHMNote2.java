/*
 * Adapts the shared DualSimTelephony base to a two-slot handset. It calls TelephonyManager methods
 * by name through the base class's reflex helpers, passing a slot index or a subscription id, and
 * it sends SMS through an SmsManagerEx class found by reflection. The constructor caches the
 * subscription ids of slots 0 and 1. The PHONE_STATE receiver compares each broadcast's
 * subscription extra against those ids to route call-state changes to the listener stored for that
 * slot. listenPhoneState keeps the two listeners, the receiver and its registration flag in step.
 * performCall and both SMS methods do their own work and then still call or return the base
 * implementation.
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

public class DualSimTelephonyHMNote2 extends DualSimTelephony {
    /**
     * Null when the system service is unavailable; isEffManager reports exactly that, and every
     * reflex call in this class passes it as the target.
     */
    private TelephonyManager mNativeTelMgr;

    /**
     * Subscription ids for slots 0 and 1, read once in the constructor; only the receiver uses
     * these cached values, while getCallState and getOperatorName look ids up again on each call.
     */
    private long mSub1Id, mSub2Id;

    /**
     * Per-slot call-state listeners that the receiver calls directly; subscription 0 fills the
     * first, any other value the second.
     */
    private PhoneStateListener mPhoneStateListenerSim1, mPhoneStateListenerSim2;
    private BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // An unrecognised state text falls back to CALL_STATE_IDLE inside getCallStateByDesc.
            int callState = getCallStateByDesc(state);

            // A missing extra yields -1, which matches a slot only if its cached id is also -1;
            // comparing the Long with a long field unboxes it, so the ids compare by value.
            Long subscription = intent.getLongExtra("subscription", -1);
            if (subscription == mSub1Id) {
                if (mPhoneStateListenerSim1 != null) {
                    mPhoneStateListenerSim1.onCallStateChanged(callState, incomingNumber);
                }
            } else if (subscription == mSub2Id) {
                if (mPhoneStateListenerSim2 != null) {
                    mPhoneStateListenerSim2.onCallStateChanged(callState, incomingNumber);
                }
            }
        }
    };
    /**
     * True while mPhoneStateReceiver is registered; it stops a second registration and an
     * unregister of a receiver that is not registered.
     */
    private boolean mHasAddedBroadcast = false;

    public DualSimTelephonyHMNote2(Context context) {
        super(context);
        mNativeTelMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Slot indexes 0 and 1 become subscription ids through the base class's getSubId.
        mSub1Id = getSubId(0);
        mSub2Id = getSubId(1);
    }

    /**
     * True only when the TelephonyManager service was obtained; the other methods do not check
     * this themselves.
     */
    public boolean isEffManager() {
        return mNativeTelMgr != null;
    }

    @Override
    public boolean isDualSimPhone() {
        // Both slots must report SIM_STATE_READY at this moment, so a phone with one empty or
        // locked slot returns false.
        return isSimEnabled(0) && isSimEnabled(1);
    }

    @Override
    public boolean isSimEnabled(int slotId) {
        // getSimState is called with the slot index, not a subscription id; any state other than
        // READY reads as disabled.
        int simState = reflexInt(mNativeTelMgr, "getSimState", slotId);
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public int getSimState(int slotId) {
        return reflexInt(mNativeTelMgr, "getSimState", slotId);
    }

    @Override
    public void performCall(String phoneNumber, int slot) {
        try {
            // The dial intent starts only when the slot is ready, and an exception from
            // startActivity is printed and swallowed; the base performCall below runs in every
            // case.
            if (isSimEnabled(slot)) {
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.fromParts("tel", phoneNumber, null));
                // The chosen slot is passed in the slot_id extra for the dialer to read.
                intent.putExtra("slot_id", slot);

                // NEW_TASK is needed because mContext may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.performCall(phoneNumber, slot);
    }

    @Override
    public boolean endCall() {
        return super.endCall();
    }

    @Override
    public int getCallState(int slot) {
        // Unlike getSimState, getCallState is called with the slot's subscription id, fetched
        // afresh, through the long-argument reflex helper.
        return reflexLong(mNativeTelMgr, "getCallState", getSubId(slot));
    }

    @Override
    public void listenPhoneState(PhoneStateListener phoneStateListener, int events, int subscription) {
        // Any events mask other than LISTEN_NONE stores the listener; LISTEN_NONE clears it.
        if (events != PhoneStateListener.LISTEN_NONE) {
            if (subscription == 0) {
                mPhoneStateListenerSim1 = phoneStateListener;
            } else {
                mPhoneStateListenerSim2 = phoneStateListener;
            }
            // One receiver serves both slots, so it is registered only with the first listener.
            if (!mHasAddedBroadcast) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.PHONE_STATE");
                mContext.registerReceiver(mPhoneStateReceiver, intentFilter, null, null);
                mHasAddedBroadcast = true;
            }
            // Only the signal-strength bit reaches TelephonyManager.listen; call-state changes
            // come through the receiver instead.
            if ((events & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0) {
                mNativeTelMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } else {
            if (subscription == 0) {
                mPhoneStateListenerSim1 = null;
            } else {
                mPhoneStateListenerSim2 = null;
            }
            // The listener passed in this call is detached at once, whatever the other slot holds.
            mNativeTelMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            // The receiver stays registered until the listeners of both slots are cleared.
            if (mPhoneStateListenerSim1 == null && mPhoneStateListenerSim2 == null) {
                // The receiver may only be unregistered while it is registered
                if (mHasAddedBroadcast) {
                    mHasAddedBroadcast = false;
                    mContext.unregisterReceiver(mPhoneStateReceiver);
                }
            }
        }
    }


    @Override
    public String getOperatorName(int slotId) {
        String operatorName = "";
        // The operator code is read by subscription id through the string helper; a null result
        // yields an empty name.
        String simOperator = reflexLongForString(mNativeTelMgr, "getSimOperator", getSubId(slotId));
        if (simOperator == null) return operatorName;
        // Codes are matched as exact strings, three to one name and one each to two others; any
        // other code, including an empty one, returns an empty name.
        if (simOperator.equals("46000") || simOperator.equals("46002")
                || simOperator.equals("46007")) {
            operatorName = "中国移动";
        } else if (simOperator.equals("46001")) {
            operatorName = "中国联通";
        } else if (simOperator.equals("46003")) {
            operatorName = "中国电信";
        }
        return operatorName;
    }

    @Override
    public String getDeviceId(int slotId) {
        return reflexString(mNativeTelMgr, "getDeviceId", slotId);
    }

    @Override
    public Uri getSimUri(int slotId) {
        // Slots 0 and 1 get fixed iccmsim content URIs; any other slot falls back to the base URI.
        if (slotId == 0) {
            return Uri.parse("content://iccmsim/adn");
        } else if (slotId == 1) {
            return Uri.parse("content://iccmsim/adn_sub2");
        }
        return super.getSimUri(slotId);
    }

    @Override
    public boolean sendSMS(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int subscription) {
        try {
            // The class is loaded by name, so where it is absent the exception is printed and only
            // the base sendSMS below runs.
            Class<?> smsManagerExClass = Class.forName("com.mediatek.telephony.SmsManagerEx");
            Object smsManagerEx = smsManagerExClass.getDeclaredMethod("getDefault").invoke(null);
            // divideMessage splits the text into single-SMS parts, and each part goes out as its
            // own single-part send with the same two PendingIntents.
            ArrayList<String> texts = (ArrayList<String>) smsManagerExClass.getDeclaredMethod("divideMessage", String.class).invoke(smsManagerEx, text);
            Method send = smsManagerExClass.getDeclaredMethod("sendTextMessage", String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, int.class);
            for (int i = 0; i < texts.size(); i++) {
                send.invoke(smsManagerEx, destinationAddress, scAddress, texts.get(i), sentIntent, deliveryIntent, subscription);
            }

            // The message is saved only after every part was handed over without an exception.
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
        // Reached after both success and failure, so the value returned is always the base class's
        // result.
        return super.sendSMS(destinationAddress, scAddress, text, sentIntent, deliveryIntent, subscription);
    }

    @Override
    public boolean sendMultipartTextSMS(String destinationAddress, String scAddress, String text, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int subscription) {
        // A null text returns false before anything is sent.
        if (text == null) {
            return false;
        }
        // Texts of 0 to 69 characters go through sendSMS; 70 or more take the multipart path. If
        // either list is null, both intents become null; otherwise each list must hold at least
        // one entry for get(0).
        if (text.length() < 70) {
            if (sentIntents == null || deliveryIntents == null) {
                return sendSMS(destinationAddress, scAddress, text, null, null, subscription);
            } else {
                return sendSMS(destinationAddress, scAddress, text, sentIntents.get(0), deliveryIntents.get(0), subscription);
            }
        }
        try {
            // 通过反射获取系统的mSmsManager类
            Class<?> smsManagerExClass = Class.forName("com.mediatek.telephony.SmsManagerEx");

            Object smsManagerEx = smsManagerExClass.getDeclaredMethod("getDefault").invoke(null);

            // 短信拆分
            ArrayList<String> texts = (ArrayList<String>) smsManagerExClass
                    .getDeclaredMethod("divideMessage", String.class).invoke(
                            smsManagerEx, text);

            // Unlike sendSMS, all parts go in one sendMultipartTextMessage call, with the caller's
            // intent lists passed as given.
            Method send = smsManagerExClass.getDeclaredMethod(
                    "sendMultipartTextMessage", String.class, String.class,
                    ArrayList.class, ArrayList.class, ArrayList.class, int.class);
            send.invoke(smsManagerEx, destinationAddress,
                    scAddress, texts, sentIntents, deliveryIntents, subscription);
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
        return super.sendMultipartTextSMS(destinationAddress, scAddress, text, sentIntents, deliveryIntents, subscription);
    }

    @Override
    public int getDefaultSimId() {
        // Returns the first ready slot; when neither slot is ready it still returns 0.
        if (isSimEnabled(0)) return 0;
        if (isSimEnabled(1)) return 1;
        return 0;
    }

    /**
     * Compares case-insensitively against the three EXTRA_STATE constants; any other text maps to
     * CALL_STATE_IDLE.
     */
    public int getCallStateByDesc(String stateDesc) {
        if (stateDesc.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE))
            return TelephonyManager.CALL_STATE_IDLE;
        if (stateDesc.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK))
            return TelephonyManager.CALL_STATE_OFFHOOK;
        if (stateDesc.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))
            return TelephonyManager.CALL_STATE_RINGING;
        return TelephonyManager.CALL_STATE_IDLE;
    }

}
