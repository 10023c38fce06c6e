package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.*;
import android.widget.ListView;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;

import org.junit.Test;

import java.util.Map;

import a.a.a.i;

public class UsbCardReaderTest extends HostSupport {

    @Test
    public void cardFillsTheRegistrationAndAsksForThePhoto() throws Exception {
        ListView documentTypes = start(DealerSDK::simRegister);
        UsbDevice reader = new UsbDevice.Builder("usb", 0x072F, 0x90CC, 0, 0, 0, null, null, "1",
                new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(permission.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(reader, true);
        permission.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        permission.sendBroadcast(new Intent("com.evvodex.tunedealer.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, reader).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle(0);
        documentTypes.performItemClick(null, 0, 0);
        i.insertCard(Map.of("name", "SITI BINTI ALI", "idNumber", "900101145678", "gender", "P"));
        idleUntil(() -> shadowOf(permission).peekNextStartedActivity() != null);
        SIMRegistrationAutoActivity registration = next(permission);

        assertEquals("SITI BINTI ALI", registration.etFullName.getText().toString());
        assertEquals("900101145678", registration.etNirc.getText().toString());
        assertEquals(94, shadowOf(registration).getNextStartedActivityForResult().requestCode);   // the ID photo
    }
}
