package com.wellelor.telephony;

public class DualConstants {

	/**
	 * Call-intent extra keys that the dialers of the supported makers read to pick the SIM.
	 */
	public static final String[] EXTRA_SUBSCRIPTION_LIST = {
			"subscription",
			"slot",
			"simId",
			"simSlot",
			"phone",
			"com.android.phone.extra.slot",
			"com.android.phone.extra.subscription" };
}
