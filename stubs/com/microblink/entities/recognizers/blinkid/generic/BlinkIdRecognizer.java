// Stand-in for the scanner SDK's generic ID card recognizer.
package com.microblink.entities.recognizers.blinkid.generic;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.blinkid.DateResult;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.image.Image;

public class BlinkIdRecognizer extends Recognizer<BlinkIdRecognizer.Result> {
    public BlinkIdRecognizer() { super(new Result(Result.State.Empty)); }

    /**
     * Ignored here; the SDK uses it to set the resolution of the returned document image.
     */
    public void setFullDocumentImageDpi(int dpi) { }

    public static class Result extends Recognizer.Result {
        private ClassInfo classInfo;
        private String documentNumber, fullName, address;
        private Image fullDocumentImage;
        private DateResult dateOfBirth;
        private String nationality, sex, personalIdNumber;

        public Result(State resultState) { super(resultState); }

        public ClassInfo getClassInfo() { return classInfo; }
        /**
         * Results are filled through these setters here, while in the SDK the recognizer fills
         * them during scanning.
         */
        public Result setClassInfo(ClassInfo classInfo) { this.classInfo = classInfo; return this; }
        public String getDocumentNumber() { return documentNumber; }
        public Result setDocumentNumber(String documentNumber) { this.documentNumber = documentNumber; return this; }
        public String getFullName() { return fullName; }
        public Result setFullName(String fullName) { this.fullName = fullName; return this; }
        public String getAddress() { return address; }
        public Result setAddress(String address) { this.address = address; return this; }
        public Image getFullDocumentImage() { return fullDocumentImage; }
        public Result setFullDocumentImage(Image fullDocumentImage) { this.fullDocumentImage = fullDocumentImage; return this; }
        public DateResult getDateOfBirth() { return dateOfBirth; }
        public Result setDateOfBirth(DateResult dateOfBirth) { this.dateOfBirth = dateOfBirth; return this; }
        public String getNationality() { return nationality; }
        public Result setNationality(String nationality) { this.nationality = nationality; return this; }
        public String getSex() { return sex; }
        public Result setSex(String sex) { this.sex = sex; return this; }
        public String getPersonalIdNumber() { return personalIdNumber; }
        public Result setPersonalIdNumber(String personalIdNumber) { this.personalIdNumber = personalIdNumber; return this; }
    }
}
