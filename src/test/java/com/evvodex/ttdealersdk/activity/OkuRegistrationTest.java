package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class OkuRegistrationTest extends HostSupport {

    @Test
    public void okuRegistrationUploadsTheCardPhotoAndTheHostGetsZero() throws Exception {
        // The form is filled from the card reader, then the ID photo, the SIM barcode and the
        // country come back from their screens.
        SIMRegistrationAutoActivity registration = readCard(card("900101145678"));
        answer(registration, photo(1));
        scan(registration, 96, barcode("8960010000000004"));
        idleUntil(() -> registration.etMobile.getText().length() > 0);
        registration.btnCountry.performClick();
        answer(registration, new Intent().putExtra("Type", 4).putExtra("SelectedItem", "MALAYSIA"));
        registration.etPostcode.setText("50450");

        registration.okuSwitch.setChecked(true);
        assertEquals(registration.getString(R.string.common_text_next), registration.btnNext.getText().toString());
        registration.btnNext.performClick();
        OkuRegistrationActivity oku = next(registration);
        assertEquals(oku.getString(R.string.btn_register), oku.nextButton.getText().toString());

        // Next without the card photo: a toast, nothing sent.
        oku.nextButton.performClick();
        assertEquals("OKU Card image cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.records("simReg").isEmpty());

        oku.docOneImage.performClick();
        Intent cardPhoto = photo(3);
        answer(oku, cardPhoto);
        oku.nextButton.performClick();
        idleUntil(() -> oku.isFinishing());

        JsonObject sent = backend.records("simReg").get(0);
        assertEquals(1, backend.records("simReg").size());
        assertEquals(Base64.encodeToString(cardPhoto.getByteArrayExtra("ImageBuffer"), Base64.NO_WRAP),
                sent.get("okuImageOne").getAsString());
        assertTrue(sent.get("oku").getAsBoolean());
        assertNull(sent.get("okuImageTwo"));

        returnResult(registration, oku);
        returnResult(permission, registration);
        assertTrue(permission.isFinishing());
        assertEquals(0, shadowOf(permission).getResultCode());
        Object entity = shadowOf(permission).getResultIntent().getSerializableExtra("OBJECT_RETURN");
        assertNotNull(ReflectionHelpers.getField(entity, "msisdn"));
    }
}
