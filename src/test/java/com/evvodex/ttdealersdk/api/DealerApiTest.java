package com.evvodex.ttdealersdk.api;

import static org.junit.Assert.*;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.entity.response.DesiredMSISDNListEntity;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class DealerApiTest extends HostSupport {

    @Test
    public void preferNumbersReachTheCallback() throws Exception {
        AtomicReference<DesiredMSISDNListEntity> reply = new AtomicReference<>();
        DealerApi.getPreferNumbers(host, "6789", new ApiCallback<DesiredMSISDNListEntity>() {
            @Override
            public void onSuccess(DesiredMSISDNListEntity obj) {
                reply.set(obj);
            }

            @Override
            public void onFailure() {
            }
        });
        idleUntil(() -> reply.get() != null);

        assertTrue(reply.get().getResultCode());
        assertEquals(Arrays.asList("1234567890", "1456789012"), reply.get().getDesiredMSISDN());
    }
}
