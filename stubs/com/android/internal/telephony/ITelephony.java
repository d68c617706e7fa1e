// Compile-time stand-in for the hidden com.android.internal.telephony.ITelephony, declaring only
// the members com.wellelor.telephony calls. Android 15 no longer has endCall() and
// showCallScreenWithDialpad(boolean); at run time android-all's real interface is loaded.
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.RemoteException;

public interface ITelephony {

	boolean endCall() throws RemoteException;

	boolean showCallScreenWithDialpad(boolean showDialpad) throws RemoteException;

	abstract class Stub {

		public static ITelephony asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (ITelephony) obj.queryLocalInterface("com.android.internal.telephony.ITelephony");
		}
	}
}
