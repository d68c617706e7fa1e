/*
 * Adapts the base dual-SIM telephony API to a device where slot 0 is served by the standard
 * TelephonyManager and slot 1 by a separate system service named "phone2". Each query branches on
 * the slot index. Slot 0 calls TelephonyManager directly, slot 1 goes through the private
 * reflexInt and reflexString helpers, which call no-argument methods on the second service, and
 * any other index keeps a default value. Calls, listening and SMS try the device route and then
 * also pass the request to the base class. Checked reflection errors are printed rather than
 * thrown.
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

public class DualSimTelephonySumsung2 extends DualSimTelephony {
   private TelephonyManager mLocalTelephonyManager;
   /**
    * Second-slot service, typed as Object because its class is reached only through reflection. It
    * is null when "phone2" is not provided, and the helpers then return default values.
    */
   private Object mLocalTelephonyManager2;
   public DualSimTelephonySumsung2(Context context) {
      super(context);
      mLocalTelephonyManager = 
         (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      mLocalTelephonyManager2 = context.getSystemService("phone2");
   }
   
   /**
    * Both services must exist, so a device without "phone2" reports false even when its first slot
    * works.
    */
   public boolean isEffManager() {
      return mLocalTelephonyManager != null && mLocalTelephonyManager2 != null;
   }
   
   public boolean isDualSimPhone() {
      return isSimEnabled(0) && isSimEnabled(1);
   }
   
   /**
    * Any index other than 0 or 1 stays SIM_STATE_UNKNOWN and so is never enabled. For slot 1, a
    * missing second service gives -1 and a failed reflective call gives CALL_STATE_IDLE, and
    * neither equals SIM_STATE_READY.
    */
   public boolean isSimEnabled(int simId) {
      int simState = TelephonyManager.SIM_STATE_UNKNOWN;
      if (simId == 0)
         simState = mLocalTelephonyManager.getSimState();
      if (simId == 1)
         simState = reflexInt("getSimState");
      boolean enabled = false;
      if (simState == TelephonyManager.SIM_STATE_READY)
         enabled = true;
      
      return enabled;
   }

   /**
    * The first ready slot wins; when no slot is ready the result falls back to 0.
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

   /**
    * Unlike isSimEnabled, this passes raw values on. Slot 1 can yield -1 when "phone2" is absent,
    * or the value of CALL_STATE_IDLE when reflection fails.
    */
   @Override
   public int getSimState(int simId) {
      int simState = TelephonyManager.SIM_STATE_UNKNOWN;
      if (simId == 0)
         simState = mLocalTelephonyManager.getSimState();
      if (simId == 1) {
         simState = reflexInt("getSimState");
      }
      return simState;
   }

   @Override
   public void listenPhoneState(PhoneStateListener listener, int flags, int simId) {
      // Slot 0 registers on TelephonyManager directly. Slot 1 uses getMethod on the second
      // service's runtime class, which also finds public inherited methods. The base class is
      // called afterwards for every slot and receives the same listener and flags.
      if (simId == 0)
         mLocalTelephonyManager.listen(listener, flags);
      if (mLocalTelephonyManager2 != null) {
         if (simId == 1) {
            try {
               Class cls = mLocalTelephonyManager2.getClass();
               cls.getMethod("listen", new Class[] {PhoneStateListener.class, Integer.TYPE})
               .invoke(mLocalTelephonyManager2, new Object[] { listener, new Integer(flags)});
            } catch (NoSuchMethodException e) {
               e.printStackTrace();
            } catch (IllegalArgumentException e) {
               e.printStackTrace();
            } catch (IllegalAccessException e) {
               e.printStackTrace();
            } catch (InvocationTargetException e) {
               e.printStackTrace();
            }
         }
      }
      super.listenPhoneState(listener, flags, simId);
   }

   @Override
   public void performCall(String phoneNumber, int simId) {
      try {
         if (isSimEnabled(simId)) {
            Intent intent = new Intent("android.intent.action.CALL",
                  Uri.fromParts("tel", phoneNumber, null));
            // The slot is sent as a 1-based "simnum" extra: slot 0 gives 1 and slot 1 gives 2. No
            // activity flags are set on this intent.
            intent.putExtra("simnum", simId + 1);
            mContext.startActivity(intent);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      // This runs even when the intent was skipped or failed, so the base class always gets the
      // call too.
      super.performCall(phoneNumber, simId);
   }

   @Override
   public boolean endCall() {
      return super.endCall();
   }

   /**
    * Other slot indices report CALL_STATE_IDLE, the same value that a failed reflective call on
    * slot 1 returns, so idle cannot be told apart from an error.
    */
   @Override
   public int getCallState(int simId) {
      int callState = TelephonyManager.CALL_STATE_IDLE;
      if (simId == 0) {
         callState = mLocalTelephonyManager.getCallState();
      }
      if (simId == 1) {
         callState = reflexInt("getCallState");
      }
      return callState;
   }

   /**
    * Slots other than 0 and 1 return the empty string. Known operator codes become fixed display
    * names, unmatched codes are returned as the raw code, and a null code stays null.
    */
   @Override
   public String getOperatorName(int simId) {
      String operatorName = "";
      if (simId == 0) {
         operatorName = mLocalTelephonyManager.getSimOperator();
      }
      if (simId == 1) {
         operatorName = reflexString("getSimOperator");
      }
      if (operatorName != null) {
         if (operatorName.equals("46000") || operatorName.equals("46002")
               || operatorName.equals("46007")) {
                  operatorName = "中国移动";
               } else if (operatorName.equals("46001")) {
                  operatorName = "中国联通";
               } else if (operatorName.equals("46003")) {
                  operatorName = "中国电信";
               }
      }
      return operatorName;
   }

   /**
    * Invokes a no-argument String method declared directly on the second service's class. Returns
    * "" when the service is missing, and null when reflection fails or the method returns null.
    */
   private String reflexString(String func) {
      if (mLocalTelephonyManager2 == null)
         return "";
      try {
         Class cls = mLocalTelephonyManager2.getClass();
         return (String) cls.getDeclaredMethod(func).invoke(mLocalTelephonyManager2);
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      } catch (IllegalAccessException e) {
         e.printStackTrace();
      } catch (InvocationTargetException e) {
         e.printStackTrace();
      } catch (NoSuchMethodException e) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Calls a no-argument int method declared directly on the second service's class. It returns -1
    * when the service is missing and CALL_STATE_IDLE when lookup or invocation fails, so callers
    * cannot tell a failure from a real zero result.
    */
   private int reflexInt(String func) {
      if (mLocalTelephonyManager2 == null)
         return -1;
      try {
         Class cls = mLocalTelephonyManager2.getClass();
         // The boxed Integer result is unboxed on return. getDeclaredMethod ignores inherited
         // methods, so a method present only on a superclass ends in NoSuchMethodException.
         return (Integer)(cls.getDeclaredMethod(func).invoke(mLocalTelephonyManager2));
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      } catch (IllegalAccessException e) {
         e.printStackTrace();
      } catch (InvocationTargetException e) {
         e.printStackTrace();
      } catch (NoSuchMethodException e) {
         e.printStackTrace();
      }
      return TelephonyManager.CALL_STATE_IDLE;
   }

   /**
    * Slot 0 reads TelephonyManager and slot 1 reflects on the second service; other indices return
    * the empty string.
    */
   @Override
   public String getDeviceId(int simId) {
      String deviceId = "";
      if (simId == 0)
         deviceId = mLocalTelephonyManager.getDeviceId();
      if (simId == 1) {
         deviceId = reflexString("getDeviceId");
      }
      return deviceId;
   }

   /**
    * Each slot has its own ICC authority, icc for slot 0 and icc2 for slot 1, both with an adn
    * path; other indices defer to the base class.
    */
   @Override
   public Uri getSimUri(int simId) {
      Uri simUri = null;
      if (simId == 0)
         simUri = Uri.parse("content://icc/adn");
      else if (simId == 1)
         simUri = Uri.parse("content://icc2/adn");
      else {
         simUri = super.getSimUri(simId);
      }
      return simUri;
   }

   @Override
   public boolean sendSMS(String destinationAddress, String scAddress, String text,
         PendingIntent sentIntent, PendingIntent deliveryIntent, int simId) {
      try {
         // Looks up a sendTextMessage with a trailing int slot parameter on the standard
         // SmsManager class. If the runtime class does not declare it, the exception is printed
         // and no part is sent or saved.
         Class cls = Class.forName("android.telephony.SmsManager");
         Object smsInstance = cls.getDeclaredMethod("getDefault",
               (Class[]) null).invoke(null, (Object[]) null);
         ArrayList<String> texts = (ArrayList<String>) cls
               .getDeclaredMethod("divideMessage", String.class).invoke(
                     smsInstance, text);
         Method sendMsg = cls.getDeclaredMethod("sendTextMessage", String.class,
               String.class, String.class, PendingIntent.class,
               PendingIntent.class, int.class);

         // Every divided part is sent with the same two intents and the same slot.
         for (int i = 0; i < texts.size(); i++) {
            sendMsg.invoke(smsInstance, destinationAddress, scAddress, texts
                  .get(i), sentIntent, deliveryIntent, simId);
         }
         // Saved once with the undivided text, and only when all parts were handed over without an
         // exception.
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
      // The result always comes from the base class, after the attempt above.
      return super.sendSMS(destinationAddress, scAddress, text, sentIntent,
            deliveryIntent, simId);
   }

   /**
    * A null text returns false with nothing sent. Below 70 characters, this delegates to sendSMS
    * using element 0 of each intent list when both lists are present, and null intents otherwise.
    * For example, a 69-character text goes this way, while a 70-character one takes the multipart
    * path.
    */
   @Override
   public boolean sendMultipartTextSMS(String destinationAddress, String scAddress,
         String text, ArrayList<PendingIntent> sentIntents,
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
      } else {
         try {
            Class cls = Class.forName("android.telephony.SmsManager");
            Object smsInstance = cls.getDeclaredMethod("getDefault",
                  (Class[]) null).invoke(null, (Object[]) null);
            ArrayList<String> texts = (ArrayList<String>) cls.getDeclaredMethod(
                  "divideMessage", String.class).invoke(smsInstance, text);
            // The multipart path passes the whole part list and both intent lists to one
            // sendMultipartTextMessage call, with the slot appended.
            Method sendMultipartMsg = cls.getDeclaredMethod(
                  "sendMultipartTextMessage", String.class, String.class,
                  ArrayList.class, ArrayList.class, ArrayList.class, int.class);
            sendMultipartMsg.invoke(smsInstance, destinationAddress, scAddress,
                  texts, sentIntents, deliveryIntents, simId);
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
         // As in sendSMS, the base class supplies the return value after the attempt.
         return super.sendMultipartTextSMS(destinationAddress, scAddress, text,
               sentIntents, deliveryIntents, simId);
      }
   }
}
