package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OkuRegistrationTest extends HostSupport {

    @Test
    public void okuRegistrationUploadsTheCardPhotoAndTheHostGetsZero() throws Exception {
        SIMRegistrationAutoActivity registration = scanned(DealerSDK::simRegister, "8960010000000004");
        SimRegistrationTest.fillAddress(registration);
        registration.okuSwitch.setChecked(true);
        registration.btnNext.performClick();
        OkuRegistrationActivity oku = next(registration);

        oku.nextButton.performClick();
        assertEquals("OKU Card image cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.records("simReg").isEmpty());
        oku.docOneImage.performClick();
        answer(oku, new Intent().putExtra("ImageBuffer", jpeg()).putExtra("Type", 3));
        oku.nextButton.performClick();
        idleUntil(() -> oku.isFinishing());
        returnResult(registration, oku);
        returnResult(permission, registration);

        assertEquals(0, shadowOf(permission).getResultCode());
        assertTrue(backend.records("simReg").get(0).has("okuImageOne"));
    }
}
