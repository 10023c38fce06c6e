// Stand-in for the scanner SDK's barcode recognizer: keeps the chosen symbologies and a result handed in from outside.
package com.microblink.entities.recognizers.blinkbarcode.barcode;

import com.microblink.entities.recognizers.Recognizer;

public class BarcodeRecognizer extends Recognizer<BarcodeRecognizer.Result> {
    private boolean scanCode39;
    private boolean scanCode128;
    private boolean scanInverse;
    private boolean scanAztecCode;
    private boolean scanDataMatrix;
    private boolean scanEan13;
    private boolean scanEan8;
    private boolean scanItf;
    private boolean scanPdf417;
    private boolean scanQrCode;
    private boolean scanUpca;
    private boolean scanUpce;

    public BarcodeRecognizer() {
        super(new Result(Result.State.Empty));
    }

    public void setScanCode39(boolean scan) {
        scanCode39 = scan;
    }

    public void setScanCode128(boolean scan) {
        scanCode128 = scan;
    }

    /** Also read light codes on a dark background. */
    public void setScanInverse(boolean scan) {
        scanInverse = scan;
    }

    public void setScanAztecCode(boolean scan) {
        scanAztecCode = scan;
    }

    public void setScanDataMatrix(boolean scan) {
        scanDataMatrix = scan;
    }

    public void setScanEan13(boolean scan) {
        scanEan13 = scan;
    }

    public void setScanEan8(boolean scan) {
        scanEan8 = scan;
    }

    public void setScanItf(boolean scan) {
        scanItf = scan;
    }

    public void setScanPdf417(boolean scan) {
        scanPdf417 = scan;
    }

    public void setScanQrCode(boolean scan) {
        scanQrCode = scan;
    }

    public void setScanUpca(boolean scan) {
        scanUpca = scan;
    }

    public void setScanUpce(boolean scan) {
        scanUpce = scan;
    }

    /** The decoded barcode text; the setter is stand-in only and returns this. */
    public static class Result extends Recognizer.Result {
        private String stringData;

        public Result(State resultState) {
            super(resultState);
        }

        public String getStringData() {
            return stringData;
        }

        public Result setStringData(String stringData) {
            this.stringData = stringData;
            return this;
        }
    }
}
