package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.blinkid.DateResult;
import com.microblink.entities.recognizers.blinkid.mrtd.MrtdDocumentType;
import com.microblink.entities.recognizers.blinkid.mrtd.MrtdRecognizer;
import com.microblink.entities.recognizers.blinkid.mrtd.MrzResult;
import com.microblink.image.Image;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** SIM registration from DealerSDK.simRegister: the scans (issue 5), pickers, upload and result (issue 6). */
public class SimRegistrationTest extends HostSupport {
    private static final int MYKAD = 0, PASSPORT = 1;

    @Test
    public void registrationFromMyKadScanToTheHostsResult() throws Exception {
        DealerSDK.applyHerogoDetails(host, "HEROGO-ICCID-1");
        SIMRegistrationAutoActivity form = scanned(DealerSDK::simRegister, "8960010000000001");
        assertEquals("ALI BIN ABU", text(form.etFullName));
        assertEquals("900101145677", text(form.etNirc));
        assertEquals("1990-01-01", form.btnDob.getText().toString());
        assertTrue(form.rdMale.isChecked());
        assertEquals("50450", text(form.etPostcode));
        assertEquals("NO 1 JALAN MAWAR", text(form.etAddress).trim());
        assertEquals("MYKAD", backend.records("okayDoc/validateID").get(0).get("idType").getAsString());
        assertEquals("00000001", text(form.etLast8Digit));

        tap(form.etMobile);   // the first tap focuses the field,
        tap(form.etMobile);   // the second opens the number picker
        SimRegistrationMobileActivity numbers = next(form);
        awaitReply();
        numbers.searchInput.setText("1234");
        awaitReply();
        numbers.mobileList.getAdapter().getView(0, null, numbers.mobileList).performClick();
        idle(0);
        returnResult(form, numbers);
        assertEquals("0123451234", text(form.etMobile));

        pickCountryStateCity(form);
        submit(form);
        assertEquals(0, shadowOf(permission).getResultCode());
        Object entity = shadowOf(permission).getResultIntent().getSerializableExtra("OBJECT_RETURN");
        assertEquals("0123451234", new Gson().toJsonTree(entity).getAsJsonObject().get("msisdn").getAsString());
        JsonObject sent = backend.records("simReg").get(0);
        assertEquals("8960010000000001", sent.get("simNumber").getAsString());
        assertEquals("HEROGO-ICCID-1", sent.get("herogoValidateIccidReqBody").getAsString());
    }

    @Test
    public void submitRefusesAnEmptyNameAndAnAlreadyRegisteredSim() throws Exception {
        submit(filledForm("8960010000000002"));       // the stand-in now holds this SIM
        SIMRegistrationAutoActivity form = filledForm("8960010000000002");

        form.etFullName.setText("");
        form.btnNext.performClick();
        idle(0);
        assertTrue(shows(form, form.getString(R.string.snackbar_empty_field)));
        assertEquals(1, backend.requests().stream().filter(r -> r.equals("POST /app/simReg")).count());

        form.etFullName.setText("ALI BIN ABU");
        submit(form);
        assertEquals(2, shadowOf(permission).getResultCode());
        assertEquals("SIM 8960010000000002 is already registered",
                shadowOf(permission).getResultIntent().getStringExtra("errorDescription"));
    }

    @Test
    public void passportScanFillsNameAndPassportNumber() throws Exception {
        SIMRegistrationAutoActivity form = open(DealerSDK::simRegister, PASSPORT);
        MrtdRecognizer passport = new MrtdRecognizer();
        passport.setResult(new MrtdRecognizer.Result(Recognizer.Result.State.Valid)
                .setMrzResult(new MrzResult().setMrzParsed(true).setDocumentNumber("A1234567<")
                        .setDateOfBirth(new DateResult("900101")).setPrimaryId("SMITH").setSecondaryId("JOHN")
                        .setGender("M").setNationality("GBR").setDocumentType(MrtdDocumentType.MRTD_TYPE_PASSPORT))
                .setFullDocumentImage(new Image(jpeg())));
        scan(form, 95, passport);
        assertEquals("JOHN SMITH", text(form.etFullName));
        assertEquals("A1234567", text(form.etPassport));
        assertEquals(96, shadowOf(form).peekNextStartedActivityForResult().requestCode);
    }

    @Test
    public void rejectedDocumentShowsTheDialogAndFillsNothing() throws Exception {
        SIMRegistrationAutoActivity form = open(DealerSDK::simRegister, MYKAD);
        scan(form, 95, myKad("9OO101-14-5677"));   // a misread number: the stand-in refuses it
        awaitReply();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), form.getString(R.string.fake_document)));
        assertEquals("", text(form.etFullName));
        assertEquals("", text(form.etNirc));
        ShadowActivity.IntentForResult next = shadowOf(form).peekNextStartedActivityForResult();
        assertTrue(next == null || next.requestCode != 96);   // no SIM scan
    }

    /** Scanned, a mobile number typed, Malaysia, a state and a city picked. */
    private SIMRegistrationAutoActivity filledForm(String sim) throws Exception {
        SIMRegistrationAutoActivity form = scanned(DealerSDK::simRegister, sim);
        form.etMobile.setText("0124561234");
        pickCountryStateCity(form);
        return form;
    }

    private void submit(SIMRegistrationAutoActivity form) throws Exception {
        form.btnNext.performClick();
        awaitReply();
        returnResult(permission, form);
    }

    /** Malaysia, then the first state and the first city, each picked in ListViewActivity. */
    private static void pickCountryStateCity(SIMRegistrationAutoActivity form) throws Exception {
        for (View button : new View[] {form.btnCountry, form.btnState, form.btnCity}) {
            button.performClick();
            ListViewActivity picker = next(form);
            ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            int position = 0;
            while (button == form.btnCountry && !"MALAYSIA".equals(list.getAdapter().getItem(position))) {
                position++;
            }
            list.performItemClick(null, position, position);
            returnResult(form, picker);
        }
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);   // the click is posted
    }
}
