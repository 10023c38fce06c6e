package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;
import com.google.gson.JsonArray;
import com.rey.material.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PortInFlowTest extends HostSupport {
    private PortInAutoActivity screen;

    /** Host -> DealerSDK.portIn -> ID and a SIM scanned -> a second SIM row -> these numbers to port, submitted. */
    private void submitPortIn(String first, String second) throws Exception {
        screen = scanned(DealerSDK::portIn, "8960010000000003");
        assertEquals("900101145677", text(screen, R.id.portin_etNIRC));
        screen.findViewById(R.id.llAddPortIn).performClick();
        scan(screen, 96, barcode("8960010000000005"));
        assertEquals("KUALA LUMPUR", ((TextView) screen.findViewById(R.id.portin_btnCity)).getText().toString());

        assertEquals("00000003", text(row(0, R.id.portin_etLast8Digit)));
        assertEquals("00000005", text(row(1, R.id.portin_etLast8Digit)));
        ((Spinner) screen.findViewById(R.id.portin_spnServiceProvider)).setSelection(1);
        idle(0);
        row(0, R.id.portin_etPortInNumber).setText(first);
        row(1, R.id.portin_etPortInNumber).setText(second);
        screen.findViewById(R.id.portin_btnNext).performClick();
    }

    @Test
    public void twoRowPortInReachesBackendAndHostGetsZero() throws Exception {
        submitPortIn("0123456701", "0123456702");
        idleUntil(() -> screen.isFinishing());

        returnResult(permission, screen);
        assertEquals(0, shadowOf(permission).getResultCode());
        assertNotNull(shadowOf(permission).getResultIntent().getSerializableExtra("OBJECT_RETURN"));
        assertEquals(1, backend.records("simPort").size());
        JsonArray rows = backend.records("simPort").get(0).getAsJsonArray("portIns");
        assertEquals(2, rows.size());
        assertEquals("0123456701", rows.get(0).getAsJsonObject().get("msisdnToPortIn").getAsString());
        assertEquals("0123456702", rows.get(1).getAsJsonObject().get("msisdnToPortIn").getAsString());
        assertEquals("00000005", rows.get(1).getAsJsonObject().get("simNumber").getAsString());
    }

    @Test
    public void shortNumberToPortBlocksSubmitWithToast() throws Exception {
        submitPortIn("0123456701", "01234");
        idle(1000);

        assertEquals(screen.getString(R.string.error_invalid_sim_details), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.records("simPort").size());
        assertFalse(screen.isFinishing());
    }

    private EditText row(int position, int field) {
        RecyclerView rows = screen.findViewById(R.id.rvPortIn);
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(field);
    }
}
