/*
 * Base for Robolectric tests that drive the SDK's screens end to end against a local
 * DealerBackend. Each test gets a fresh backend, SDK settings pointed at it, camera and storage
 * permissions and a bare host Activity. Helpers then walk the chain of launched activities with
 * next, feed results back up it with returnResult or answer, and advance the paused main looper
 * with idle, idleUntil and awaitReply. Scans are simulated by handing prebuilt Microblink
 * recognizers back as activity results, and stopHost resets the static state a test may leave
 * behind.
 */
package com.evvodex.ttdealersdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.evvodex.ttdealersdk.activity.PermissionActivity;
import com.evvodex.ttdealersdk.api.ApiConfig;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;
import com.microblink.entities.recognizers.*;
import com.microblink.entities.recognizers.blinkbarcode.barcode.BarcodeRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.*;
import com.microblink.image.Image;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;

import com.acs.smartcard.Reader;
import backend.DealerBackend;

@RunWith(RobolectricTestRunner.class)
public abstract class HostSupport {
    protected DealerBackend backend;
    protected Activity host;
    protected PermissionActivity permission;

    @Before
    public void startHost() throws Exception {
        // A new backend per test, so requests recorded in one test never show up in another.
        backend = new DealerBackend(0);
        ApiConfig.baseUrl = backend.baseUrl();
        ApiConfig.headers.put("apiKey", "test-api-key");
        // Marks the SDK initialised by reflection so entry points such as simRegister run without
        // a real init call.
        ReflectionHelpers.setStaticField(DealerSDK.class, "isInit", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Material's singleton: an earlier test's snackbar would hold back this test's.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"),
                "snackbarManager", null);
    }

    @After
    public void stopHost() {
        backend.stop();
        // The inserted card and the card-reader flag are static, so they are cleared here or a USB
        // test would leave a card in place for the next test.
        Reader.removeCard();
        PermissionActivity.cardReaderEnabled = false;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        // Consumes the next started intent and builds whatever Activity class it names, with that
        // intent, through create, start and resume; it throws if nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void returnResult(Activity parent, Activity child) {
        // Pairs the child's result code and data with the parent's next pending started-for-result
        // launch, which is consumed, and delivers them to the parent's onActivityResult.
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static void answer(Activity from, Intent data) {
        // Like returnResult, but for screens that are never built, such as scanners: the reply is
        // always RESULT_OK with the given data.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Each round fails once ten wall-clock seconds have passed, advances the looper 10 ms,
        // then really sleeps 10 ms so other threads can progress; the final idle(0) runs whatever
        // became due as the condition turned true.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            idle(10);
        }
        idle(0);
    }

    protected static void idle(long millis) {
        // Moves the paused main looper's clock forward, running every task due by then; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void awaitReply() throws Exception {
        // A showing ProgressDialog is taken to mean a request is in flight; if none was ever shown
        // this returns at once.
        idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    protected ListView start(BiConsumer<Activity, String> flow) throws Exception {
        // Calls the SDK entry point with the host and "DEALER01", then builds the
        // PermissionActivity it launched; the latest dialog's list is what the tests use as the
        // document-type chooser.
        flow.accept(host, "DEALER01");
        permission = next(host);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    protected <T extends Activity> T open(BiConsumer<Activity, String> flow, int item) throws Exception {
        // The item index picks the document type; the one-second idle lets anything the new screen
        // posts during start-up run first.
        start(flow).performItemClick(null, item, item);
        T screen = next(permission);
        idle(1000);
        return screen;
    }

    protected <T extends Activity> T scanned(BiConsumer<Activity, String> flow, String sim) throws Exception {
        T screen = open(flow, 0);
        // Scans an ID numbered 900101-14-5677 and then the SIM barcode, waiting out each reply,
        // which leaves the form filled and ready for submission.
        scan(screen, myKad("900101-14-5677"));
        awaitReply();
        scan(screen, barcode(sim));
        awaitReply();
        return screen;
    }

    protected static void scan(Activity screen, Recognizer<?> recognizer) {
        Intent data = new Intent();
        new RecognizerBundle(recognizer).saveToIntent(data);
        // Drops the scanner launch from the started-activity queue so that a later next() does not
        // pick it up.
        shadowOf(screen).getNextStartedActivity();
        answer(screen, data);
        idle(1100);   // DocumentScanner calls back a second later
    }

    protected static BlinkIdRecognizer myKad(String number) {
        BlinkIdRecognizer recognizer = new BlinkIdRecognizer();
        // A Valid result of the MyKad class with a fixed name, a two-line address whose second
        // line starts with postcode 50450, and a small JPEG as the document image; other tests
        // reuse it and overwrite fields.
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
        // A blank 40 by 25 bitmap compressed to JPEG at quality 90.
        Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
