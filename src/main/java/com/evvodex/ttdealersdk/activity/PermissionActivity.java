/*
 * Makes sure camera and storage permissions are granted, asks which identity document will be
 * used, records that choice in the shared session, and opens the SIM registration, SIM replacement
 * or port-in screen for a result. Control runs from onCreate through requestRequiredPermissions,
 * and possibly onRequestPermissionsResult, to showDocumentTypeDialog. For the first document
 * choice, when the card reader is enabled, it first waits on a USB card reader whose read is
 * stored in the session. Results from the next screen come back under request code 40636 and are
 * either passed on or turned into a cancel. The USB helper, its receiver and the session are
 * shared state set up in onCreate and released in onDestroy.
 */
package com.evvodex.ttdealersdk.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evvodex.ttdealersdk.R;
import com.evvodex.ttdealersdk.constant.ServiceCategory;
import com.evvodex.ttdealersdk.reader.CardReaderCallback;
import com.evvodex.ttdealersdk.scan.DocumentType;
import com.evvodex.ttdealersdk.scan.model.IdDocument;
import com.evvodex.ttdealersdk.task.SessionManager;
import com.evvodex.ttdealersdk.util.ActivityResultHelper;
import com.evvodex.ttdealersdk.util.PermissionUtils;
import com.evvodex.ttdealersdk.util.UsbCardReader;

public class PermissionActivity extends AppCompatActivity {
    String apiKey;
    String simNumberValue;
    /**
     * Taken from the session, not the intent, so the session must hold a category before this
     * screen starts.
     */
    ServiceCategory serviceCategory;
    /**
     * Dialog labels whose index order must match the case numbers in setDocumentTypeForSim or
     * setDocumentTypeForPortIn.
     */
    String[] documentTypeOptions;
    String[] scanIcOptions;
    Intent nextIntent;
    /**
     * Set only for PORT_IN_AUTO; it selects the port-in index mapping, which differs from the SIM
     * one.
     */
    boolean portInMode = false;
    /**
     * Static so that readCardThenStart and onDestroy reach the same helper whose receiver was
     * registered in onCreate.
     */
    public static UsbCardReader usbHelper;
    /**
     * Read in this class but never set here; its value when the user picks the first document
     * decides whether the card reader dialogs appear.
     */
    public static boolean cardReaderEnabled = false;
    public static AlertDialog readerDialog;

    /**
     * All three permissions are requested together under code 99, and onRequestPermissionsResult
     * rechecks all three without looking at the code. Below API 23 there are no runtime grants, so
     * the dialog shows at once.
     */
    private void requestRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
            } else {
                showDocumentTypeDialog();
            }
        } else {
            showDocumentTypeDialog();
        }
    }

    /**
     * The filter covers the helper's own USB permission action plus device attach and detach;
     * onDestroy unregisters the same receiver.
     */
    private void registerUsbReceiver() {
        usbHelper = new UsbCardReader(this);
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(usbHelper.usbPermissionAction);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbHelper.usbReceiver, usbFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        // Only API 26 exactly gets an unspecified orientation; every other level is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        apiKey = getIntent().getStringExtra("API_KEY");
        simNumberValue = getIntent().getStringExtra("simNumber");
		
        serviceCategory = SessionManager.getInstance().getSession().getServiceCategory();
        // The permission request comes first, so the document dialog can already be showing when
        // the USB receiver is registered on the next line.
        requestRequiredPermissions();
        registerUsbReceiver();
    }

    private void showDocumentTypeDialog() {
        // With no category in the session, no dialog is shown and the screen stays blank.
        if (null != serviceCategory) {

            // SIM registration and replacement share one label list, while port-in uses another.
            // The mappings therefore differ: index 3 means ARMY_ID for SIM but MYPR for port-in.
            if (serviceCategory.equals(ServiceCategory.SIM_REG_AUTO)) { // For trigger from SIM Reg
                nextIntent = new Intent(this, SIMRegistrationAutoActivity.class);
                documentTypeOptions = getResources().getStringArray(R.array.ocr_registration_type);
            } else if (serviceCategory.equals(ServiceCategory.SIM_REPLACEMENT_AUTO)) { // For trigger from SIM Replacement
                nextIntent = new Intent(this, SIMReplacementAutoActivity.class);
                documentTypeOptions = getResources().getStringArray(R.array.ocr_registration_type);
            } else if (serviceCategory.equals(ServiceCategory.PORT_IN_AUTO)) {
                portInMode = true;
                nextIntent = new Intent(this, PortInAutoActivity.class);
                documentTypeOptions = getResources().getStringArray(R.array.ocr_document_type);
            }

            scanIcOptions = getResources().getStringArray(R.array.scan_ic_options);

            new AlertDialog.Builder(this, R.style.DialogStyle)
                    .setTitle(R.string.ocr_select_document)
                    .setSingleChoiceItems(documentTypeOptions, -1, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, int which) {

                            // Dismissing a dialog does not fire its cancel listener, so picking an
                            // item does not also return the cancel result below.
                            dialog.dismiss();

                            if (portInMode) {
                                setDocumentTypeForPortIn(which);
                            } else {
                                setDocumentTypeForSim(which);
                            }

                            // Only index 0, which maps to MYKAD in both mappings, can go through
                            // the card reader; every other choice opens the next screen directly.
                            switch (which) {
                                case 0:
                                    if (cardReaderEnabled) {
                                        promptCardReader(nextIntent);
                                    } else {
                                        startActivityForResult(nextIntent, 40636);
                                    }
                                    break;

                                default:
                                    startActivityForResult(nextIntent, 40636);
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.common_text_back), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The back button and a cancelled dialog both end the screen with code
                            // 1 and the user-cancel message.
                            ActivityResultHelper.returnObjectResult(PermissionActivity.this, 1, null, getString(R.string.action_user_cancel));
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ActivityResultHelper.returnObjectResult(PermissionActivity.this, 1, null, getString(R.string.action_user_cancel));
                        }
                    })
                    .show();
        }
    }

    /**
     * Indexes outside 0 to 5 leave the session's document type unchanged.
     */
    private void setDocumentTypeForSim(int chosenSelection) {
        switch (chosenSelection) {
            case 0: // MYKAD
                SessionManager.getInstance().getSession().setDocumentType(DocumentType.MYKAD);
                break;
            case 1: // PASSPORT
                SessionManager.getInstance().getSession().setDocumentType(DocumentType.PASSPORT);
                break;
            case 2: // IKAD
                SessionManager.getInstance().getSession().setDocumentType(DocumentType.IKAD);
                break;
            case 3: // ID TENTERA
                SessionManager.getInstance().getSession().setDocumentType(DocumentType.ARMY_ID);
                break;
            case 4: // KAD PENGENALAN PERMANEN
                SessionManager.getInstance().getSession().setDocumentType(DocumentType.MYPR);
                break;
            case 5: // IMM13
                SessionManager.getInstance().getSession().setDocumentType(DocumentType.IMM13);
                break;
            default:
                break;
        }
    }

    private void setDocumentTypeForPortIn(int chosenSelection) {
        switch (chosenSelection) {
            case 0: // MYKAD
                SessionManager.getInstance().getSession().setDocumentType(DocumentType.MYKAD);
                break;
            case 1: // PASSPORT
                SessionManager.getInstance().getSession().setDocumentType(DocumentType.PASSPORT);
                break;
            case 2: // IKAD
                SessionManager.getInstance().getSession().setDocumentType(DocumentType.IKAD);
                break;
            case 3: // MYPR
                SessionManager.getInstance().getSession().setDocumentType(DocumentType.MYPR);
                break;
            case 4: // IMM13
                SessionManager.getInstance().getSession().setDocumentType(DocumentType.IMM13);
                break;
            default:
                break;
        }
    }

    private void promptCardReader(Intent nextIntent) {
        if (cardReaderEnabled) {
            //Handle card reader insert flow
            AlertDialog cardDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.insert_mykad)
                    .setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int bt) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            // Any dismissal of this dialog, including its Cancel button, returns code 1.
            // readCardThenStart removes this listener before dismissing after a successful read.
            cardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActivityResultHelper.returnObjectResult(PermissionActivity.this, 1, null, getString(R.string.action_user_cancel));
                }
            });

            // This only arms the reader callback; the next screen opens later, when a card is
            // actually read.
            readCardThenStart(cardDialog, nextIntent);
        } else {
            showMykadInsertDialog(nextIntent);
        }
    }

    /**
     * Nothing is read here. The callback runs when UsbCardReader delivers an IdDocument, which
     * hides the waiting dialog and starts the next screen under code 40636.
     */
    private void readCardThenStart(final AlertDialog dialog, final Intent nextIntent) {
        usbHelper.setCallback(new CardReaderCallback<IdDocument>() {
            @Override
            public void onResult(IdDocument result) {
                Log.d("CARD READER", "Read " + result.getSummary());
                // A read card is no cancel: the dismiss must not cancel.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                // The session keeps the card data, and the "useCardReader" extra marks the next
                // screen's launch as coming from a read card.
                SessionManager.getInstance().getSession().setScanResultItemEntity(result);
                PermissionActivity.this.nextIntent.putExtra("useCardReader", true);
                startActivityForResult(nextIntent, 40636);
            }
        });
    }

    public void showMykadInsertDialog(final Intent nextIntent) {
        // The static flag on UsbCardReader is raised before the dialog appears and is not lowered
        // in this class.
        UsbCardReader.dialogShowing = true;
        readerDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.mykad_reader)
                .setMessage(R.string.insert_card_reader)
                .setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int bt) {
                        dialog.dismiss();
                    }
                })
                .show();

        // On dismissal cardReaderEnabled is checked again. If it is now true, an insert-card
        // dialog opens and waits for a read. If not, the screen ends with code 1. The insert-card
        // dialog opened here has no cancel-on-dismiss listener, unlike the one in
        // promptCardReader.
        readerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cardReaderEnabled) {
                    //Handle card reader insert flow
                    AlertDialog cardDialog = new AlertDialog.Builder(PermissionActivity.this)
                            .setTitle(R.string.insert_mykad)
                            .setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int bt) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                    readCardThenStart(cardDialog, nextIntent);
                } else {
                    dialog.dismiss();
                    ActivityResultHelper.returnObjectResult(PermissionActivity.this, 1, null, getString(R.string.action_user_cancel));
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Real grants are rechecked instead of reading grantResults, so a partial grant still
        // leads to the refusal dialog.
        if (PermissionUtils.hasPermissions(PermissionActivity.this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showDocumentTypeDialog();
        } else {
            new AlertDialog.Builder(this, R.style.DialogStyle)
                    .setMessage("Acme Agent required number of permission in order to work properly.")
                    .setTitle("Request Permission")
                    .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both OK and cancel finish without setting a result of their own.
                            finish();
                            dialog.dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40636) {
            // Codes 0, 2 and 3 are passed on unchanged with their data. Code 1 is replaced by a
            // fresh user-cancel result. Any other code is ignored and this screen stays open.
            switch (resultCode) {
                case 0:
                case 2:
                case 3:
                    setResult(resultCode, data);
                    finish();
                    break;

                case 1:
                    ActivityResultHelper.returnObjectResult(this, 1, null, getString(R.string.action_user_cancel));
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The try catches the exception thrown when unregistering a receiver that is no longer
        // registered.
        try {
            if (usbHelper != null) {
                unregisterReceiver(usbHelper.usbReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The shared session is cleared, so the next run has to set the category and document type
        // again.
        SessionManager.reset();
    }
}
