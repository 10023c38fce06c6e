/*
 * Runs the SIM replacement screen after an ID and SIM scan: a mobile number starting 02 is refused
 * with a snackbar and nothing reaches the backend, while 0123456789 goes through and the host gets
 * result code 0. A second test shows the form refuses submission while the NRIC is empty or too
 * short.
 */
package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.evvodex.ttdealersdk.*;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;
import com.google.gson.JsonObject;

import org.junit.Test;

public class SIMReplacementFlowTest extends HostSupport {

    @Test
    public void wrongMobileNumberIsRefusedThenTheReplacementReachesBackendAndHostGetsZero() throws Exception {
        SIMReplacementAutoActivity screen = scanned(DealerSDK::simReplacement, "8960010000000002");
        // The scanned name and NRIC inputs are locked.
        assertFalse(screen.fullNameInput.getChildAt(0).isEnabled() || screen.nircInput.getChildAt(0).isEnabled());
        screen.phoneInput.setText("0223456789");
        screen.nextButton.performClick();
        idle(1000);
        TextView snackbar = screen.findViewById(R.id.snackbar_text);
        assertEquals(screen.getString(R.string.error_incorrect_mobile_number), snackbar.getText().toString());
        assertTrue(backend.records("simRepl").isEmpty());

        screen.phoneInput.setText("0123456789");
        screen.nextButton.performClick();
        idleUntil(() -> screen.isFinishing());
        returnResult(permission, screen);
        assertEquals(0, shadowOf(permission).getResultCode());
        JsonObject sent = backend.records("simRepl").get(0);
        // The SIM number comes from the barcode and the NRIC from the scanned 900101-14-5677 with
        // its dashes removed, giving 900101145677.
        assertEquals("8960010000000002 900101145677", sent.get("simNumber").getAsString() + " " + sent.get("nirc").getAsString());
    }

    @Test
    public void nextTappedBeforeTheScanShowsTheFirstFieldError() throws Exception {
        SIMReplacementAutoActivity screen = open(DealerSDK::simReplacement, 0);
        screen.nextButton.performClick();   // NRIC still empty
        idle(1000);
        TextView snackbar = screen.findViewById(R.id.snackbar_text);
        assertEquals(screen.getString(R.string.snackbar_something_not_correct), snackbar.getText().toString());
        // Four seconds lets the first snackbar run out, so the second check reads a newly shown
        // one.
        idle(4000);
        screen.nircInput.setText("9001");   // too short to hold a date
        screen.nextButton.performClick();
        idle(1000);
        snackbar = screen.findViewById(R.id.snackbar_text);
        assertEquals(screen.getString(R.string.snackbar_something_not_correct), snackbar.getText().toString());
    }
}
