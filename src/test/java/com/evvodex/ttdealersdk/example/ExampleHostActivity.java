/*
 * Hosts the SDK the way an app would: onCreate initialises it with a fixed key and starts SIM
 * registration for one dealer code only when init reports success, and onActivityResult prints any
 * result that comes back under request code 40636.
 */
package com.evvodex.ttdealersdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvodex.ttdealersdk.ttservice.DealerSDK;

public class ExampleHostActivity extends Activity {
    String initResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DealerSDK.init(this, "example-api-key", false, (isSuccess, message) -> {
            // initResult stays null until this callback runs, and tests wait on that.
            initResult = "init: " + isSuccess + " (" + message + ")";
            System.out.println("ExampleHost " + initResult);
            if (isSuccess) {
                DealerSDK.simRegister(this, "DEALER01");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40636) {
            System.out.println("ExampleHost registration result " + resultCode + (data == null ? "" : " " + data.getExtras()));
        }
    }
}
