/*
 * Adapts the base dual-SIM telephony API to a device that offers a multi-SIM telephony service
 * under the system service name "phone_msim". SIM state, call state, operator code and device id
 * are read from that one service object, with the slot index passed to the inherited reflexInt and
 * reflexString helpers. Phone-state listening and SMS sending reach TelephonyManager and
 * MSimSmsManager by reflection. Dialing and sending try the device route first and then still hand
 * the same request to the base class, whose result the caller gets. Checked reflection errors are
 * printed rather than thrown.
 */
package com.wellelor.telephony.manufacturer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.wellelor.telephony.DualSimTelephony;
import com.wellelor.telephony.SMSUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class DualSimTelephonySumsung extends DualSimTelephony {
   /**
    * Service object from "phone_msim"; it is null when the device has no such service, which is
    * what isEffManager reports.
    */
   private Object mLocalTelephonyManager;
   
   public DualSimTelephonySumsung(Context context) {
      super(context);
      mLocalTelephonyManager = 
         context.getSystemService("phone_msim");
   }

   public boolean isEffManager() {
      return mLocalTelephonyManager != null;
   }
   
   /**
    * True only when slot 0 and slot 1 are both in SIM_STATE_READY; one absent or locked card makes
    * it false.
    */
   public boolean isDualSimPhone() {
      return isSimEnabled(0) && isSimEnabled(1);
   }
   
   public boolean isSimEnabled(int simId) {
      boolean enabled = false;
      int simState = reflexInt(mLocalTelephonyManager, "getSimState", simId);
      // Only SIM_STATE_READY counts as enabled. Every other value gives false.
      if (simState == TelephonyManager.SIM_STATE_READY) {
         enabled = true;
      }
      return enabled;
   }
   
   public int getSimState(int simId) {
      return reflexInt(mLocalTelephonyManager, "getSimState", simId);
   }
   
   public int getCallState(int simId) {
      return reflexInt(mLocalTelephonyManager, "getCallState", simId);
   }
   
   /**
    * Maps the slot's operator code to a fixed display name: three codes share one name and two
    * other codes each have their own. Any other code, or a null code, gives the empty string, so
    * this never returns null.
    */
   public String getOperatorName(int simId) {
      String operatorName = "";
      String simOperator = reflexString(mLocalTelephonyManager, "getSimOperator", simId);
      if (simOperator != null) {
         if (simOperator.equals("46000") || simOperator.equals("46002")
               || simOperator.equals("46007")) {
                  operatorName = "中国移动";
               } else if (simOperator.equals("46001")) {
                  operatorName = "中国联通";
               } else if (simOperator.equals("46003")) {
                  operatorName = "中国电信";
               }
      }
      return operatorName;
   }
   
   public String getDeviceId(int simId) {
      return reflexString(mLocalTelephonyManager, "getDeviceId", simId);
   }
   
   /**
    * Slots 0 and 1 get fixed content URIs on the iccmsim authority, the second using an adn_sub2
    * path; any other slot index is resolved by the base class.
    */
   public Uri getSimUri(int simId) {
      Uri simUri = null;
      if (simId == 0) {
         simUri = Uri.parse("content://iccmsim/adn");
      } else if (simId == 1) {
         simUri = Uri.parse("content://iccmsim/adn_sub2");
      } else {
         return super.getSimUri(simId);
      }
      return simUri;
   }

   /**
    * Picks the first ready slot: slot 0 if it is ready, else slot 1 if it is ready. When neither
    * is ready it still returns 0, so the result does not prove that a usable card exists.
    */
   @Override
   public int getDefaultSimId() {
      if(isSimEnabled(0)) {
         return 0;
      } else if(isSimEnabled(1)) {
         return 1;
      }
      return 0;
   }

   @Override
   public void listenPhoneState(PhoneStateListener listener, int flags, int simId) {
      try {
         // Slot 0 is registered on the default manager and any other slot on the object returned
         // by the static getSecondary. Reflection failures are only printed, and the listener then
         // stays unregistered.
         Class cls = Class.forName("android.telephony.TelephonyManager");
         Object telMgr = simId == 0 ? mTelManager : cls.getDeclaredMethod("getSecondary", 
               (Class[])null).invoke(null, (Object[])null);
         // flags is boxed because Method.invoke takes Object arguments, and the int.class
         // parameter type unboxes it again.
         cls.getDeclaredMethod("listen", PhoneStateListener.class, 
               int.class).invoke(telMgr, new Object[] { listener, new Integer(
               flags) });
      } catch (NoSuchMethodException e) {
         e.printStackTrace();
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      } catch (IllegalAccessException e) {
         e.printStackTrace();
      } catch (InvocationTargetException e) {
         e.printStackTrace();
      } catch (ClassNotFoundException e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Only a ready slot gets the CALL intent with a "simId" extra and new-task flags; the new-task
    * flag lets the start work when mContext is not an Activity. Whether or not the intent starts,
    * and even after an exception, the call is also passed to the base class.
    */
   @Override
   public void performCall(String phoneNumber, int simId) {
      try {
         if (isSimEnabled(simId)) {
            Intent intent = new Intent("android.intent.action.CALL",
                  Uri.fromParts("tel", phoneNumber, null));
            intent.putExtra("simId", simId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mContext.startActivity(intent);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      super.performCall(phoneNumber, simId);
   }
   
   @Override
   public boolean endCall() {
      return super.endCall();
   }
   
   @Override
   public boolean sendSMS(String destinationAddress, String scAddress, String text,
         PendingIntent sentIntent, PendingIntent deliveryIntent, int simId) {
      try {
         // MSimSmsManager is loaded by name, and its static getDefault instance is used both to
         // split and to send.
         Class cls = Class.forName("android.telephony.MSimSmsManager");
         Object smsInstance = cls.getDeclaredMethod("getDefault",
               (Class[])null).invoke(null, (Object[])null);
         ArrayList<String> texts =  (ArrayList<String>) cls.getDeclaredMethod("divideMessage", 
               String.class).invoke(smsInstance, text);
         Method sendMsg = cls.getDeclaredMethod("sendTextMessage",
               String.class, String.class, String.class, PendingIntent.class, PendingIntent.class,
               int.class);
         // Each part from divideMessage goes out in its own sendTextMessage call with the same
         // sentIntent, deliveryIntent and slot.
         for(int i = 0; i < texts.size(); i++) {
            sendMsg.invoke(smsInstance, destinationAddress, scAddress,
                  texts.get(i), sentIntent, deliveryIntent, simId);
         }
         // The full original text is saved once, and only after every part was handed to the
         // manager without an exception.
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
      // The return value always comes from the base class, however the reflective attempt ended.
      return super.sendSMS(destinationAddress, scAddress, text, sentIntent,
            deliveryIntent, simId);
   }
   
   /**
    * A null text returns false before anything is sent. Texts shorter than 70 characters go
    * through sendSMS using element 0 of each intent list when both lists are non-null, and null
    * intents otherwise. For example, a 40-character text with two intent lists is sent with the
    * first element of each.
    */
   @Override
   public boolean sendMultipartTextSMS(String destinationAddress,
         String scAddress, String text, ArrayList<PendingIntent> sentIntents,
         ArrayList<PendingIntent> deliveryIntents, int simId) {
      if (text == null) {
         return false;
      }
      if (text.length() < 70) {
         if ((sentIntents != null) && (deliveryIntents != null)) {
            return sendSMS(destinationAddress, scAddress, text,
                  sentIntents.get(0), deliveryIntents.get(0), simId);
         }
         return sendSMS(destinationAddress, scAddress, text, null, null, simId);
      }
      try {
         Class cls = Class.forName("android.telephony.MSimSmsManager");
         Object smsInstance = cls.getDeclaredMethod("getDefault",
               (Class[])null).invoke(null, (Object[])null);
         // Longer texts are split here, and the whole part list goes with both intent lists to a
         // single sendMultipartTextMessage call for the given slot.
         ArrayList<String> texts =  (ArrayList<String>) cls.getDeclaredMethod("divideMessage", 
               String.class).invoke(smsInstance, text);
         Method sendMultipartMsg = cls.getDeclaredMethod("sendMultipartTextMessage",
               String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class,
               int.class);
         sendMultipartMsg.invoke(smsInstance, destinationAddress, scAddress, texts,
               sentIntents, deliveryIntents, simId);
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
      // As in sendSMS, the base class decides the result after the reflective attempt.
      return super.sendMultipartTextSMS(destinationAddress, scAddress, text,
            sentIntents, deliveryIntents, simId);
   }
}
