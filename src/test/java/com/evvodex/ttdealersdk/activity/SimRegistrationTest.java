/*
 * Covers the SIM registration form for each type in the document chooser, which offers six. MyKad
 * scans fill and lock the identity fields and derive date of birth, postcode and address; passport
 * MRZ, iKad and army ID scans map their own fields; a refused scan fills nothing. The long test
 * goes from scan through the mobile-number picker to submission, then repeats with the same SIM so
 * that the backend's already-registered refusal comes back in the result intent.
 */
package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evvodex.ttdealersdk.*;
import com.evvodex.ttdealersdk.entity.request.SIMRegistrationEntity;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;
import com.google.gson.JsonObject;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.blinkid.DateResult;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.*;
import com.microblink.entities.recognizers.blinkid.mrtd.*;
import com.microblink.image.Image;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SimRegistrationTest extends HostSupport {

    @Test
    public void simRegisterOpensTheDocumentTypeDialog() throws Exception {
        assertEquals(6, start(DealerSDK::simRegister).getCount());
    }

    @Test
    public void registrationFromMyKadScanToTheHostsResultThenTheSameSimIsRefused() throws Exception {
        // Stored before the flow starts; the backend record later shows it was sent as
        // herogoValidateIccidReqBody.
        DealerSDK.applyHerogoDetails(host, "HEROGO-ICCID-1");
        SIMRegistrationAutoActivity form = scanned(DealerSDK::simRegister, "8960010000000001");
        // Every value here is derived from the scans: the NRIC 900101145677 is 900101-14-5677
        // without dashes, the date of birth 1990-01-01 comes from its first six digits, postcode
        // and street are split from the two-line address, and 00000001 is the last eight digits of
        // the SIM number.
        assertEquals("ALI BIN ABU 900101145677 1990-01-01 50450 NO 1 JALAN MAWAR 00000001", String.join(" ",
                form.etFullName.getText(), form.etNirc.getText(), form.btnDob.getText(), form.etPostcode.getText(),
                form.etAddress.getText().toString().trim(), form.etLast8Digit.getText()));
        assertTrue(form.rdMale.isChecked());
        assertFalse(form.etFullName.getChildAt(0).isEnabled() || form.etNirc.getChildAt(0).isEnabled());
        form.etMobile.getChildAt(0).performClick();
        // Tapping the mobile field opens the number picker, which loads its list from the backend.
        SimRegistrationMobileActivity numbers = next(form);
        awaitReply();
        numbers.searchInput.setText("1234");
        awaitReply();   // DealerApi.getPreferNumbers: the pool's free numbers with 1234
        numbers.searchInput.setText("1234");
        numbers.mobileList.layout(0, 0, 100, 100);   // the cleared list lays out before the reply
        awaitReply();
        assertEquals("[0123451234, 01234567890, 0124561234, 01155512345, 0178881234]", numbers.mobileNumbers.toString());
        numbers.mobileList.getAdapter().getView(0, null, numbers.mobileList).performClick();
        idle(0);
        returnResult(form, numbers);
        form.etFullName.setText("");
        form.btnNext.performClick();
        idle(1000);
        TextView snackbar = form.findViewById(R.id.snackbar_text);
        assertEquals(form.getString(R.string.snackbar_empty_field), snackbar.getText().toString());
        assertTrue(backend.records("simReg").isEmpty());
        form.etFullName.setText("ALI BIN ABU");
        submit(form);

        assertEquals(0, shadowOf(permission).getResultCode());
        // The host receives the submitted entity as OBJECT_RETURN, and its JSON carries the number
        // picked from the list.
        SIMRegistrationEntity result = (SIMRegistrationEntity) shadowOf(permission).getResultIntent()
                .getSerializableExtra("OBJECT_RETURN");
        assertTrue(result.getJSON("", null).contains("\"msisdn\":\"0123451234\""));
        JsonObject sent = backend.records("simReg").get(0);
        assertEquals("HEROGO-ICCID-1", sent.get("herogoValidateIccidReqBody").getAsString());

        // The backend keeps state for the whole test, so a second registration with the same SIM
        // and another number is refused, and the refusal text reaches the host through
        // errorDescription.
        form = scanned(DealerSDK::simRegister, "8960010000000001");
        form.etMobile.setText("0124561234");
        submit(form);
        assertEquals("SIM 8960010000000001 is already registered",
                shadowOf(permission).getResultIntent().getStringExtra("errorDescription"));
    }

    @Test
    public void passportScanFillsNameAndPassportNumber() throws Exception {
        SIMRegistrationAutoActivity form = open(DealerSDK::simRegister, 1);
        MrtdRecognizer passport = new MrtdRecognizer();
        // The MRZ filler < is stripped from the document number, and the name is built as the
        // secondary id followed by the primary id.
        passport.setResult(new MrtdRecognizer.Result(Recognizer.Result.State.Valid).setMrzResult(new MrzResult()
                .setMrzParsed(true).setDocumentNumber("A1234567<").setPrimaryId("SMITH").setSecondaryId("JOHN")
                .setDateOfBirth(new DateResult("900101")).setDocumentType(MrtdDocumentType.MRTD_TYPE_PASSPORT))
                .setFullDocumentImage(new Image(jpeg())));
        scan(form, passport);
        assertEquals("JOHN SMITH", form.etFullName.getText().toString());
        assertEquals("A1234567", form.etPassport.getText().toString());
    }

    @Test
    public void iKadScanFillsPassportNumberAndNationality() throws Exception {
        SIMRegistrationAutoActivity form = open(DealerSDK::simRegister, 2);
        BlinkIdRecognizer iKad = myKad("B1234567<");
        // Reuses the MyKad result but switches its class to iKad; the number loses its filler and
        // the nationality is shown in title case.
        iKad.getResult().setClassInfo(new ClassInfo(Type.iKAD)).setNationality("INDONESIA")
                .setDateOfBirth(new DateResult("15/03/1988")).setSex("F");
        scan(form, iKad);
        assertEquals("B1234567 Indonesia", form.etPassport.getText() + " " + form.btnNationality.getText());
    }

    @Test
    public void armyIdReachesTheBackendWithTheArmyNumberAsNirc() throws Exception {
        SIMRegistrationAutoActivity form = open(DealerSDK::simRegister, 3);
        BlinkIdRecognizer army = myKad("820420-05-5371");
        // The army number 3012-345 is sent as nirc with the dash dropped, 3012345, and with
        // myTentera set to true.
        army.getResult().setClassInfo(new ClassInfo(Type.MyTentera)).setPersonalIdNumber("3012-345")
                .setAddress("NO 1 JALAN MAWAR\n5O450 KUALA LUMPUR");   // OCR read the postcode's 0 as O
        scan(form, army);
        awaitReply();
        // The scanned 5O450 is corrected to 50450 before the postcode field is filled.
        assertEquals("50450 NO 1 JALAN MAWAR", form.etPostcode.getText() + " " + form.etAddress.getText().toString().trim());
        scan(form, barcode("8960010000000004"));
        awaitReply();
        submit(form);
        assertEquals(0, shadowOf(permission).getResultCode());
        JsonObject sent = backend.records("simReg").get(0);
        assertEquals("3012345 true", sent.get("nirc").getAsString() + " " + sent.get("myTentera").getAsBoolean());
    }

    @Test
    public void rejectedDocumentShowsTheDialogAndFillsNothing() throws Exception {
        SIMRegistrationAutoActivity form = open(DealerSDK::simRegister, 0);
        scan(form, myKad("9OO101-14-5677"));   // misread: the stand-in refuses it
        awaitReply();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(form.getString(R.string.fake_document), message.getText().toString());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.findViewById(android.R.id.message)
                instanceof TextView text && text.getText().toString().equals("Unable to read card data, please try again.")));
        assertEquals("", form.etNirc.getText().toString());
    }

    @Test
    public void registerTappedBeforeTheScanShowsTheFirstFieldError() throws Exception {
        SIMRegistrationAutoActivity form = open(DealerSDK::simRegister, 0);
        form.btnNext.performClick();   // no date of birth yet
        idle(1000);
        TextView snackbar = form.findViewById(R.id.snackbar_text);
        assertEquals(form.getString(R.string.snackbar_something_not_correct), snackbar.getText().toString());
    }

    static void fillAddress(SIMRegistrationAutoActivity form) {
        form.btnCountry.performClick();
        // Answers the country picker with MALAYSIA as the selected item.
        answer(form, new Intent().putExtra("Type", 4).putExtra("SelectedItem", "MALAYSIA"));
        form.etPostcode.setText("50450");
    }

    /**
     * Fills the address, submits, waits for the request, then passes the form's result to
     * PermissionActivity so the host's result can be checked.
     */
    private void submit(SIMRegistrationAutoActivity form) throws Exception {
        fillAddress(form);
        form.btnNext.performClick();
        awaitReply();
        returnResult(permission, form);
    }
}
