/*
 * Reads device, SIM, package and build details from Android system services and the package
 * manager, returning most as strings passed through CommonUtil.checkStringLength with a per-field
 * limit, and the operator as an int code. The methods are independent of each other; the package
 * and metadata readers swallow lookup failures and fall back to an empty string.
 */
package cn.com.dallanor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.regex.Pattern;

public class DeviceUtil {
    public static String getIMSI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        // A null subscriber ID, as when no SIM is available, yields an empty string without going
        // through the length check.
        if (null == imsi) {
            return "";
        } else {
            return CommonUtil.checkStringLength(imsi, 15);
        }
    }
    
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
                Context.TELEPHONY_SERVICE);
        return CommonUtil.checkStringLength(telephonyManager.getDeviceId(), 40);
    }
    
    public static String getSoftVersion(Context context, Boolean useVersionName) {
        String version = "";
        try{
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (useVersionName) {
                version = info.versionName;
            } else {
                // Concatenating onto the empty string turns the int versionCode into text, e.g. 12
                // becomes "12".
                version = version + info.versionCode;
            }
        }catch(Exception e){
            
        } 
        return version;
    }
    
    public static String getOsVersionInMetaData(Context context) {
        String version = "";
        try{
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, so the resulting exception leaves
            // version empty.
            version = appInfo.metaData.getString("OSVERSION");
        }catch(Exception e){
            
        }
        return CommonUtil.checkStringLength(version, 25);
    }
    
    public static String getMobileVersion() {
        return CommonUtil.checkStringLength("android_"+Build.VERSION.RELEASE, 25);
    }
    
    public static String getVersionType(Context context) {
        String version = "";
        try{
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = appInfo.metaData.getString("VERSIONTYPE");
        }catch(Exception e){
            
        }
        return CommonUtil.checkStringLength(version, 25);
    }
    
    public static String getDeviceType() {
        return CommonUtil.checkStringLength(Build.MODEL, 50);
    }
    
    /**
     * Maps the SIM operator code to 1, 2 or 3 for the listed codes; three codes share 1, and any
     * other code, including null, gives 0.
     */
    public static int getOperatorId (Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        if (operator != null){
            if(operator.equals("46000") || operator.equals("46002") || operator.equals("46007")){
                return 1;
            } else if (operator.equals("46001")){
                return 2;
            } else if (operator.equals("46003")){
                return 3;
            }
        }
        return 0;
    }
    
    public static String getPhoneNumber (Context context, boolean needAppendIMSI) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = tm.getLine1Number();
        if (null == phoneNumber) {
            return "";
        }
        // Keeps the number only if it is 11 to 15 digits or dashes after an optional leading plus;
        // e.g. "+1234567890" has only 10 after the plus and is cleared.
        if (!Pattern.matches("[\\+]?[0-9-]{11,15}", phoneNumber)) {
            phoneNumber = "";
        }
        // With needAppendIMSI the result becomes number_IMSI, and is "_" plus the IMSI even when
        // the number was cleared above.
        if (needAppendIMSI) {
            String imsi = tm.getSubscriberId();
            phoneNumber += "_" + CommonUtil.checkStringLength(imsi, 15);
        }
        return phoneNumber;
    }
}
