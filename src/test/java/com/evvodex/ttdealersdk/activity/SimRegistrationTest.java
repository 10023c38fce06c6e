package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.microblink.activity.ScanActivity;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.entities.recognizers.blinkbarcode.barcode.BarcodeRecognizer;
import com.microblink.entities.recognizers.blinkid.DateResult;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.entities.recognizers.blinkid.mrtd.MrtdDocumentType;
import com.microblink.entities.recognizers.blinkid.mrtd.MrtdRecognizer;
import com.microblink.entities.recognizers.blinkid.mrtd.MrzResult;
import com.microblink.image.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import backend.DealerBackend;

/**
 * SIM registration as the host starts it: DealerSDK.simRegister, PermissionActivity, the scans in
 * SIMRegistrationAutoActivity (issue 5), the pickers and the upload to the backend stand-in
 * (issue 6), and the result back in PermissionActivity's caller.
 */
@RunWith(RobolectricTestRunner.class)
public class SimRegistrationTest {
    private static final int MYKAD = 0, PASSPORT = 1;
    private DealerBackend backend;
    private Activity host;
    private PermissionActivity permission;

    @Before
    public void setUp() throws Exception {
        HostSupport.passedLicenceCheck(true);
        HostSupport.grantPermissions();
        backend = HostSupport.startBackend();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        HostSupport.passedLicenceCheck(false);
    }

    @Test
    public void registrationFromMyKadScanToTheHostsResult() throws Exception {
        DealerSDK.applyHerogoDetails(host, "HEROGO-ICCID-1");
        SIMRegistrationAutoActivity form = open(MYKAD);

        scan(form, 95, myKad("900101-14-5677"));
        awaitReply();
        assertEquals("ALI BIN ABU", form.etFullName.getText().toString());
        assertEquals("900101145677", form.etNirc.getText().toString());
        assertEquals("1990-01-01", form.btnDob.getText().toString());
        assertTrue(form.rdMale.isChecked());
        assertEquals("50450", form.etPostcode.getText().toString());
        assertEquals("NO 1 JALAN MAWAR", form.etAddress.getText().toString().trim());
        assertEquals("MYKAD", backend.records("okayDoc/validateID").get(0).get("idType").getAsString());

        scan(form, 96, barcode("8960010000000001"));   // the SIM scan follows the validated ID
        assertEquals("00000001", form.etLast8Digit.getText().toString());
        awaitReply();

        tap(form.etMobile);   // the first tap focuses the field,
        tap(form.etMobile);   // the second opens the number picker
        SimRegistrationMobileActivity numbers = HostSupport.next(form);
        awaitReply();
        numbers.searchInput.setText("1234");
        awaitReply();
        numbers.mobileList.getAdapter().getView(0, null, numbers.mobileList).performClick();
        idle(0);
        HostSupport.returnResult(form, numbers);
        assertEquals("0123451234", form.etMobile.getText().toString());

        pick(form, form.btnCountry, "MALAYSIA");
        pick(form, form.btnState, null);
        pick(form, form.btnCity, null);
        form.btnNext.performClick();
        awaitReply();

        HostSupport.returnResult(permission, form);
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
        SIMRegistrationAutoActivity form = open(PASSPORT);
        scan(form, 95, passport());
        assertEquals("JOHN SMITH", form.etFullName.getText().toString());
        assertEquals("A1234567", form.etPassport.getText().toString());
        assertEquals(96, shadowOf(form).peekNextStartedActivityForResult().requestCode);
    }

    @Test
    public void rejectedDocumentShowsTheDialogAndFillsNothing() throws Exception {
        SIMRegistrationAutoActivity form = open(MYKAD);
        scan(form, 95, myKad("9OO101-14-5677"));   // a misread number: the stand-in refuses it
        awaitReply();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), form.getString(R.string.fake_document)));
        assertEquals("", form.etFullName.getText().toString());
        assertEquals("", form.etNirc.getText().toString());
        ShadowActivity.IntentForResult next = shadowOf(form).peekNextStartedActivityForResult();
        assertTrue(next == null || next.requestCode != 96);   // no SIM scan
    }

    /** The host starts a registration and the user picks a document type. */
    private SIMRegistrationAutoActivity open(int documentType) throws Exception {
        DealerSDK.simRegister(host, "DEALER01");
        permission = HostSupport.next(host);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, documentType, documentType);
        SIMRegistrationAutoActivity form = HostSupport.next(permission);
        idle(1000);   // the form settles while the user holds up the document
        return form;
    }

    /** A MyKad and the SIM scanned, a mobile number typed, Malaysia, a state and a city picked. */
    private SIMRegistrationAutoActivity filledForm(String sim) throws Exception {
        SIMRegistrationAutoActivity form = open(MYKAD);
        scan(form, 95, myKad("900101-14-5677"));
        awaitReply();
        scan(form, 96, barcode(sim));
        awaitReply();
        form.etMobile.setText("0124561234");
        pick(form, form.btnCountry, "MALAYSIA");
        pick(form, form.btnState, null);
        pick(form, form.btnCity, null);
        return form;
    }

    private void submit(SIMRegistrationAutoActivity form) throws Exception {
        form.btnNext.performClick();
        awaitReply();
        HostSupport.returnResult(permission, form);
    }

    /** Checks that the form opened the scan screen for this bundle, and returns its result. */
    private void scan(SIMRegistrationAutoActivity form, int requestCode, Recognizer<?> recognizer) {
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        assertArrayEquals(new String[] {recognizer.getClass().getSimpleName()},
                started.intent.getStringArrayExtra(ScanActivity.EXTRA_RECOGNIZERS));
        Intent data = new Intent();
        new RecognizerBundle(recognizer).saveToIntent(data);
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle(1000);   // DocumentScanner calls back a second later
    }

    private void pick(SIMRegistrationAutoActivity form, View button, String item) throws Exception {
        button.performClick();
        ListViewActivity picker = HostSupport.next(form);
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int position = 0;
        while (item != null && !item.equals(list.getAdapter().getItem(position))) {
            position++;
        }
        list.performItemClick(null, position, position);
        HostSupport.returnResult(form, picker);
    }

    /** Waits for the reply to the request whose progress dialog is showing. */
    private static void awaitReply() throws Exception {
        Dialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof ProgressDialog ? dialog : progress;
        }
        Dialog last = progress;
        HostSupport.idleUntil(() -> !last.isShowing());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);   // the click is posted
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static BlinkIdRecognizer myKad(String number) {
        BlinkIdRecognizer recognizer = new BlinkIdRecognizer();
        recognizer.setResult(new BlinkIdRecognizer.Result(Recognizer.Result.State.Valid)
                .setClassInfo(new ClassInfo(Type.MyKad)).setDocumentNumber(number)
                .setFullName("ALI BIN ABU").setAddress("NO 1 JALAN MAWAR\n50450 KUALA LUMPUR")
                .setFullDocumentImage(new Image(jpeg())));
        return recognizer;
    }

    private static MrtdRecognizer passport() {
        MrtdRecognizer recognizer = new MrtdRecognizer();
        recognizer.setResult(new MrtdRecognizer.Result(Recognizer.Result.State.Valid)
                .setMrzResult(new MrzResult().setMrzParsed(true).setDocumentNumber("A1234567<")
                        .setDateOfBirth(new DateResult("900101")).setPrimaryId("SMITH").setSecondaryId("JOHN")
                        .setGender("M").setNationality("GBR").setDocumentType(MrtdDocumentType.MRTD_TYPE_PASSPORT))
                .setFullDocumentImage(new Image(jpeg())));
        return recognizer;
    }

    private static BarcodeRecognizer barcode(String sim) {
        BarcodeRecognizer recognizer = new BarcodeRecognizer();
        recognizer.setResult(new BarcodeRecognizer.Result(Recognizer.Result.State.Valid).setStringData(sim));
        return recognizer;
    }
}
