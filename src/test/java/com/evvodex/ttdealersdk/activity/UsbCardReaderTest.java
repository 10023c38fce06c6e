package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.evvodex.ttdealersdk.HostSupport;
import com.rey.material.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class UsbCardReaderTest extends HostSupport {

    /** rey's EditText passes setEnabled on to the text view inside it. */
    private static boolean editable(EditText field) {
        return ((android.widget.EditText) ReflectionHelpers.getField(field, "mInputView")).isEnabled();
    }

    @Test
    public void cardFillsAndLocksTheRegistrationAndAsksForThePhoto() throws Exception {
        SIMRegistrationAutoActivity registration = readCard(card("900101145678"));

        assertFalse(permission.isFinishing());
        assertEquals("SITI BINTI ALI", text(registration.etFullName));
        assertEquals("900101145678", text(registration.etNirc));
        assertEquals("50450", text(registration.etPostcode));
        assertEquals("NO 1 JALAN SATU, TAMAN DUA, ", text(registration.etAddress));
        assertFalse(editable(registration.etFullName));
        assertFalse(editable(registration.etNirc));
        assertEquals("1990-01-01", registration.dob);
        assertFalse(registration.isMale);
        ShadowActivity.IntentForResult camera = shadowOf(registration).getNextStartedActivityForResult();
        assertEquals(MySurfaceView.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(94, camera.requestCode);
    }

    @Test
    public void shortIcFieldLeavesTheIcNumberUnset() throws Exception {
        SIMRegistrationAutoActivity registration = readCard(card("90010114567"));

        assertEquals("", text(registration.etNirc));
        assertTrue(editable(registration.etNirc));
        assertEquals("SITI BINTI ALI", text(registration.etFullName));
    }
}
