package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import a.a.a.i;

@RunWith(RobolectricTestRunner.class)
public class UsbCardReaderTest {

    @After
    public void tearDown() throws Exception {
        i.removeCard();
        PermissionActivity.cardReaderEnabled = false;
        HostSupport.passedLicenceCheck(false);
    }

    /** rey's EditText passes setEnabled on to the text view inside it. */
    static boolean editable(com.rey.material.widget.EditText field) {
        return ((android.widget.EditText) ReflectionHelpers.getField(field, "mInputView")).isEnabled();
    }

    static Map<String, String> card(String idNumber) {
        Map<String, String> card = new HashMap<>();
        card.put("name", "SITI BINTI ALI");
        card.put("idNumber", idNumber);
        card.put("gender", "P");
        card.put("birthDate", "19900101");
        card.put("address1", "NO 1 JALAN SATU");
        card.put("address2", "TAMAN DUA");
        card.put("address3", "");
        card.put("postcode", "50450");
        card.put("city", "KUALA LUMPUR");
        card.put("state", "W.P. KUALA LUMPUR");
        return card;
    }

    /**
     * The host starts a registration; the reader is attached and allowed, MyKad is picked and the
     * card goes in. Returns PermissionActivity, which has started the registration screen.
     */
    static PermissionActivity readCardInHost(Activity host, Map<String, String> card) throws Exception {
        DealerSDK.simRegister(host, "DEALER01");
        final PermissionActivity permission = HostSupport.next(host);
        AlertDialog documentTypes = (AlertDialog) ShadowDialog.getLatestDialog();

        UsbDevice reader = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x072F, 0x90CC, 0, 0, 0,
                "ACS", "ACR", "1.00", new UsbConfiguration[0], "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        shadowOf((UsbManager) permission.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(reader, true);
        permission.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, reader));
        shadowOf(Looper.getMainLooper()).idle();
        permission.sendBroadcast(new Intent("com.evvodex.tunedealer.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, reader)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(documentTypes.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        i.insertCard(card);
        HostSupport.idleUntil(() -> shadowOf(permission).peekNextStartedActivity() != null);
        return permission;
    }

    @Test
    public void cardFillsAndLocksTheRegistrationAndAsksForThePhoto() throws Exception {
        HostSupport.passedLicenceCheck(true);
        HostSupport.grantPermissions();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        PermissionActivity permission = readCardInHost(host, card("900101145678"));
        assertFalse(permission.isFinishing());
        SIMRegistrationAutoActivity registration = HostSupport.next(permission);

        assertEquals("SITI BINTI ALI", registration.etFullName.getText().toString());
        assertEquals("900101145678", registration.etNirc.getText().toString());
        assertEquals("50450", registration.etPostcode.getText().toString());
        assertEquals("NO 1 JALAN SATU, TAMAN DUA, ", registration.etAddress.getText().toString());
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
        HostSupport.passedLicenceCheck(true);
        HostSupport.grantPermissions();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        SIMRegistrationAutoActivity registration = HostSupport.next(readCardInHost(host, card("90010114567")));

        assertEquals("", registration.etNirc.getText().toString());
        assertTrue(editable(registration.etNirc));
        assertEquals("SITI BINTI ALI", registration.etFullName.getText().toString());
    }
}
