package com.evvodex.ttdealersdk.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class ExampleHostRun extends HostSupport {

    @Test
    public void initIsRefusedAndNothingStarts() throws Exception {
        // A dealer's app: init the SDK and, on success, start a SIM registration.
        AtomicReference<String> initResult = new AtomicReference<>();
        DealerSDK.init(host, "example-api-key", false, (isSuccess, message) -> {
            initResult.set("init: " + isSuccess + " (" + message + ")");
            System.out.println("ExampleHost " + initResult.get());
            if (isSuccess) {
                DealerSDK.simRegister(host, "DEALER01");
            }
        });
        idleUntil(() -> initResult.get() != null);

        assertTrue(initResult.get().startsWith("init: false (App "));
        DealerSDK.simRegister(host, "DEALER01");
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
