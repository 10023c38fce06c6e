/*
 * Collects a customer's identity details and SIM port-in numbers, fills most of them from document
 * scans, checks them and submits a port-in request. onCreate binds the views, loads the postcode
 * table and starts the first scan, which is picked from the session's document type, or it starts
 * a camera capture when the card reader was used. Scan results arrive in onActivityResult.
 * Identity documents go through validateDocument, and loadPhoto then launches the SIM barcode
 * scan, whose results become rows in portInNumbers. The form fields and their backing fields, such
 * as dateOfBirth, state, city and postcodeMatched, are shared state that the Next button checks in
 * order. Next then submits online, hands the request to TaskSubmitter when offline, or opens OKU
 * registration first.
 */
package com.evvodex.ttdealersdk.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.uisettings.DocumentUISettings;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;
import com.rey.material.widget.RadioButton;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.api.ApiCallback;
import com.evvodex.ttdealersdk.api.DealerApi;
import com.evvodex.ttdealersdk.api.PayloadBuilder;
import com.evvodex.ttdealersdk.base.BaseActivity;
import com.evvodex.ttdealersdk.callback.TaskCallback;
import com.evvodex.ttdealersdk.constant.ServiceCategory;
import com.evvodex.ttdealersdk.entity.request.PortInEntity;
import com.evvodex.ttdealersdk.entity.request.PortInValidityEntity;
import com.evvodex.ttdealersdk.entity.response.OkDocEntity;
import com.evvodex.ttdealersdk.entity.response.UploadEntity;
import com.evvodex.ttdealersdk.entity.response.postcode.PostcodeRootEntity;
import com.evvodex.ttdealersdk.entity.response.sql.TaskEntity;
import com.evvodex.ttdealersdk.scan.DocumentScanner;
import com.evvodex.ttdealersdk.scan.DocumentType;
import com.evvodex.ttdealersdk.scan.ScanCallback;
import com.evvodex.ttdealersdk.scan.model.IdDocument;
import com.evvodex.ttdealersdk.scan.model.ScanResult;
import com.evvodex.ttdealersdk.task.SessionManager;
import com.evvodex.ttdealersdk.task.TaskSubmitter;
import com.evvodex.ttdealersdk.util.ActivityResultHelper;
import com.evvodex.ttdealersdk.util.Base64Encoder;
import com.evvodex.ttdealersdk.util.CommonUtils;
import com.evvodex.ttdealersdk.util.ImageStorage;
import com.evvodex.ttdealersdk.util.UiMessages;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Expects SessionManager to hold a session with a document type and a partner dealer code. On the
 * card reader path the session must also hold a scan result entity, which onCreate reads without a
 * null check.
 */
public class PortInAutoActivity extends BaseActivity {

    private static PortInAutoActivity currentInstance;
    /**
     * Request code for identity-document scans. Their results are decoded and, for most types,
     * validated by the server in onActivityResult.
     */
    private final int scanRequestCode = 95;
    /**
     * Request code for every type 7 scan, the SIM card barcode. Each barcode that comes back adds
     * one port-in row.
     */
    private final int rescanRequestCode = 96;
    /**
     * malaysian is the inverse of the checkbox state and starts true. postcodeMatched is true only
     * after the typed postcode is found together with a known state. fromRescan marks a scan
     * started from the rescan menu, so loadPhoto skips its follow-up barcode scan and a cancelled
     * result does not close the form.
     */
    boolean malaysian = true, postcodeMatched = false, fromRescan = false;
    /**
     * Null until the gender is set by the NRIC digits, a radio button or a scan. Submit refuses
     * the form while it is null.
     */
    Boolean male = null;
    /**
     * dateOfBirth is held as yyyy-MM-dd text and parsed again on submit. state and city hold
     * picker or postcode values and are sent only when the country is MALAYSIA.
     */
    String dateOfBirth = null, nationality = null, state = null, city = null, country = null, serviceProvider = null;
    /**
     * Replaced by every startDocumentScan and filled from the returned intent, so it belongs to
     * the most recent scan started.
     */
    RecognizerBundle recognizerBundle;
    PostcodeRootEntity postcodeData;
    /**
     * The last identity document accepted by the server, or read directly from an IMM13 or iKad
     * scan.
     */
    private IdDocument scanResult;
    StyleableToast toast;
    /**
     * Repeats the scan title toast while a scanner is open. It is replaced for each scan and
     * cancelled on any activity result and in onDestroy.
     */
    Timer timer;
    /**
     * Gates the repeated toasts. It is cleared as soon as any result comes back.
     */
    boolean scanActive = true;
    List<String> serviceProviders;
    ImageView photoView;
    /**
     * scannedImageBuffer is the raw identity image from the scanner or the camera. photoBytes is
     * its watermarked copy, which is both displayed and submitted.
     */
    byte[] photoBytes, scannedImageBuffer;
    /**
     * Indexed by the row number minus one. Slots 0, 2 and 13 stay null, and no validation step
     * scrolls to them.
     */
    LinearLayout[] rowLayouts;
    NestedScrollView scrollView;
    Button nextButton;
    Button dobButton;
    Button nationalityButton;
    Button stateButton;
    Button cityButton;
    CheckBox malaysianCheckBox;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    EditText fullNameField;
    Spinner serviceProviderSpinner;
    Button countryButton;
    EditText emailField;
    EditText nircField;
    EditText passportField;
    EditText addressField;
    EditText postcodeField;
    EditText stateField;
    EditText cityField;
    RecyclerView portInRecyclerView;
    PortInNumberAdapter portInNumberAdapter;
    /**
     * Null until the first SIM barcode is added. The adapter's text watchers then edit the
     * entities in place.
     */
    List<PortInValidityEntity> portInNumbers;
    LinearLayout addPortInLayout;
    Switch okuSwitch;

    /**
     * Built by submitPortIn or submitPortInTask. When the OKU switch is on, it is handed to OKU
     * registration.
     */
    PortInEntity portInRequest;
    /**
     * Starts as an empty document. Each identity scan replaces it before validateDocument sends
     * it.
     */
    private IdDocument pendingScanResult = new IdDocument();

    /**
     * Maps the session's document type to a scanner type: 0 NRIC, 1 passport, 2 iKad, 3 MyPR, 4
     * IMM13, 5 work permit, 6 visa, 7 SIM barcode. Ticking the checkbox marks the form as
     * non-Malaysian, so iKad, IMM13, work permit, visa and passport get the nationality and
     * passport fields. MyKad, MyPR and barcode keep the NRIC field.
     */
    private void selectDocumentType(DocumentType documentType) {
        switch (documentType) {
            case IKAD:
                malaysianCheckBox.setChecked(true);
                startDocumentScan(2);
                break;
            case IMM13:
                malaysianCheckBox.setChecked(true);
                startDocumentScan(4);
                break;
            case WORK_PERMIT:
                malaysianCheckBox.setChecked(true);
                startDocumentScan(5);
                break;
            case VISA:
                malaysianCheckBox.setChecked(true);
                startDocumentScan(6);
                break;
            case MYKAD:
                startDocumentScan(0);
                break;
            case MYPR:
                startDocumentScan(3);
                break;
            case PASSPORT:
                malaysianCheckBox.setChecked(true);
                startDocumentScan(1);
                break;
            case BARCODE:
                startDocumentScan(7);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portin_auto);
        setToolbarTitle(R.string.activity_port_in);
        currentInstance = this;
        // A fixed list from resources. The submit check treats position 0 as no choice.
        serviceProviders = Arrays.asList(getResources().getStringArray(R.array.service_provider));

        // Views must be bound before the listeners are attached and before the country and scan
        // setup below touches them.
        bindViews();
        bindSubmitListener();
        bindButtonListeners();

        // run() is called directly, so the postcode table is parsed on this thread before onCreate
        // continues. If the asset is missing or empty, postcodeData stays null and the postcode
        // watcher never matches, which blocks submit.
        new Runnable() {
            @Override
            public void run() {
                // Postcode JSON code
                String postcodeJSON = readAssetFile("Postcode.json");

                if (postcodeJSON != null && !postcodeJSON.isEmpty()) {
                    Gson gson = new Gson();
                    postcodeData = gson.fromJson(postcodeJSON, PostcodeRootEntity.class);
                    // setup() is called once, right after parsing and before any postcode lookup
                    // reads the state lists.
                    postcodeData.setup();
                }

            }
        }.run();

        // The country is fixed to MALAYSIA and its button is disabled, so the state and city
        // pickers replace the free-text fields from the start.
        country = "MALAYSIA";
        countryButton.setText(country);
        countryButton.setEnabled(false);
        stateButton.setVisibility(View.VISIBLE);
        stateField.setVisibility(View.GONE);
        cityButton.setVisibility(View.VISIBLE);
        cityField.setVisibility(View.GONE);

        // With the card reader, the identity details come from the session and fields already
        // filled become read-only. Only the photo is then taken by camera, under request 94.
        // Otherwise the document scanner is started for the session's document type.
        boolean useCardReader = getIntent().getBooleanExtra("useCardReader", false);
        if (useCardReader) {
            IdDocument scanResultItem = SessionManager.getInstance().getSession().getScanResultItemEntity();
            fullNameField.setText(scanResultItem.getFullName());
            nircField.setText(scanResultItem.getIdNumber());
            postcodeField.setText(scanResultItem.getPostcode());
            addressField.setText(scanResultItem.getAddress());
            updateFieldStates();

            // Cancelling this capture finishes the activity. A returned image goes to loadPhoto,
            // which then starts the SIM barcode scan.
            Intent intent = new Intent(activity, MySurfaceView.class);
            intent.putExtra("Type", 1);
            intent.putExtra("Position", 1);
            startActivityWithCameraPermission(intent, 94);
        } else {
            DocumentType documentType = SessionManager.getInstance()
                    .getSession()
                    .getDocumentType();
            selectDocumentType(documentType);
        }

        // Disabled after the scan type has set it, so the user cannot switch between the Malaysian
        // and foreign layouts by hand.
        malaysianCheckBox.setEnabled(false);
    }

    /**
     * Reads a whole asset as UTF-8 text into a buffer sized by available(). Returns null if the
     * asset cannot be opened or read.
     */
    private String readAssetFile(String filename) {
        String json = null;
        try {
            InputStream is = getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Finds every view and attaches the form's listeners. The row layouts are used only as scroll
     * targets for validation errors.
     */
    private void bindViews() {
        rowLayouts = new LinearLayout[15];
        rowLayouts[1] = findViewById(R.id.portin_ll_row2);
        rowLayouts[3] = findViewById(R.id.portin_ll_row4);
        rowLayouts[4] = findViewById(R.id.portin_ll_row5);
        rowLayouts[5] = findViewById(R.id.portin_ll_row6);
        rowLayouts[6] = findViewById(R.id.portin_ll_row7);
        rowLayouts[7] = findViewById(R.id.portin_ll_row8);
        rowLayouts[8] = findViewById(R.id.portin_ll_row9);
        rowLayouts[9] = findViewById(R.id.portin_ll_row10);
        rowLayouts[10] = findViewById(R.id.portin_ll_row11);
        rowLayouts[11] = findViewById(R.id.portin_ll_row12);
        rowLayouts[12] = findViewById(R.id.portin_ll_row13);
        rowLayouts[14] = findViewById(R.id.portin_ll_row15);
        scrollView = findViewById(R.id.portin_scrollview);
        nextButton = findViewById(R.id.portin_btnNext);
        dobButton = findViewById(R.id.portin_btnDOB);
        nationalityButton = findViewById(R.id.portin_btnNationality);
        stateButton = findViewById(R.id.portin_btnState);
        cityButton = findViewById(R.id.portin_btnCity);
        malaysianCheckBox = findViewById(R.id.portin_chkIsMalaysian);
        maleRadio = findViewById(R.id.portin_rdMale);
        femaleRadio = findViewById(R.id.portin_rdFemale);
        fullNameField = findViewById(R.id.portin_etFullName);
        emailField = findViewById(R.id.portin_etEmail);
        nircField = findViewById(R.id.portin_etNIRC);
        passportField = findViewById(R.id.portin_etPassport);
        addressField = findViewById(R.id.portin_etAddress);
        postcodeField = findViewById(R.id.portin_etPostcode);
        stateField = findViewById(R.id.portin_etState);
        cityField = findViewById(R.id.portin_etCity);
        serviceProviderSpinner = findViewById(R.id.portin_spnServiceProvider);
        countryButton = findViewById(R.id.portin_btnCountry);
        photoView = findViewById(R.id.ivPhoto1);
        addPortInLayout = findViewById(R.id.llAddPortIn);
        okuSwitch = findViewById(R.id.swOku);

        // AllCaps upper-cases typed postcode and passport text as it is entered, so the postcode
        // table lookup compares upper-case text.
        postcodeField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        passportField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // The passport field starts disabled. It becomes editable only when updateFieldStates
        // finds it empty.
        passportField.setEnabled(false);
        // When focus leaves, a number that is neither empty nor exactly 12 characters gets the
        // error hint, the error colour and a snackbar. Gaining focus, or a valid length, restores
        // the normal look.
        nircField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus || nircField.length() == 12 || nircField.length() == 0) {
                    nircField.setHint(getResources().getString(R.string.common_text_NIRC));
                    nircField.setTextColor(getResources().getColor(R.color.TextPrimaryDark));
                } else {
                    nircField.setHint(getResources().getString(R.string.error_simreg_nirc));
                    nircField.setTextColor(getResources().getColor(R.color.TextError));
                    UiMessages.showErrorSnackbar(activity, nircField, getResources().getString(R.string.snackbar_wrong_nirc));
                }
            }
        });

        // Derives gender and date of birth from the NRIC as soon as it reaches full length,
        // whether it was typed or filled in by a scan.
        nircField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence nric, int i, int i1, int i2) {
                // Acts only at exactly 12 characters. Shorter input is left to the focus and
                // submit checks.
                if (nric.length() == 12) {
                    // First six digits are YYMMDD; an odd last digit means male
                    String n = nric.toString();
                    String lastDigit = n.charAt(n.length() - 1) + "";
                    String dob = n.substring(0, 6);
                    // The parity of the final digit picks the radio button. For example, a final 7
                    // checks male and a final 4 checks female.
                    if (Integer.parseInt(lastDigit) % 2 == 1) {
                        male = true;
                        maleRadio.setChecked(true);
                    } else {
                        male = false;
                        femaleRadio.setChecked(true);
                    }

                    // For example, text starting 900512 gives d = 12 and m = 5. The year comes
                    // from the digits 90 through parseTwoDigitYear and is formatted as four
                    // digits.
                    int d = Integer.parseInt(dob.substring(4, 6));
                    int m = Integer.parseInt(dob.substring(2, 4));
                    // If the year cannot be parsed, y stays 0. For any year value above 100, that
                    // passes neither year test below and ends in the generic NRIC error.
                    int y = 0;
                    try {
                        Date date = CommonUtils.parseTwoDigitYear(dob.substring(0, 2));
                        y = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.getDefault()).format(date));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Accepts a birth year after year - 100 and no later than year - 12, where
                    // year comes from the base activity. A later year is reported as under 12
                    // whatever the day and month are. Any other failure gets the generic
                    // wrong-NRIC error.
                    if (d > 0 && d <= 31 && m > 0 && m <= 12 && y > year - 100 && y <= year - 12) {
                        try {
                            // Builds an unpadded string such as a month of 5 written as 5. The
                            // parse and format below turn it into zero-padded yyyy-MM-dd, so the
                            // month becomes 05.
                            dob = y + "-" + m + "-" + d;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            Date date = sdf.parse(dob);
                            dateOfBirth = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
                            dobButton.setText(dateOfBirth);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (y > year - 12) {
                        nircField.setHint(getResources().getString(R.string.error_simreg_nirc));
                        nircField.setTextColor(getResources().getColor(R.color.TextError));
                        UiMessages.showErrorSnackbar(activity, dobButton, "Age cannot younger than 12 years old.");
                    } else {
                        nircField.setHint(getResources().getString(R.string.error_simreg_nirc));
                        nircField.setTextColor(getResources().getColor(R.color.TextError));
                        UiMessages.showErrorSnackbar(activity, nircField, getResources().getString(R.string.snackbar_wrong_nirc));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Each keystroke schedules its own check one second later, so a burst of typing runs
        // several checks. The snackbar appears for every check that finds no match.
        postcodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence search, int i, int i1, int i2) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing happens until the postcode table has loaded, so postcodeMatched
                        // keeps its earlier value.
                        if (postcodeData != null) {
                            String s = search.toString();
                            // Each check starts unmatched, so an edit away from a valid postcode
                            // no longer passes the submit check.
                            postcodeMatched = false;
                            // Linear search for an exact string match. The first matching entry
                            // wins, and the break below ends the search.
                            for (int i = 0; i < postcodeData.getPostcodes().length; i++) {
                                if (s.equals(postcodeData.getPostcodes()[i].getPostcode())) {
                                    country = "MALAYSIA";
                                    countryButton.setText(country);
                                    city = postcodeData.getPostcodes()[i].getCity();
                                    cityButton.setText(city);
                                    // State ids and state names are parallel lists. The name is
                                    // taken at the index whose id equals the postcode's state id.
                                    for (int j = 0; j < postcodeData.getStateID().size(); j++) {
                                        if (postcodeData.getStateID().get(j).equals(postcodeData.getPostcodes()[i].getStateId())) {
                                            state = postcodeData.getStateName().get(j);
                                            stateButton.setText(state);
                                            // Only a match sets postcodeMatched.
                                            postcodeMatched = true;
                                        }
                                    }

                                    // Shows the state and city pickers in place of the free-text
                                    // fields, since a matched postcode puts the form back on
                                    // MALAYSIA.
                                    if (country.equals("MALAYSIA")) {
                                        stateButton.setVisibility(View.VISIBLE);
                                        stateField.setVisibility(View.GONE);
                                        cityButton.setVisibility(View.VISIBLE);
                                        cityField.setVisibility(View.GONE);
                                    }
                                    break;
                                }
                            }
                            if (!postcodeMatched) {
                                UiMessages.showErrorSnackbar(activity, postcodeField, getString(R.string.snackbar_wrong_postcode));
                            }
                        }
                    }
                }, 1000);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Checked means not Malaysian. It enables the nationality picker, swaps the NRIC field for
        // the passport field and hides the special-needs section. Unchecking reverses all three.
        malaysianCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                nationalityButton.setEnabled(checked);
                malaysian = !checked;

                animateNationalityField(!malaysian);
                findViewById(R.id.llSpecialNeeds).setVisibility(malaysian ? View.VISIBLE : View.GONE);
            }
        });

        // Makes the tapped button the only checked one and copies the choice into male. Only check
        // events act, so the setChecked(false) calls made here come back through this listener
        // without effect.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    maleRadio.setChecked(maleRadio == buttonView);
                    femaleRadio.setChecked(femaleRadio == buttonView);

                    male = maleRadio.isChecked();
                }
            }
        };
        maleRadio.setOnCheckedChangeListener(onCheckedChangeListener);
        femaleRadio.setOnCheckedChangeListener(onCheckedChangeListener);

        // Binds the fixed provider list. Selecting any position, including 0, stores its text in
        // serviceProvider.
        ServiceProviderAdapter serviceProviderAdapter =
                new ServiceProviderAdapter(activity, R.layout.item_spinner_service_provider, serviceProviders);
        serviceProviderSpinner.setAdapter(serviceProviderAdapter);

        serviceProviderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                serviceProvider = (String) serviceProviderSpinner.getSelectedItem();
            }

            public void onNothingSelected(AdapterView parent) {

            }
        });

        // Tapping add starts a SIM barcode scan (type 7), whose result adds a row.
        addPortInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDocumentScan(7);
            }
        });

        portInRecyclerView = findViewById(R.id.rvPortIn);
        // Nested scrolling is off, so the list moves with the outer scroll view instead of
        // scrolling on its own.
        portInRecyclerView.setNestedScrollingEnabled(false);
        portInRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // When the switch is on, Next leads to OKU registration instead of submitting straight
        // away, and the label changes to match.
        okuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                nextButton.setText(isChecked ? getString(R.string.common_text_next) : getString(R.string.btn_submit_port_in));
            }
        });
    }

    /**
     * Checks the form from top to bottom and stops at the first problem. It scrolls that row to 20
     * px below the top and shows a snackbar. It submits only when every check passes and every
     * port-in row is valid.
     */
    private void bindSubmitListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Date nricDate = null;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // For a Malaysian form, the YYMMDD prefix of the NRIC becomes nricDate, which
                    // is compared with the date of birth further down. An empty NRIC only shows a
                    // snackbar here and is caught again by the length check.
                    if (malaysian) {
                        if (nircField.getText().toString().length() > 0) {
                            // A number too short to hold a date is left to the length check below.
                            if (nircField.getText().toString().length() >= 6) {
                                // Expands the two-digit year, keeps its four-digit part and joins
                                // the month and day digits. For example, a prefix of 900512 gives
                                // year digits from 90, month 05 and day 12.
                                String yearDate = sdf.format(CommonUtils.parseTwoDigitYear(nircField.getText().toString().substring(0, 2)));
                                nricDate = sdf.parse(yearDate.substring(0, 4) + "-" + nircField.getText().toString().substring(2, 4) + "-" + nircField.getText().toString().substring(4, 6));
                            }
                        } else {
                            UiMessages.showErrorSnackbar(activity, nircField, "Looks like something went wrong scanning your document");
                        }
                    }

                    // Any exception thrown in this handler, such as a date that cannot be parsed,
                    // is only logged. The click then has no visible effect. A missing date of birth
                    // is left to its check below.
                    Date dob = dateOfBirth == null ? null : sdf.parse(dateOfBirth);
                    // y is the birth year, or 0 when no date has been chosen. That case is stopped
                    // earlier, by the dateOfBirth check.
                    int y = dob == null ? 0 : Integer.parseInt(new SimpleDateFormat("yyyy", Locale.getDefault()).format(dob));

                    if (fullNameField.length() == 0) {
                        scrollView.scrollTo(0, rowLayouts[1].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, fullNameField);
                    } else if (!CommonUtils.isValidName(malaysianCheckBox.isChecked(), fullNameField.getText().toString())) {
                        // This branch handles a name rejected by isValidName. That call receives
                        // the checkbox state, so the rule can differ between Malaysian and foreign
                        // forms.
                        scrollView.scrollTo(0, rowLayouts[1].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, fullNameField, "Please make sure full name is correctly.");
                    } else if (!malaysian && nationality == null) {
                        scrollView.scrollTo(0, rowLayouts[3].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbarLong(activity, nationalityButton);
                    } else if (!malaysian && passportField.length() == 0) {
                        scrollView.scrollTo(0, rowLayouts[4].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, passportField);
                    } else if (malaysian && nircField.length() != 12) {
                        scrollView.scrollTo(0, rowLayouts[4].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, nircField, getString(R.string.snackbar_something_not_correct));
                    } else if (malaysian && !CommonUtils.isValidBirthDate(nircField.getText().toString(), year)) {
                        // isValidBirthDate receives the NRIC and the base activity's year, and its
                        // result alone decides this step.
                        scrollView.scrollTo(0, rowLayouts[4].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, nircField, getString(R.string.snackbar_something_not_correct));
                    } else if (male == null) {
                        // No gender is chosen, so both radio buttons get the empty-field snackbar.
                        scrollView.scrollTo(0, rowLayouts[5].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, maleRadio);
                        UiMessages.showEmptyFieldSnackbar(activity, femaleRadio);
                    } else if (dateOfBirth == null) {
                        scrollView.scrollTo(0, rowLayouts[6].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, dobButton, "Looks like something went wrong scanning your document");
                    } else if (malaysian && nricDate != null && dob.compareTo(nricDate) != 0) {
                        // Only a 12-character NRIC gets this far for a Malaysian form, so nricDate
                        // has been computed and must equal the date of birth exactly.
                        scrollView.scrollTo(0, rowLayouts[4].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, dobButton, "Date of birth missmatch with NIRC");
                    } else if (y > year - 12) {
                        // Repeats the under-12 rule for dates chosen in the picker or taken from a
                        // scan, which the NRIC watcher never checked.
                        scrollView.scrollTo(0, rowLayouts[4].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, dobButton, "Age cannot younger than 12 years old.");
                    } else if (emailField.getText().toString().trim().length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                        // Email is optional. When one is given, it must match the platform's email
                        // address pattern.
                        scrollView.scrollTo(0, rowLayouts[7].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, emailField, getString(R.string.snackbar_something_not_correct));
                    } else if (addressField.length() == 0) {
                        scrollView.scrollTo(0, rowLayouts[8].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, addressField);
                    } else if (addressField.getText().toString().contains("&")) {
                        // An ampersand is refused anywhere in the address.
                        scrollView.scrollTo(0, rowLayouts[8].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, addressField, "Address contain invalid character: '&'");
                    } else if (!postcodeMatched) {
                        // postcodeMatched comes from the delayed postcode watcher, so a postcode
                        // typed less than a second before tapping may not count yet.
                        scrollView.scrollTo(0, rowLayouts[9].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, postcodeField, getString(R.string.snackbar_wrong_postcode));
                    } else if (country == null) {
                        scrollView.scrollTo(0, rowLayouts[10].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, countryButton);
                    } else if (!country.equals("MALAYSIA") && stateField.getText().toString().trim().isEmpty()) {
                        // For a country other than MALAYSIA, state and city come from the
                        // free-text fields. For MALAYSIA they come from the pickers, checked in
                        // the two steps after these.
                        scrollView.scrollTo(0, rowLayouts[11].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, stateField);
                    } else if (!country.equals("MALAYSIA") && cityField.getText().toString().trim().isEmpty()) {
                        scrollView.scrollTo(0, rowLayouts[12].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, cityField);
                    } else if (country.equals("MALAYSIA") && state == null) {
                        scrollView.scrollTo(0, rowLayouts[11].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbarLong(activity, stateButton);
                    } else if (country.equals("MALAYSIA") && city == null) {
                        scrollView.scrollTo(0, rowLayouts[12].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbarLong(activity, cityButton);
                    } else if (serviceProvider == null || serviceProviderSpinner.getSelectedItemPosition() == 0) {
                        // Position 0 of the provider list counts as no choice, even though
                        // serviceProvider holds its text.
                        scrollView.scrollTo(0, rowLayouts[14].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, serviceProviderSpinner);
                    } else if (photoBytes == null || photoBytes.length == 0) {
                        // photoBytes is set only by loadPhoto, so a scan or camera capture must
                        // have produced an image.
                        scrollView.scrollTo(0, photoView.getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, photoView, "Form cannot submit without identity photo, please retake.");
                    } else if (emailField.getText().length() > 0 && emailField.getText().toString().contains("telco.example") && !emailField.getText().toString().equalsIgnoreCase("apps@telco.example")) {
                        // An email containing the blocked domain text is refused unless it equals
                        // the single allowed address, compared ignoring case.
                        scrollView.scrollTo(0, rowLayouts[7].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, emailField, "Email ending with @telco.example. Please use another email address.");
                    } else if (portInNumbers == null) {
                        // portInNumbers is created only by addPortInNumber: no SIM barcode has
                        // been added yet.
                        UiMessages.showEmptyFieldSnackbar(activity, addPortInLayout);
                    } else {
                        // The first row that cannot be ported is the one scrolled to.
                        int errorPosition = 0;
                        boolean allValid = true;
                        // Stops at the first row whose entity reports that it cannot be ported.
                        for (int i = 0; i < portInNumbers.size(); i++) {
                            if (!portInNumbers.get(i).isAbleToPortIn()) {
                                errorPosition = i;
                                allValid = false;
                                break;
                            }
                        }

                        if (allValid) {
                            // With a network the request goes straight to the API. Without one, it
                            // is handed to TaskSubmitter.
                            if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
                                submitPortIn();
                            } else {
                                submitPortInTask();
                            }
                        } else {
                            // The scroll target is the list's top inside the scroll view plus the
                            // failing row's offset within the list.
                            float scrollPos = portInRecyclerView.getY() + portInRecyclerView.getChildAt(errorPosition).getY();
                            scrollView.scrollTo(0, (int) scrollPos);
                            RecyclerView.ViewHolder viewHolder = portInRecyclerView.findViewHolderForAdapterPosition(errorPosition);
                            UiMessages.showEmptyFieldSnackbar(activity, viewHolder.itemView);

                            // The toast is skipped once the activity is finishing.
                            if (!isFinishing())
                                Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_sim_details), Toast.LENGTH_SHORT).show();
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends the pending scan and whatever scannedImageBuffer holds right now to the server for a
     * document check. A valid reply fills the form from the document, locks the filled fields and
     * shows the photo. Through loadPhoto, that also starts the SIM barcode scan unless a rescan is
     * in progress. An invalid reply or a failed call shows a dialog that is told whether this was
     * a rescan.
     */
    private void validateDocument() {
        JSONObject payload = PayloadBuilder.buildIdPayload(pendingScanResult, scannedImageBuffer);
        // The reply is for this scan, even if another scan is pending by the time it arrives.
        final IdDocument sentScanResult = pendingScanResult;
        DealerApi.validateId(activity, payload, new ApiCallback<OkDocEntity>() {
            @Override
            public void onSuccess(OkDocEntity response) {
                if (response.isValidDocument()) {
                    scanResult = sentScanResult;
                    // Setting nircField below fires the NRIC watcher, which may replace this date
                    // with one derived from the number.
                    dateOfBirth = scanResult.getDateOfBirth();
                    // Only MyKad, MyPR and passport fill fields here. Other types, such as a
                    // barcode, update just the date of birth and the photo.
                    switch (scanResult.getDocumentType()) {
                        case MYKAD:
                        case MYPR:
                            fullNameField.setText(scanResult.getFullName());
                            nircField.setText(scanResult.getIdNumber());
                            postcodeField.setText(scanResult.getPostcode());
                            addressField.setText(scanResult.getAddress());
                            break;
                        case PASSPORT:
                            fullNameField.setText(scanResult.getFullName());
                            passportField.setText(scanResult.getPassportNumber());
                            nationality = scanResult.getNationality();
                            nationalityButton.setText(CommonUtils.isNotEmpty(nationality) ? nationality : getResources().getString(R.string.simreg_text_pick_nationality));
                            dobButton.setText(dateOfBirth);
                            setGender(scanResult.getGender());
                            break;
                    }
                    // Runs after the fields are set, so each field that now holds text becomes
                    // read-only.
                    updateFieldStates();
                    loadPhoto();
                } else {
                    UiMessages.showFakeDocumentDialog(activity, fromRescan, response.getMessage());
                }
            }

            @Override
            public void onFailure() {
                UiMessages.showUnreachableDocumentDialog(activity, fromRescan);
            }
        });
    }

    /**
     * Passes the built request on to OKU registration. Its result comes back under request code
     * 1040 and is handled in onActivityResult.
     */
    private void openOkuRegistration() {
        Intent intent = new Intent(PortInAutoActivity.this, OkuRegistrationActivity.class);
        intent.putExtra("SERVICE_CATEGORIES", ServiceCategory.PORT_IN_AUTO);
        intent.putExtra("PortInEntity", portInRequest);
        startActivityForResult(intent, 1040);
    }

    /**
     * Nationality and country open the list picker with request 1, state with 2 and city with 3.
     * onActivityResult reads the returned Type extra to tell which value came back.
     */
    private void bindButtonListeners() {
        nationalityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("Type", 1);
                startActivityForResult(intent, 1);
            }
        });

        countryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("Type", 4);
                startActivityForResult(intent, 1);
            }
        });

        stateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("Type", 2);
                startActivityForResult(intent, 2);
            }
        });

        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // City needs a state first. Without one, a snackbar points at the state button.
                // One second later the state picker opens, but only if a state has been set by
                // then.
                if (state == null) {
                    UiMessages.showEmptyFieldSnackbar(activity, stateButton);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (state != null) {
                                stateButton.callOnClick();
                            }
                        }
                    }, 1000);
                } else {
                    Intent intent = new Intent(activity, ListViewActivity.class);
                    intent.putExtra("Type", 3);
                    intent.putExtra("State", state);
                    startActivityForResult(intent, 3);
                }
            }
        });

        dobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The range and starting date are set on the builder, and set again on the dialog
                // just before its date is read. The allowed years run from year - 99 to year - 12,
                // using the base activity's day, month and year.
                DatePickerDialog.Builder builder = new DatePickerDialog.Builder() {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                        int fromYear = year - 100;
                        int toYear = year - 12;
                        dialog.dateRange(day, month - 1, fromYear + 1, day, month - 1, toYear);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        // Stored as yyyy-MM-dd, the same pattern the submit check parses.
                        dateOfBirth = dialog.getFormattedDate(sdf);
                        dobButton.setText(dateOfBirth);
                        super.onPositiveActionClicked(fragment);
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }
                }
                        .dateRange(day, month - 1, year - 100 + 1, day, month - 1, year - 12)
                        .date(day, month - 1, year - 12);
                builder.positiveAction("CONFIRM")
                        .negativeAction("BACK");
                DialogFragment.newInstance(builder).show(getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * Swaps the NRIC and passport fields by animating their layout weights over 500 ms, one from
     * 10 to 0 and the other from 0 to 10. When on, the nationality button first bounces into view.
     * When off, it first fades out, and then nationality is cleared. Each direction clears the ID
     * field it hides, and each removes its end listener so later animate() calls on the button do
     * not run it again.
     */
    private void animateNationalityField(final boolean on) {
        ValueAnimator nircAnimator, passportAnimator;
        if (on) {
            nationalityButton.setVisibility(View.VISIBLE);
            nircAnimator = ValueAnimator.ofFloat(10, 0);
            nircAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (Float) valueAnimator.getAnimatedValue());
                    nircField.setLayoutParams(params);
                }
            });

            passportAnimator = ValueAnimator.ofFloat(0, 10);
            passportAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (Float) valueAnimator.getAnimatedValue());
                    passportField.setLayoutParams(params);
                }
            });
        } else {
            nircAnimator = ValueAnimator.ofFloat(0, 10);
            nircAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (Float) valueAnimator.getAnimatedValue());
                    nircField.setLayoutParams(params);
                }
            });

            passportAnimator = ValueAnimator.ofFloat(10, 0);
            passportAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (Float) valueAnimator.getAnimatedValue());
                    passportField.setLayoutParams(params);
                }
            });
        }

        nircAnimator.setDuration(500);
        passportAnimator.setDuration(500);

        nircAnimator.setInterpolator(new DecelerateInterpolator());
        passportAnimator.setInterpolator(new DecelerateInterpolator());

        if (on) {
            // The button starts enlarged and transparent, so the bounce settles it at normal size
            // and full opacity.
            nationalityButton.setScaleY(1.3f);
            nationalityButton.setScaleX(1.3f);
            nationalityButton.setAlpha(0);
            nationalityButton.animate()
                    .setInterpolator(new BounceInterpolator())
                    .scaleX(1).scaleY(1)
                    .alpha(1)
                    .setDuration(600)
                    .setStartDelay(200)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            passportField.setText(null);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The weights swap only after the button animation has finished.
                            nircAnimator.start();
                            passportAnimator.start();
                            nircField.setText(null);
                            nationalityButton.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
        } else {
            // Grows and fades the button out over 400 ms, the reverse of its entry.
            nationalityButton.animate()
                    .setInterpolator(new DecelerateInterpolator())
                    .scaleX(1.3f).scaleY(1.3f)
                    .alpha(0)
                    .setDuration(400)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            nircField.setText(null);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            nircAnimator.start();
                            passportAnimator.start();
                            nationalityButton.setText(getResources().getString(R.string.simreg_text_pick_nationality));
                            nationality = null;
                            passportField.setText(null);
                            nationalityButton.animate().setListener(null);
                            // INVISIBLE keeps the button's space in the layout while hiding it.
                            nationalityButton.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
        }
    }

    /**
     * Any value other than MALE, compared ignoring case, checks female. A null gender also checks
     * female.
     */
    private void setGender(String gender) {
        if (gender != null && gender.equalsIgnoreCase("MALE")) {
            maleRadio.setChecked(true);
        } else {
            femaleRadio.setChecked(true);
        }
    }

    /**
     * Appends a row. The first call creates both the list and the adapter, and the adapter then
     * shows the list as it stands. Later calls notify an insert at the end. For example, with one
     * row already present, a second add is inserted at position 1.
     */
    private void addPortInNumber(String portInNumber, String simNumber) {
        if (portInNumbers == null) {
            portInNumbers = new ArrayList<>();
        }

        PortInValidityEntity data = new PortInValidityEntity()
                .setSimNumber(simNumber)
                .setMsisdnToPortIn(portInNumber);
        portInNumbers.add(data);

        // Setting a new adapter already shows every row, so the insert notice is needed only once
        // an adapter exists.
        if (portInNumberAdapter == null) {
            portInNumberAdapter = new PortInNumberAdapter();
            portInRecyclerView.setAdapter(portInNumberAdapter);
        } else {
            portInNumberAdapter.notifyNumberAdded(data, portInNumberAdapter.getItemCount() - 1);
        }
    }

    /**
     * Clears the OCR directory, watermarks the scanned image into photoBytes and shows it in the
     * photo view.
     */
    private void loadPhoto() {
        ImageStorage.clearOcrDirectory();
        photoBytes = ImageStorage.addWatermark(activity, scannedImageBuffer);
        // Skipping the disk cache and using a signature based on the current time make Glide load
        // these bytes afresh, instead of reusing an earlier photo from its cache.
        Glide.with(activity).load(photoBytes)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(new StringSignature(System.currentTimeMillis() + ""))
                .into(photoView);

        // Unless rescanning, continue with the SIM card barcode scan
        if (fromRescan) {
            fromRescan = false;
        } else {
            startDocumentScan(7);
        }
    }

    /**
     * Builds the request from the form. A Malaysian form sends the NRIC with the Malaysian
     * nationality string; a foreign one sends its nationality and passport. State and city come
     * from the pickers for MALAYSIA and from the text fields otherwise. The photo is sent as
     * Base64. With OKU on, the request goes to OKU registration instead of the API.
     */
    @SuppressLint("StaticFieldLeak")
    void submitPortIn() {

        portInRequest = new PortInEntity()
                .setFullname(fullNameField.getText().toString().trim())
                .setDOB(dateOfBirth)
                .setIsMale(male)
                .setIsMalaysian(malaysian)
                .setAddress(addressField.getText().toString().trim())
                .setPostcode(postcodeField.getText().toString().trim())
                .setServiceProvider(serviceProvider)
                .setEMAIL(emailField.getText().toString().trim())
                .setManual(false)
                .setPortIns(portInNumbers)
                .setOKU(okuSwitch.isChecked())
                .setStaffLoginId(SessionManager.getInstance().getSession().getPartnerDealerCode());
        if (malaysian) {
            portInRequest.setNIRC(nircField.getText().toString().trim())
                    .setNationality(getString(R.string.common_text_malaysia));
        } else {
            portInRequest.setNationality(nationality).setPassport(passportField.getText().toString().trim());
        }

        if (country.equals("MALAYSIA")) {
            portInRequest.setCity(city).setState(state).setCountry(country);
        } else {
            portInRequest.setState(stateField.getText().toString().trim()).setCity(cityField.getText().toString().trim()).setCountry(country);
        }

        // photoBytes is non-empty here, because the submit check stops the form without it.
        portInRequest.setImageOne(Base64Encoder.encode(photoBytes));

        if (okuSwitch.isChecked()) {
            openOkuRegistration();
        } else {
            // PayloadBuilder turns the request into a payload for the call. Results leave this
            // screen through ActivityResultHelper.
            DealerApi.portInSim(this, PayloadBuilder.buildPortInPayload(this, portInRequest), new ApiCallback<UploadEntity>() {
                @Override
                public void onSuccess(UploadEntity response) {
                    // A success returns result 0 with the request. A failure with code "-500" and
                    // a message returns result 2 with that message. Any other failure leaves the
                    // user on this screen with its message.
                    if (response.getResultCode()) {
                        ActivityResultHelper.returnObjectResult(activity, 0, portInRequest, null);
                    } else {
                        if (CommonUtils.isNotEmpty(response.getMessage())) {
                            if ("-500".equals(response.getCode())) {
                                ActivityResultHelper.returnObjectResult(activity, 2, null, response.getMessage());
                                return;
                            }
                        }
                        UiMessages.showRefusal(activity, response.getMessage());
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Builds the same request as submitPortIn but hands it to TaskSubmitter. The outcome is
     * reported only by toast, and the activity stays open either way.
     */
    @SuppressLint("StaticFieldLeak")
    void submitPortInTask() {

        portInRequest = new PortInEntity()
                .setFullname(fullNameField.getText().toString().trim())
                .setDOB(dateOfBirth)
                .setIsMale(male)
                .setIsMalaysian(malaysian)
                .setAddress(addressField.getText().toString().trim())
                .setPostcode(postcodeField.getText().toString().trim())
                .setServiceProvider(serviceProvider)
                .setEMAIL(emailField.getText().toString().trim())
                .setManual(false)
                .setPortIns(portInNumbers)
                .setOKU(okuSwitch.isChecked())
                .setStaffLoginId(SessionManager.getInstance().getSession().getPartnerDealerCode());
        if (malaysian) {
            portInRequest.setNIRC(nircField.getText().toString().trim())
                    .setNationality(getString(R.string.common_text_malaysia));
        } else {
            portInRequest.setNationality(nationality).setPassport(passportField.getText().toString().trim());
        }

        if (country.equals("MALAYSIA")) {
            portInRequest.setCity(city).setState(state).setCountry(country);
        } else {
            portInRequest.setState(stateField.getText().toString().trim()).setCity(cityField.getText().toString().trim()).setCountry(country);
        }

        portInRequest.setImageOne(Base64Encoder.encode(photoBytes));

        if (okuSwitch.isChecked()) {
            openOkuRegistration();
        } else {
            // Success and failure each show a long toast. Neither changes the form or the activity
            // result.
            TaskSubmitter.getInstance().submitPortIn(PortInAutoActivity.this, portInRequest, new TaskCallback() {
                @Override
                public void onSuccess(TaskEntity result) {
                    Toast.makeText(activity, getResources().getString(R.string.toast_submit_port_complete), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_unknown_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Adds the rescan item. It sets fromRescan and starts a SIM barcode scan, so the result adds a
     * row without finishing the form on cancel.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rescan, menu);
        menu.findItem(R.id.menu_rescan).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                fromRescan = true;
                startDocumentScan(7);

                // Returning false lets the menu's usual item handling continue.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each field is editable only while it is empty. Values filled from a scan are locked, and
     * blank fields stay open for typing.
     */
    void updateFieldStates() {
        nircField.setEnabled(nircField.getText() == null || nircField.getText().toString().length() <= 0);
        fullNameField.setEnabled(fullNameField.getText() == null || fullNameField.getText().toString().length() <= 0);
        passportField.setEnabled(passportField.getText() == null || passportField.getText().toString().length() <= 0);
    }

    /**
     * Handles every child result. The scan toast timer is stopped first, whatever the request.
     * Then codes 300, 94 and 1040 are handled, after which OK results are routed by their Type
     * extra for pickers and by request code for scans.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        scanActive = false;
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }

        // A successful result for request 300 closes this screen.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            finish();
        }

        // Cancelling the card-reader camera capture closes the form.
        if (requestCode == 94) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }

        // For OKU registration results, cancel and result codes 2 and 3 are passed on to this
        // activity's caller, and the activity ends. Any other result keeps the form open. In every
        // case nothing below runs.
        if (requestCode == 1040) {
            if (resultCode == RESULT_CANCELED || resultCode == 2 || resultCode == 3) {
                setResult(resultCode, data);
                finish();
            }
            return;
        }

        if (resultCode == RESULT_OK) {
            // Picker results carry Type 1 for nationality, 2 for state and 3 for city.
            Bundle bundle = data.getExtras();
            int type = bundle.getInt("Type");
            switch (type) {
                case 1:
                    nationality = data.getStringExtra("SelectedItem");
                    nationalityButton.setText(nationality);
                    break;
                case 2:
                    // A new state clears the city, because the city was chosen within the old
                    // state.
                    state = data.getStringExtra("SelectedItem");
                    stateButton.setText(state);
                    cityButton.setText(getResources().getString(R.string.simreg_text_pick_city));
                    city = null;
                    break;
                case 3:
                    city = data.getStringExtra("SelectedItem");
                    cityButton.setText(city);
                    break;
            }

            if (data != null) {
                // Scan from camera
                if (requestCode == 94) {
                    // Only a returned image is kept. loadPhoto then starts the SIM barcode scan.
                    if (data.hasExtra("ImageBuffer")) {
                        scannedImageBuffer = data.getExtras().getByteArray("ImageBuffer");
                        loadPhoto();
                    }

                    return;
                }

                // Only a scan result vibrates; the pickers' results do not.
                if (requestCode == scanRequestCode || requestCode == rescanRequestCode) {
                    ((Vibrator) activity.getSystemService(VIBRATOR_SERVICE)).vibrate(200);
                }
                // BlinkId, MRTD and barcode results go through server validation first. The IMM13
                // and iKad results fill the form directly without it.
                if (requestCode == scanRequestCode) {
                    try {
                        // Decodes the recognizer results into the bundle created by
                        // startDocumentScan. A failure is only logged, and processing continues.
                        recognizerBundle.loadFromIntent(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // onScanResult routes each document kind, and onIdentityImage stores the face
                    // image that validateDocument and loadPhoto use.
                    DocumentScanner.getInstance().processResults(recognizerBundle, new ScanCallback() {
                        @Override
                        public void onScanResult(ScanResult result) {
                            try {
                                // MyKad or MyPR, passport and barcode results go through
                                // validateDocument, so the form is filled only once the server
                                // accepts them.
                                if (result.getMyKadOrMyPr() != null) {
                                    pendingScanResult = result.getMyKadOrMyPr();
                                    validateDocument();
                                }

                                if (result.getPassport() != null) {
                                    pendingScanResult = result.getPassport();
                                    validateDocument();
                                } else if (result.getBarcode() != null) {
                                    pendingScanResult = result.getBarcode();
                                    validateDocument();
                                } else if (result.getImm13() != null) {
                                    // IMM13 fills name, passport number, nationality, date of
                                    // birth and gender, then shows the photo. iKad fills the same
                                    // fields plus postcode and address.
                                    scanResult = result.getImm13();
                                    fullNameField.setText(scanResult.getFullName());
                                    passportField.setText(scanResult.getPassportNumber());
                                    nationality = scanResult.getNationality();
                                    nationalityButton.setText(CommonUtils.isNotEmpty(nationality) ? nationality : getResources().getString(R.string.simreg_text_pick_nationality));
                                    dateOfBirth = scanResult.getDateOfBirth();
                                    dobButton.setText(dateOfBirth);
                                    setGender(scanResult.getGender());
                                    loadPhoto();
                                } else if (result.getIkad() != null) {
                                    scanResult = result.getIkad();
                                    fullNameField.setText(scanResult.getFullName());
                                    passportField.setText(scanResult.getPassportNumber());
                                    postcodeField.setText(scanResult.getPostcode());
                                    addressField.setText(scanResult.getAddress());
                                    nationality = scanResult.getNationality();
                                    nationalityButton.setText(CommonUtils.isNotEmpty(nationality) ? nationality : getResources().getString(R.string.simreg_text_pick_nationality));
                                    dateOfBirth = scanResult.getDateOfBirth();
                                    dobButton.setText(dateOfBirth);
                                    setGender(scanResult.getGender());
                                    loadPhoto();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs even after a logged exception, so the locked fields match
                            // whatever was filled.
                            updateFieldStates();
                        }

                        @Override
                        public void onIdentityImage(byte[] buffer) {
                            // An empty image keeps the previous buffer and shows a dialog instead.
                            if (buffer != null && buffer.length != 0) {
                                scannedImageBuffer = buffer;
                            } else {
                                UiMessages.showCannotReadPhotoDialog(activity);
                            }
                        }
                    });
                } else if (requestCode == rescanRequestCode) {
                    // The rescan flag is cleared as soon as its barcode comes back.
                    fromRescan = false;
                    recognizerBundle.loadFromIntent(data);
                    DocumentScanner.getInstance().processResults(recognizerBundle, new ScanCallback() {
                        @Override
                        public void onScanResult(ScanResult result) {
                            try {
                                // The barcode text passed through trimToLastEight becomes the SIM
                                // number. The row is added with an empty number to port, which the
                                // user types in. An empty result adds nothing.
                                String simNumber = CommonUtils.trimToLastEight(result.getBarcode().getBarcode());
                                if (!simNumber.isEmpty()) {
                                    addPortInNumber("", simNumber);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onIdentityImage(byte[] buffer) {

                        }
                    });
                }
            }
        } else if (requestCode != rescanRequestCode && !fromRescan) {
            // A non-OK result closes the form only for an identity scan outside a rescan. A
            // cancelled barcode scan or picker leaves it open.
            if (requestCode == rescanRequestCode || requestCode == scanRequestCode) {
                finish();
            }
        }
    }

    /**
     * Starts the scanner for type 0 NRIC, 1 passport, 2 iKad, 3 MyPR, 4 IMM13, 5 work permit or 6
     * visa; any other value means the SIM barcode. It shows the title toast every 3.5 s until a
     * result arrives and picks the recognizer bundle for the type. Type 7 uses rescanRequestCode;
     * every other type uses scanRequestCode.
     */
    public void startDocumentScan(int type) {
        String title = "";
        if (type == 0) {
            title = "Scan a NRIC";
        } else if (type == 1) {
            title = "Scan a Passport";
        } else if (type == 2) {
            title = "Scan a iKad";
        } else if (type == 3) {
            title = "Scan a MyPR";
        } else if (type == 4) {
            title = "Scan a IMM13 Document";
        } else if (type == 5) {
            title = "Scan a Work Permit";
        } else if (type == 6) {
            title = "Scan a Visa";
        } else {
            title = "Scan a SIM Card barcode";
        }

        toast = StyleableToast.makeText(getApplicationContext(), title, R.style.StyleToast);
        // A timer left from a scan that has not returned yet is stopped before it is replaced.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first toast fires at once and then every 3500 ms. The timer thread posts each toast
        // to the UI thread, which checks scanActive before showing it.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (scanActive) {
                            toast.show();
                        }
                    }
                });
            }
        }, 0, 3500);

        // The first tick is posted to the UI thread, which is busy running this method, so it runs
        // only after this flag is set.
        scanActive = true;

        ImageStorage.createOcrDirectory();

        // The bundle defaults to BlinkId. MRTD is used for passport, IMM13, work permit and visa,
        // and barcode is used for type 7.
        recognizerBundle = DocumentScanner.getInstance().createBlinkIdBundle();
        if (type == 1 || type == 4 || type == 5 || type == 6) {
            recognizerBundle = DocumentScanner.getInstance().createMrtdBundle();
        } else if (type == 7) {
            recognizerBundle = DocumentScanner.getInstance().createBarcodeBundle();
        }
        DocumentUISettings documentUISettings = new DocumentUISettings(recognizerBundle);
        DocumentScanner.getInstance().startScan(this, documentUISettings, type == 7 ? rescanRequestCode : scanRequestCode);
    }

    /**
     * Sets RESULT_FIRST_USER as the result before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_FIRST_USER);
        super.onBackPressed();
    }

    /**
     * Stops the toast timer so that no toasts are posted after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shows portInNumbers as one editable row per SIM. It reads the list directly, so every change
     * to the list needs a matching notify call.
     */
    class PortInNumberAdapter extends RecyclerView.Adapter<PortInNumberHolder> {

        PortInAutoActivity activity;

        PortInNumberAdapter() {
            this.activity = PortInAutoActivity.this;
        }

        /**
         * data is not used. Only the position is notified.
         */
        public void notifyNumberAdded(PortInValidityEntity data, int position) {
            notifyItemInserted(position);
        }

        /**
         * Binds a row to its entity. The SIM field is set from the entity, and two watchers copy
         * edits in the SIM field and the number field back into that same entity.
         */
        @Override
        public void onBindViewHolder(final PortInNumberHolder holder, int position) {
            final PortInValidityEntity data = portInNumbers.get(position);
            // A rebound holder first drops the watchers of the row it showed, so they write into
            // no other row.
            holder.simNumberField.removeTextChangedListener(holder.simNumberWatcher);
            holder.msisdnField.removeTextChangedListener(holder.msisdnWatcher);
            holder.simNumberField.setText(data.getSimNumber());

            // The watchers are stored on the holder so the next bind can remove them.
            holder.simNumberField.addTextChangedListener(holder.simNumberWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    data.setSimNumber(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            holder.msisdnField.addTextChangedListener(holder.msisdnWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    data.setMsisdnToPortIn(charSequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // With more than one row, it clears the fields, drops the entity at the holder's
            // current position and notifies the removal. Clearing runs the watchers first, which
            // blank the entity just before it is dropped. The last row cannot be removed, and a
            // dialog says so.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getItemCount() > 1) {
                        holder.simNumberField.setText("");
                        holder.msisdnField.setText("");
                        // The position is read again for the notify call, after the remove, and
                        // still gives the same index because the adapter has not been told of the
                        // change yet.
                        portInNumbers.remove(holder.getAdapterPosition());
                        notifyItemRemoved(holder.getAdapterPosition());
                    } else {
                        new AlertDialog.Builder(activity.activity)
                                .setMessage(getString(R.string.error_at_least_one_port_in))
                                .setPositiveButton(getString(R.string.wf_okey), null)
                                .create().show();
                    }
                }
            });
        }

        @Override
        public PortInNumberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new PortInNumberHolder(inflater.inflate(R.layout.item_port_in_number, parent, false));
        }

        @Override
        public int getItemCount() {
            // The adapter is created only after portInNumbers exists, and the list is never set
            // back to null, so it is never null here.
            return portInNumbers.size();
        }
    }

    /**
     * Holds one row's fields and the watchers currently attached to them. The item click handler
     * does nothing.
     */
    class PortInNumberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        EditText simNumberField, msisdnField;
        ImageView deleteButton;
        /**
         * The watchers attached by the latest bind. They are kept so the next bind of this holder
         * can detach them before attaching new ones.
         */
        TextWatcher simNumberWatcher, msisdnWatcher;

        public PortInNumberHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            simNumberField = itemView.findViewById(R.id.portin_etLast8Digit);
            msisdnField = itemView.findViewById(R.id.portin_etPortInNumber);
            deleteButton = itemView.findViewById(R.id.ivDelete);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * A plain ArrayAdapter over the provider names. getCount returns the full list size, so
     * position 0 is shown like any other entry.
     */
    class ServiceProviderAdapter extends ArrayAdapter<String> {

        public ServiceProviderAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }
    }
}
