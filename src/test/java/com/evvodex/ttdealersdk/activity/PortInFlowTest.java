package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.entity.request.PortInEntity;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;
import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import backend.DealerBackend;

@RunWith(RobolectricTestRunner.class)
public class PortInFlowTest {
    private DealerBackend backend;
    private PermissionActivity permission;
    private PortInAutoActivity screen;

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

    /** Host -> DealerSDK.portIn -> MyKad picked -> ID scanned and validated -> two SIM rows. */
    private void scanMyKadAndTwoSims() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DealerSDK.portIn(host, "DEALER01");
        permission = HostSupport.next(host);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen = HostSupport.next(permission);

        BlinkIdRecognizer id = new BlinkIdRecognizer();
        id.setResult(new BlinkIdRecognizer.Result(Recognizer.Result.State.Valid)
                .setClassInfo(new ClassInfo(Type.MyKad)).setDocumentNumber("900101-14-5678")
                .setFullName("SITI BINTI ALI").setAddress("NO 1 JLN ROS\n50450 KUALA LUMPUR")
                .setDateOfBirth(new DateResult("01/01/1990")).setFullDocumentImage(new Image(jpeg())));
        deliverScan(id);
        HostSupport.idleUntil(() -> backend.records("okayDoc/validateID").size() == 1
                && "900101145678".equals(text(R.id.portin_etNIRC)));
        deliverScan(sim("8960010000000003"));
        screen.findViewById(R.id.llAddPortIn).performClick();
        deliverScan(sim("8960010000000005"));
        assertEquals("KUALA LUMPUR", ((TextView) screen.findViewById(R.id.portin_btnCity)).getText().toString());

        assertEquals("00000003", row(0, R.id.portin_etLast8Digit).getText().toString());
        assertEquals("00000005", row(1, R.id.portin_etLast8Digit).getText().toString());
        ((Spinner) screen.findViewById(R.id.portin_spnServiceProvider)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoRowPortInReachesBackendAndHostGetsZero() throws Exception {
        scanMyKadAndTwoSims();
        row(0, R.id.portin_etPortInNumber).setText("0123456701");
        row(1, R.id.portin_etPortInNumber).setText("0123456702");
        screen.findViewById(R.id.portin_btnNext).performClick();
        HostSupport.idleUntil(() -> screen.isFinishing());

        HostSupport.returnResult(permission, screen);
        assertEquals(0, shadowOf(permission).getResultCode());
        Intent result = shadowOf(permission).getResultIntent();
        assertNotNull((PortInEntity) result.getSerializableExtra("OBJECT_RETURN"));
        List<JsonObject> stored = backend.records("simPort");
        assertEquals(1, stored.size());
        JsonArray rows = stored.get(0).getAsJsonArray("portIns");
        assertEquals(2, rows.size());
        assertEquals("0123456701", rows.get(0).getAsJsonObject().get("msisdnToPortIn").getAsString());
        assertEquals("0123456702", rows.get(1).getAsJsonObject().get("msisdnToPortIn").getAsString());
        assertEquals("00000005", rows.get(1).getAsJsonObject().get("simNumber").getAsString());
    }

    @Test
    public void shortNumberToPortBlocksSubmitWithToast() throws Exception {
        scanMyKadAndTwoSims();
        row(0, R.id.portin_etPortInNumber).setText("0123456701");
        row(1, R.id.portin_etPortInNumber).setText("01234");
        screen.findViewById(R.id.portin_btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(screen.getString(R.string.error_invalid_sim_details), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.records("simPort").size());
        assertFalse(screen.isFinishing());
    }

    private static BarcodeRecognizer sim(String serial) {
        BarcodeRecognizer sim = new BarcodeRecognizer();
        sim.setResult(new BarcodeRecognizer.Result(Recognizer.Result.State.Valid).setStringData(serial));
        return sim;
    }

    private void deliverScan(Recognizer<?> recognizer) {
        Intent data = new Intent();
        new RecognizerBundle(recognizer).saveToIntent(data);
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.microblink.activity.ScanActivity", started.getComponent().getClassName());
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private EditText row(int position, int field) {
        RecyclerView rows = screen.findViewById(R.id.rvPortIn);
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(field);
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private String text(int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }
}
