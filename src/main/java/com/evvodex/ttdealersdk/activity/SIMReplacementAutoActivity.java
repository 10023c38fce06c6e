/*
 * Runs a SIM replacement form: an identity document is scanned (or read by a card reader and then
 * photographed), checked by the server, and used to fill and lock the identity fields. A SIM card
 * barcode scan then fills the last eight digits. The raw document image (imageBuffer) is turned
 * into a watermarked photo (identityPhoto) by updatePhoto, which also starts the barcode scan
 * unless silentErrors is set. scanTimer and scanActive keep a scan hint repeating until
 * onActivityResult stops them. The submit button validates every field in a fixed order, then
 * uploads the form when a network is available and otherwise queues it as a task.
 */
package com.evvodex.ttdealersdk.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.uisettings.DocumentUISettings;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;
import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.api.ApiCallback;
import com.evvodex.ttdealersdk.api.DealerApi;
import com.evvodex.ttdealersdk.api.PayloadBuilder;
import com.evvodex.ttdealersdk.base.BaseActivity;
import com.evvodex.ttdealersdk.callback.TaskCallback;
import com.evvodex.ttdealersdk.scan.DocumentScanner;
import com.evvodex.ttdealersdk.scan.DocumentType;
import com.evvodex.ttdealersdk.scan.ScanCallback;
import com.evvodex.ttdealersdk.scan.model.IdDocument;
import com.evvodex.ttdealersdk.scan.model.ScanResult;
import com.evvodex.ttdealersdk.entity.request.SIMReplacementEntity;
import com.evvodex.ttdealersdk.entity.response.OkDocEntity;
import com.evvodex.ttdealersdk.entity.response.UploadEntity;
import com.evvodex.ttdealersdk.entity.response.sql.TaskEntity;
import com.evvodex.ttdealersdk.task.SessionManager;
import com.evvodex.ttdealersdk.task.TaskSubmitter;
import com.evvodex.ttdealersdk.util.ActivityResultHelper;
import com.evvodex.ttdealersdk.util.Base64Encoder;
import com.evvodex.ttdealersdk.util.CommonUtils;
import com.evvodex.ttdealersdk.util.ImageStorage;
import com.evvodex.ttdealersdk.util.UiMessages;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SIMReplacementAutoActivity extends BaseActivity {

    ScrollView scrollView;
    ImageView photoView;
    EditText last8DigitInput;
    EditText fullNameInput;
    EditText nircInput;
    EditText passportInput;
    EditText phoneInput;
    EditText emailInput;
    CheckBox isMalaysianCheckBox;
    Button nextButton;

    /**
     * Request code for identity document scans; barcode scans use requestCodeBarcode, and the
     * card-reader camera uses the literal 94.
     */
    private final int requestCodeDocument = 95;
    /**
     * imageBuffer holds the raw image from the scanner or camera and is what verifyDocument sends;
     * identityPhoto is the watermarked copy built from it, shown on screen and submitted.
     */
    byte[] identityPhoto, imageBuffer;
    /**
     * Set only for ARMY_ID documents, where the NIRC field shows the army number instead; the
     * submit handler reads this ID number for the birth date.
     */
    String myTenteraId;
    Timer scanTimer;
    /**
     * scanActive is read from the timer thread to decide whether the hint toast still shows.
     * isMalaysian is always the inverse of the checkbox, because the checkbox marks a
     * non-Malaysian holder.
     */
    boolean scanActive = true, silentErrors = false, isMalaysian = true, isMyTentera = false;

    private final int requestCodeBarcode = 96;
    /**
     * pendingEntity is the last scanned document sent for checking; verifiedEntity is set only
     * from a document the server accepted.
     */
    private IdDocument verifiedEntity;
    private IdDocument pendingEntity = new IdDocument();
    StyleableToast toast;
    RecognizerBundle recognizerBundle;
    /**
     * Only slots 0, 1, 3, 4, 5 and 6 are filled by initViews, and slot 6 holds the row 8 layout
     * used for the phone field; submit checks scroll to these rows.
     */
    LinearLayout[] rowLayouts = new LinearLayout[8];

    /**
     * Starts the scan that matches the session's document type. Foreign documents tick the
     * checkbox first, so its listener switches the form to the passport field before the scanner
     * opens. ARMY_ID also sets isMyTentera, which relaxes the NIRC length and birth date checks on
     * submit. The int passed to startScan picks the title, the recognizer bundle and the request
     * code.
     */
    private void applyDocumentType(DocumentType type) {
        switch (type) {
            case MYKAD:
                startScan(0);
                break;
            case PASSPORT:
                isMalaysianCheckBox.setChecked(true);
                startScan(1);
                break;
            case IKAD:
                isMalaysianCheckBox.setChecked(true);
                startScan(2);
                break;
            case ARMY_ID:
                isMyTentera = true;
                startScan(3);
                break;
            case MYPR:
                startScan(4);
                break;
            case IMM13:
                isMalaysianCheckBox.setChecked(true);
                startScan(5);
                break;
            case WORK_PERMIT:
                isMalaysianCheckBox.setChecked(true);
                startScan(6);
                break;
            case VISA:
                isMalaysianCheckBox.setChecked(true);
                startScan(7);
                break;
            case BARCODE:
                startScan(8);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views and installs the focus checks and the nationality toggle; it must run before
     * setupSubmitListener and before any scan result arrives, since both use these fields.
     */
    private void initViews() {
        rowLayouts[0] = findViewById(R.id.replace_ll_row1);
        rowLayouts[1] = findViewById(R.id.replace_ll_row2);
        rowLayouts[3] = findViewById(R.id.replace_ll_row4);
        rowLayouts[4] = findViewById(R.id.replace_ll_row5);
        rowLayouts[5] = findViewById(R.id.replace_ll_row6);
        rowLayouts[6] = findViewById(R.id.replace_ll_row8);
        scrollView = findViewById(R.id.replace_scrollview);
        nextButton = findViewById(R.id.replace_btnNext);
        isMalaysianCheckBox = findViewById(R.id.replace_chkIsMalaysian);
        last8DigitInput = findViewById(R.id.replace_etLast8Digit);
        fullNameInput = findViewById(R.id.replace_etFullName);
        emailInput = findViewById(R.id.replace_etEmail);
        nircInput = findViewById(R.id.replace_etNIRC);
        passportInput = findViewById(R.id.replace_etPassport);
        phoneInput = findViewById(R.id.replace_etPhoneNumber);
        photoView = findViewById(R.id.ivPhoto1);

        passportInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()}); // Passport

        // The passport field starts locked; updateFieldsEnabled later unlocks it when it is still
        // empty.
        passportInput.setEnabled(false);

        // 8 Digit SIM Card Barcode
        last8DigitInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Error styling only appears once the field loses focus with a partial value; 8
                // digits or an empty field are both accepted, for example 5 digits on blur turns
                // the text red and shows a snackbar.
                if (hasFocus || last8DigitInput.length() == 8 || last8DigitInput.length() == 0) {
                    last8DigitInput.setHint(getResources().getString(R.string.simreg_text_last_8digit));
                    last8DigitInput.setTextColor(getResources().getColor(R.color.TextPrimaryDark));
                } else {
                    last8DigitInput.setHint(getResources().getString(R.string.error_simreg_last8digit));
                    last8DigitInput.setTextColor(getResources().getColor(R.color.TextError));

                    UiMessages.showErrorSnackbar(activity, last8DigitInput, getResources().getString(R.string.snackbar_wrong_sim_num));
                }
            }
        });

        // NIRC
        nircInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Same rule as the SIM field, but a complete NIRC has 12 characters.
                if (hasFocus || nircInput.length() == 12 || nircInput.length() == 0) {
                    nircInput.setHint(getResources().getString(R.string.common_text_NIRC));
                    nircInput.setTextColor(getResources().getColor(R.color.TextPrimaryDark));
                } else {
                    nircInput.setHint(getResources().getString(R.string.error_simreg_nirc));
                    nircInput.setTextColor(getResources().getColor(R.color.TextError));

                    UiMessages.showErrorSnackbar(activity, nircInput, getResources().getString(R.string.snackbar_wrong_nirc));
                }
            }
        });

        isMalaysianCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box means a non-Malaysian holder, so the passport field is shown and
                // the NIRC field is collapsed.
                isMalaysian = !isChecked;

                toggleIdentityField(!isMalaysian);
            }
        });
    }

    /**
     * Installs the submit handler. Checks run top to bottom, and the first failure scrolls to its
     * row, shows a snackbar and stops, so only one error shows per tap. Any exception, for example
     * a parse failure while reading the birth date, is printed and the tap ends with no message.
     */
    private void setupSubmitListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // userAge starts as the inherited year field and, for Malaysian holders, is
                    // replaced by the birth year taken from the NRIC.
                    int userAge = year;
                    if (isMalaysian) {
                        SimpleDateFormat sdfDateBirth = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        Date dateOfBirth = null;
                        if (nircInput.getText().toString().length() > 0) {
                            String targetNRIC = isMyTentera ? myTenteraId : nircInput.getText().toString();
                            // The first six ID characters are read as year, month and day.
                            // Characters 0-1 give the two-digit year, which is expanded to four
                            // digits, and 2-3 and 4-5 give month and day. This parsing runs before
                            // the length checks below, and a number too short for it is left to
                            // them.
                            if (targetNRIC != null && targetNRIC.length() >= 6) {
                                Date parsedDate = CommonUtils.parseTwoDigitYear(targetNRIC.substring(0, 2));
                                String convertedDate = sdfDateBirth.format(parsedDate);
                                dateOfBirth = sdfDateBirth.parse(convertedDate.substring(0, 4) + "-" + targetNRIC.substring(2, 4) + "-" + targetNRIC.substring(4, 6));
                            }
                        }

                        SimpleDateFormat sdfYearBirth = new SimpleDateFormat("yyyy", Locale.getDefault());
                        // Without a date from the NRIC, userAge keeps year and the checks below
                        // show what is wrong.
                        String formattedYear = dateOfBirth == null ? String.valueOf(year) : sdfYearBirth.format(dateOfBirth);
                        userAge = Integer.parseInt(formattedYear);
                    }

                    if (last8DigitInput.length() != 8) {
                        // Scrolls to 20 pixels above the row so the failing field is not flush
                        // with the top edge; every check below does the same.
                        scrollView.smoothScrollTo(0, rowLayouts[0].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, last8DigitInput, getString(R.string.snackbar_something_not_correct));
                        return;
                    }

                    if (fullNameInput.length() == 0) {
                        scrollView.smoothScrollTo(0, rowLayouts[1].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, fullNameInput);
                        return;
                    }

                    // The name rule depends on nationality, so the checkbox state is passed in.
                    if (!CommonUtils.isValidName(isMalaysianCheckBox.isChecked(), fullNameInput.getText().toString().trim())) {
                        scrollView.smoothScrollTo(0, rowLayouts[1].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, fullNameInput, "Please make sure full name is correct.");
                        return;
                    }

                    if (!isMalaysian && passportInput.length() == 0) {
                        scrollView.smoothScrollTo(0, rowLayouts[4].getTop() - 20);
                        UiMessages.showEmptyFieldSnackbar(activity, passportInput);
                        return;
                    }

                    // MyTentera holders skip this check because their NIRC field holds the army
                    // number, not a 12-character NRIC.
                    if (isMalaysian && nircInput.length() != 12 && !isMyTentera) {
                        scrollView.smoothScrollTo(0, rowLayouts[4].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, nircInput, getString(R.string.snackbar_something_not_correct));
                        return;
                    }

                    // This check always reads the NIRC field, not myTenteraId, so it is also
                    // skipped for MyTentera holders.
                    if (isMalaysian && !CommonUtils.isValidBirthDate(nircInput.getText().toString(), year) && !isMyTentera) {
                        scrollView.smoothScrollTo(0, rowLayouts[4].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, nircInput, getString(R.string.snackbar_something_not_correct));
                        return;
                    }

                    // userAge is a birth year here, so with year Y any birth year after Y - 12 is
                    // rejected; a birth year of exactly Y - 12 passes.
                    if (isMalaysian && userAge > year - 12) {
                        scrollView.smoothScrollTo(0, rowLayouts[4].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, nircInput, "Age cannot younger than 12 years old.");
                        return;
                    }

                    // Email is optional: an empty field skips the format check, but a non-empty
                    // one must match the platform email pattern.
                    if (emailInput.getText().toString().trim().length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                        scrollView.smoothScrollTo(0, rowLayouts[5].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, emailInput, getString(R.string.snackbar_something_not_correct));
                        return;
                    }

                    if (!CommonUtils.isMobileNumber(phoneInput.getText().toString())) {
                        scrollView.smoothScrollTo(0, rowLayouts[6].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, phoneInput, getString(R.string.error_incorrect_mobile_number));
                        return;
                    }

                    // identityPhoto is only set by updatePhoto, so a form whose document was never
                    // photographed or accepted stops here.
                    if (identityPhoto == null || identityPhoto.length == 0) {
                        scrollView.smoothScrollTo(0, photoView.getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, photoView, "Form cannot submit without identity photo, please retake.");
                        return;
                    }

                    // Rejects any address containing the domain in this check except the one exact
                    // address allowed, compared without case.
                    if (emailInput.getText().length() > 0 && emailInput.getText().toString().contains("mobileco.example") && !emailInput.getText().toString().equalsIgnoreCase("apps@mobileco.example")) {
                        scrollView.smoothScrollTo(0, rowLayouts[5].getTop() - 20);
                        UiMessages.showErrorSnackbar(activity, emailInput, "Email ending with @mobileco.example. Please use another email address.");
                        return;
                    }

                    // Online, the form goes straight to the server; offline, it is stored as a
                    // task. The two paths return different result codes to the caller.
                    if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
                        uploadForm();
                    } else {
                        submitFormToTask();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Switches between the NIRC and passport fields by animating their layout weights between 0
     * and 10 in opposite directions over 500 ms. With isPassport true, the NIRC weight goes 10 to
     * 0 and the passport weight goes 0 to 10, so the passport field takes the row.
     */
    private void toggleIdentityField(boolean isPassport) {
        ValueAnimator nircAnimator, passportAnimator;
        if (isPassport) {
            // Each frame builds fresh LinearLayout params with zero width, so the current weight
            // alone sets how much of the row the field gets.
            nircAnimator = ValueAnimator.ofFloat(10.0f, 0.0f);
            nircAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float val = (Float) valueAnimator.getAnimatedValue();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, val);
                    nircInput.setLayoutParams(layoutParams);
                }
            });

            passportAnimator = ValueAnimator.ofFloat(0.0f, 10.0f);
            passportAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float val = (Float) valueAnimator.getAnimatedValue();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, val);
                    passportInput.setLayoutParams(layoutParams);
                }
            });
        } else {
            nircAnimator = ValueAnimator.ofFloat(0.0f, 10.0f);
            nircAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float val = (Float) valueAnimator.getAnimatedValue();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, val);
                    nircInput.setLayoutParams(layoutParams);
                }
            });

            passportAnimator = ValueAnimator.ofFloat(10.0f, 0.0f);
            passportAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float val = (Float) valueAnimator.getAnimatedValue();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, val);
                    passportInput.setLayoutParams(layoutParams);
                }
            });
        }

        nircAnimator.setDuration(500L);
        passportAnimator.setDuration(500L);
        nircAnimator.setInterpolator(new DecelerateInterpolator());
        passportAnimator.setInterpolator(new DecelerateInterpolator());
        // Both fields are cleared on every switch, so a value typed for one identity type never
        // carries over to the other.
        passportInput.setText(null);
        nircInput.setText(null);
        nircAnimator.start();
        passportAnimator.start();
    }

    /**
     * Sends the pending document and imageBuffer to the server for checking. On acceptance it
     * fills the form from the document, locks the filled fields and moves on through updatePhoto
     * to the barcode scan. A rejection or an unreachable server shows a dialog that takes
     * silentErrors, and the form stays unfilled.
     */
    private void verifyDocument() {
        JSONObject payload = PayloadBuilder.buildIdPayload(pendingEntity, imageBuffer);
        // The reply is for this document, even if another one is pending by the time it arrives.
        final IdDocument sentEntity = pendingEntity;

        DealerApi.validateId(SIMReplacementAutoActivity.this.activity, payload, new ApiCallback<OkDocEntity>() {
            @Override
            public void onSuccess(OkDocEntity response) {
                // Document types not named in the switch still count as verified, but they fill no
                // fields here.
                if (response.isValidDocument()) {
                    verifiedEntity = sentEntity;
                    switch (verifiedEntity.getDocumentType()) {
                        case MYKAD:
                            fullNameInput.setText(verifiedEntity.getFullName());
                            nircInput.setText(verifiedEntity.getIdNumber());
                            break;
                        case PASSPORT:
                            fullNameInput.setText(verifiedEntity.getFullName());
                            passportInput.setText(verifiedEntity.getPassportNumber());
                            break;
                        // For MyTentera the visible field shows the army number, while myTenteraId
                        // keeps the ID number used for the birth date on submit.
                        case ARMY_ID:
                            nircInput.setHint("MyTentera ID");
                            fullNameInput.setText(verifiedEntity.getFullName());
                            nircInput.setText(verifiedEntity.getArmyNumber());
                            myTenteraId = verifiedEntity.getIdNumber();
                            break;
                        case MYPR:
                            fullNameInput.setText(verifiedEntity.getFullName());
                            nircInput.setText(verifiedEntity.getIdNumber());
                            break;
                    }
                    // Locking must follow the setText calls, because updateFieldsEnabled locks
                    // exactly the fields that are no longer empty.
                    updateFieldsEnabled();
                    updatePhoto();
                } else {
                    UiMessages.showFakeDocumentDialog(activity, silentErrors, response.getMessage());
                }
            }

            @Override
            public void onFailure() {
                UiMessages.showUnreachableDocumentDialog(activity, silentErrors);
            }
        });
    }

    /**
     * Turns the current imageBuffer into the watermarked identityPhoto and shows it. It is also
     * the step that starts the SIM barcode scan, so every accepted document (and the card-reader
     * photo) leads to the barcode scanner unless silentErrors is set.
     */
    private void updatePhoto() {
        // Removes the scan files from the directory that startScan created, now that the image is
        // held in memory.
        ImageStorage.clearOcrDirectory();

        identityPhoto = ImageStorage.addWatermark(activity, imageBuffer);
        if (!activity.isFinishing()) {
            // Loading is skipped while the activity is finishing. Disk caching is off, and a
            // signature built from the current time makes each new photo load fresh instead of
            // reusing an earlier image.
            Glide.with(activity).load(identityPhoto).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new StringSignature(System.currentTimeMillis() + "")).into(photoView);
        }

        // silentErrors suppresses only the next barcode scan and is reset here, so the scan after
        // that runs as normal.
        if (silentErrors) {
            silentErrors = false;
        } else {
            startScan(8);
        }
    }

    /**
     * Either takes the identity from a card-reader session, filling name and NIRC and opening the
     * camera for a photo under request 94, or starts the scanner for the session's document type.
     * The nationality checkbox is disabled last, after applyDocumentType may already have ticked
     * it, so the user cannot change it afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_auto_replacement);
        setToolbarTitle(R.string.activity_sim_replace);

        initViews();
        setupSubmitListener();

        boolean useCardReader = getIntent().getBooleanExtra("useCardReader", false);
        if (useCardReader) {
            IdDocument idDocument = SessionManager.getInstance().getSession().getScanResultItemEntity();
            fullNameInput.setText(idDocument.getFullName());
            nircInput.setText(idDocument.getIdNumber());
            // Locks the name and NIRC fields that the card reader filled, before the camera opens.
            updateFieldsEnabled();

            Intent cameraIntent = new Intent(activity, MySurfaceView.class);
            cameraIntent.putExtra("Type", 1);
            cameraIntent.putExtra("Position", 1);
            startActivityWithCameraPermission(cameraIntent, 94);
        } else {
            DocumentType documentType = SessionManager.getInstance().getSession().getDocumentType();
            applyDocumentType(documentType);
        }

        isMalaysianCheckBox.setEnabled(false);
    }

    /**
     * Builds the replacement request from the trimmed form values and uploads it. Only one of NIRC
     * or passport is set, chosen by isMalaysian. Outcomes go back to the caller as result codes: 0
     * with the submitted data on success, or 2 with the server message when the code is "-500".
     */
    @SuppressLint("StaticFieldLeak")
    void uploadForm() {
        SIMReplacementEntity submitData = new SIMReplacementEntity()
                .setLast8Digit(last8DigitInput.getText().toString().trim())
                .setFullName(fullNameInput.getText().toString().trim())
                .setIsMalaysian(isMalaysian)
                .setMyTentera(isMyTentera)
                .setMobileNumber(phoneInput.getText().toString().trim())
                .setEMAIL(emailInput.getText().toString().trim())
                .setStaffLoginId(SessionManager.getInstance().getSession().getPartnerDealerCode())
                .setManual(false);

        if (isMalaysian) {
            submitData.setNIRC(nircInput.getText().toString().trim());
        } else {
            submitData.setPassport(passportInput.getText().toString().trim());
        }

        // The watermarked photo, not the raw scan, is what gets uploaded.
        submitData.setImageOne(Base64Encoder.encode(identityPhoto));

        JSONObject payload = PayloadBuilder.buildSimReplPayload(this, submitData);
        DealerApi.replaceSim(SIMReplacementAutoActivity.this, payload, new ApiCallback<UploadEntity>() {
            @Override
            public void onSuccess(UploadEntity response) {
                // The activity stays open, with the reason shown, when the result is false and the
                // code is not "-500", and also on failure.
                if (response.getResultCode()) {
                    ActivityResultHelper.returnObjectResult(activity, 0, submitData, null);
                }else if (CommonUtils.isNotEmpty(response.getMessage()) && "-500".equals(response.getCode())) {
                    ActivityResultHelper.returnObjectResult(activity, 2, null, response.getMessage());
                } else {
                    UiMessages.showRefusal(activity, response.getMessage());
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Builds the same request as uploadForm, so a change to the fields must be made in both, and
     * hands it to the task submitter for later sending. A queued task returns result code 3 with
     * the data; a failure only shows a toast and keeps the form open.
     */
    @SuppressLint("StaticFieldLeak")
    void submitFormToTask() {
        SIMReplacementEntity submitData = new SIMReplacementEntity()
                .setLast8Digit(last8DigitInput.getText().toString().trim())
                .setFullName(fullNameInput.getText().toString().trim())
                .setIsMalaysian(isMalaysian)
                .setMyTentera(isMyTentera)
                .setMobileNumber(phoneInput.getText().toString().trim())
                .setEMAIL(emailInput.getText().toString().trim())
                .setStaffLoginId(SessionManager.getInstance().getSession().getPartnerDealerCode())
                .setManual(false);

        if (isMalaysian) {
            submitData.setNIRC(nircInput.getText().toString().trim());
        } else {
            submitData.setPassport(passportInput.getText().toString().trim());
        }

        submitData.setImageOne(Base64Encoder.encode(identityPhoto));

        TaskSubmitter.getInstance().submitSimReplacement(this, submitData, new TaskCallback() {
            @Override
            public void onSuccess(TaskEntity taskEntity) {
                ActivityResultHelper.returnObjectResult(activity, 3, submitData, null);
            }

            @Override
            public void onFailure() {
                Toast.makeText(activity, getResources().getString(R.string.toast_unknown_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Adds a rescan item that scans the session's document type again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rescan, menu);
        MenuItem itemRescan = menu.findItem(R.id.menu_rescan);

        itemRescan.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Uses the same type numbers as applyDocumentType, but sets neither the checkbox
                // nor isMyTentera; a type not in the switch falls back to 1, the passport scan.
                int docType = 1;

                DocumentType documentType = SessionManager.getInstance().getSession().getDocumentType();
                switch (documentType) {
                    case MYKAD:
                        docType = 0;
                        break;
                    case PASSPORT:
                        docType = 1;
                        break;
                    case IKAD:
                        docType = 2;
                        break;
                    case ARMY_ID:
                        docType = 3;
                        break;
                    case MYPR:
                        docType = 4;
                        break;
                    case IMM13:
                        docType = 5;
                        break;
                    case WORK_PERMIT:
                        docType = 6;
                        break;
                    case VISA:
                        docType = 7;
                        break;
                    case BARCODE:
                        docType = 8;
                        break;
                }

                startScan(docType);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each field is editable only while empty, so values filled from a scan or the card reader are
     * locked and missing ones can still be typed in.
     */
    void updateFieldsEnabled() {
        nircInput.setEnabled(nircInput.getText() == null || nircInput.getText().toString().length() <= 0);
        fullNameInput.setEnabled(fullNameInput.getText() == null || fullNameInput.getText().toString().length() <= 0);
        passportInput.setEnabled(passportInput.getText() == null || passportInput.getText().toString().length() <= 0);
    }

    /**
     * Handles returns from the camera (94), the document scanner (95) and the barcode scanner
     * (96). Any return first stops the hint timer, since the scanner screen is no longer showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing scanActive also stops a hint already queued to the UI thread, which checks the
        // flag again before showing the toast.
        scanActive = false;
        if (scanTimer != null) {
            scanTimer.purge();
            scanTimer.cancel();
        }

        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            finish();
        }

        // Cancelling the card-reader photo closes the form, since that path has no other source
        // for the identity photo.
        if (requestCode == 94 && resultCode == Activity.RESULT_CANCELED) {
            finish();
        }

        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == 94) {
                    // The camera returns its image in the "ImageBuffer" extra; updatePhoto then
                    // watermarks it and starts the barcode scan.
                    if (data.hasExtra("ImageBuffer")) {
                        imageBuffer = data.getExtras().getByteArray("ImageBuffer");
                        updatePhoto();
                    }
                } else {
                    // Any successful scanner return gives a 200 ms vibration before its results
                    // are read.
                    Vibrator mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    mVibrator.vibrate(200);
                    try {
                        // The scanner results come back in the intent and are read into the same
                        // bundle that startScan built.
                        recognizerBundle.loadFromIntent(data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (requestCode == requestCodeDocument) {
                        // verifyDocument and updatePhoto below read imageBuffer, so these results
                        // rely on the image having been stored by onIdentityImage by then.
                        DocumentScanner.getInstance().processResults(recognizerBundle, new ScanCallback() {
                            @Override
                            public void onIdentityImage(byte[] imageBytes) {
                                if (imageBytes != null && imageBytes.length != 0) {
                                    imageBuffer = imageBytes;
                                } else {
                                    UiMessages.showCannotReadPhotoDialog(activity);
                                }
                            }

                            @Override
                            public void onScanResult(ScanResult results) {
                                try {
                                    // Each branch first asks checkDocumentType whether the scanned
                                    // type is acceptable and returns early when it is not. MyKad,
                                    // MyTentera, work permit and MyPR go through the server check,
                                    // while passport/IMM13 and iKad fill the form directly and go
                                    // straight to updatePhoto.
                                    if (results.getMyKad() != null) {
                                        if (UiMessages.checkDocumentType(activity, silentErrors, results.getMyKad().getDocumentType())) {
                                            return;
                                        }
                                        pendingEntity = results.getMyKad();
                                        verifyDocument();
                                    }
                                    if (results.getArmyId() != null) {
                                        if (UiMessages.checkDocumentType(activity, silentErrors, results.getArmyId().getDocumentType())) {
                                            return;
                                        }
                                        pendingEntity = results.getArmyId();
                                        verifyDocument();
                                    } else if (results.getWorkPermit() != null) {
                                        if (UiMessages.checkDocumentType(activity, silentErrors, results.getWorkPermit().getDocumentType())) {
                                            return;
                                        }
                                        pendingEntity = results.getWorkPermit();
                                        verifyDocument();
                                    } else if (results.getMyPr() != null) {
                                        if (UiMessages.checkDocumentType(activity, silentErrors, results.getMyPr().getDocumentType())) {
                                            return;
                                        }
                                        pendingEntity = results.getMyPr();
                                        verifyDocument();
                                    } else if (results.getPassportOrImm13() != null) {
                                        if (UiMessages.checkDocumentType(activity, silentErrors, results.getPassportOrImm13().getDocumentType())) {
                                            return;
                                        }
                                        // These documents skip server verification: name and
                                        // passport number are taken as scanned.
                                        fullNameInput.setText(results.getPassportOrImm13().getFullName());
                                        passportInput.setText(results.getPassportOrImm13().getPassportNumber());
                                        updatePhoto();
                                    } else if (results.getIkad() != null) {
                                        if (UiMessages.checkDocumentType(activity, silentErrors, results.getIkad().getDocumentType())) {
                                            return;
                                        }
                                        fullNameInput.setText(results.getIkad().getFullName());
                                        passportInput.setText(results.getIkad().getPassportNumber());
                                        updatePhoto();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Runs after any branch, including when no document was found, so
                                // the lock state always matches the field contents.
                                updateFieldsEnabled();
                            }
                        });
                    } else if (requestCode == requestCodeBarcode) {
                        silentErrors = false;
                        DocumentScanner.getInstance().processResults(recognizerBundle, new ScanCallback() {
                            @Override
                            public void onIdentityImage(byte[] imageBytes) {

                            }

                            @Override
                            public void onScanResult(ScanResult results) {
                                try {
                                    if (results.getBarcode() != null) {
                                        // Only the last eight characters of the barcode are kept,
                                        // to match the 8-digit SIM field.
                                        String eightDigitNumber = CommonUtils.trimToLastEight(results.getBarcode().getBarcode());
                                        last8DigitInput.setText(eightDigitNumber);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        } else {
            // A cancelled barcode scan leaves the form open so the digits can be typed, while a
            // cancelled document scan closes it unless silentErrors is set.
            if (requestCode == requestCodeBarcode) {

            } else {
                if (!silentErrors) {
                    if (requestCode == requestCodeDocument) {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Opens the scanner for a type number: 0 NRIC, 1 passport, 2 iKad, 3 MyTentera, 4 MyPR, 5
     * IMM13, 6 work permit, 7 visa, and 8 or any other value the SIM barcode. While the scanner is
     * open, a timer shows the matching hint toast every 3.5 seconds, from the first tick at 0 ms.
     * Type 8 returns under requestCodeBarcode and every other type under requestCodeDocument.
     */
    public void startScan(int type) {
        String title;
        if (type == 0) {
            title = "Scan a NRIC";
        } else if (type == 1) {
            title = "Scan a Passport";
        } else if (type == 2) {
            title = "Scan a iKad";
        } else if (type == 3) {
            title = "Scan a MyTentera";
        } else if (type == 4) {
            title = "Scan a MyPR";
        } else if (type == 5) {
            title = "Scan a IMM13 Document";
        } else if (type == 6) {
            title = "Scan a Work Permit";
        } else if (type == 7) {
            title = "Scan a Visa";
        } else {
            title = "Scan a SIM Card barcode";
        }
        // Built once per scan and reused by every timer tick.
        toast = StyleableToast.makeText(getApplicationContext(), title, R.style.StyleToast);

        // Set before scheduling, so the first tick on the timer thread already reads it.
        scanActive = true;

        // Repeats the scan hint while the scanner is open. A timer left from a scan that has not
        // returned yet is stopped before it is replaced.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        scanTimer = new Timer();
        scanTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Checked on the timer thread to avoid posting needless work, and again on the UI
                // thread because the scan may end or the activity may finish before the post runs.
                if (!isFinishing() && scanActive) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && scanActive) {
                                toast.show();
                            }
                        }
                    });
                }
            }
        }, 0L, 3500L);

        ImageStorage.createOcrDirectory();
        recognizerBundle = DocumentScanner.getInstance().createBlinkIdBundle();
        // Passport, IMM13, work permit and visa use the MRTD recognizers and type 8 uses the
        // barcode recognizer; the remaining types keep the BlinkID bundle.
        if (type == 1 || type == 5 || type == 6 || type == 7) {
            recognizerBundle = DocumentScanner.getInstance().createMrtdBundle();
        } else if (type == 8) {
            recognizerBundle = DocumentScanner.getInstance().createBarcodeBundle();
        }
        DocumentUISettings settings = new DocumentUISettings(recognizerBundle);
        // The bundle must be kept in recognizerBundle, because onActivityResult loads the results
        // into this same object.
        DocumentScanner.getInstance().startScan(this, settings, type == 8 ? requestCodeBarcode : requestCodeDocument);
    }

    /**
     * Backing out returns result code 1, which sets it apart from the 0, 2 and 3 codes used by the
     * submit paths.
     */
    @Override
    public void onBackPressed() {
        setResult(1);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its thread does not keep scheduling toasts for an activity that is
        // gone.
        if (scanTimer != null) {
            scanTimer.purge();
            scanTimer.cancel();
        }
        super.onDestroy();
    }
}
