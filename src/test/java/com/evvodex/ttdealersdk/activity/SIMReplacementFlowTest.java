package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.entity.request.SIMReplacementEntity;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;
import com.google.gson.JsonObject;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.entities.recognizers.blinkbarcode.barcode.BarcodeRecognizer;
import com.microblink.entities.recognizers.blinkid.DateResult;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.image.Image;
import com.rey.material.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import backend.DealerBackend;

@RunWith(RobolectricTestRunner.class)
public class SIMReplacementFlowTest {
    private DealerBackend backend;
    private Activity host;
    private PermissionActivity permission;
    private SIMReplacementAutoActivity screen;

    @Before
    public void setUp() throws Exception {
        backend = HostSupport.startBackend();
        HostSupport.passedLicenceCheck(true);
        HostSupport.grantPermissions();
    }

    @After
    public void tearDown() throws Exception {
        HostSupport.passedLicenceCheck(false);
        backend.stop();
    }

    /** Host -> DealerSDK -> PermissionActivity (MyKad picked) -> replacement screen, ID and SIM scanned. */
    private void scanMyKadAndSim() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        DealerSDK.simReplacement(host, "DEALER01");
        permission = HostSupport.next(host);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen = HostSupport.next(permission);

        BlinkIdRecognizer id = new BlinkIdRecognizer();
        id.setResult(new BlinkIdRecognizer.Result(Recognizer.Result.State.Valid)
                .setClassInfo(new ClassInfo(Type.MyKad)).setDocumentNumber("900101-14-5678")
                .setFullName("ALI BIN AHMAD").setAddress("NO 1 JLN ROS\n50450 KUALA LUMPUR")
                .setDateOfBirth(new DateResult("01/01/1990")).setFullDocumentImage(new Image(jpeg())));
        deliverScan(id);
        HostSupport.idleUntil(() -> backend.records("okayDoc/validateID").size() == 1
                && "900101145678".equals(text(R.id.replace_etNIRC)));
        assertEquals("ALI BIN AHMAD", text(R.id.replace_etFullName));

        BarcodeRecognizer sim = new BarcodeRecognizer();
        sim.setResult(new BarcodeRecognizer.Result(Recognizer.Result.State.Valid).setStringData("8960010000000002"));
        deliverScan(sim);
        HostSupport.idleUntil(() -> "00000002".equals(text(R.id.replace_etLast8Digit)));
    }

    @Test
    public void myKadReplacementReachesBackendAndHostGetsZero() throws Exception {
        scanMyKadAndSim();
        setText(R.id.replace_etPhoneNumber, "0123456789");
        screen.findViewById(R.id.replace_btnNext).performClick();
        HostSupport.idleUntil(() -> screen.isFinishing());

        HostSupport.returnResult(permission, screen);
        assertEquals(0, shadowOf(permission).getResultCode());
        Intent result = shadowOf(permission).getResultIntent();
        SIMReplacementEntity returned = (SIMReplacementEntity) result.getSerializableExtra("OBJECT_RETURN");
        assertNotNull(returned);
        assertEquals("00000002", returned.getLast8Digit());
        List<JsonObject> stored = backend.records("simRepl");
        assertEquals(1, stored.size());
        assertEquals("8960010000000002", stored.get(0).get("simNumber").getAsString());
        assertEquals("900101145678", stored.get(0).get("nirc").getAsString());
        assertEquals("0123456789", stored.get(0).get("mobileNumber").getAsString());
    }

    @Test
    public void wrongMobileNumberShowsSnackbarAndSendsNothing() throws Exception {
        scanMyKadAndSim();
        setText(R.id.replace_etPhoneNumber, "0223456789");
        screen.findViewById(R.id.replace_btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(shows(screen.getWindow().getDecorView(), screen.getString(R.string.error_incorrect_mobile_number)));
        assertEquals(0, backend.records("simRepl").size());
        assertTrue(!screen.isFinishing());
    }

    private void deliverScan(Recognizer<?> recognizer) {
        Intent data = new Intent();
        new RecognizerBundle(recognizer).saveToIntent(data);
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.microblink.activity.ScanActivity", started.getComponent().getClassName());
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private String text(int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private void setText(int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static boolean shows(View view, String message) {
        if (view instanceof TextView && message.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), message)) {
                    return true;
                }
            }
        }
        return false;
    }
}
