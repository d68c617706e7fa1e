/*
 * Adapts the dual-SIM base class to one handset model, reaching TelephonyManager and SmsManager
 * through reflection with a slot or subscription index. Call-state events come from one shared
 * PHONE_STATE broadcast receiver, not from per-slot native listeners. listenPhoneState stores one
 * listener per slot and registers the receiver once, and the receiver sends each broadcast to a
 * stored listener by its subscription extra. Only a READY SIM counts for calling and for choosing
 * the default slot. The call and send methods do their own work and then also pass the same
 * request to the base class, whose result they return.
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

/**
 * Xiaomi MI4C
 */
public class DualSimTelephonyMI4C extends DualSimTelephony {

    /**
     * Set once in the constructor and used by every reflective query below; isEffManager reports
     * whether the lookup gave a non-null manager.
     */
    private TelephonyManager mNativeTelMgr;
    /**
     * Listeners for slot 0 and slot 1, set and cleared by listenPhoneState and read by the
     * receiver; while an entry is null, broadcasts for that slot are dropped.
     */
    private PhoneStateListener mPhoneStateListenerSim1;
    private PhoneStateListener mPhoneStateListenerSim2;

    /**
     * One receiver serves both slots: it is registered on the first listenPhoneState call with
     * events other than LISTEN_NONE and unregistered once both listener fields are null.
     */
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

            // A broadcast without the subscription extra gives -1 and is ignored. Subscription 1
            // goes to the slot 0 listener and 2 to the slot 1 listener; any other value, such as
            // 0, reaches no listener.
            if (sub != -1) {
                if (sub == 1) {
                    if (mPhoneStateListenerSim1 != null) {
                        mPhoneStateListenerSim1.onCallStateChanged(stateInt, number);
                    }

                } else if (sub == 2) {
                    if (mPhoneStateListenerSim2 != null) {
                        mPhoneStateListenerSim2.onCallStateChanged(stateInt, number);
                    }
                }
            }
        }
    };

    /**
     * Keeps registerReceiver from running again while the receiver is already registered; reset to
     * false on the removal path once both slots are cleared.
     */
    private boolean mHasAddedBroadcast = false;

    public DualSimTelephonyMI4C(Context context) {
        super(context);

        mNativeTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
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
        // Both slots must pass isSimEnabled, so an absent SIM in either slot gives false.
        if (isSimEnabled(0) && isSimEnabled(1)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isSimEnabled(int slotId) {
        // Only SIM_STATE_READY counts as enabled. Every other state, such as an absent or locked
        // SIM, counts as not enabled.
        int state = reflexInt(mNativeTelMgr, "getSimState", slotId);
        boolean isSimEnabled = (state == TelephonyManager.SIM_STATE_READY);

        return isSimEnabled;
    }

    @Override
    public int getSimState(int slotId) {
        // Returns the raw reflected state, where isSimEnabled reduces it to READY or not.
        return reflexInt(mNativeTelMgr, "getSimState", slotId);
    }

    @Override
    public void performCall(String number, int slotId) {
        try {
            // The dial intent starts only when this slot's SIM is READY; otherwise nothing is
            // dialled here, though the base-class performCall below still runs. An exception from
            // startActivity is printed and swallowed.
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

        // Runs in every case, whether or not the direct dial above was started.
        super.performCall(number, slotId);
    }

    @Override
    public boolean endCall() {
        return super.endCall();
    }

    @Override
    public int getCallState(int slotId) {
        // Passes the subscription id from getSubId instead of the slot index that getSimState
        // uses, and reads the result with reflexLong.
        return reflexLong(mNativeTelMgr, "getCallState", getSubId(slotId));
    }

    @Override
    public void listenPhoneState(PhoneStateListener listener, int events, int slotId) {
        // Any events value other than LISTEN_NONE takes the registering path. A slotId other than
        // 0 is stored as slot 1.
        if (events != PhoneStateListener.LISTEN_NONE) {
            if (slotId == 0) {
                mPhoneStateListenerSim1 = listener;
            } else {
                mPhoneStateListenerSim2 = listener;
            }

            // 添加MI4C厂商的广播列表
            if (!mHasAddedBroadcast) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PHONE_STATE");
                mContext.registerReceiver(mPhoneStateReceiver, filter, null, null);
                mHasAddedBroadcast = true;
            }

            // Only the signal-strength bit is forwarded to the platform, since call state comes
            // through the broadcast receiver. Example: LISTEN_CALL_STATE | LISTEN_SIGNAL_STRENGTHS
            // registers the listener natively for signal strength only.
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

            // LISTEN_NONE is applied at once to the listener given in this call. The receiver is
            // unregistered only once both slots are cleared, and a failed unregister is caught.
            if (mPhoneStateListenerSim1 == null && mPhoneStateListenerSim2 == null) {
                mHasAddedBroadcast = false;

                try {
                    mContext.unregisterReceiver(mPhoneStateReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getOperatorName(int slotId) {
        String carrier = "";

        String providerCode = reflexString(mNativeTelMgr, "getSimOperatorNameForPhone", slotId);
        // A null value gives the empty string. A listed numeric or letter code maps to a fixed
        // display name, and any other value is returned unchanged, so "12345" comes back as
        // "12345".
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
        // Slots 0 and 1 map to fixed content URIs for each SIM's phonebook; any other slot falls
        // back to the base class.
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
            // getDefault(int) picks the SmsManager for the slot. divideMessage splits the text,
            // and each part goes out in its own sendTextMessage call with the same sent and
            // delivery intents, so a text split into 3 parts makes 3 sends, each firing
            // sentIntent.
            Class<?> smsManagerClass = Class.forName("android.telephony.SmsManager");
            Object smsManager = smsManagerClass.getDeclaredMethod("getDefault", int.class).invoke(null, simSlot);
            ArrayList<String> msgs = (ArrayList<String>) smsManagerClass.getDeclaredMethod("divideMessage", String.class).invoke(smsManager, text);
            Method sendSmsMethod = smsManagerClass.getDeclaredMethod("sendTextMessage", String.class, String.class, String.class, PendingIntent.class, PendingIntent.class);
            for (int i = 0; i < msgs.size(); i++) {
                sendSmsMethod.invoke(smsManager, destinationAddress, scAddress, msgs.get(i), sentIntent, deliveryIntent);
            }
            // The whole text is saved once, after every part was sent; if a reflection step
            // throws, saving is skipped and the exception is only printed.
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
        // Runs whether or not the reflective send worked, and its value is what the caller gets.
        return super.sendSMS(destinationAddress, scAddress, text, sentIntent, deliveryIntent, simSlot);

    }

    @Override
    public boolean sendMultipartTextSMS(String destinationAddress, String scAddress, String text, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int simSlot) {
        // Null text returns false at once. Texts under 70 characters go through sendSMS with only
        // the first intent of each list, so non-null lists need at least one element; if either
        // list is null, both intents become null. Example: 69 characters takes sendSMS, 70 takes
        // the multipart path.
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
                // All parts go out in a single sendMultipartTextMessage call, with the intent
                // lists passed as given.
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
            // As in sendSMS, the base-class call always follows and supplies the result.
            return super.sendMultipartTextSMS(destinationAddress, scAddress, text, sentIntents, deliveryIntents, simSlot);
        }
    }

    @Override
    public int getDefaultSimId() {
        // Prefers slot 0 when READY, then slot 1; with neither READY it still returns 0.
        if (isSimEnabled(0)) {
            return 0;

        } else if (isSimEnabled(1)) {
            return 1;
        }

        return 0;
    }

    /**
     * 根据android.intent.action.PHONE_STATE广播的消息，转换通话状态
     */
    public int getCallStateByDesc(String stateDesc) {
        // stateDesc must be non-null, since equalsIgnoreCase is called on it. Matching ignores
        // case, and any unrecognised description falls through to CALL_STATE_IDLE.
        if (stateDesc.equalsIgnoreCase("IDLE")) {
            return TelephonyManager.CALL_STATE_IDLE;

        } else if (stateDesc.equalsIgnoreCase("OFFHOOK")) {
            return TelephonyManager.CALL_STATE_OFFHOOK;

        } else if (stateDesc.equalsIgnoreCase("RINGING")) {
            return TelephonyManager.CALL_STATE_RINGING;
        }

        return TelephonyManager.CALL_STATE_IDLE;
    }

}
