/*
 * Wraps Microblink recognizers behind a singleton. Factory methods build one-recognizer bundles
 * for BlinkID, MRTD and barcodes. startScan stores the activity and launches the scanning UI.
 * processResults takes the bundle after the scan returns, fills an IdDocument and ScanResult from
 * each valid result and writes the full document image to a fixed file. The stored activity is
 * shared by error dialogs and the progress dialog, so startScan must run before processResults.
 * After a one-second progress delay, the callback receives the saved image bytes (for identity
 * documents) and then the ScanResult.
 */
package com.evvodex.ttdealersdk.scan;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.microblink.MicroblinkSDK;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.entities.recognizers.blinkbarcode.barcode.BarcodeRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.entities.recognizers.blinkid.mrtd.MrtdRecognizer;
import com.microblink.entities.recognizers.blinkid.mrtd.MrzResult;
import com.microblink.image.Image;
import com.microblink.uisettings.ActivityRunner;
import com.microblink.uisettings.UISettings;
import com.evvodex.ttdealersdk.scan.model.IdDocument;
import com.evvodex.ttdealersdk.scan.model.ScanResult;
import com.evvodex.ttdealersdk.util.CommonUtils;
import com.evvodex.ttdealersdk.util.DialogUtils;
import com.evvodex.ttdealersdk.util.ImageStorage;

import java.util.Locale;

public class DocumentScanner {

    /**
     * Every scan writes to this one file, and processResults later reads it back for the callback,
     * so only the latest image survives.
     */
    private static final String identityImagePath = ImageStorage.ocrDirectory + "/identity.jpg";

    private static DocumentScanner instance;
    /**
     * Lazily created under the class lock; all callers share one instance and therefore the single
     * activity field.
     */
    public static synchronized DocumentScanner getInstance() {
        if (instance == null) {
            instance = new DocumentScanner();
        }
        return instance;
    }

    /**
     * Set by startScan and used for error dialogs and the progress dialog in processResults; it
     * stays null if startScan was never called.
     */
    private Activity activity;

    private RecognizerBundle buildBundle(@NonNull Recognizer<?>... recognizers) {
        return new RecognizerBundle(recognizers);
    }

    public RecognizerBundle createBlinkIdBundle() {
        BlinkIdRecognizer blinkIdRecognizer = new BlinkIdRecognizer();
        // The full document image is requested at 400 dpi because it is the image later saved to
        // identityImagePath.
        blinkIdRecognizer.setFullDocumentImageDpi(400);
        ScanConfigurator.configureRecognizer(blinkIdRecognizer);
        return buildBundle(blinkIdRecognizer);
    }

    public RecognizerBundle createMrtdBundle() {
        MrtdRecognizer mrtdRecognizer = new MrtdRecognizer();
        // Lets MRZ results through even when verification fails, which is why processResults still
        // checks the document number before filling fields.
        mrtdRecognizer.setAllowUnverifiedResults(true);
        ScanConfigurator.configureRecognizer(mrtdRecognizer);
        return buildBundle(mrtdRecognizer);
    }

    /**
     * Unlike the other two bundles, this recognizer is not passed to
     * ScanConfigurator.configureRecognizer; every listed symbology is enabled, including inverse
     * codes.
     */
    public RecognizerBundle createBarcodeBundle() {
        BarcodeRecognizer barcodeRecognizer = new BarcodeRecognizer();
        barcodeRecognizer.setScanCode39(true);
        barcodeRecognizer.setScanCode128(true);
        barcodeRecognizer.setScanInverse(true);
        barcodeRecognizer.setScanAztecCode(true);
        barcodeRecognizer.setScanDataMatrix(true);
        barcodeRecognizer.setScanEan13(true);
        barcodeRecognizer.setScanEan8(true);
        barcodeRecognizer.setScanItf(true);
        barcodeRecognizer.setScanPdf417(true);
        barcodeRecognizer.setScanQrCode(true);
        barcodeRecognizer.setScanUpca(true);
        barcodeRecognizer.setScanUpce(true);
        return buildBundle(barcodeRecognizer);
    }

    /**
     * The scan result comes back to the given activity's onActivityResult under requestCode, where
     * the caller is expected to pass the bundle to processResults.
     */
    public void startScan(Activity activity, @NonNull UISettings uiSettings, int requestCode) {
        this.activity = activity;

        ScanConfigurator.configureUiSettings(uiSettings, null);
        ActivityRunner.startActivityForResult(activity, requestCode, uiSettings);
    }

    /**
     * Any exception while building or showing the dialog, such as when the activity has already
     * gone, is printed and ignored.
     */
    private void showReadError() {
        try {
            new AlertDialog.Builder(activity)
                    .setTitle("Opps...")
                    .setMessage("Unable to read card data, please try again.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Takes the first five-character token that parses as a number (after fixing common OCR
    // confusions) as the postcode, and everything before it as the street address.
    private void extractPostcode(String address, IdDocument idDocument) {
        // Splits on single whitespace characters, so runs of spaces or newlines yield empty
        // tokens, which the length check skips.
        String[] items = address.split("\\s");
        for (String item : items) {
            if (item.length() != 5) {
                continue;
            }
            try {
                String token = item;
                // Only uppercase O, lowercase o, lowercase l and uppercase B are mapped; for
                // example, "5O1OO" becomes "50100".
                item = item.replaceAll("O", "0").replaceAll("o", "0").replaceAll("l", "1").replaceAll( "B", "8");
                // Used purely as a test: a NumberFormatException is caught below and the loop
                // moves on to the next token.
                Integer.parseInt(item);
                String postcode = item;
                // The street is cut at the first occurrence of the token's text as read, which can
                // lie before the token's own position.
                String street = address.substring(0,address.indexOf(token)).replaceAll("\n"," ");
                // For example, the address "12 JALAN A\nTAMAN B 5O1OO X" gives postcode "50100"
                // and address "12 JALAN A TAMAN B " with its trailing space. If no token
                // qualifies, both fields stay unset.
                idDocument.setPostcode(postcode).setAddress(street);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks each recognizer in the bundle; only results in the Valid state are used. Every branch
     * writes into the same idDocument and scanResult, which works because each factory bundle
     * holds a single recognizer.
     */
    public void processResults(RecognizerBundle recognizerBundle, ScanCallback callback) {
        ScanResult scanResult = new ScanResult();
        IdDocument idDocument = new IdDocument();

        // A null bundle returns before the callback, so the caller gets neither a result nor a
        // progress dialog.
        if (recognizerBundle == null) {
            return;
        }

        for (Recognizer recognizer : recognizerBundle.getRecognizers()) {
            if (recognizer instanceof BlinkIdRecognizer) {
                BlinkIdRecognizer.Result result = ((BlinkIdRecognizer)recognizer).getResult();
                if (result.getResultState() == Recognizer.Result.State.Valid) {
                    // MyKad and MyPR share one path; they differ only in the document type and the
                    // ScanResult slot they fill.
                    if (result.getClassInfo().getType().equals(Type.MyKad) || result.getClassInfo().getType().equals(Type.MyPR)) {
                        boolean isMyKad = result.getClassInfo().getType().equals(Type.MyKad);
                        try {
                            // Dashes are stripped before the twelve-digit check, so
                            // "900101-14-5678" becomes "900101145678" and passes.
                            String documentNumber = result.getDocumentNumber().replaceAll("-", "");
                            // On failure the error dialog shows and the document type stays null.
                            // The document is still stored and its image saved, but the later type
                            // check then withholds the image bytes.
                            if (CommonUtils.isTwelveDigits(documentNumber)) {
                                idDocument.setDocumentType(isMyKad ? DocumentType.MYKAD : DocumentType.MYPR);
                                idDocument.setFullName(CommonUtils.obfuscateDigits(result.getFullName().replace("\r\n", " ").replace("\n", " ")));
                                idDocument.setIdNumber(documentNumber);
                                idDocument.setGender(CommonUtils.getGenderFromId(documentNumber));
                                idDocument.setDateOfBirth(CommonUtils.getBirthDateFromId(documentNumber));
                                extractPostcode(result.getAddress(), idDocument);
                            } else {
                                showReadError();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Saved whether or not validation passed, overwriting the previous scan's
                        // file.
                        saveIdentityImage(result.getFullDocumentImage());
                        if (isMyKad) {
                            scanResult.setMyKad(idDocument);
                        } else {
                            scanResult.setMyPr(idDocument);
                        }
                    } else if (result.getClassInfo().getType().equals(Type.iKAD)) {
                        // MRZ-style '<' fillers are removed before the alphanumeric check and
                        // again for the stored passport number.
                        if (CommonUtils.isAlphanumeric(result.getDocumentNumber().replaceAll("<", ""))) {
                            String birthDate = CommonUtils.formatDate("dd/MM/yyyy", result.getDateOfBirth().getOriginalDateString());
                            idDocument
                                .setDocumentType(DocumentType.IKAD)
                                .setFullName(result.getFullName())
                                .setPassportNumber(result.getDocumentNumber().replaceAll("<", ""))
                                .setNationality(result.getNationality())
                                .setGender(CommonUtils.normalizeGender(result.getSex()))
                                .setDateOfBirth(birthDate);
                            extractPostcode(result.getAddress(), idDocument);
                            // Compares each country's display name in the default locale with the
                            // scanned nationality, ignoring case. On a match, nationality becomes
                            // that country name. Without one, the raw scanned value set above
                            // stays.
                            for (String countryCode : Locale.getISOCountries()) {
                                Locale locale = new Locale("", countryCode);
                                if (locale.getDisplayCountry().equalsIgnoreCase(result.getNationality())) {
                                    idDocument.setNationality(locale.getDisplayName());
                                }
                            }
                        } else {
                            showReadError();
                        }
                        saveIdentityImage(result.getFullDocumentImage());
                        scanResult.setIkad(idDocument);
                    } else if (result.getClassInfo().getType().equals(Type.MyTentera)) {
                        // The type is set before any check, so an army ID with an empty document
                        // number is still stored as ARMY_ID and its image is delivered.
                        idDocument.setDocumentType(DocumentType.ARMY_ID);
                        if (result.getDocumentNumber() != null && !result.getDocumentNumber().isEmpty()) {
                            String documentNumber = result.getDocumentNumber().replaceAll("-", "");
                            String personalIdNumber = result.getPersonalIdNumber().replaceAll("-", "");
                            // The dashless personal ID number must be numeric; it becomes the army
                            // number, while gender and birth date come from the document number.
                            if (CommonUtils.isNumeric(personalIdNumber)) {
                                idDocument.setFullName(CommonUtils.obfuscateDigits(result.getFullName().replace("\r\n", " ").replace("\n", " ")));
                                idDocument.setArmyNumber(personalIdNumber);
                                idDocument.setIdNumber(documentNumber);
                                idDocument.setGender(CommonUtils.getGenderFromId(documentNumber));
                                idDocument.setDateOfBirth(CommonUtils.getBirthDateFromId(documentNumber));
                                extractPostcode(result.getAddress(), idDocument);
                            } else {
                                showReadError();
                            }
                        }
                        saveIdentityImage(result.getFullDocumentImage());
                        scanResult.setArmyId(idDocument);
                    }
                }
            } else if (recognizer instanceof MrtdRecognizer) {
                MrtdRecognizer.Result result = ((MrtdRecognizer)recognizer).getResult();
                if (result.getResultState() == Recognizer.Result.State.Valid) {
                    MrzResult mrzResult = result.getMrzResult();
                    // An unparsed MRZ leaves every field empty, but the image is still saved and
                    // the document type is still assigned below.
                    if (mrzResult.isMrzParsed()) {
                        try {
                            if (CommonUtils.isAlphanumeric(mrzResult.getDocumentNumber().replaceAll("<", ""))) {
                                String birthDate = CommonUtils.formatDate("yyMMdd", mrzResult.getDateOfBirth().getOriginalDateString());
                                // The name puts the secondary ID first, then a space, then the
                                // primary ID, each passed through CommonUtils.sanitizeText.
                                idDocument
                                    .setFullName(CommonUtils.sanitizeText(mrzResult.getSecondaryId()) + " " + CommonUtils.sanitizeText(mrzResult.getPrimaryId()))
                                    .setDateOfBirth(birthDate)
                                    .setGender(CommonUtils.normalizeGender(mrzResult.getGender()))
                                    .setPassportNumber(mrzResult.getDocumentNumber().replaceAll("<", ""))
                                    .setNationalityCode(mrzResult.getNationality());
                                for (String countryCode : Locale.getISOCountries()) {
                                    Locale locale = new Locale("", countryCode);
                                    // Matches the three-letter MRZ code against each ISO country.
                                    // "CHN" keeps the code itself as the nationality; any other
                                    // match gets the sanitized display name. With no match, only
                                    // nationalityCode is set.
                                    if (locale.getISO3Country().equals(mrzResult.getNationality())) {
                                        idDocument.setNationality(mrzResult.getNationality().equals("CHN") ? mrzResult.getNationality() : CommonUtils.sanitizeText(locale.getDisplayName()));
                                    }
                                }
                            } else {
                                showReadError();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    saveIdentityImage(result.getFullDocumentImage());
                    // ID1 and ID2 cards are filed as IMM13; passports and every other MRTD type
                    // are filed as passports.
                    switch (mrzResult.getDocumentType()) {
                        case MRTD_TYPE_ID1_CARD:
                        case MRTD_TYPE_ID2_CARD:
                            idDocument.setDocumentType(DocumentType.IMM13);
                            scanResult.setImm13(idDocument);
                            break;
                        case MRTD_TYPE_PASSPORT:
                            idDocument.setDocumentType(DocumentType.PASSPORT);
                            scanResult.setPassport(idDocument);
                            break;
                        default:
                            idDocument.setDocumentType(DocumentType.PASSPORT);
                            scanResult.setPassport(idDocument);
                    }
                }
            } else if (recognizer instanceof BarcodeRecognizer) {
                BarcodeRecognizer.Result result = ((BarcodeRecognizer)recognizer).getResult();
                if (result.getResultState() == Recognizer.Result.State.Valid) {
                    try {
                        idDocument
                            .setDocumentType(DocumentType.BARCODE)
                            .setBarcode(result.getStringData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    scanResult.setBarcode(idDocument);
                }
            }
        }

        // Without a callback the results and the saved image are still produced, but nothing is
        // delivered and no progress dialog is shown.
        if (callback != null) {
            DialogUtils.ProgressHelper.showProgress(activity);
            // The no-argument Handler binds to the calling thread's Looper, so processResults must
            // be called on a thread that has one, normally the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.ProgressHelper.dismissProgress();
                    // Image bytes go out only for identity documents whose type was set; barcodes
                    // and documents that failed validation get only the ScanResult.
                    if (idDocument.getDocumentType() != null && !idDocument.getDocumentType().equals(DocumentType.BARCODE)) {
                        callback.onIdentityImage(ImageStorage.readFileBytes(identityImagePath));
                    }
                    callback.onScanResult(scanResult);
                }
            }, 1000);
        }
    }

    /**
     * Any failure, including a null image or a failed conversion, is printed and swallowed; the
     * file from an earlier scan, if any, is then left in place.
     */
    public void saveIdentityImage(Image image) {
        try {
            Bitmap bitmap = image.convertToBitmap();
            ImageStorage.saveBitmap(identityImagePath, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
