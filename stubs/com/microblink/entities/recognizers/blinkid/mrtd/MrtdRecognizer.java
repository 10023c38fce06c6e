// Stand-in for the scanner SDK's MRZ document recognizer.
package com.microblink.entities.recognizers.blinkid.mrtd;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.image.Image;

public class MrtdRecognizer extends Recognizer<MrtdRecognizer.Result> {
    public MrtdRecognizer() { super(new Result(Result.State.Empty)); }

    /**
     * Empty body, unlike the SDK, where this chooses whether results with failed MRZ checksums are
     * returned.
     */
    public void setAllowUnverifiedResults(boolean allow) { }

    public static class Result extends Recognizer.Result {
        private MrzResult mrzResult;
        private Image fullDocumentImage;

        public Result(State resultState) { super(resultState); }

        public MrzResult getMrzResult() { return mrzResult; }
        public Result setMrzResult(MrzResult mrzResult) { this.mrzResult = mrzResult; return this; }
        public Image getFullDocumentImage() { return fullDocumentImage; }
        public Result setFullDocumentImage(Image fullDocumentImage) { this.fullDocumentImage = fullDocumentImage; return this; }
    }
}
