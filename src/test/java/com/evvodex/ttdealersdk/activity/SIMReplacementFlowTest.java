package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.entity.request.SIMReplacementEntity;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;
import com.google.gson.JsonObject;
import com.rey.material.widget.EditText;

import org.junit.Test;

public class SIMReplacementFlowTest extends HostSupport {
    private SIMReplacementAutoActivity screen;

    /** Host -> DealerSDK.simReplacement -> ID and SIM scanned -> this mobile number, submitted. */
    private void submitReplacement(String mobile) throws Exception {
        screen = scanned(DealerSDK::simReplacement, "8960010000000002");
        assertEquals("900101145677", text(screen, R.id.replace_etNIRC));
        assertEquals("ALI BIN ABU", text(screen, R.id.replace_etFullName));
        assertEquals("00000002", text(screen, R.id.replace_etLast8Digit));
        ((EditText) screen.findViewById(R.id.replace_etPhoneNumber)).setText(mobile);
        screen.findViewById(R.id.replace_btnNext).performClick();
    }

    @Test
    public void myKadReplacementReachesBackendAndHostGetsZero() throws Exception {
        submitReplacement("0123456789");
        idleUntil(() -> screen.isFinishing());

        returnResult(permission, screen);
        assertEquals(0, shadowOf(permission).getResultCode());
        SIMReplacementEntity returned = (SIMReplacementEntity) shadowOf(permission).getResultIntent()
                .getSerializableExtra("OBJECT_RETURN");
        assertEquals("00000002", returned.getLast8Digit());
        JsonObject stored = backend.records("simRepl").get(0);
        assertEquals(1, backend.records("simRepl").size());
        assertEquals("8960010000000002", stored.get("simNumber").getAsString());
        assertEquals("900101145677", stored.get("nirc").getAsString());
        assertEquals("0123456789", stored.get("mobileNumber").getAsString());
    }

    @Test
    public void wrongMobileNumberShowsSnackbarAndSendsNothing() throws Exception {
        submitReplacement("0223456789");
        idle(1000);

        assertTrue(shows(screen, screen.getString(R.string.error_incorrect_mobile_number)));
        assertEquals(0, backend.records("simRepl").size());
        assertFalse(screen.isFinishing());
    }
}
