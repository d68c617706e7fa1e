/*
 * Runs TelephonyFactory.getBoyTelephony once per row of rows(), with the model and hardware set
 * through ShadowBuild. When the row's dialer version is above zero, a com.wellelor.dialer package
 * of that version is installed first. Each run then checks the class of the returned backend.
 */
package com.wellelor.telephony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.wellelor.telephony.manufacturer.DualSimTelephonyHMNote2;
import com.wellelor.telephony.manufacturer.DualSimTelephonyHornor4A;
import com.wellelor.telephony.manufacturer.DualSimTelephonyMTK2;
import com.wellelor.telephony.manufacturer.DualSimTelephonyMTK5;
import com.wellelor.telephony.manufacturer.DualSimTelephonySumsung;
import com.wellelor.telephony.reflex.TelephonyTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.Collection;

/**
 * The backend is chosen by the installed dialer (version above 59 only), then the exact
 * model name, then the chipset family (Build.HARDWARE), else DefaultTelephony.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TelephonyFactoryTest {

	/**
	 * Each run is named by its model, hardware and dialer version.
	 */
	@Parameters(name = "{0} / {1} / dialer {2}")
	public static Collection<Object[]> rows() {
		// The rows show the order. Dialer 60 wins over a matching model, while 59 falls through to
		// the model. "GT-S7572 Duos" shows the model must match whole. A null model gives
		// DefaultTelephony even on hardware that alone picks a backend.
		return Arrays.asList(new Object[][] {
				{ "GT-S7572", "ranchu", 60, TelephonyTools.class },
				{ "GT-S7572", "ranchu", 59, DualSimTelephonySumsung.class },
				{ "GT-S7572 Duos", "ranchu", 0, DefaultTelephony.class },
				{ "Redmi Note 2", "ranchu", 0, DualSimTelephonyHMNote2.class },
				{ "SCL-TL00H", "ranchu", 0, DualSimTelephonyHornor4A.class },
				{ "Pixel", "mt6735", 0, DualSimTelephonyMTK5.class },
				{ "Pixel", "mt6752", 0, DualSimTelephonyMTK2.class },
				// Marvell chipset, but no "phone2" service here: the half-working backend is refused.
				{ "Pixel", "pxa1088", 0, DefaultTelephony.class },
				{ null, "mt6735", 0, DefaultTelephony.class },
				{ "Pixel", "ranchu", 0, DefaultTelephony.class } });
	}

	private final String model;
	private final String hardware;
	private final int dialerVersion;
	private final Class<?> expected;

	public TelephonyFactoryTest(String model, String hardware, int dialerVersion, Class<?> expected) {
		this.model = model;
		this.hardware = hardware;
		this.dialerVersion = dialerVersion;
		this.expected = expected;
	}

	@Test
	public void picksBackend() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowBuild.setModel(model);
		ShadowBuild.setHardware(hardware);
		// Zero means no dialer package is installed at all.
		if (dialerVersion > 0) {
			PackageInfo dialer = new PackageInfo();
			dialer.packageName = "com.wellelor.dialer";
			dialer.versionCode = dialerVersion;
			shadowOf(context.getPackageManager()).installPackage(dialer);
		}
		// Compared by exact class, so a subclass of the expected backend fails.
		assertEquals(expected, TelephonyFactory.getBoyTelephony(context).getClass());
	}
}
