/*
 * Exercises BoyTelephonyManager and the backends TelephonyFactory returns against Robolectric's
 * telephony shadows. setUp grants READ_PHONE_STATE and sets a model and hardware that lead to
 * DefaultTelephony. The helpers dualSim, smsPhone and simServices change shared shadows first:
 * subscriptions, SIM states, hardware and system services. A manager or backend is then built from
 * those shadows. Several tests loop over model and hardware pairs and label every assertion with
 * the backend's class name.
 */
package com.wellelor.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.wellelor.telephony.manufacturer.DualSimTelephonyMTK5;
import com.wellelor.telephony.manufacturer.DualSimTelephonyZTEN928DT;
import com.wellelor.telephony.reflex.BoyPhoneStateListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls, SMS, phone state and the per-slot queries, through BoyTelephonyManager and the backend it
 * picks: DefaultTelephony ("ranchu" hardware) or the MTK dual-SIM backend ("mt6735").
 */
@RunWith(RobolectricTestRunner.class)
public class TelephonyTest {

	private Application app;
	/**
	 * Shadow of the app's TelephonyManager; tests set device ids, SIM and call states and signal
	 * strength through it, and read back the listener registered with it.
	 */
	private ShadowTelephonyManager tm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		ShadowBuild.setModel("Pixel");
		ShadowBuild.setHardware("ranchu");
	}

	/** MTK backend with SIMs in both slots; slot 1's subscription id is 7. */
	private BoyTelephonyManager dualSim() {
		// Subscription ids 3 and 7 differ from the slot numbers, so a test can tell whether a
		// backend hands on a sub id or a slot index.
		shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
				SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0).buildSubscriptionInfo(),
				SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).buildSubscriptionInfo());
		tm.setSimState(0, TelephonyManager.SIM_STATE_READY);
		tm.setSimState(1, TelephonyManager.SIM_STATE_READY);
		// Set after the SIM states so the manager built next picks the mt6735 backend with both
		// slots ready.
		ShadowBuild.setHardware("mt6735");
		return new BoyTelephonyManager(app);
	}

	private List<ShadowContentResolver.InsertStatement> sentBox() {
		List<ShadowContentResolver.InsertStatement> sent = new ArrayList<>();
		for (ShadowContentResolver.InsertStatement s : shadowOf(app.getContentResolver()).getInsertStatements()) {
			// Keeps only rows inserted into the sent box, in insert order.
			if (s.getUri().equals(Uri.parse("content://sms/sent"))) {
				sent.add(s);
			}
		}
		return sent;
	}

	/** Robolectric has no "isms" service, which SmsManager.divideMessage asks for the SMS subscription
	 * (its asBinder must be a binder: TelephonyManager links to its death). */
	private BoyTelephony smsPhone() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				// A fresh Binder satisfies the death link; the default ISms methods answer
				// everything else.
				return new Binder();
			}
		});
		// SmsManager.getDefault() is one object for the whole run: forget what earlier tests sent.
		sms().clearLastSentTextMessageParams();
		sms().clearLastSentMultipartTextMessageParams();
		// Built only after the service is registered and the recorded sends are cleared.
		return new BoyTelephonyManager(app).getBoyTelephony();
	}

	private ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** Stand-in for the makers' "phone_msim" (per slot) and "phone2" (slot 1 only) services. */
	public static class SimService {
		public int getSimState(int slot) {
			// Slot 0 reads ready and every other slot absent, matching the tm states
			// absentSimIsNotEnabled sets.
			return slot == 0 ? TelephonyManager.SIM_STATE_READY : getSimState();
		}

		public int getSimState() {
			return TelephonyManager.SIM_STATE_ABSENT;
		}

		public String getDeviceId() {
			// A null device id, which samsungSlotsAndUnknownDeviceId expects to come back as null.
			return null;
		}
	}

	private void simServices() {
		// Registered on the app's base context so the app's getSystemService returns a SimService
		// for both names.
		ShadowContextImpl context = Shadow.extract(app.getBaseContext());
		context.setSystemService("phone_msim", new SimService());
		context.setSystemService("phone2", new SimService());
	}

	private static class SignalCount extends PhoneStateListener {
		/**
		 * Counts signal callbacks only; tests reset it once listening has started.
		 */
		int signals;

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			signals++;
		}
	}

	// Slot 0's device id always, slot 1's only while the backend is dual SIM.
	@Test
	public void deviceIdPerSlot() {
		tm.setDeviceId("imei-single");
		BoyTelephonyManager single = new BoyTelephonyManager(app);
		assertEquals("imei-single", single.getDeviceId(0));
		// DefaultTelephony reports a single slot, so slot 1 has no id.
		assertNull(single.getDeviceId(1));

		tm.setDeviceId(0, "imei-0");
		tm.setDeviceId(1, "imei-1");
		BoyTelephonyManager dual = dualSim();
		assertTrue(dual.getBoyTelephony().isDualSimPhone());
		assertEquals("imei-0", dual.getDeviceId(0));
		assertEquals("imei-1", dual.getDeviceId(1));
		// Slot 2 is beyond both slots, so null.
		assertNull(dual.getDeviceId(2));
		tm.setSimState(1, TelephonyManager.SIM_STATE_UNKNOWN);
		// Same manager, new answer: dual-SIM status follows slot 1's live SIM state rather than a
		// value fixed at construction.
		assertFalse(dual.getBoyTelephony().isDualSimPhone());
		assertNull(dual.getDeviceId(1));
	}

	// A plain call intent; endCall reports false without the hidden API; the dial pad call returns.
	@Test
	public void callEndCallAndDialpad() {
		BoyTelephony phone = new BoyTelephonyManager(app).getBoyTelephony();
		phone.performCall("10086", 0);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:10086"), call.getData());
		assertFalse(phone.endCall());
		// Only has to return without throwing.
		phone.showCallScreenWithDialpad(true);
	}

	// Calls on a dual-SIM backend: the call intent carries slot 1's sub id under every DualConstants key.
	@Test
	public void dualSimCallCarriesSubId() {
		BoyTelephony phone = dualSim().getBoyTelephony();
		phone.performCall("10010", 1);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("10010", call.getData().getSchemeSpecificPart());
		for (String key : DualConstants.EXTRA_SUBSCRIPTION_LIST) {
			// 7 is slot 1's subscription id from dualSim, not the slot index 1.
			assertEquals(key, 7, call.getIntExtra(key, -1));
		}
		assertFalse(phone.endCall());
		phone.showCallScreenWithDialpad(false);

		tm.setSimState(1, TelephonyManager.SIM_STATE_UNKNOWN);
		phone.performCall("10010", 1);
		// With slot 1 no longer ready, the call for it starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// One SMS through SmsManager, saved once to the sent box.
	@Test
	public void sendSmsSavesToSentBox() {
		BoyTelephony phone = smsPhone();
		phone.sendSMS("10086", null, "hello", null, null, 0);
		assertEquals("10086", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hello", sms().getLastSentTextMessageParams().getText());
		List<ShadowContentResolver.InsertStatement> sent = sentBox();
		assertEquals(1, sent.size());
		assertEquals("10086", sent.get(0).getContentValues().getAsString("address"));
		assertEquals("hello", sent.get(0).getContentValues().getAsString("body"));
		assertEquals(2, (int) sent.get(0).getContentValues().getAsInteger("type"));
	}

	// 70 characters go out multipart, saved whole and once; 69 go through sendSMS; null sends nothing.
	@Test
	public void multipartSms() {
		BoyTelephony phone = smsPhone();
		// Seventy copies of 'x': the new array holds only '\0' characters, which replace turns
		// into 'x'.
		String longText = new String(new char[70]).replace('\0', 'x');
		phone.sendMultipartTextSMS("10086", null, longText, null, null, 0);
		// The parts must match SmsManager's own split of the same text.
		assertEquals(SmsManager.getDefault().divideMessage(longText), sms().getLastSentMultipartTextMessageParams().getParts());
		assertNull(sms().getLastSentTextMessageParams());
		assertEquals(1, sentBox().size());
		// The sent box gets one row with the whole text, not one per part.
		assertEquals(longText, sentBox().get(0).getContentValues().getAsString("body"));

		// Cleared so the null check below reflects only the second send.
		sms().clearLastSentMultipartTextMessageParams();
		String shortText = longText.substring(1);
		phone.sendMultipartTextSMS("10086", null, shortText, null, null, 0);
		// Sixty-nine characters: one plain send, no multipart, and one more sent-box row.
		assertEquals(shortText, sms().getLastSentTextMessageParams().getText());
		assertNull(sms().getLastSentMultipartTextMessageParams());
		assertEquals(2, sentBox().size());

		sms().clearLastSentTextMessageParams();
		// Null text returns false and neither sends nor saves anything.
		assertFalse(phone.sendMultipartTextSMS("10086", null, null, null, null, 0));
		assertNull(sms().getLastSentTextMessageParams());
		assertNull(sms().getLastSentMultipartTextMessageParams());
		assertEquals(2, sentBox().size());
	}

	// Listen reaches the backend; the listener passes call state and signal on with its SIM id.
	@Test
	public void listenAndPassOnWithSimId() {
		final List<Object[]> seen = new ArrayList<>();
		BoyPhoneStateListener listener = new BoyPhoneStateListener(app, new BoyPhoneStateListener.DualPhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String number, int simId) {
				seen.add(new Object[] { state, number, simId });
			}

			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength, int simId) {
				seen.add(new Object[] { signalStrength, simId });
			}
		}, 1);
		new BoyTelephonyManager(app).listen(listener,
				PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, 1);
		// On the default backend the listener is registered directly with the single
		// TelephonyManager.
		assertSame(listener, tm.getListener());

		// Drops anything delivered while listening started, so indexes 0 and 1 are the two events
		// below.
		seen.clear();
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		SignalStrength signal = new SignalStrength();
		tm.setSignalStrength(signal);
		assertEquals(TelephonyManager.CALL_STATE_RINGING, seen.get(0)[0]);
		assertEquals("10086", seen.get(0)[1]);
		// The sim id given to the listener's constructor, 1, comes with every event.
		assertEquals(1, seen.get(0)[2]);
		assertSame(signal, seen.get(1)[0]);
		assertEquals(1, seen.get(1)[1]);
	}

	// Listening on a dual-SIM backend: the PHONE_STATE broadcast for slot 1's sub id reaches slot 1's listener.
	@Test
	public void dualSimListenGetsBroadcastForItsSub() {
		final List<Integer> states = new ArrayList<>();
		PhoneStateListener listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				states.add(state);
			}
		};
		BoyTelephonyManager dual = dualSim();
		assertTrue(dual.getBoyTelephony() instanceof DualSimTelephonyMTK5);
		// Slot 1 in dualSim has sub id 7.
		dual.listen(listener, PhoneStateListener.LISTEN_CALL_STATE, 1);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", "RINGING").putExtra("subscription", 3));
		// Only the broadcast for sub id 7 reaches the slot 1 listener; the one for 3 belongs to
		// slot 0 and is dropped, and the "OFFHOOK" text arrives as CALL_STATE_OFFHOOK.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", "OFFHOOK").putExtra("subscription", 7));
		// Broadcast receivers run on the main looper, so nothing arrives until it idles.
		shadowOf(app.getMainLooper()).idle();
		assertEquals(1, states.size());
		assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, (int) states.get(0));
	}

	// Listening for the makers that tell the SIM by slot 0's call state.
	@Test
	public void simIdBySlotZeroState() {
		ShadowBuild.setModel("ZTE N928DT");
		final List<Integer> sims = new ArrayList<>();
		BoyPhoneStateListener listener = new BoyPhoneStateListener(app, new BoyPhoneStateListener.DualPhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String number, int simId) {
				sims.add(simId);
			}

			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength, int simId) {
			}
		}, 1);
		BoyTelephony backend = new BoyTelephonyManager(app).getBoyTelephony();
		assertTrue(backend instanceof DualSimTelephonyZTEN928DT);
		// Whatever slot 0 reports now: a state equal to it is put down to SIM 0, any other to SIM
		// 1, whatever sim id the listener was given.
		int slot0 = backend.getCallState(0);
		listener.onCallStateChanged(slot0, null);
		// A state certain to differ from slot 0's: ringing, or idle if slot 0 is already ringing.
		listener.onCallStateChanged(slot0 == TelephonyManager.CALL_STATE_RINGING
				? TelephonyManager.CALL_STATE_IDLE : TelephonyManager.CALL_STATE_RINGING, null);
		assertEquals(0, (int) sims.get(0));
		assertEquals(1, (int) sims.get(1));
	}

	// An empty slot (SIM_STATE_ABSENT) is not enabled on any backend that reads per-slot states.
	@Test
	public void absentSimIsNotEnabled() {
		// Registered before any backend is built, so backends that ask for these service names
		// find them.
		simServices();
		tm.setSimState(0, TelephonyManager.SIM_STATE_READY);
		tm.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
		String[][] devices = { { "Redmi Note 2", "ranchu" }, { "MI-4C", "ranchu" }, { "SCL-AL00", "ranchu" },
				{ "NEM-UL10", "ranchu" }, { "Lenovo K31-T3", "ranchu" }, { "Lenovo K50-T5", "ranchu" },
				{ "ZTE N928DT", "ranchu" }, { "HUAWEI Y300-0000", "ranchu" }, { "GT-S7572", "ranchu" },
				{ "GT-I9502", "ranchu" }, { "Pixel", "mt6752" }, { "Pixel", "mt6735" } };
		for (String[] device : devices) {
			ShadowBuild.setModel(device[0]);
			ShadowBuild.setHardware(device[1]);
			// A fresh backend per device, chosen from the model and hardware just set.
			BoyTelephony phone = TelephonyFactory.getBoyTelephony(app);
			String name = phone.getClass().getSimpleName();
			assertTrue(name, phone.isSimEnabled(0));
			assertFalse(name, phone.isSimEnabled(1));
			assertFalse(name, phone.isDualSimPhone());
		}
	}

	// LISTEN_NONE on one slot unlistens that slot's listener at once; clearing again does not throw.
	@Test
	public void listenNoneStopsTheClearedSlot() {
		String[][] devices = { { "MI-4C", "ranchu" }, { "MI 4S", "ranchu" }, { "MI 5", "ranchu" },
				{ "Redmi Note 2", "ranchu" }, { "SCL-AL00", "ranchu" }, { "NEM-UL10", "ranchu" },
				{ "ZTE N928DT", "ranchu" }, { "Pixel", "mt6735" } };
		for (String[] device : devices) {
			ShadowBuild.setModel(device[0]);
			ShadowBuild.setHardware(device[1]);
			BoyTelephony phone = TelephonyFactory.getBoyTelephony(app);
			String name = phone.getClass().getSimpleName();
			SignalCount sim1 = new SignalCount();
			SignalCount sim2 = new SignalCount();
			phone.listenPhoneState(sim1, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, 0);
			phone.listenPhoneState(sim2, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, 1);
			// Reset because listening can deliver callbacks at once.
			sim1.signals = sim2.signals = 0;
			phone.listenPhoneState(sim1, PhoneStateListener.LISTEN_NONE, 0);
			// Slot 0 is cleared and slot 1 still listens, so only sim2 counts this signal.
			tm.setSignalStrength(new SignalStrength());
			phone.listenPhoneState(sim2, PhoneStateListener.LISTEN_NONE, 1);
			// Clearing an already cleared slot must not throw.
			phone.listenPhoneState(sim2, PhoneStateListener.LISTEN_NONE, 1);
			// Both slots are cleared, so neither count changes.
			tm.setSignalStrength(new SignalStrength());
			assertEquals(name, 0, sim1.signals);
			assertEquals(name, 1, sim2.signals);
		}
	}

	// Samsung: slot 0 listens on the primary manager. An unknown device id comes back null, no crash.
	@Test
	public void samsungSlotsAndUnknownDeviceId() {
		simServices();
		ShadowBuild.setModel("GT-S7572");
		PhoneStateListener listener = new PhoneStateListener();
		TelephonyFactory.getBoyTelephony(app).listenPhoneState(listener, PhoneStateListener.LISTEN_CALL_STATE, 0);
		// On this model, slot 0 is listened on the app's primary TelephonyManager.
		assertSame(listener, tm.getListener());
		ShadowBuild.setModel("GT-I9502");
		// SimService's getDeviceId returns null and the backend passes that on.
		assertNull(TelephonyFactory.getBoyTelephony(app).getDeviceId(1));
		ShadowBuild.setModel("Pixel");
		ShadowBuild.setHardware("mt6735");
		// No device id was set for slot 1 here, so this backend answers null as well.
		assertNull(TelephonyFactory.getBoyTelephony(app).getDeviceId(1));
	}
}
