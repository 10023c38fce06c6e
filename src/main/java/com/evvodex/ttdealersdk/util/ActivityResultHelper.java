/*
 * Ends the calling activity with a result built on the same intent it was launched with, so any
 * extras it arrived with go back too. The payload (a Serializable object or an msisdn string) and
 * the localized error text under errorDescription are each added only when present.
 */
package com.evvodex.ttdealersdk.util;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

public class ActivityResultHelper {

	public static void returnObjectResult(Activity caller, int resultCode, Serializable obj, String errorMessage) {
		Intent resultIntent = caller.getIntent();
		if (obj != null) resultIntent.putExtra("OBJECT_RETURN", obj);
		if (CommonUtils.isNotEmpty(errorMessage))
			resultIntent.putExtra("errorDescription", CommonUtils.getLocalizedString(caller, errorMessage));

		caller.setResult(resultCode, resultIntent);
		caller.finish();
	}

	public static void returnMsisdnResult(Activity caller, int resultCode, String msisdn, String errorMessage) {
		Intent resultIntent = caller.getIntent();

		if (CommonUtils.isNotEmpty(msisdn)) resultIntent.putExtra("msisdn", msisdn);

		if (CommonUtils.isNotEmpty(errorMessage))
			resultIntent.putExtra("errorDescription", CommonUtils.getLocalizedString(caller, errorMessage));

		caller.setResult(resultCode, resultIntent);
		caller.finish();
	}

}
