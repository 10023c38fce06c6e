/*
 * Walks the port-in screen from a scanned ID and SIM through validation to a successful submission
 * with two port-in rows, checking at each refusal that the backend recorded no simPort request. It
 * also covers the offline branch, where tapping next with the OKU switch on starts the OKU screen
 * carrying the serialised PortInEntity. A second test checks that an early tap reports the first
 * empty field.
 */
package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.*;
import android.widget.TextView;

import com.evvodex.ttdealersdk.*;
import com.evvodex.ttdealersdk.entity.request.PortInEntity;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;
import com.google.gson.JsonArray;
import com.rey.material.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PortInFlowTest extends HostSupport {

    @Test
    public void shortNumberIsRefusedThenTwoRowsReachBackendAndHostGetsZero() throws Exception {
        PortInAutoActivity screen = scanned(DealerSDK::portIn, "8960010000000003");
        // After the scan, the name and NRIC inputs are locked to the scanned values.
        assertFalse(screen.fullNameField.getChildAt(0).isEnabled() || screen.nircField.getChildAt(0).isEnabled());
        screen.addPortInLayout.performClick();
        // The added row is filled by its own barcode scan, which supplies the second SIM.
        scan(screen, barcode("8960010000000005"));
        screen.serviceProviderSpinner.setSelection(1);
        idle(0);
        // Row views are looked up by recycler position, so index 0 is the original row and index 1
        // the added one.
        EditText first = screen.portInRecyclerView.getChildAt(0).findViewById(R.id.portin_etPortInNumber);
        EditText second = screen.portInRecyclerView.getChildAt(1).findViewById(R.id.portin_etPortInNumber);
        first.setText("0123456701");
        // Five digits, short of the ten in the first row, makes the whole submission fail
        // validation.
        second.setText("01234");
        screen.nextButton.performClick();
        idle(1000);
        assertEquals(screen.getString(R.string.error_invalid_sim_details), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.records("simPort").isEmpty());

        second.setText("0123456702");
        screen.postcodeField.setText("99999");   // no longer a known postcode
        // Idles past a second so any work the postcode change schedules has run before the tap.
        idle(1100);
        screen.nextButton.performClick();
        awaitReply();
        // An unknown postcode stops the submission even after the round trip has finished.
        assertTrue(backend.records("simPort").isEmpty());
        screen.postcodeField.setText("50450");
        idle(1100);

        ConnectivityManager connectivity = screen.getSystemService(ConnectivityManager.class);
        // Kept so connectivity can be restored after the offline check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.okuSwitch.setChecked(true);
        screen.nextButton.performClick();   // offline, the OKU screen queues what it is handed
        // Consumes the OKU launch so it is not mistaken for a later screen, and reads the entity
        // it was handed.
        PortInEntity queued = (PortInEntity) shadowOf(screen).getNextStartedActivity().getSerializableExtra("PortInEntity");
        assertTrue(queued.getJSON("", null).contains("\"oku\":true"));
        screen.okuSwitch.setChecked(false);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        screen.nextButton.performClick();
        idleUntil(() -> screen.isFinishing());
        returnResult(permission, screen);
        assertEquals(0, shadowOf(permission).getResultCode());
        // portIns keeps the rows in screen order, so the first entry holds the first row's number.
        JsonArray rows = backend.records("simPort").get(0).getAsJsonArray("portIns");
        assertEquals("0123456701 0123456702", rows.get(0).getAsJsonObject().get("msisdnToPortIn").getAsString() + " "
                + rows.get(1).getAsJsonObject().get("msisdnToPortIn").getAsString());
    }

    @Test
    public void submitTappedBeforeTheScanShowsTheFirstFieldError() throws Exception {
        PortInAutoActivity screen = open(DealerSDK::portIn, 0);
        screen.nextButton.performClick();   // no date of birth yet
        idle(1000);
        TextView snackbar = screen.findViewById(R.id.snackbar_text);
        assertEquals(screen.getString(R.string.snackbar_empty_field), snackbar.getText().toString());
    }
}
