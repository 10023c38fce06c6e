package com.evvodex.ttdealersdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvodex.ttdealersdk.api.ApiConfig;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.DealerBackend;

/**
 * The host's side in tests: the backend stand-in on this machine, the licence flag set as a
 * successful init would set it (tests only), and the activity hand-offs Robolectric leaves to us.
 */
public final class HostSupport {
    private HostSupport() {
    }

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
}
