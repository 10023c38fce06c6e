// Stand-in for the scanner SDK's barcode recognizer.
package com.microblink.entities.recognizers.blinkbarcode.barcode;

import com.microblink.entities.recognizers.Recognizer;

public class BarcodeRecognizer extends Recognizer<BarcodeRecognizer.Result> {
    public BarcodeRecognizer() { super(new Result(Result.State.Empty)); }

    /**
     * These setters do nothing; in the Microblink SDK they enable each barcode type for scanning.
     */
    public void setScanCode39(boolean scan) { }
    public void setScanCode128(boolean scan) { }
    public void setScanInverse(boolean scan) { }
    public void setScanAztecCode(boolean scan) { }
    public void setScanDataMatrix(boolean scan) { }
    public void setScanEan13(boolean scan) { }
    public void setScanEan8(boolean scan) { }
    public void setScanItf(boolean scan) { }
    public void setScanPdf417(boolean scan) { }
    public void setScanQrCode(boolean scan) { }
    public void setScanUpca(boolean scan) { }
    public void setScanUpce(boolean scan) { }

    public static class Result extends Recognizer.Result {
        private String stringData;

        public Result(State resultState) { super(resultState); }

        public String getStringData() { return stringData; }
        public Result setStringData(String stringData) { this.stringData = stringData; return this; }
    }
}
