package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.assertEquals;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;

import org.junit.Test;

public class PermissionActivityTest extends HostSupport {

    @Test
    public void simRegisterOpensTheDocumentTypeDialog() throws Exception {
        assertEquals(6, start(DealerSDK::simRegister).getCount());
    }
}
