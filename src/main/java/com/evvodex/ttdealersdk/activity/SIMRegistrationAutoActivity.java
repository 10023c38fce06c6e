/*
 * Drives a form that registers a SIM card from scanned identity documents. On creation it either
 * opens the scanner for the document type held in the session, or fills fields from a card-reader
 * result and opens MySurfaceView for a photo; every scan comes back through onActivityResult.
 * MyKad, MyTentera, MyPR and visa results are checked by DealerApi.validateId before they fill the
 * form, while passport, IMM13 and iKad results fill it at once. Each accepted photo goes through
 * loadPhotoImage, which watermarks it and, unless a rescan is under way, opens a SIM barcode scan;
 * the barcode's digits are looked up with DealerApi.getSimNumber and start a connection poll that
 * switches to order-id mode while offline. The submit button reads the shared fields and flags
 * through an ordered chain of checks, then posts the registration online, hands it to
 * TaskSubmitter offline, or passes it to OkuRegistrationActivity when the OKU switch is on.
 */
package com.evvodex.ttdealersdk.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.uisettings.DocumentUISettings;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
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
import com.evvodex.ttdealersdk.scan.DocumentScanner;
import com.evvodex.ttdealersdk.scan.DocumentType;
import com.evvodex.ttdealersdk.scan.ScanCallback;
import com.evvodex.ttdealersdk.scan.model.IdDocument;
import com.evvodex.ttdealersdk.scan.model.ScanResult;
import com.evvodex.ttdealersdk.entity.request.SIMRegistrationEntity;
import com.evvodex.ttdealersdk.entity.response.OkDocEntity;
import com.evvodex.ttdealersdk.entity.response.RegisterSimNumberEntity;
import com.evvodex.ttdealersdk.entity.response.UploadEntity;
import com.evvodex.ttdealersdk.entity.response.postcode.PostcodeEntity;
import com.evvodex.ttdealersdk.entity.response.postcode.PostcodeRootEntity;
import com.evvodex.ttdealersdk.entity.response.sql.TaskEntity;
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
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Uses members it inherits and does not declare here: activity, year, offlineStage,
 * connectionStatusMessage() and startActivityWithCameraPermission().
 */
public class SIMRegistrationAutoActivity extends BaseActivity {

    /**
     * Request codes for the scanner's two modes and the mobile-number picker. onActivityResult
     * tells results apart by these values, while the list pickers use 1, 2 and 3, the card-reader
     * photo 94 and the OKU screen 1040.
     */
    private final int REQUEST_SCAN_DOCUMENT = 95;
    private final int REQUEST_SCAN_BARCODE = 96;
    private final int REQUEST_MOBILE = 97;
    /**
     * Delay in milliseconds before refreshRunnable runs again: 1000 while online, 5000 once the
     * poll finds no network.
     */
    private int refreshDelay = 1000;
    Button btnNext, btnDob, btnNationality, btnState, btnCity, btnCountry;
    /**
     * Row containers indexed 0 to 13; a failing submit check scrolls to its row's top minus 20
     * pixels so the field comes into view.
     */
    LinearLayout[] rowLayouts;
    /**
     * The checkbox listener keeps isMalaysian as the inverse of malaysianCheckBox, so a checked
     * box means a foreign document. isMyTentera is set only by the army ID case and makes the
     * checks read myTenteraId instead of the NIRC field. skipScanRetry stops loadPhotoImage from
     * chaining a barcode scan and stops a cancelled document scan from closing the screen.
     */
    boolean isMalaysian = true, isMyTentera = false, skipScanRetry = false;
    String dob;
    EditText etLast8Digit, etMobile, etFullName, etAlternateNumber, etEmail, etNirc, etPassport, etAddress, etPostcode, etState, etCity;
    RadioButton rdMale, rdFemale, rdOrderId, rdMsisdn;
    /**
     * Null until a gender is picked or derived from an NIRC; the submit checks will not go on
     * while it is null.
     */
    Boolean isMale = null;
    ScrollView scrollView;
    ImageView photoView;
    Switch okuSwitch;
    CheckBox malaysianCheckBox;
    /**
     * Postcode table loaded from an asset in onCreate and searched by the postcode watcher; it
     * stays null if the asset cannot be read.
     */
    PostcodeRootEntity postcodeData;
    StyleableToast toast;
    /**
     * Repeats the scan hint toast. Each startScan replaces it, and it is cancelled when any
     * started screen returns or this one is destroyed.
     */
    Timer timer;
    String country, state, city, nationality;
    /**
     * Last text typed in MSISDN mode. Switching to order-id mode clears etMobile, and this value
     * is put back when the user switches back.
     */
    String savedMobile;
    Handler handler;
    /**
     * ID number from a MyTentera scan. For that document etNirc shows the army number, so the
     * date-of-birth check reads its first six digits from here.
     */
    String myTenteraId;
    /**
     * Watermarked copy of imageBuffer made by loadPhotoImage; both submit paths Base64-encode this
     * as the registration's first image.
     */
    byte[] imageBytes;
    /**
     * Raw identity photo from the last scan or from the card-reader capture;
     * validateScannedDocument sends it along with the scan data.
     */
    byte[] imageBuffer;
    /**
     * Set from checkLast8Digit's reply. While it is false and MSISDN mode is on, the online submit
     * sends the mobile number minus its first character as the blocked number.
     */
    boolean scanEnabled = true, hasBlockedNumber;
    LinearLayout connectionLayout;
    TextView connectionText;
    /**
     * A Boolean rather than a boolean, and the etMobile listeners unbox it, so it must hold a
     * value before etMobile's text changes or its tap handler runs. True means etMobile holds a
     * mobile number, false an order id.
     */
    Boolean usingMsisdn = null;
    /**
     * Only refreshRunnable updates this. While it is false, sourcePicker refuses MSISDN mode and
     * the submit lets an empty mobile or order id through.
     */
    boolean isOnline = true;
    /**
     * Last eight digits read from the SIM barcode. The focus listener compares against it so an
     * unchanged value is not looked up again, and the poll reuses it when the network returns.
     */
    String scannedLast8Digit;
    /**
     * Reply from the last successful SIM number lookup; while it is null and etMobile is empty,
     * getting back online repeats the lookup.
     */
    RegisterSimNumberEntity registerResponse;
    RecognizerBundle recognizerBundle;
    /**
     * Document data accepted into the form. It is set only after validateId approves a pending
     * scan, or directly for passport, IMM13 and iKad results.
     */
    private IdDocument scanData;

    /**
     * Scan waiting for validateId's answer; it starts as an empty IdDocument rather than null.
     */
    private IdDocument pendingScanData = new IdDocument();

    /**
     * Maps the session's document type to a startScan code: 0 MyKad, 4 MyPR, 7 visa, 2 iKad, 3
     * MyTentera, 5 IMM13, 6 work permit, 1 passport, 8 barcode. Foreign documents check
     * malaysianCheckBox first; its listener sets isMalaysian to false and swaps the NIRC field for
     * passport and nationality before the scanner opens.
     */
    private void applyDocumentType(DocumentType documentType) {
        switch (documentType) {
            case MYKAD: {
                startScan(0);
                break;
            }
            case MYPR: {
                startScan(4);
                break;
            }
            case VISA: {
                malaysianCheckBox.setChecked(true);
                startScan(7);
                break;
            }
            case IKAD: {
                malaysianCheckBox.setChecked(true);
                startScan(2);
                break;
            }
            case ARMY_ID: {
                // Only this case sets the flag, and nothing in this activity clears it again.
                isMyTentera = true;
                startScan(3);
                break;
            }
            case IMM13: {
                malaysianCheckBox.setChecked(true);
                startScan(5);
                break;
            }
            case WORK_PERMIT: {
                malaysianCheckBox.setChecked(true);
                startScan(6);
                break;
            }
            case PASSPORT: {
                malaysianCheckBox.setChecked(true);
                startScan(1);
                break;
            }
            case BARCODE: {
                startScan(8);
                break;
            }
        }
    }

    /**
     * Reads a whole asset as UTF-8 in a single read, with the buffer sized by available(). An
     * IOException is printed and gives null, which onCreate treats like an empty file and does not
     * parse.
     */
    private String readAssetFile(String fileName) {
        try {
            InputStream is = getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private void bindViews() {
        // Fourteen rows, matching the indices 0 to 13 that the submit checks scroll to.
        rowLayouts = new LinearLayout[14];
        rowLayouts[0] = findViewById(R.id.simreg_ll_row1);
        rowLayouts[1] = findViewById(R.id.simreg_ll_row2);
        rowLayouts[2] = findViewById(R.id.simreg_ll_row3);
        rowLayouts[3] = findViewById(R.id.simreg_ll_row4);
        rowLayouts[4] = findViewById(R.id.simreg_ll_row5);
        rowLayouts[5] = findViewById(R.id.simreg_ll_row6);
        rowLayouts[6] = findViewById(R.id.simreg_ll_row7);
        rowLayouts[7] = findViewById(R.id.simreg_ll_row8);
        rowLayouts[8] = findViewById(R.id.simreg_ll_row9);
        rowLayouts[9] = findViewById(R.id.simreg_ll_row10);
        rowLayouts[10] = findViewById(R.id.simreg_ll_row11);
        rowLayouts[11] = findViewById(R.id.simreg_ll_row12);
        rowLayouts[12] = findViewById(R.id.simreg_ll_row13);
        rowLayouts[13] = findViewById(R.id.simreg_ll_row14);
        scrollView = findViewById(R.id.simreg_scrollview);
        btnNext = findViewById(R.id.simreg_btnNext);
        btnDob = findViewById(R.id.simreg_btnDOB);
        btnNationality = findViewById(R.id.simreg_btnNationality);
        btnState = findViewById(R.id.simreg_btnState);
        btnCity = findViewById(R.id.simreg_btnCity);
        malaysianCheckBox = findViewById(R.id.simreg_chkIsMalaysian);
        rdMale = findViewById(R.id.simreg_rdMale);
        rdFemale = findViewById(R.id.simreg_rdFemale);
        rdOrderId = findViewById(R.id.simreg_rdOrderId);
        rdMsisdn = findViewById(R.id.simreg_rdMsisdn);
        etLast8Digit = findViewById(R.id.simreg_etLast8Digit);
        etMobile = findViewById(R.id.simreg_etMobile);
        etFullName = findViewById(R.id.simreg_etFullName);
        etAlternateNumber = findViewById(R.id.simreg_etAlternateNumber);
        etEmail = findViewById(R.id.simreg_etEmail);
        etNirc = findViewById(R.id.simreg_etNIRC);
        etPassport = findViewById(R.id.simreg_etPassport);
        etAddress = findViewById(R.id.simreg_etAddress);
        etPostcode = findViewById(R.id.simreg_etPostcode);
        etState = findViewById(R.id.simreg_etState);
        etCity = findViewById(R.id.simreg_etCity);
        btnCountry = findViewById(R.id.simreg_btnCountry);
        photoView = findViewById(R.id.ivPhoto1);
        connectionLayout = findViewById(R.id.llConnection);
        connectionText = findViewById(R.id.tvConnection);
        okuSwitch = findViewById(R.id.swOku);
        // Upper-cases postcode and passport input as it is typed; the postcode lookup still
        // compares ignoring case.
        etPostcode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        etPassport.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        // Both fields start disabled. etPassport is opened again by updateFieldsEnabled when a
        // scan leaves it empty, while etLast8Digit is filled from the SIM barcode.
        etPassport.setEnabled(false);
        etLast8Digit.setEnabled(false);

        // Gaining focus restores the normal hint and colour. On losing focus, an empty field turns
        // red with an error hint and a snackbar, and a filled one is looked up again only if it
        // differs from the scanned digits.
        etLast8Digit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etLast8Digit.setHint(getResources().getString(R.string.simreg_text_last_8digit));
                    etLast8Digit.setTextColor(getResources().getColor(R.color.TextPrimaryDark));
                } else {
                    // Only an empty field is flagged as an error when focus is lost
                    if (etLast8Digit.length() != 0) {
                        etLast8Digit.setHint(getResources().getString(R.string.simreg_text_last_8digit));
                        etLast8Digit.setTextColor(getResources().getColor(R.color.TextPrimaryDark));

                        // Comparing with scannedLast8Digit avoids a second lookup of the value the
                        // barcode handler already checked. Before any barcode scan it is null, so
                        // no lookup happens here.
                        if (scannedLast8Digit != null && !scannedLast8Digit.equals(etLast8Digit.getText().toString())) {
                            checkLast8Digit(getString(R.string.simreg_text_first_8_digit) + etLast8Digit.getText().toString());
                        }
                    } else {
                        etLast8Digit.setHint(getResources().getString(R.string.error_simreg_last8digit));
                        etLast8Digit.setTextColor(getResources().getColor(R.color.TextError));
                        UiMessages.showErrorSnackbar(activity, etLast8Digit, getResources().getString(R.string.snackbar_wrong_sim_num));
                    }
                }
            }
        });

        // With the Done action, the digits are looked up on every press, even when unchanged,
        // because this path does not compare with the scanned value.
        etLast8Digit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etLast8Digit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkLast8Digit(getString(R.string.simreg_text_first_8_digit) + etLast8Digit.getText().toString());
                }

                // Returning false lets the keyboard's default handling of Done still run.
                return false;
            }
        });

        // Twelve characters or an empty field pass; any other length turns the text red with an
        // error hint when focus leaves.
        etNirc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etNirc.setHint(getResources().getString(R.string.common_text_NIRC));
                    etNirc.setTextColor(getResources().getColor(R.color.TextPrimaryDark));
                } else {
                    if (etNirc.length() == 12 || etNirc.length() == 0) {
                        etNirc.setHint(getResources().getString(R.string.common_text_NIRC));
                        etNirc.setTextColor(getResources().getColor(R.color.TextPrimaryDark));
                    } else {
                        etNirc.setHint(getResources().getString(R.string.error_simreg_nirc));
                        etNirc.setTextColor(getResources().getColor(R.color.TextError));
                        UiMessages.showErrorSnackbar(activity, etNirc, getResources().getString(R.string.snackbar_wrong_nirc));
                    }
                }
            }
        });

        // Once the text reaches twelve characters, gender and date of birth are derived from it
        // and written to the radio buttons, dob and btnDob, replacing any earlier choice.
        etNirc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 12) {
                    // The last digit gives the gender, the first six digits the date of birth (YYMMDD)
                    String nirc = s.toString();
                    String lastDigit = nirc.charAt(nirc.length() - 1) + "";
                    String dob = nirc.substring(0, 6);
                    // An odd last digit picks male and an even one female, so a final 7 gives male
                    // and a final 4 female. Setting the radio button also runs the gender
                    // listener, which records the same value.
                    if (Integer.parseInt(lastDigit) % 2 == 1) {
                        isMale = true;
                        rdMale.setChecked(true);
                    } else {
                        isMale = false;
                        rdFemale.setChecked(true);
                    }

                    // Characters 2-3 give the month and 4-5 the day; for example, characters 2-5
                    // reading 1105 give month 11 and day 5.
                    int day = Integer.parseInt(dob.substring(4, 6));
                    int month = Integer.parseInt(dob.substring(2, 4));
                    int year = 0;

                    // The four-digit year is CommonUtils.parseTwoDigitYear's result formatted as
                    // yyyy. If that throws, year stays 0, fails the range check below and ends in
                    // the generic NIRC error branch.
                    try {
                        Date newYear = CommonUtils.parseTwoDigitYear(dob.substring(0, 2));
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
                        String format = sdf.format(newYear);
                        year = Integer.parseInt(format);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Accepts day 1-31, month 1-12, and a birth year above the inherited reference
                    // year minus 100 and no higher than it minus 12. With reference Y, years Y-99
                    // through Y-12 pass. A year that is too recent gets the age message; anything
                    // else gets the generic NIRC error.
                    if (day > 0 && day <= 31 && month > 0 && month <= 12 && year > (SIMRegistrationAutoActivity.this.year - 100) && year <= (SIMRegistrationAutoActivity.this.year - 12)) {
                        try {
                            StringBuilder birthdayBuilder = new StringBuilder();
                            birthdayBuilder.append(year);
                            birthdayBuilder.append("-");
                            birthdayBuilder.append(month);
                            birthdayBuilder.append("-");
                            birthdayBuilder.append(day);
                            String birthday = birthdayBuilder.toString();

                            // Parsing and reformatting pads single-digit parts, so month 7 and day
                            // 5 become 07 and 05, the same pattern the submit check parses.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            Date newDOB = sdf.parse(birthday);
                            birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(newDOB);

                            SIMRegistrationAutoActivity.this.dob = birthday;
                            btnDob.setText(SIMRegistrationAutoActivity.this.dob);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (year > (SIMRegistrationAutoActivity.this.year - 12)){
                        etNirc.setHint(getResources().getString(R.string.error_simreg_nirc));
                        etNirc.setTextColor(getResources().getColor(R.color.TextError));
                        UiMessages.showErrorSnackbar(activity, btnDob, "Age cannot younger than 12 years old.");
                    }else {
                        etNirc.setHint(getResources().getString(R.string.error_simreg_nirc));
                        etNirc.setTextColor(getResources().getColor(R.color.TextError));
                        UiMessages.showErrorSnackbar(activity, etNirc, getResources().getString(R.string.snackbar_wrong_nirc));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // State and city are looked up only when the picked country is MALAYSIA and the postcode
        // has exactly five characters. country is set only by the country picker, so a postcode
        // filled by a scan before a country is picked causes no lookup.
        etPostcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (country != null) {
                    if (country.equals("MALAYSIA") && s.length() == 5) {
                        String postcode = s.toString();
                        // Each entry before the match resets state and city to the pick prompts;
                        // the match overwrites them and stops the loop. With no match, the reset
                        // from the last entry stands, leaving state and city null for the submit
                        // check.
                        for (PostcodeEntity entity : postcodeData.getPostcodes()) {
                            if (entity.getPostcode().equalsIgnoreCase(postcode)) {
                                btnState.setText(entity.getState());
                                etState.setText(entity.getState());
                                btnCity.setText(entity.getCity());
                                etCity.setText(entity.getCity());
                                state = entity.getState();
                                city = entity.getCity();
                                break;
                            } else {
                                btnState.setText(getResources().getString(R.string.simreg_text_pick_state));
                                etState.setText(null);
                                btnCity.setText(getResources().getString(R.string.simreg_text_pick_city));
                                etCity.setText(null);
                                state = null;
                                city = null;
                            }
                        }
                    }
                }
            }
        });

        // Copies the field into savedMobile only in MSISDN mode, so an order id never replaces the
        // remembered number.
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (usingMsisdn) {
                    savedMobile = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // A tap lands on the EditText inside rey's EditText.
        for (int i = 0; i < etMobile.getChildCount(); i++) {
            if (etMobile.getChildAt(i) instanceof android.widget.EditText) {
                // Opens the mobile-number screen only in MSISDN mode; its result comes back under
                // REQUEST_MOBILE and fills etMobile from the MOBILE extra.
                etMobile.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (usingMsisdn) {
                            startActivityForResult(new Intent(activity, SimRegistrationMobileActivity.class), REQUEST_MOBILE);
                        }
                    }
                });
            }
        }

        // The checkbox marks a non-Malaysian document. It enables the nationality picker, flips
        // isMalaysian, runs the NIRC and passport swap animation, and hides the special-needs row
        // for foreign documents.
        malaysianCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnNationality.setEnabled(isChecked);
                isMalaysian = !isChecked;
                animateNircField(!isMalaysian);
                findViewById(R.id.llSpecialNeeds).setVisibility(isMalaysian ? View.VISIBLE : View.GONE);
            }
        });

        // Makes the two separate radio buttons act as one group. The checked button unchecks the
        // other, whose callback with isChecked false is ignored, and isMale records the result.
        CompoundButton.OnCheckedChangeListener listener =  new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    rdMale.setChecked(rdMale == buttonView);
                    rdFemale.setChecked(rdFemale == buttonView);
                    isMale = rdMale.isChecked();
                }
            }
        };

        rdMale.setOnCheckedChangeListener(listener);
        rdFemale.setOnCheckedChangeListener(listener);

        // The same one-of-two pattern for the number source, with MSISDN allowed only online.
        // Offline, any pick ends in order-id mode and a dialog says why.
        CompoundButton.OnCheckedChangeListener sourcePicker =  new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    if (isOnline) {
                        rdMsisdn.setChecked(rdMsisdn == buttonView);
                        rdOrderId.setChecked(rdOrderId == buttonView);
                    } else {
                        // Only an order id can be used while offline
                        rdOrderId.setChecked(true);
                        rdMsisdn.setChecked(false);
                        new AlertDialog.Builder(activity)
                                .setMessage(R.string.offline_order_id)
                                .setPositiveButton("OK", null)
                                .show();
                    }
                    // Switching source clears focus and swaps the field's content and keyboard.
                    // MSISDN mode brings back savedMobile with a phone keypad; order-id mode
                    // empties the field and accepts text.
                    usingMsisdn = rdMsisdn.isChecked();
                    etMobile.clearFocus();
                    if (usingMsisdn) {
                        etMobile.setText(savedMobile);
                        etMobile.setInputType(InputType.TYPE_CLASS_PHONE);
                        etMobile.setHint(getString(R.string.common_text_mobile));
                    } else {
                        etMobile.setText(null);
                        etMobile.setInputType(InputType.TYPE_CLASS_TEXT);
                        etMobile.setHint(getString(R.string.order_id));
                    }
                }
            }
        };

        rdOrderId.setOnCheckedChangeListener(sourcePicker);
        rdMsisdn.setOnCheckedChangeListener(sourcePicker);

        // With the switch on, submitting goes to the OKU screen instead of registering, so the
        // button shows the next-step label; with it off, it shows the register label.
        okuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnNext.setText(isChecked ? activity.getString(R.string.common_text_next) : activity.getString(R.string.btn_register));
            }
        });
    }

    /**
     * Submit runs one chain of checks in a fixed order. The first failure scrolls to its row and
     * shows a snackbar, and the registration is built and sent only when every check passes. Any
     * exception thrown while checking or submitting is caught and printed, and the form stays as
     * it is.
     */
    private void setupSubmitButton() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date dateOfBirth = null;

                    // For Malaysian documents, a second date of birth is taken from the ID number
                    // so it can be compared with dob further down.
                    if (isMalaysian) {
                        if (etNirc.getText().toString().length() > 0) {
                            // For MyTentera scans the NIRC field holds the army number, so the ID
                            // number saved from the scan is used instead.
                            String nirc = isMyTentera ? myTenteraId : etNirc.getText().toString();
                            // A number too short to hold a date is left to the length check below.
                            if (nirc != null && nirc.length() >= 6) {
                                // The century comes from parseTwoDigitYear, and the month and day
                                // are the raw digits. With year Y and characters 2-5 reading 1105,
                                // the string Y-11-05 is parsed.
                                Date newYear = CommonUtils.parseTwoDigitYear(nirc.substring(0, 2));
                                String temp = sdf.format(newYear);
                                temp = temp.substring(0, 4) + "-" + nirc.substring(2, 4) + "-" + nirc.substring(4, 6);
                                dateOfBirth = sdf.parse(temp);
                            }
                        } else {
                            UiMessages.showErrorSnackbar(activity, etNirc, "Looks like something went wrong scanning your document");
                        }
                    }

                    // Without a date of birth, the dob check below shows the error.
                    Date newDOB = dob == null ? null : sdf.parse(dob);
                    SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.getDefault());
                    // Year of the chosen dob, or 0 when there is none. A value of 0 never trips
                    // the age check, and the dob null check comes before it anyway.
                    int yearResult = newDOB == null ? 0 : Integer.parseInt(year.format(newDOB));

                    // The SIM digits must be exactly eight characters long. This check runs first,
                    // so a wrong SIM number is reported before any other field.
                    if (etLast8Digit.length() != 8) {
                        scrollView.smoothScrollTo(0, rowLayouts[0].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, etLast8Digit, getResources().getString(R.string.snackbar_something_not_correct));
                    } else if ((etMobile.getVisibility() == View.VISIBLE) && etMobile.getText().toString().length() == 0 && isOnline) {
                        scrollView.smoothScrollTo(0, rowLayouts[1].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, etMobile);
                    } else if ((!CommonUtils.isMobileNumber(etMobile.getText().toString()) && etMobile.getVisibility() == View.VISIBLE && usingMsisdn)) {
                        scrollView.smoothScrollTo(0, rowLayouts[1].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, etMobile);
                    } else if (etMobile.getVisibility() == View.VISIBLE && !usingMsisdn && isOnline && etMobile.getText().toString().length() == 0) {
                        scrollView.smoothScrollTo(0, rowLayouts[1].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, etMobile);
                    } else if (etFullName.length() == 0) {
                        scrollView.smoothScrollTo(0, rowLayouts[2].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, etFullName);
                    } else if (!CommonUtils.isValidName(malaysianCheckBox.isChecked(), etFullName.getText().toString())) {
                        scrollView.smoothScrollTo(0, rowLayouts[2].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, etFullName,"Please make sure full name is correct.");
                    } else if (!isMalaysian && nationality == null) {
                        scrollView.smoothScrollTo(0, rowLayouts[3].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbarLong(activity, btnNationality);
                    } else if (!isMalaysian && etPassport.length() == 0) {
                        scrollView.smoothScrollTo(0, rowLayouts[4].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, etPassport);
                    } else if (isMalaysian && etNirc.length() != 12 && !isMyTentera) {
                        scrollView.smoothScrollTo(0, rowLayouts[4].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, etNirc, getString(R.string.snackbar_something_not_correct));
                    } else if (isMalaysian && !CommonUtils.isValidBirthDate(etNirc.getText().toString(), SIMRegistrationAutoActivity.this.year) && !isMyTentera) {
                        scrollView.smoothScrollTo(0, rowLayouts[4].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, etNirc, getString(R.string.snackbar_something_not_correct));
                    } else if (isMale == null) {
                        scrollView.smoothScrollTo(0, rowLayouts[5].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, rdMale);
                        UiMessages.showEmptyFieldSnackbar(activity, rdFemale);
                    } else if (dob == null) {
                        scrollView.smoothScrollTo(0, rowLayouts[6].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, btnDob, "Looks like something went wrong scanning your document");
                    } else if (isMalaysian && dateOfBirth != null && newDOB.compareTo(dateOfBirth) != 0) {
                        scrollView.smoothScrollTo(0, rowLayouts[4].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, btnDob, "Date of birth missmatch with NIRC");
                    } else if (yearResult > (SIMRegistrationAutoActivity.this.year - 12)) {
                        scrollView.smoothScrollTo(0, rowLayouts[4].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, btnDob, "Age cannot younger than 12 years old.");
                    } else if (etAlternateNumber.getText().toString().trim().length() > 0 && !CommonUtils.isMobileNumber(etAlternateNumber.getText().toString())) {
                        scrollView.smoothScrollTo(0, rowLayouts[12].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, etAlternateNumber, getString(R.string.error_incorrect_mobile_number));
                    } else if (etEmail.getText().toString().trim().length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString().trim()).matches()) {
                        scrollView.smoothScrollTo(0, rowLayouts[13].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, etEmail, getString(R.string.snackbar_something_not_correct));
                    } else if (etAddress.length() == 0) {
                        scrollView.smoothScrollTo(0, rowLayouts[7].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, etAddress);
                    } else if (etAddress.getText().toString().contains("&")) {
                        scrollView.smoothScrollTo(0, rowLayouts[8].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, etAddress, "Address contain invalid character: '&'");
                    } else if (etPostcode.length() == 0) {
                        scrollView.smoothScrollTo(0, rowLayouts[8].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, etPostcode);
                    } else if (country == null) {
                        scrollView.smoothScrollTo(0, rowLayouts[9].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, btnCountry);
                    } else if (!country.equals("MALAYSIA") && etState.getText().toString().trim().isEmpty()) {
                        scrollView.smoothScrollTo(0, rowLayouts[10].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, etState);
                    } else if (!country.equals("MALAYSIA") && etCity.getText().toString().trim().isEmpty()) {
                        scrollView.smoothScrollTo(0, rowLayouts[11].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, etCity);
                    } else if (country.equals("MALAYSIA") && state == null) {
                        scrollView.smoothScrollTo(0, rowLayouts[10].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbarLong(activity, btnState);
                    } else if (country.equals("MALAYSIA") && city == null) {
                        scrollView.smoothScrollTo(0, rowLayouts[11].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbarLong(activity, btnCity);
                    } else if (etEmail.getText().length() > 0 && etEmail.getText().toString().contains("telco.example") && !etEmail.getText().toString().equalsIgnoreCase("apps@telco.example")) {
                        scrollView.smoothScrollTo(0, rowLayouts[13].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, etEmail, "Email ending with @telco.example. Please use another email address.");
                    } else {
                        // With a network, submitOkuRegistration posts the registration directly;
                        // without one, submitRegistration hands it to TaskSubmitter. Both go to
                        // the OKU screen instead when the switch is on.
                        if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
                            submitOkuRegistration();
                        } else {
                            submitRegistration();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the full SIM number by prefixing the fixed first-eight-digit string to the given
     * digits, then asks DealerApi.getSimNumber about it, but only when a network is available. A
     * successful reply sets hasBlockedNumber and decides what etMobile holds; a failure changes
     * nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private void checkLast8Digit(String last8Digit) {
        if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
            DealerApi.getSimNumber(SIMRegistrationAutoActivity.this, last8Digit, new ApiCallback<RegisterSimNumberEntity>() {
                @Override
                public void onSuccess(RegisterSimNumberEntity data) {
                    registerResponse = data;
                    String ncl = data.getNclRestriction();
                    // With no restriction and the isHerogo flag set, the mobile field is cleared
                    // and hasBlockedNumber becomes false, so the online submit later sends the
                    // typed number as the blocked number.
                    if (ncl == null && data.isHerogo()){
                        etMobile.setText(null);
                        hasBlockedNumber = false;
                    }
                    else {
                        // Otherwise, a restriction value is shown in etMobile and locked; with
                        // none, the field is cleared and left editable. In both cases MSISDN mode
                        // is forced.
                        hasBlockedNumber = true;
                        if (ncl != null) {
                            etMobile.setText(ncl);
                            etMobile.setEnabled(false);
                        }
                        else {
                            etMobile.setText(null);
                            etMobile.setEnabled(true);
                        }

                        rdMsisdn.setChecked(true);
                        rdOrderId.setChecked(false);
                        usingMsisdn = true;
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Sends the pending scan and the raw photo to DealerApi.validateId; only an approved document
     * is copied into scanData and the form. The document type decides which fields get filled. A
     * visa sets scanData and dob but fills no fields.
     */
    private void validateScannedDocument() {
        JSONObject payload = PayloadBuilder.buildIdPayload(pendingScanData, imageBuffer);
        // The reply is for this scan, even if another scan is pending by the time it arrives.
        final IdDocument sentScanData = pendingScanData;
        DealerApi.validateId(activity, payload, new ApiCallback<OkDocEntity>() {
            @Override
            public void onSuccess(OkDocEntity response) {
                if (response.isValidDocument()) {
                    scanData = sentScanData;
                    dob = scanData.getDateOfBirth();

                    switch (scanData.getDocumentType()) {
                        case MYKAD:
                        case MYPR:
                            etFullName.setText(scanData.getFullName());
                            // Setting twelve characters here runs the NIRC watcher, which replaces
                            // dob with the date derived from the number and sets gender and
                            // btnDob.
                            etNirc.setText(scanData.getIdNumber());
                            etPostcode.setText(scanData.getPostcode());
                            etAddress.setText(scanData.getAddress());
                            break;
                        case PASSPORT:
                            etFullName.setText(scanData.getFullName());
                            etPassport.setText(scanData.getPassportNumber());
                            nationality = scanData.getNationality();
                            btnNationality.setText(CommonUtils.isNotEmpty(nationality) ? nationality : getResources().getString(R.string.simreg_text_pick_nationality));
                            btnDob.setText(dob);
                            selectGender(scanData.getGender());
                            break;
                        // For MyTentera the NIRC field is relabelled and shows the army number,
                        // while the ID number goes to myTenteraId for the date-of-birth check.
                        case ARMY_ID:
                            etNirc.setHint("MyTentera ID");
                            etFullName.setText(scanData.getFullName());
                            etNirc.setText(scanData.getArmyNumber());
                            myTenteraId = scanData.getIdNumber();
                            etPostcode.setText(scanData.getPostcode());
                            etAddress.setText(scanData.getAddress());
                            btnDob.setText(dob);
                            selectGender(scanData.getGender());
                            break;
                    }
                    // Locks every field the scan filled and opens the empty ones. It then
                    // watermarks and shows the photo, which also starts the barcode scan unless a
                    // rescan is under way.
                    updateFieldsEnabled();
                    loadPhotoImage();
                } else {
                    // A rejected document shows the fake-document dialog with the server's
                    // message, and skipScanRetry is passed along to it.
                    UiMessages.showFakeDocumentDialog(activity, skipScanRetry, response.getMessage());
                }
            }

            @Override
            public void onFailure() {
                // A failed request shows the unreachable dialog and leaves scanData as it was.
                UiMessages.showUnreachableDocumentDialog(activity, skipScanRetry);
            }
        });
    }

    /**
     * Builds the registration from the form, stores it in SessionManager, and then either opens
     * the OKU screen or posts it with DealerApi.registerSim. The submit button calls this only
     * when a network is available.
     */
    @SuppressLint("StaticFieldLeak")
    private void submitOkuRegistration() {
        // A one-element final array lets the anonymous callback below reach the registration.
        final SIMRegistrationEntity[] registration = new SIMRegistrationEntity[1];
        String blockNumber;

        // The blocked number is sent only in MSISDN mode with hasBlockedNumber false. It is the
        // mobile text without its first character, so a field reading 0123 sends 123.
        if (!usingMsisdn) {
            blockNumber = null;
        } else if (!hasBlockedNumber) {
            blockNumber = etMobile.getText().toString().substring(1);
        } else {
            blockNumber = null;
        }

        registration[0] = new SIMRegistrationEntity()
                .setLast8Digit(etLast8Digit.getText().toString().trim())
                .setBlockedNumber(blockNumber)
                .setFullName(etFullName.getText().toString().trim())
                .setDOB(dob)
                .setIsMale(isMale)
                .setMyTentera(isMyTentera)
                .setIsMalaysian(isMalaysian)
                .setAddress(etAddress.getText().toString().trim())
                .setPostcode(etPostcode.getText().toString().trim())
                .setAlternatePhoneNumber(etAlternateNumber.getText().toString().trim())
                .setEMAIL(etEmail.getText().toString().trim())
                .setManual(false)
                .setWebOrderId(((!usingMsisdn) ? etMobile.getText().toString().trim() : null))
                .setOKU(okuSwitch.isChecked())
                .setStaffLoginId(SessionManager.getInstance().getSession().getPartnerDealerCode())
                .setHerogoValidateIccidReqBody(SessionManager.getInstance().getSession().getHerogoValidateIccidReqBody());

        // Malaysian documents send the NIRC with the Malaysia string as nationality; foreign ones
        // send the picked nationality and the passport number.
        if (isMalaysian) {
            registration[0].setNIRC(etNirc.getText().toString().trim())
                    .setNationality(getString(R.string.common_text_malaysia));
        } else {
            registration[0].setNationality(nationality)
                    .setPassport(etPassport.getText().toString().trim());
        }

        // For Malaysia, state and city come from the lookup or the pickers; for other countries
        // they come from the typed fields.
        if (country.equals("MALAYSIA")) {
            registration[0]
                    .setCity(city)
                    .setState(state)
                    .setCountry(country);
        } else {
            registration[0]
                    .setState(etState.getText().toString().trim())
                    .setCity(etCity.getText().toString().trim())
                    .setCountry(country);
        }
        // imageBytes is the watermarked photo from loadPhotoImage and stays null if no photo was
        // loaded.
        registration[0].setImageOne(Base64Encoder.encode(imageBytes));
        // SessionManager holds this registration until onDestroy clears it.
        SessionManager.getInstance().setRegistration(registration[0]);
        // The OKU path passes the registration on unsent, and its result comes back under request
        // code 1040.
        if (okuSwitch.isChecked()) {
            openOkuRegistration(registration[0]);
        } else {
            JSONObject payload = PayloadBuilder.buildSimRegPayload(this, registration[0]);
            DealerApi.registerSim(this, payload, new ApiCallback<UploadEntity>() {
                @Override
                public void onSuccess(UploadEntity data) {
                    // On acceptance, the returned MSISDN is added and the registration goes back
                    // to the caller with result code 0 through ActivityResultHelper.
                    if (data.getResultCode()) {
                        registration[0].setMsisdn(data.getMsisdn());
                        ActivityResultHelper.returnObjectResult(activity, 0, registration[0], null);
                    } else {
                        if (CommonUtils.isNotEmpty(data.getMessage())) {
                            String code = data.getCode();
                            // A reply with code -500 ends the screen with result code 2 and the
                            // message; this test is reached only when the message is not empty.
                            if ("-500".equals(code)) {
                                ActivityResultHelper.returnObjectResult(activity, 2, null, data.getMessage());
                                return;
                            }
                        }
                        // Any other refusal keeps the form open and says why.
                        UiMessages.showRefusal(activity, data.getMessage());
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * Offline counterpart of submitOkuRegistration. It builds the same registration without
     * setHerogoValidateIccidReqBody and without storing it in SessionManager, then opens the OKU
     * screen or hands it to TaskSubmitter. Success shows a toast and closes the screen; failure
     * shows a toast and keeps the form.
     */
    @SuppressLint("StaticFieldLeak")
    private void submitRegistration() {
        final SIMRegistrationEntity[] registration = new SIMRegistrationEntity[1];
        registration[0] = new SIMRegistrationEntity()
                .setLast8Digit(etLast8Digit.getText().toString().trim())
                .setFullName(etFullName.getText().toString().trim())
                .setDOB(dob)
                .setIsMale(isMale)
                .setIsMalaysian(isMalaysian)
                .setMyTentera(isMyTentera)
                .setAddress(etAddress.getText().toString().trim())
                .setPostcode(etPostcode.getText().toString().trim())
                .setAlternatePhoneNumber(etAlternateNumber.getText().toString().trim())
                .setEMAIL(etEmail.getText().toString().trim())
                .setManual(false)
                .setWebOrderId((!usingMsisdn ? etMobile.getText().toString().trim() : null))
                .setOKU(okuSwitch.isChecked())
                .setStaffLoginId(SessionManager.getInstance().getSession().getPartnerDealerCode());

        // Checks the network again. With one, the blocked number depends on hasBlockedNumber as in
        // the online path, minus the first character, but regardless of usingMsisdn; without one,
        // no blocked number is sent.
        if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
            registration[0].setBlockedNumber((hasBlockedNumber) ? null :  etMobile.getText().toString().substring(1));
        }
        else
            registration[0].setBlockedNumber(null);

        if (isMalaysian) {
            registration[0]
                    .setNIRC(etNirc.getText().toString().trim())
                    .setNationality(getString(R.string.common_text_malaysia));
        } else {
            registration[0]
                    .setNationality(nationality)
                    .setPassport(etPassport.getText().toString().trim());
        }

        if (country.equals("MALAYSIA")) {
            registration[0]
                    .setCity(city)
                    .setState(state)
                    .setCountry(country);
        } else {
            registration[0]
                    .setState(etState.getText().toString().trim())
                    .setCity(etCity.getText().toString().trim())
                    .setCountry(country);
        }
        registration[0].setImageOne(Base64Encoder.encode(imageBytes));
        if (okuSwitch.isChecked()) {
            openOkuRegistration(registration[0]);
        } else {
            // TaskSubmitter takes the registration and reports back through TaskCallback on this
            // screen.
            TaskSubmitter.getInstance().submitSimRegistration(this, registration[0], new TaskCallback() {
                @Override
                public void onSuccess(TaskEntity data) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_submit_reg_complete), Toast.LENGTH_LONG).show();
                    finish();
                }
                @Override
                public void onFailure() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_unknown_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Hands the built registration to OkuRegistrationActivity with the SIM_REG_AUTO service
     * category; onActivityResult forwards its result codes 0, 2 and 3 to this screen's caller.
     */
    private void openOkuRegistration(SIMRegistrationEntity registration) {
        Intent intent = new Intent(this, OkuRegistrationActivity.class);
        intent.putExtra("SERVICE_CATEGORIES", ServiceCategory.SIM_REG_AUTO);
        intent.putExtra("SIMRegistrationEntity", registration);
        startActivityForResult(intent, 1040);
    }

    /**
     * Each picker opens ListViewActivity with a Type extra that names the list to show.
     * onActivityResult switches on the Type that comes back, not on the request code.
     */
    private void setupNavigationButtons() {
        btnNationality.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("Type", 1);
                startActivityForResult(intent, 1);
            }
        });

        btnCountry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("Type", 4);
                // Shares request code 1 with the nationality picker; the two results are told
                // apart by the returned Type extra, which is 4 for country.
                startActivityForResult(intent, 1);
            }
        });

        btnState.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("Type", 2);
                startActivityForResult(intent, 2);
            }
        });

        btnCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ListViewActivity.class);
                intent.putExtra("Type", 3);
                startActivityForResult(intent, 3);
            }
        });

        btnDob.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
    }

    /**
     * Swaps the NIRC and passport fields by animating their layout weights between 0 and 10,
     * starting only after the nationality button's scale-and-fade animation ends. True shows the
     * nationality button and gives the width to the passport field; false hides the button and
     * gives the width back to the NIRC field.
     */
    private void animateNircField(boolean expandNationality) {
        ValueAnimator animatorNirc, animatorPassport;

        if (expandNationality) {
            btnNationality.setVisibility(View.VISIBLE);
            animatorNirc = ValueAnimator.ofFloat(10, 0);
            animatorNirc.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame builds new layout params with width 0, so the weight alone sets
                    // each field's share of the row.
                    etNirc.setLayoutParams(new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.WRAP_CONTENT, (float) animation.getAnimatedValue()));
                }
            });
            animatorPassport = ValueAnimator.ofFloat(0, 10);
            animatorPassport.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    etPassport.setLayoutParams(new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.WRAP_CONTENT, (float) animation.getAnimatedValue()));
                }
            });
        } else {
            animatorNirc = ValueAnimator.ofFloat(0, 10);
            animatorNirc.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    etNirc.setLayoutParams(new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.WRAP_CONTENT, (float) animation.getAnimatedValue()));
                }
            });
            animatorPassport = ValueAnimator.ofFloat(10, 0);
            animatorPassport.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    etPassport.setLayoutParams(new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.WRAP_CONTENT, (float) animation.getAnimatedValue()));
                }
            });
        }

        // Both weight animations last 500 ms and slow down towards the end.
        animatorNirc.setDuration(500);
        animatorPassport.setDuration(500);
        animatorNirc.setInterpolator(new DecelerateInterpolator());
        animatorPassport.setInterpolator(new DecelerateInterpolator());

        if (expandNationality) {
            // The button starts at 1.3 times its size and fully transparent, then bounces down to
            // normal size and full opacity over 600 ms after a 200 ms delay.
            btnNationality.setScaleY(1.3f);
            btnNationality.setScaleX(1.3f);
            btnNationality.setAlpha(0);
            btnNationality.animate().setInterpolator(new BounceInterpolator())
                    .scaleX(1).scaleY(1).alpha(1)
                    .setDuration(600)
                    .setStartDelay(200)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            etPassport.setText(null);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The weights swap only now, and the NIRC text is cleared because a
                            // foreign document has none.
                            animatorNirc.start();
                            animatorPassport.start();
                            etNirc.setText(null);
                            // Removing the listener keeps it from firing again on the next
                            // animate() call for this button, which returns the same animator.
                            btnNationality.animate().setListener(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
        } else {
            // The reverse: the button grows and fades out over 400 ms. At the end, nationality and
            // passport are reset and the button is made invisible so it no longer takes taps.
            btnNationality.animate().setInterpolator(new DecelerateInterpolator())
                    .scaleX(1.3f).scaleY(1.3f).alpha(0)
                    .setDuration(400)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            etNirc.setText(null);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animatorNirc.start();
                            animatorPassport.start();
                            btnNationality.setText(getResources().getString(R.string.simreg_text_pick_nationality));
                            nationality = null;
                            etPassport.setText(null);
                            btnNationality.animate().setListener(null);
                            btnNationality.setVisibility(View.INVISIBLE);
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
     * Each of the three fields stays editable only while empty, so values filled by a scan or the
     * card reader are locked while blank fields can still be typed in.
     */
    private void updateFieldsEnabled() {
        etNirc.setEnabled((etNirc.getText() == null || etNirc.getText().toString().length() <= 0));
        etFullName.setEnabled((etFullName.getText() == null || etFullName.getText().toString().length() <= 0));
        etPassport.setEnabled((etPassport.getText() == null || etPassport.getText().toString().length() <= 0));
    }

    /**
     * Anything other than MALE (ignoring case), including null, selects female.
     */
    private void selectGender(String gender) {
        if (gender != null && gender.equalsIgnoreCase("MALE")) {
            rdMale.setChecked(true);
        } else {
            rdFemale.setChecked(true);
        }
    }

    /**
     * Stamps a watermark on imageBuffer, keeps the result in imageBytes for submission and shows
     * it, then either ends a rescan or opens the SIM barcode scan.
     */
    private void loadPhotoImage() {
        // The photo is read: the scan's OCR output goes.
        ImageStorage.clearOcrDirectory();
        // ImageStorage.addWatermark works on imageBuffer, so imageBuffer must already hold the
        // scanned or captured photo.
        imageBytes = ImageStorage.addWatermark(activity, imageBuffer);
        // Turning disk caching off and using a signature from the current time make Glide load
        // these bytes fresh rather than reuse an earlier image.
        Glide.with(activity)
                .load(imageBytes)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(new StringSignature(System.currentTimeMillis() + ""))
                .into(photoView);
        // A rescan uses up the flag and skips the barcode step; otherwise the barcode scan opens
        // straight away.
        if (skipScanRetry) {
            skipScanRetry = false;
        } else {
            startScan(8);
        }
    }

    /**
     * Views and listeners are bound first because the scan setup below toggles the checkbox and
     * radio buttons, whose listeners must already be attached. It then loads postcodes, starts
     * either the card-reader photo or the document scan, and finally locks the checkbox and
     * selects MSISDN mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_auto_registration);
        setToolbarTitle(R.string.activity_sim_reg);
        // offlineStage is inherited; it is reset here and again by the poll whenever the network
        // comes back.
        offlineStage = 0;
        bindViews();
        setupSubmitButton();
        setupNavigationButtons();

        // run() is called directly, so the postcode asset is read and parsed on this thread before
        // onCreate continues, and setup() runs before any lookup.
        new Runnable() {
            @Override
            public void run() {
                String jsonString = readAssetFile("Postcode.json");
                if (jsonString != null && !jsonString.isEmpty()) {
                    postcodeData = new Gson().fromJson(jsonString, PostcodeRootEntity.class);
                    postcodeData.setup();
                }
            }
        }.run();

        // With the useCardReader extra, the document comes from the session instead of a scan. Its
        // fields fill the form, and MySurfaceView is opened under request 94; the ImageBuffer
        // extra it returns goes to loadPhotoImage.
        if (getIntent().getBooleanExtra("useCardReader", false)) {
            IdDocument idDocument = SessionManager.getInstance().getSession().getScanResultItemEntity();
            etFullName.setText(idDocument.getFullName());
            etNirc.setText(idDocument.getIdNumber());
            etPostcode.setText(idDocument.getPostcode());
            etAddress.setText(idDocument.getAddress());
            updateFieldsEnabled();

            Intent intent = new Intent(this, MySurfaceView.class);
            intent.putExtra("Type", 1);
            intent.putExtra("Position", 1);
            startActivityWithCameraPermission(intent, 94);

        } else {
            // Otherwise, the scanner matching the session's document type opens now.
            applyDocumentType(SessionManager.getInstance().getSession().getDocumentType());
        }

        // The checkbox is locked after applyDocumentType has set it, so the document type alone
        // decides Malaysian or foreign.
        malaysianCheckBox.setEnabled(false);
        // usingMsisdn is given a value before rdMsisdn is checked. The radio listener then writes
        // it again and sets etMobile's text, whose watcher unboxes it.
        usingMsisdn = true;
        rdMsisdn.setChecked(true);
        rdOrderId.setChecked(false);
    }

    // Polls the connection and switches between online and offline mode
    Runnable refreshRunnable = new Runnable() {
        // Runs on the thread of the Handler created in scheduleRefresh and reschedules itself at
        // the end of every run.
        @Override
        public void run() {
            try {
                if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
                    connectionLayout.setVisibility(View.GONE);

                    // On the first run after being offline, the SIM lookup is repeated if nothing
                    // has filled the mobile field and no lookup has succeeded.
                    if (!isOnline && (etMobile.getText().toString().equals("") && registerResponse == null)) {
                        checkLast8Digit(getString(R.string.simreg_text_first_8_digit) + scannedLast8Digit);
                    }
                    // Being online again resets the poll to once a second and clears the inherited
                    // offlineStage.
                    refreshDelay = 1000;
                    offlineStage = 0;
                    isOnline = true;
                } else {
                    // Offline, every run shows the status banner, forces order-id mode and slows
                    // the poll to every five seconds.
                    connectionLayout.setVisibility(View.VISIBLE);
                    connectionText.setText(connectionStatusMessage());
                    usingMsisdn = false;
                    rdMsisdn.setChecked(false);
                    rdOrderId.setChecked(true);

                    refreshDelay = 5000;
                    isOnline = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rescheduling sits outside the try, so the poll keeps going even if a step above
            // throws.
            scheduleRefresh();
        }
    };

    /**
     * Posts refreshRunnable after refreshDelay through a new Handler on the calling thread's
     * looper, kept in handler so onDestroy can remove the pending run.
     */
    void scheduleRefresh() {
        handler = new Handler();
        handler.postDelayed(refreshRunnable, refreshDelay);
    }

    /**
     * The rescan item sets skipScanRetry and leaves through onBackPressed, which reports result
     * code 1; returning false lets normal menu handling continue.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rescan, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_rescan);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                skipScanRetry = true;
                onBackPressed();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles every returning screen. It stops the scan hint toast, closes on certain request
     * codes, forwards OKU results, applies picker choices, and for scans loads the recognizer
     * results and routes them by document type.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (timer != null) {
            timer.purge();
            timer.cancel();
        }

        // An OK result under request 100, or a cancelled card-reader photo under 94, closes this
        // screen.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }

        if (requestCode == 94 && resultCode == RESULT_CANCELED) {
            finish();
        }

        // OKU results 0, 2 and 3 are passed to this screen's caller with their data and close the
        // screen; any other result keeps the form open. Returning here keeps the code below from
        // reading the OKU data as a picker result.
        if (requestCode == 1040) {
            if (resultCode == 0 || resultCode == 2 || resultCode == 3) {
                setResult(resultCode, data);
                finish();
            }
            return;
        }

        if (resultCode == RESULT_OK) {
            // Runs for every OK result. A result without a Type extra reads as 0, matches no case,
            // and goes on to the scan and mobile handling below.
            switch (data.getExtras().getInt("Type")) {
            case 1:
                nationality = data.getStringExtra("SelectedItem");
                btnNationality.setText(nationality);
                break;
            case 2:
                 // A new state invalidates the city, which has to be picked again.
                 state = data.getStringExtra("SelectedItem");
                 btnState.setText(state);
                 btnCity.setText(getResources().getString(R.string.simreg_text_pick_city));
                 city = null;
                 break;
            case 3:
                 city = data.getStringExtra("SelectedItem");
                 btnCity.setText(city);
                 break;
            case 4:
                 country = data.getStringExtra("SelectedItem");
                 btnCountry.setText(country);
                 // Malaysia uses numeric postcodes and the state and city pickers; other countries
                 // get text postcodes and typed state and city. Any change of country clears state
                 // and city.
                 if (country.equals("MALAYSIA")) {
                     etPostcode.setInputType(InputType.TYPE_CLASS_NUMBER);
                     btnState.setVisibility(View.VISIBLE);
                     etState.setVisibility(View.GONE);
                     btnCity.setVisibility(View.VISIBLE);
                     etCity.setVisibility(View.GONE);
                 } else {
                     etPostcode.setInputType(InputType.TYPE_CLASS_TEXT);
                     btnState.setVisibility(View.GONE);
                     etState.setVisibility(View.VISIBLE);
                     btnCity.setVisibility(View.GONE);
                     etCity.setVisibility(View.VISIBLE);
                 }
                 btnState.setText(getString(R.string.simreg_text_pick_state));
                 btnCity.setText(getString(R.string.simreg_text_pick_city));
                 etState.setText(null);
                 etCity.setText(null);
                 state = null;
                 city = null;
                 break;
            }

            if (data != null) {
                // Request 94 is the card-reader photo. Its image replaces imageBuffer and goes
                // straight to loadPhotoImage, which also starts the barcode scan unless
                // skipScanRetry is set.
                if (requestCode == 94) {
                    if (data.hasExtra("ImageBuffer")) {
                        imageBuffer = data.getExtras().getByteArray("ImageBuffer");
                        loadPhotoImage();
                    }
                } else {
                    // Only a scan result vibrates and is loaded; the pickers' results are not.
                    if (requestCode == REQUEST_SCAN_DOCUMENT || requestCode == REQUEST_SCAN_BARCODE) {
                        Vibrator vibrator = (Vibrator) activity.getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(200);

                        try {
                            // Fills recognizerBundle, created by startScan, with the scanner's
                            // results for processResults to read below.
                            recognizerBundle.loadFromIntent(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (requestCode == REQUEST_SCAN_DOCUMENT) {
                        // onIdentityImage keeps the document photo in imageBuffer, and
                        // onScanResult picks the result by document. MyKad, MyTentera, MyPR and
                        // visa results go through validateScannedDocument; passport or IMM13 and
                        // iKad results fill the form at once and load the photo.
                        DocumentScanner.getInstance().processResults(recognizerBundle, new ScanCallback() {
                            @Override
                            public void onScanResult(ScanResult result) {
                                try {
                                    if (result.getMyKad() != null) {
                                        pendingScanData = result.getMyKad();
                                        validateScannedDocument();
                                    }
                                    if (result.getArmyId() != null) {
                                        pendingScanData = result.getArmyId();
                                        validateScannedDocument();
                                    } else if (result.getMyPr() != null) {
                                        pendingScanData = result.getMyPr();
                                        validateScannedDocument();
                                    } else if (result.getVisa() != null) {
                                        pendingScanData = result.getVisa();
                                        validateScannedDocument();
                                    } else if (result.getPassportOrImm13() != null) {
                                        scanData = result.getPassportOrImm13();
                                        etFullName.setText(scanData.getFullName());
                                        etPassport.setText(scanData.getPassportNumber());
                                        nationality = scanData.getNationality();
                                        btnNationality.setText(CommonUtils.isNotEmpty(nationality) ? nationality : getResources().getString(R.string.simreg_text_pick_nationality));
                                        selectGender(scanData.getGender());
                                        dob = scanData.getDateOfBirth();
                                        btnDob.setText(dob);
                                        loadPhotoImage();
                                    } else if (result.getIkad() != null) {
                                        // iKad data also fills postcode and address, which the
                                        // passport and IMM13 branch does not.
                                        scanData = result.getIkad();
                                        etFullName.setText(scanData.getFullName());
                                        etPassport.setText(scanData.getPassportNumber());
                                        etPostcode.setText(scanData.getPostcode());
                                        etAddress.setText(scanData.getAddress());
                                        nationality = scanData.getNationality();
                                        btnNationality.setText(CommonUtils.isNotEmpty(nationality) ? nationality : getResources().getString(R.string.simreg_text_pick_nationality));
                                        selectGender(scanData.getGender());
                                        dob = scanData.getDateOfBirth();
                                        btnDob.setText(dob);
                                        loadPhotoImage();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs after every result, so fields set by a direct fill get
                                // locked; for validated documents it runs again when the reply
                                // arrives.
                                updateFieldsEnabled();
                            }

                            @Override
                            public void onIdentityImage(byte[] imageBytes) {
                                if (imageBytes != null && imageBytes.length != 0) {
                                    imageBuffer = imageBytes;
                                } else {
                                    // An empty photo only shows a dialog and leaves imageBuffer as
                                    // it was.
                                    UiMessages.showCannotReadPhotoDialog(activity);
                                }
                            }
                        });
                    } else if (requestCode == REQUEST_SCAN_BARCODE) {
                        // A barcode result clears skipScanRetry, so the next document scan chains
                        // a barcode scan again.
                        skipScanRetry = false;
                        DocumentScanner.getInstance().processResults(recognizerBundle, new ScanCallback() {
                            @Override
                            public void onScanResult(ScanResult result) {
                                try {
                                    if (result.getBarcode() != null) {
                                        // A barcode result starts the connection poll.
                                        scheduleRefresh();
                                        scannedLast8Digit = result.getBarcode().getBarcode();
                                        // The value returned by CommonUtils.trimToLastEight
                                        // becomes scannedLast8Digit, fills etLast8Digit, and is
                                        // looked up with the fixed prefix.
                                        scannedLast8Digit = CommonUtils.trimToLastEight(scannedLast8Digit);
                                        etLast8Digit.setText(scannedLast8Digit);
                                        // Unlike the focus listener, this lookup always runs, even
                                        // when the digits are unchanged.
                                        checkLast8Digit(getString(R.string.simreg_text_first_8_digit) + scannedLast8Digit);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onIdentityImage(byte[] imageBytes) {

                            }
                        });
                    } else if (requestCode == REQUEST_MOBILE) {
                        // The mobile screen's MOBILE extra, when present, replaces etMobile's
                        // text; in MSISDN mode this also updates savedMobile through the watcher.
                        if (data.getStringExtra("MOBILE") != null) {
                            etMobile.setText(data.getStringExtra("MOBILE"));
                        }
                    }
                }
            }
        } else if (requestCode != REQUEST_SCAN_BARCODE && !skipScanRetry) {
            // Only a non-OK document scan gets here; it closes the screen unless a rescan has set
            // skipScanRetry, while a cancelled barcode scan keeps the form open.
            if (requestCode == REQUEST_SCAN_BARCODE || requestCode == REQUEST_SCAN_DOCUMENT) {
                finish();
            }
        }
    }

    /**
     * Shows a repeating hint for the chosen document, prepares the OCR directory, builds the
     * recognizer bundle for the scan type and opens the scanner. Codes 0 to 7 are documents that
     * return under REQUEST_SCAN_DOCUMENT; any other value is the SIM barcode and returns under
     * REQUEST_SCAN_BARCODE.
     */
    public void startScan(int scanType) {
        String originalTitle;

        if (scanType == 0) {
            originalTitle = "Scan a NRIC";
        } else if (scanType == 1) {
            originalTitle = "Scan a Passport";
        } else if (scanType == 2) {
            originalTitle = "Scan a iKad";
        } else if (scanType == 3) {
            originalTitle = "Scan a MyTentera";
        } else if (scanType == 4) {
            originalTitle = "Scan a MyPR";
        } else if (scanType == 5) {
            originalTitle = "Scan a IMM13 Document";
        } else if (scanType == 6) {
            originalTitle = "Scan a Work Permit";
        } else if (scanType == 7) {
            originalTitle = "Scan a Visa";
        } else {
            originalTitle = "Scan a SIM Card barcode";
        }

        // Repeats the scan hint toast while the scanner is open
        toast = StyleableToast.makeText(getApplicationContext(), originalTitle, R.style.StyleToast);
        // A timer left from a scan that has not returned yet is stopped before it is replaced.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Shows the toast at once and then every 3.5 seconds, posting to the UI thread because the
        // timer runs on its own thread, until onActivityResult or onDestroy cancels it.
        timer.scheduleAtFixedRate(new TimerTask()
        {
            public void run() {
                if (scanEnabled) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            toast.show();
                        }
                    });
                }
            }
        }, 0L, 3500L);
        scanEnabled = true;

        // The scan saves its identity image in the OCR directory.
        ImageStorage.createOcrDirectory();
        // The bundle from createBlinkIdBundle is the default and is used for codes 0, 2, 3 and 4.
        // Passport, IMM13, work permit and visa use the MRTD bundle, and code 8 uses the barcode
        // bundle.
        recognizerBundle = DocumentScanner.getInstance().createBlinkIdBundle();

        if (scanType == 1 || scanType == 5 || scanType == 6 || scanType == 7) {
            recognizerBundle = DocumentScanner.getInstance().createMrtdBundle();
        } else if (scanType == 8) {
            recognizerBundle = DocumentScanner.getInstance().createBarcodeBundle();
        }

        DocumentUISettings settings = new DocumentUISettings(recognizerBundle);
        // The request code tells onActivityResult whether to read the results as a document or a
        // barcode.
        DocumentScanner.getInstance().startScan(this, settings, (scanType != 8) ? REQUEST_SCAN_DOCUMENT : REQUEST_SCAN_BARCODE);
    }

    /**
     * Leaving by back always reports result code 1 to the caller.
     */
    @Override
    public void onBackPressed() {
        setResult(1);
        super.onBackPressed();
    }

    /**
     * Clears the session's registration, stops the hint timer and removes the pending poll run.
     * handler stays null until a barcode result first schedules the poll, and the catch covers
     * that case.
     */
    @Override
    protected void onDestroy() {
        SessionManager.clearRegistration();
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        try {
            handler.removeCallbacks(refreshRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
