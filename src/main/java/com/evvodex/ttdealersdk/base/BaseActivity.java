/*
 * Common base for the SDK's activities. onCreate caches this instance, preferences, system
 * services, a LocalStore, today's day, month and year, the stored "Session" value, a prebuilt
 * non-cancelable loading dialog and, on API 21 and above, the JobScheduler. It also resets Logger
 * to a single Android adapter. Subclasses must call super.onCreate before using these fields. The
 * toolbar helpers install R.id.toolbar as the action bar with an up arrow, so the content view has
 * to be set first. Other helpers cycle offline status messages and gate a launch on camera
 * permission.
 */
package com.evvodex.ttdealersdk.base;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.util.LoadingDialog;
import com.evvodex.ttdealersdk.util.LocalStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class BaseActivity extends AppCompatActivity {

    /**
     * Points at the most recently created BaseActivity; each onCreate overwrites it.
     */
    static BaseActivity instance;

    /**
     * Always the same object as this. Subclasses use it as a context inside anonymous callbacks,
     * where this would be the callback.
     */
    public Activity activity;

    public LoadingDialog loadingDialog;

    NotificationManager notificationManager;
    FragmentManager fragmentManager;

    /**
     * The date fields are captured once in onCreate and are not refreshed if the activity stays
     * open past midnight.
     */
    public int year;
    public int month;
    public int day;

    SharedPreferences prefs;
    String sessionToken;

    public JobScheduler jobScheduler;

    Toolbar toolbar;

    /**
     * Cycles 0, 1, 2 through connectionStatusMessage; it is public, so other code can reset it.
     */
    public int offlineStage;

    LocalStore localStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        fragmentManager = getSupportFragmentManager();
        localStore = new LocalStore(getApplicationContext());

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance(tz);

        // The "M" pattern is unpadded and 1-based, and "dd" is parsed to an int. For example, the
        // 5th of March gives day 5 and month 3, unlike Calendar.MONTH, which would give 2.
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
        SimpleDateFormat monthFormat = new SimpleDateFormat("M", Locale.getDefault());
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());

        day = Integer.parseInt(dayFormat.format(cal.getTime()));
        month = Integer.parseInt(monthFormat.format(cal.getTime()));
        year = Integer.parseInt(yearFormat.format(cal.getTime()));

        // Null when no "Session" preference has been stored.
        sessionToken = prefs.getString("Session", null);

        // Built once per activity and shared with subclasses; neither back nor an outside touch
        // dismisses it.
        loadingDialog = new LoadingDialog()
                .setFragmentManager(getSupportFragmentManager())
                .setContentView(R.layout.dialog_loading)
                .setMessage(getResources().getString(R.string.common_text_loading))
                .setAnimateDots(true)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .build();

        // JobScheduler exists from API 21, so below that jobScheduler stays null and callers must
        // check for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }

        // Clearing first keeps adapters from piling up as activities are created, so each log line
        // prints once.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    /**
     * Takes a string resource id. The up arrow calls activity.onBackPressed(), so a subclass
     * override of onBackPressed is honoured.
     */
    public void setToolbarTitle(int title) {
        toolbar = findViewById( R.id.toolbar );
        setSupportActionBar(toolbar);
        // The title and up navigation are applied only when an action bar is actually present
        // after setSupportActionBar.
        if( getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(title);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    /**
     * Takes a literal title. Its up arrow calls AppCompatActivity's onBackPressed through
     * BaseActivity.super, which skips any override in subclasses, unlike setToolbarTitle.
     */
    public void setToolbarTitleText(String title) {
        toolbar = findViewById( R.id.toolbar );
        setSupportActionBar(toolbar);
        if( getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(title);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.super.onBackPressed();
                }
            });
        }
    }

    /**
     * Successive calls return "No internet connection", then "Working in offline mode", then the
     * SIM message, after which it resets and the fourth call starts over. A stage outside 0 to 2
     * returns "" and stays unchanged.
     */
    public String connectionStatusMessage() {
        String status = "";
        if (offlineStage == 0) {
            status = "No internet connection";
            offlineStage++;
        } else if (offlineStage == 1) {
            status = "Working in offline mode";
            offlineStage++;
        } else if (offlineStage == 2) {
            status = "You can still do SIM registration, SIM replacement and submit port-in.";
            offlineStage = 0;
        }
        return status;
    }

    /**
     * If permission is denied, it is requested with code 99 and the intent is not started. Without
     * a rationale to show (never asked yet, or refused for good) a toast shows too. The intent
     * starts here only when permission is already granted.
     */
    public void startActivityWithCameraPermission(Intent intent, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Both branches request with code 99. The passed intent and requestCode are not
                // kept, so after a grant the caller has to call this method again to launch.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 99);
            } else {
                Toast.makeText(this, R.string.snackbar_camera_permission_denied, Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 99);
            }
        } else {
            // Permission has already been granted
            startActivityForResult(intent, requestCode);
        }
    }

}
