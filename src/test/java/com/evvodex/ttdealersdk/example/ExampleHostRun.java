package com.evvodex.ttdealersdk.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.DealerBackend;

/**
 * The start: the backend stand-in and the example host in Robolectric. Prints what init got back
 * (the stand-in refuses every licence), and checks the SDK stays locked after it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostRun {

    @Test
    public void initIsRefusedAndNothingStarts() throws Exception {
        DealerBackend backend = HostSupport.startBackend();
        try {
            ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
            HostSupport.idleUntil(() -> !host.lines.isEmpty());

            assertEquals("init: false (App " + host.getPackageName()
                    + " is not licensed: this backend issues no licence keys)", host.lines.get(0));
            assertFalse(ReflectionHelpers.<Boolean>getStaticField(DealerSDK.class, "isInit"));
            DealerSDK.simRegister(host, ExampleHostActivity.DEALER_CODE);
            assertNull(shadowOf(host).getNextStartedActivity());
            assertEquals(1, host.lines.size());
        } finally {
            backend.stop();
        }
    }
}
