/*
 * Implements BoyTelephony by delegating to a DualSimTelephony class loaded at run time from the
 * dialer package's APK. The constructor loads and initialises that object once, and most later
 * calls look up the same-named method on it by reflection and convert the result. When loading
 * fails before mClazz is set, each method returns its default instead (false, 0, the empty string,
 * or nothing), and getSimUri always returns null.
 */
package com.wellelor.telephony.reflex;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.PhoneStateListener;

import com.wellelor.telephony.BoyTelephony;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TelephonyTools implements BoyTelephony {

	/**
	 * Action the dialer package must answer with an activity; that activity's package name decides
	 * which class is loaded.
	 */
	private static final String BOY_TELEPHONE_ACTION = "com.wellelor.telephony.client";
	private static final String BOY_TELEPHONE_PACKAGE = "com.wellelor.dialer";
	
	private Context mContext;
	/**
	 * Set before mObj, so a failed instantiation leaves mClazz set with mObj null; every
	 * delegating method checks only mClazz.
	 */
	private Class<?> mClazz;
	private Object mObj;

	public TelephonyTools(Context context) {
		mContext = context;
		getTelephonyManagee();
	}

	/**
	 * Loads in order: resolve an activity for the action inside the dialer package, take its APK
	 * path and native library directory, build a DexClassLoader parented by the dialer's own class
	 * loader, instantiate packageName + ".DualSimTelephony", and call its getTelephonyManager with
	 * the dialer's context. Any exception, such as list.get(0) throwing when no activity matches,
	 * is printed and stops loading there.
	 */
	private void getTelephonyManagee() {
		try {			
			// The dialer's code runs in this process, so it is loaded only when signed like this app.
			if (mContext.getPackageManager().checkSignatures(mContext.getPackageName(), BOY_TELEPHONE_PACKAGE) != PackageManager.SIGNATURE_MATCH) {
				return;
			}
			Intent intent = new Intent(BOY_TELEPHONE_ACTION, null);
			intent.setPackage(BOY_TELEPHONE_PACKAGE);
			List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, 0);
			ResolveInfo info = list.get(0);
			//得到包名				
			String packageName = info.activityInfo.packageName;		
			//得到apk路径			
			String apkPath = info.activityInfo.applicationInfo.sourceDir;
			// The loader's optimized-dex output directory, this app's data directory.
			String dexPath = mContext.getApplicationInfo().dataDir;
			String libPath = info.activityInfo.applicationInfo.nativeLibraryDir;
			// CONTEXT_INCLUDE_CODE makes the dialer context's class loader cover its code, which
			// is used as the loader's parent below.
			Context pluginContext = mContext.createPackageContext(BOY_TELEPHONE_PACKAGE, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			DexClassLoader loader = new DexClassLoader(apkPath, dexPath, libPath, pluginContext.getClassLoader());
			mClazz = loader.loadClass(packageName+".DualSimTelephony");
			mObj = mClazz.newInstance();
			Method method = mClazz.getDeclaredMethod("getTelephonyManager", new Class[]{Context.class});
			// The return value is ignored; the instance is used afterwards only through mObj.
			method.invoke(mObj, new Object[]{pluginContext});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isDualSimPhone() {
		Object obj = reflexObj("isDualSimPhone");
		if (obj != null) {
			boolean isDualSim = (Boolean) obj;
			return isDualSim;
		}
		return false;
	}

	@Override
	public boolean isSimEnabled(int simId) {
		Object obj = reflexObj("isSimEnabled", simId);
		if (obj != null) {
			boolean isEnabled = (Boolean) obj;
			return isEnabled;
		}
		return false;
	}

	@Override
	public int getSimState(int simId) {
		Object obj = reflexObj("getSimState", simId);
		if (obj != null) {
			// The result is read through its string form, so an Integer 5 yields 5; a null result
			// from a failed call or missing method yields 0.
			int state = Integer.parseInt(obj.toString());
			return state;
		}
		return 0;
	}

	@Override
	public void performCall(String phoneNumber, int simId) {
		reflexObj("performCall", phoneNumber, simId);
	}
	
	@Override
	public boolean endCall() {
		Object obj = reflexObj("endCall");
		if (obj != null) {
			boolean isEndCall = (Boolean) obj;
			return isEndCall;
		}
		return false;
	}

	@Override
	public int getCallState(int simId) {
		// Same conversion as getSimState, with 0 on any failure.
		Object obj = reflexObj("getCallState", simId);
		if (obj != null) {
			int state = Integer.parseInt(obj.toString());
			return state;
		}
		return 0;
	}

	@Override
	public void listenPhoneState(PhoneStateListener listener, int events,int simId) {
		
		try {
			if(mClazz != null){
				Method method = mClazz.getDeclaredMethod("listenPhoneState", new Class[]{PhoneStateListener.class,Integer.TYPE,Integer.TYPE});
				method.invoke(mObj,new Object[]{listener,events, simId});
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Not marked as an override; invokes the plugin method named listen with the same arguments
	 * and defaults as listenPhoneState.
	 */
	public void listen(PhoneStateListener listener, int events,int simId) {
		try {
			if(mClazz != null){
				Method method = mClazz.getDeclaredMethod("listen", new Class[]{PhoneStateListener.class,Integer.TYPE,Integer.TYPE});
				method.invoke(mObj,new Object[]{listener,events, simId});
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getOperatorName(int simId) {
		Object obj = reflexObj("getOperatorName", simId);
		if (obj != null) {
			String oprname = obj.toString();
			return oprname;
		}
		return "";
	}

	@Override
	public String getDeviceId(int simId) {
		Object obj = reflexObj("getDeviceId", simId);
		if (obj != null) {
			String deviceId = obj.toString();
			return deviceId;
		}
		return "";
	}

	@Override
	public Uri getSimUri(int simId) {
		return null;
	}

	@Override
	public int getDefaultSimId() {
		Object obj = reflexObj("getDefaultSimId");
		if (obj != null) {
			int defaultSimId = Integer.parseInt(obj.toString());
			return defaultSimId;
		}
		return 0;
	}
	
	@Override
	public boolean sendSMS(String destination,String scAddress,String smstext, PendingIntent sentIntent,PendingIntent deliveryIntent, int simId) {
			Object obj = null;
		try {
			if(mClazz != null){
			Method method = mClazz.getDeclaredMethod("sendSMS", new Class[]{String.class, String.class,String.class,PendingIntent.class,PendingIntent.class,Integer.TYPE});
			obj = method.invoke(mObj,new Object[]{destination, scAddress, smstext, sentIntent,deliveryIntent,simId});
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		if (obj != null) {
			boolean result = (Boolean) obj;
			return result;
		}
		
		return false;
	}
	
	@Override
	public boolean sendMultipartTextSMS(String destination,String scAddress,String text, ArrayList<PendingIntent> sentIntents,ArrayList<PendingIntent> deliveryIntents, int simId) {
		Object obj = null;
		try {
			if(mClazz != null){
			Method method = mClazz.getDeclaredMethod("sendMultipartTextSMS", new Class[]{String.class, String.class, String.class, ArrayList.class, ArrayList.class, Integer.TYPE,});
			obj = method.invoke(mObj,new Object[]{destination, scAddress, text, sentIntents, deliveryIntents,simId});
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		if (obj != null) {
			boolean result = (Boolean) obj;
			return result;
		}
		return false;
	}

	@Override
	public void showCallScreenWithDialpad(boolean showDialpad) {
		try {
			if(mClazz != null){
				Method method = mClazz.getDeclaredMethod("showCallScreenWithDialpad", new Class[]{Boolean.TYPE});
				method.invoke(mObj,new Object[]{showDialpad});
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

     /**
      * The three reflexObj overloads differ only in the parameter types looked up: (String, int),
      * (int) and none. getDeclaredMethod finds only methods declared directly on the loaded class,
      * not inherited ones, and the lookup repeats on every call. Each returns null when the plugin
      * is absent or a listed exception is caught.
      */
     protected Object reflexObj(String methodName, String number, int simId) {
		
		Object obj = null;
		
		try {
			if(mClazz != null){
				Method method = mClazz.getDeclaredMethod(methodName, new Class[]{String.class, Integer.TYPE});
				obj = method.invoke(mObj,new Object[]{number, simId});
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		return obj ;
	}
	
	/**
	 * Looks up methodName(int), used for the per-slot queries.
	 */
	protected Object reflexObj(String methodName, int simId) {
		
		Object obj = null;
		
		try {
			if(mClazz != null){
				Method method = mClazz.getDeclaredMethod(methodName, new Class[]{Integer.TYPE});
				obj = method.invoke(mObj,new Object[]{simId});
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		return obj ;
	}
	
	/**
	 * Looks up a no-argument methodName.
	 */
	protected Object reflexObj(String methodName) {
		
		Object obj = null;
		
		try {
			if(mClazz != null){
				Method method = mClazz.getDeclaredMethod(methodName, new Class[]{});
				obj = method.invoke(mObj,new Object[]{});
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		return obj ;
	}
	
	/**
	 * Returns the plugin's boolean, or false when the plugin is absent or a listed exception is
	 * caught; a null result fails to unbox and that exception reaches the caller.
	 */
	protected boolean reflexBool(String methodName) {
		try {
			if(mClazz != null){
				Method method = mClazz.getDeclaredMethod(methodName, new Class[]{});
				return (Boolean) method.invoke(mObj,new Object[]{});
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	@Override
	public boolean isSupportSelectSimcardForCall() {
		try {
			return reflexBool("isSupportSelectSimcardForCall");
		} catch (Exception e) {
			return true;
		}
	}
}
