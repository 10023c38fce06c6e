package com.evvodex.ttdealersdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvodex.ttdealersdk.activity.PermissionActivity;
import com.evvodex.ttdealersdk.api.ApiConfig;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;
import com.microblink.activity.ScanActivity;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.entities.recognizers.blinkbarcode.barcode.BarcodeRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.image.Image;
import com.rey.material.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;

import a.a.a.i;
import backend.DealerBackend;

/**
 * The host's side in tests: the backend stand-in on this machine, the licence flag set as a
 * successful init would set it (tests only), and the activity hand-offs Robolectric leaves to us.
 * As a base class it also runs each test (with Robolectric; @RunWith is inherited) behind a host
 * activity with the stand-in started and the licence check passed, and gives the steps of a flow.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostSupport {

    /** Starts the backend stand-in on a free port and points the SDK's setting at it. */
    public static DealerBackend startBackend() throws Exception {
        DealerBackend backend = DealerBackend.start(0);
        ApiConfig.baseUrl = backend.baseUrl();
        ApiConfig.stagingBaseUrl = backend.baseUrl();
        return backend;
    }

    /** What a successful DealerSDK.init leaves behind: the flag and the apiKey header. Tests only. */
    public static void passedLicenceCheck(boolean passed) throws Exception {
        Field isInit = DealerSDK.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.setBoolean(null, passed);
        ApiConfig.headers.put("apiKey", "test-api-key");
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts, as the system would, the activity that {@code from} asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from);
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Hands a finished child's result back to the activity that started it for result. */
    public static void returnResult(Activity parent, Activity child) {
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive from other threads). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected DealerBackend backend;
    protected Activity host;
    protected PermissionActivity permission;

    @Before
    public void startHost() throws Exception {
        backend = startBackend();
        passedLicenceCheck(true);
        grantPermissions();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Material's SnackbarManager is a singleton: a snackbar an earlier test left would hold
        // back this test's snackbars.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"),
                "snackbarManager", null);
    }

    @After
    public void stopHost() throws Exception {
        i.removeCard();
        PermissionActivity.cardReaderEnabled = false;
        passedLicenceCheck(false);
        backend.stop();
    }

    /** The host starts a flow (e.g. DealerSDK::portIn); returns PermissionActivity's document dialog. */
    protected AlertDialog start(BiConsumer<Activity, String> flow) throws Exception {
        flow.accept(host, "DEALER01");
        permission = next(host);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The host starts a flow and the user picks document type {@code item}; returns the flow screen. */
    protected <T extends Activity> T open(BiConsumer<Activity, String> flow, int item) throws Exception {
        start(flow).getListView().performItemClick(null, item, item);
        T screen = next(permission);
        idle(1000);   // the screen settles while the user holds up the document
        return screen;
    }

    /** A flow opened with MyKad picked, the MyKad scanned and validated, then the SIM scanned. */
    protected <T extends Activity> T scanned(BiConsumer<Activity, String> flow, String sim) throws Exception {
        T screen = open(flow, 0);
        scan(screen, 95, myKad("900101-14-5677"));
        awaitReply();
        scan(screen, 96, barcode(sim));
        awaitReply();
        return screen;
    }

    /**
     * A registration with the USB reader: attached and allowed, MyKad picked, the card goes in.
     * Returns the registration screen PermissionActivity started.
     */
    protected <T extends Activity> T readCard(Map<String, String> card) throws Exception {
        AlertDialog documentTypes = start(DealerSDK::simRegister);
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
        idle(0);
        permission.sendBroadcast(new Intent("com.evvodex.tunedealer.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, reader)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle(0);
        shadowOf(documentTypes.getListView()).performItemClick(0);
        idle(0);
        i.insertCard(card);
        idleUntil(() -> shadowOf(permission).peekNextStartedActivity() != null);
        return next(permission);
    }

    /** A MyKad as the reader stand-in hands it over. */
    protected static Map<String, String> card(String idNumber) {
        return Map.of("name", "SITI BINTI ALI", "idNumber", idNumber, "gender", "P", "birthDate", "19900101",
                "address1", "NO 1 JALAN SATU", "address2", "TAMAN DUA", "address3", "", "postcode", "50450",
                "city", "KUALA LUMPUR", "state", "W.P. KUALA LUMPUR");
    }

    /** Checks that {@code screen} opened the scanner for this recognizer, and returns its result. */
    protected static void scan(Activity screen, int requestCode, Recognizer<?> recognizer) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        assertArrayEquals(new String[] {recognizer.getClass().getSimpleName()},
                started.intent.getStringArrayExtra(ScanActivity.EXTRA_RECOGNIZERS));
        Intent data = new Intent();
        new RecognizerBundle(recognizer).saveToIntent(data);
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle(1100);   // DocumentScanner calls back a second later
    }

    protected static BlinkIdRecognizer myKad(String number) {
        BlinkIdRecognizer recognizer = new BlinkIdRecognizer();
        recognizer.setResult(new BlinkIdRecognizer.Result(Recognizer.Result.State.Valid)
                .setClassInfo(new ClassInfo(Type.MyKad)).setDocumentNumber(number)
                .setFullName("ALI BIN ABU").setAddress("NO 1 JALAN MAWAR\n50450 KUALA LUMPUR")
                .setFullDocumentImage(new Image(jpeg())));
        return recognizer;
    }

    protected static BarcodeRecognizer barcode(String sim) {
        BarcodeRecognizer recognizer = new BarcodeRecognizer();
        recognizer.setResult(new BarcodeRecognizer.Result(Recognizer.Result.State.Valid).setStringData(sim));
        return recognizer;
    }

    protected static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** What the camera screen MySurfaceView returns: a photo of the given type. */
    protected static Intent photo(int type) {
        return new Intent().putExtra("ImageBuffer", jpeg()).putExtra("Type", type);
    }

    /** Answers the request {@code from} made last with {@code data}, as the started screen would. */
    protected static void answer(Activity from, Intent data) {
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /** The text of one of rey's EditText fields. */
    protected static String text(EditText field) {
        return field.getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text((EditText) screen.findViewById(id));
    }

    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Whether a TextView in this tree shows exactly {@code text}. */
    protected static boolean shows(View view, String text) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return view instanceof TextView && text.contentEquals(((TextView) view).getText());
    }

    /** Waits for the reply to the request whose progress dialog is showing. */
    protected static void awaitReply() throws Exception {
        Dialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof ProgressDialog ? dialog : progress;
        }
        Dialog last = progress;
        idleUntil(() -> !last.isShowing());
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
