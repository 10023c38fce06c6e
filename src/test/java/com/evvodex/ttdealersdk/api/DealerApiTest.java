package com.evvodex.ttdealersdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.entity.response.DesiredMSISDNListEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import backend.DealerBackend;

@RunWith(RobolectricTestRunner.class)
public class DealerApiTest {
    private DealerBackend backend;

    @After
    public void tearDown() throws Exception {
        backend.stop();
        HostSupport.passedLicenceCheck(false);
    }

    @Test
    public void preferNumbersReachTheCallback() throws Exception {
        backend = HostSupport.startBackend();
        HostSupport.passedLicenceCheck(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<DesiredMSISDNListEntity> reply = new AtomicReference<>();

        DealerApi.getPreferNumbers(host, "6789", new ApiCallback<DesiredMSISDNListEntity>() {
            @Override
            public void onSuccess(DesiredMSISDNListEntity obj) {
                reply.set(obj);
            }

            @Override
            public void onFailure() {
            }
        });
        HostSupport.idleUntil(() -> reply.get() != null);

        assertTrue(reply.get().getResultCode());
        assertEquals(Arrays.asList("1234567890", "1456789012"), reply.get().getDesiredMSISDN());
    }
}
