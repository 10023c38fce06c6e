package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;
import com.google.gson.JsonObject;
import com.rey.material.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PortInFlowTest extends HostSupport {
    private PortInAutoActivity screen;

    /** ID and SIM scanned, a second SIM row scanned, the numbers to port typed, submitted. */
    private void submitPortIn(String secondNumber) throws Exception {
        screen = scanned(DealerSDK::portIn, "8960010000000003");
        screen.addPortInLayout.performClick();
        scan(screen, barcode("8960010000000005"));
        screen.serviceProviderSpinner.setSelection(1);
        idle(0);
        for (int row = 0; row < 2; row++) {
            EditText number = screen.portInRecyclerView.getChildAt(row).findViewById(R.id.portin_etPortInNumber);
            number.setText(row == 0 ? "0123456701" : secondNumber);
        }
        screen.nextButton.performClick();
    }

    @Test
    public void twoRowPortInReachesBackendAndHostGetsZero() throws Exception {
        submitPortIn("0123456702");
        idleUntil(() -> screen.isFinishing());
        returnResult(permission, screen);

        assertEquals(0, shadowOf(permission).getResultCode());
        JsonObject row = backend.records("simPort").get(0).getAsJsonArray("portIns").get(1).getAsJsonObject();
        assertEquals("0123456702", row.get("msisdnToPortIn").getAsString());
    }

    @Test
    public void shortNumberToPortBlocksSubmitWithToast() throws Exception {
        submitPortIn("01234");
        idle(1000);

        assertEquals(screen.getString(R.string.error_invalid_sim_details), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.records("simPort").isEmpty());
    }
}
