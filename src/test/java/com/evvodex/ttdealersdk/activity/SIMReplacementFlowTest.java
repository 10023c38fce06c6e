package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;

import org.junit.Test;

public class SIMReplacementFlowTest extends HostSupport {
    private SIMReplacementAutoActivity screen;

    /** ID and SIM scanned, this mobile number typed, submitted. */
    private void submitReplacement(String mobile) throws Exception {
        screen = scanned(DealerSDK::simReplacement, "8960010000000002");
        screen.phoneInput.setText(mobile);
        screen.nextButton.performClick();
    }

    @Test
    public void myKadReplacementReachesBackendAndHostGetsZero() throws Exception {
        submitReplacement("0123456789");
        idleUntil(() -> screen.isFinishing());
        returnResult(permission, screen);

        assertEquals(0, shadowOf(permission).getResultCode());
        assertEquals("900101145677", backend.records("simRepl").get(0).get("nirc").getAsString());
    }

    @Test
    public void wrongMobileNumberShowsSnackbarAndSendsNothing() throws Exception {
        submitReplacement("0223456789");
        idle(1000);

        TextView snackbar = screen.findViewById(R.id.snackbar_text);
        assertEquals(screen.getString(R.string.error_incorrect_mobile_number), snackbar.getText().toString());
        assertTrue(backend.records("simRepl").isEmpty());
    }
}
