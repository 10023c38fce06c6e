/*
 * Runs the example host under Robolectric against the local DealerBackend. Init is refused, so a
 * registration call must start no screen. After the backend is stopped, a second init must report
 * the generic unknown-error string.
 */
package com.evvodex.ttdealersdk.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.evvodex.ttdealersdk.*;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

public class ExampleHostRun extends HostSupport {

    @Test
    public void initIsRefusedAndNothingStarts() throws Exception {
        ExampleHostActivity example = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        idleUntil(() -> example.initResult != null);

        // DealerBackend refuses every init with a message starting "App ", and the callback passes
        // that message through.
        assertTrue(example.initResult.startsWith("init: false (App "));
        DealerSDK.simRegister(example, "DEALER01");
        assertNull(shadowOf(example).getNextStartedActivity());

        backend.stop();   // a request that fails is reported too
        AtomicReference<String> failed = new AtomicReference<>();
        DealerSDK.init(example, "example-api-key", false, (isSuccess, message) -> failed.set(isSuccess + " " + message));
        idleUntil(() -> failed.get() != null);
        assertEquals("false " + example.getString(R.string.error_unknown), failed.get());
    }
}
