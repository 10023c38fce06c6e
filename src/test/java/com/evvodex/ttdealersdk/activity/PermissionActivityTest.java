package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.*;

import android.widget.ListAdapter;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;

import org.junit.Test;

public class PermissionActivityTest extends HostSupport {

    @Test
    public void simRegisterOpensTheDocumentTypeDialog() throws Exception {
        ListAdapter items = start(DealerSDK::simRegister).getListView().getAdapter();
        String[] shown = new String[items.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = items.getItem(i).toString();
        }
        assertArrayEquals(permission.getResources().getStringArray(R.array.ocr_registration_type), shown);
        assertEquals(6, shown.length);
    }
}
