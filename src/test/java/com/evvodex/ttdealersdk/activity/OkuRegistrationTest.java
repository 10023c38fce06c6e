package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.R;
import com.google.gson.JsonObject;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.entities.recognizers.blinkbarcode.barcode.BarcodeRecognizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import a.a.a.i;
import backend.DealerBackend;

@RunWith(RobolectricTestRunner.class)
public class OkuRegistrationTest {
    private DealerBackend backend;

    @After
    public void tearDown() throws Exception {
        i.removeCard();
        PermissionActivity.cardReaderEnabled = false;
        HostSupport.passedLicenceCheck(false);
        if (backend != null) {
            backend.stop();
        }
    }

    private static Intent photo(int type) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return new Intent().putExtra("ImageBuffer", jpeg.toByteArray()).putExtra("Type", type);
    }

    /** Answers the request {@code from} made last with {@code data}, as the started screen would. */
    private static void answer(Activity from, int resultCode, Intent data) {
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, resultCode, data);
    }

    @Test
    public void okuRegistrationUploadsTheCardPhotoAndTheHostGetsZero() throws Exception {
        backend = HostSupport.startBackend();
        HostSupport.passedLicenceCheck(true);
        HostSupport.grantPermissions();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // The form is filled from the card reader, then the ID photo, the SIM barcode and the
        // country come back from their screens.
        PermissionActivity permission = UsbCardReaderTest.readCardInHost(host, UsbCardReaderTest.card("900101145678"));
        final SIMRegistrationAutoActivity registration = HostSupport.next(permission);
        answer(registration, Activity.RESULT_OK, photo(1));
        BarcodeRecognizer barcode = new BarcodeRecognizer();
        barcode.setResult(new BarcodeRecognizer.Result(Recognizer.Result.State.Valid).setStringData("8960010000000004"));
        Intent scan = new Intent();
        new RecognizerBundle(barcode).saveToIntent(scan);
        answer(registration, Activity.RESULT_OK, scan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HostSupport.idleUntil(() -> registration.etMobile.getText().length() > 0);
        registration.btnCountry.performClick();
        answer(registration, Activity.RESULT_OK, new Intent().putExtra("Type", 4).putExtra("SelectedItem", "MALAYSIA"));
        registration.etPostcode.setText("50450");

        registration.okuSwitch.setChecked(true);
        assertEquals(registration.getString(R.string.common_text_next), registration.btnNext.getText().toString());
        registration.btnNext.performClick();
        final OkuRegistrationActivity oku = HostSupport.next(registration);
        assertEquals(oku.getString(R.string.btn_register), oku.nextButton.getText().toString());

        // Next without the card photo: a toast, nothing sent.
        oku.nextButton.performClick();
        assertEquals("OKU Card image cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.records("simReg").isEmpty());

        oku.docOneImage.performClick();
        Intent cardPhoto = photo(3);
        answer(oku, Activity.RESULT_OK, cardPhoto);
        oku.nextButton.performClick();
        HostSupport.idleUntil(() -> oku.isFinishing());

        List<JsonObject> sent = backend.records("simReg");
        assertEquals(1, sent.size());
        assertEquals(Base64.encodeToString(cardPhoto.getByteArrayExtra("ImageBuffer"), Base64.NO_WRAP),
                sent.get(0).get("okuImageOne").getAsString());
        assertTrue(sent.get(0).get("oku").getAsBoolean());
        assertNull(sent.get(0).get("okuImageTwo"));

        HostSupport.returnResult(registration, oku);
        HostSupport.returnResult(permission, registration);
        assertTrue(permission.isFinishing());
        assertEquals(0, shadowOf(permission).getResultCode());
        Object entity = shadowOf(permission).getResultIntent().getSerializableExtra("OBJECT_RETURN");
        assertNotNull(ReflectionHelpers.getField(entity, "msisdn"));
    }
}
