package com.evvodex.ttdealersdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvodex.ttdealersdk.ttservice.DealerSDK;
import com.evvodex.ttdealersdk.ttservice.OnInitResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A dealer's app, its part only: init the SDK with its API key, on success start a SIM
 * registration, and print the registration's result (request 40636).
 */
public class ExampleHostActivity extends Activity {
    static final String API_KEY = "example-api-key";
    static final String DEALER_CODE = "DEALER01";

    /** What came back, in order, as printed. */
    final List<String> lines = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DealerSDK.init(this, API_KEY, false, new OnInitResultListener() {
            @Override
            public void onInitResult(boolean isSuccess, String message) {
                print("init: " + isSuccess + " (" + message + ")");
                if (isSuccess) {
                    DealerSDK.simRegister(ExampleHostActivity.this, DEALER_CODE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40636) {
            print("registration result " + resultCode
                    + (data == null ? "" : ": msisdn=" + data.getStringExtra("msisdn")
                    + " errorDescription=" + data.getStringExtra("errorDescription")
                    + " object=" + data.getSerializableExtra("OBJECT_RETURN")));
        }
    }

    private void print(String line) {
        lines.add(line);
        System.out.println("ExampleHost " + line);
    }
}
