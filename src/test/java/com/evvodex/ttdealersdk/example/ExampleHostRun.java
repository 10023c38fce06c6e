package com.evvodex.ttdealersdk.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExampleHostRun extends HostSupport {

    @Test
    public void initIsRefusedAndNothingStarts() throws Exception {
        ExampleHostActivity example = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        idleUntil(() -> example.initResult != null);

        assertTrue(example.initResult.startsWith("init: false (App "));
        DealerSDK.simRegister(example, "DEALER01");
        assertNull(shadowOf(example).getNextStartedActivity());
    }
}
