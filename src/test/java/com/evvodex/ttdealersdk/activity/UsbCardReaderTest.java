/*
 * Simulates an attached and permitted USB card reader, picks the first document type, inserts a
 * card and checks the registration form that opens. The card's name, ID number and gender fill the
 * form and lock the NRIC, with the date of birth taken from the ID's first six digits; an ID one
 * digit short leaves the NRIC empty.
 */
package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.*;
import android.widget.ListView;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;

import org.junit.Test;

import java.util.Map;

import com.acs.smartcard.Reader;

public class UsbCardReaderTest extends HostSupport {

    private SIMRegistrationAutoActivity read(String idNumber) throws Exception {
        ListView documentTypes = start(DealerSDK::simRegister);
        UsbDevice reader = new UsbDevice.Builder("usb", 0x072F, 0x90CC, 0, 0, 0, null, null, "1",
                new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(permission.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(reader, true);
        permission.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // The permission reply uses the SDK's own action and carries the device with a granted
        // flag, matching the shape of the platform's USB permission result.
        permission.sendBroadcast(new Intent("com.evvodex.tunedealer.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, reader).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle(0);
        documentTypes.performItemClick(null, 0, 0);
        // Gender P is what makes isMale false in the first test.
        Reader.insertCard(Map.of("name", "SITI BINTI ALI", "idNumber", idNumber, "gender", "P"));
        // Waits until reading the card makes PermissionActivity launch the next screen.
        idleUntil(() -> shadowOf(permission).peekNextStartedActivity() != null);
        return next(permission);
    }

    @Test
    public void cardFillsAndLocksTheRegistrationAndAsksForThePhoto() throws Exception {
        SIMRegistrationAutoActivity registration = read("900101145678");
        assertFalse(permission.isFinishing());   // a read card is no cancel

        assertEquals("SITI BINTI ALI", registration.etFullName.getText().toString());
        assertEquals("900101145678", registration.etNirc.getText().toString());
        assertFalse(registration.etNirc.getChildAt(0).isEnabled());
        assertEquals("1990-01-01", registration.dob);
        assertFalse(registration.isMale);
        assertEquals(94, shadowOf(registration).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void shortIcFieldLeavesTheIcNumberUnset() throws Exception {
        // Eleven digits, one short of the twelve read in the other test, so no NRIC is set.
        assertEquals("", read("90010114567").etNirc.getText().toString());
    }
}
