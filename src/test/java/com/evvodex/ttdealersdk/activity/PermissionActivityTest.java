package com.evvodex.ttdealersdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.evvodex.ttdealersdk.HostSupport;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.ttservice.DealerSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @After
    public void tearDown() throws Exception {
        HostSupport.passedLicenceCheck(false);
    }

    @Test
    public void simRegisterOpensTheDocumentTypeDialog() throws Exception {
        HostSupport.passedLicenceCheck(true);
        HostSupport.grantPermissions();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        DealerSDK.simRegister(host, "DEALER01");
        PermissionActivity permission = HostSupport.next(host);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        String[] shown = new String[items.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = items.getItem(i).toString();
        }
        assertArrayEquals(permission.getResources().getStringArray(R.array.ocr_registration_type), shown);
        assertEquals(6, shown.length);
    }
}
