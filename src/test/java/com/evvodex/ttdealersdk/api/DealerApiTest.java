package com.evvodex.ttdealersdk.api;

import static org.junit.Assert.assertEquals;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.entity.response.DesiredMSISDNListEntity;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class DealerApiTest extends HostSupport {

    @Test
    public void preferNumbersReachTheCallback() throws Exception {
        AtomicReference<List<String>> numbers = new AtomicReference<>();
        DealerApi.getPreferNumbers(host, "6789", new ApiCallback<DesiredMSISDNListEntity>() {
            @Override
            public void onSuccess(DesiredMSISDNListEntity obj) {
                numbers.set(obj.getDesiredMSISDN());
            }

            @Override
            public void onFailure() {
            }
        });
        idleUntil(() -> numbers.get() != null);
        assertEquals(List.of("1234567890", "1456789012"), numbers.get());
    }
}
