/*
 * Static helpers that check and convert input strings, mostly ID numbers. An ID's first six
 * characters are read as a two-digit year, a month and a day, and its last character decides
 * gender. isValidBirthDate and getBirthDateFromId both pass the two-digit year through
 * parseTwoDigitYear, which gives a full year no later than now. The other helpers check phone
 * numbers, names and digit strings, clean and reformat text, and read Android resources and
 * connectivity. No state is kept between calls.
 */
package com.evvodex.ttdealersdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Common validations.
 */
public class CommonUtils {

    /**
     * Reads the first six characters as yyMMdd: "850317…" gives day 17, month 3 and year 85, which
     * parseTwoDigitYear turns into the full year. The check passes only for day 1–31, month 1–12
     * and a year after 1900 and not after currentYear. The day is not checked against the month,
     * so "850231" passes. A non-digit day or month, or input shorter than six characters, throws
     * before the try block. Only failures in the year conversion return false.
     */
    public static boolean isValidBirthDate(String nric, int currentYear) {
        String strBirthDate;
        String day, month;
        int intYear, intMonth, intDay;
        strBirthDate = nric.substring(0, 6);
        day = strBirthDate.substring(4, 6);
        intDay = Integer.parseInt(day);
        month = strBirthDate.substring(2, 4);
        intMonth = Integer.parseInt(month);
        String twoDigitYear = strBirthDate.substring(0, 2);
        try {
            Date yearDate = parseTwoDigitYear(twoDigitYear);

            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            String yearFullDate = yearFormat.format(yearDate);
            intYear = Integer.parseInt(yearFullDate);

            return intDay > 0 && intDay <= 31 && intMonth > 0 && intMonth <= 12 && intYear > 1900 && intYear <= currentYear;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True for 10- or 11-character strings that start with "01"; the remaining characters are not
     * checked.
     */
    public static boolean isMobileNumber(String phoneNumber) {
        return (phoneNumber.length() == 10 || phoneNumber.length() == 11)
                && phoneNumber.charAt(0) == '0' && phoneNumber.charAt(1) == '1';
    }

    /**
     * Upper-cases the text, then replaces each digit with a letter, one digit at a time. Both 3
     * and 8 become B, and letters already present stay, so the result cannot be mapped back. Null
     * input throws inside the try and returns "".
     */
    public static String obfuscateDigits(String stringToObfuscate) {
        try {
            stringToObfuscate = stringToObfuscate.toUpperCase();
            stringToObfuscate = stringToObfuscate.replaceAll("0", "O");
            stringToObfuscate = stringToObfuscate.replaceAll("1", "I");
            stringToObfuscate = stringToObfuscate.replaceAll("2", "Z");
            stringToObfuscate = stringToObfuscate.replaceAll("3", "B");
            stringToObfuscate = stringToObfuscate.replaceAll("4", "A");
            stringToObfuscate = stringToObfuscate.replaceAll("5", "S");
            stringToObfuscate = stringToObfuscate.replaceAll("6", "E");
            stringToObfuscate = stringToObfuscate.replaceAll("7", "T");
            stringToObfuscate = stringToObfuscate.replaceAll("8", "B");
            stringToObfuscate = stringToObfuscate.replaceAll("9", "Q");
            return stringToObfuscate;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Names that are not ID names may contain letters, spaces and , . @ / ' -, while ID names may
     * contain only letters and spaces. The pattern is anchored and uses *, so the empty string
     * matches.
     */
    public static boolean isValidName(boolean isIDName, String name) {
        Pattern chars;
        if (!isIDName) {
            chars = Pattern.compile("^[A-Za-z,.@/ '-]*$");
        } else {
            chars = Pattern.compile("^[A-Za-z ]*$");
        }
        return chars.matcher(name.toUpperCase()).find();
    }

    /**
     * The "yy" pattern puts the year within 80 years before and 20 years after now. A parsed year
     * that lies in the future is moved back 100 years, so the result falls within the 100 years up
     * to now. Text that doesn't parse returns null, and the callers' format call then throws
     * inside their own try.
     */
    public static Date parseTwoDigitYear(String twoDigitYearString) {
        Date yearDate = null;
        try {
            SimpleDateFormat twoDigityearFormat = new SimpleDateFormat("yy", Locale.getDefault());
            yearDate = twoDigityearFormat.parse(twoDigitYearString);
            Calendar yearTemplate = Calendar.getInstance();
            yearTemplate.setTime(yearDate);
            if (yearTemplate.after(Calendar.getInstance())) {
                // 'yy' parsing placed the year in the future
                yearTemplate.add(Calendar.YEAR, -100); // correct the year by 100 years
                return yearTemplate.getTime();
            } else {
                return yearDate;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return yearDate;
        }
    }

    /**
     * Removes every character other than ASCII letters, digits, space, comma and period, then
     * trims: " a-b! " becomes "ab".
     */
    public static String sanitizeText(String text) {
        return text.replaceAll("[^a-zA-Z0-9 ,.]", "").trim();
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static <T> boolean hasItems(List<T> list) {
        return list != null && list.size() > 0;
    }

    /**
     * Looks up a string resource named by code. When none exists (id 0) the code itself is
     * returned, so callers may pass either a resource name or literal text.
     */
    public static String getLocalizedString(Context context, String code) {
        int resId = context.getResources().getIdentifier(code, "string", context.getPackageName());

        if (resId == 0)
            return code;

        return context.getString(resId);
    }

    /**
     * A network that is still connecting counts as available. Any exception while reading the
     * service gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return false;
            }
            return activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requires exactly 12 characters, all ASCII digits. Null input throws out of the method.
     */
    public static boolean isTwelveDigits(String value) {
        try {
            if (value.length() != 12) {
                return false;
            }
            return value.matches("[0-9]+");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isNumeric(String value) {
        try {
            return value.matches("[0-9]+");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Because the pattern uses *, the empty string passes here, unlike in isNumeric, which uses +.
     */
    public static boolean isAlphanumeric(String value) {
        try {
            return value.matches("[a-zA-Z0-9]*$");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An odd last digit gives "MALE", anything else "FEMALE". Character.getNumericValue returns -1
     * for characters with no numeric value, and -1 % 2 is -1, so such characters give "FEMALE". An
     * empty string throws.
     */
    public static String getGenderFromId(String idNumber) {
        String stFinalLetter = String.valueOf(idNumber.charAt(idNumber.length() - 1));
        int intFinalLetter = Character.getNumericValue(stFinalLetter.charAt(0));
        return (intFinalLetter % 2) == 1 ? "MALE" : "FEMALE";
    }

    /**
     * Splits the input like isValidBirthDate, but the year must be above the current year minus
     * 100 and at most the current year minus 12. On a match, year 1985, month 3, day 7 form
     * "1985-3-7", which is parsed and reformatted to "1985-03-07". The default parser is lenient,
     * so "1985-2-31" rolls over to "1985-03-03". When a check fails, the raw first six characters
     * are returned; "" is returned only on an exception.
     */
    public static String getBirthDateFromId(String nric) {
        String strBirthDate, day, month;
        int intYear, intMonth, intDay;
        strBirthDate = nric.substring(0, 6);
        day = strBirthDate.substring(4, 6);
        intDay = Integer.parseInt(day);
        month = strBirthDate.substring(2, 4);
        intMonth = Integer.parseInt(month);

        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat currentYearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        int maxAgeYear = Integer.parseInt(currentYearFormat.format(c.getTime())) - 100; // younger than 100 years
        int minAgeYear = Integer.parseInt(currentYearFormat.format(c.getTime())) - 12; // at least 12 years old
        String twoDigitYear = strBirthDate.substring(0, 2);
        try {
            Date yearDate = parseTwoDigitYear(twoDigitYear);

            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            String yearFullDate = yearFormat.format(yearDate);
            intYear = Integer.parseInt(yearFullDate);

            if (intDay > 0 && intDay <= 31 && intMonth > 0 && intMonth <= 12 && intYear > maxAgeYear && intYear <= minAgeYear) {
                String tempdate = String.valueOf(intYear) + "-" + String.valueOf(intMonth) + "-" + String.valueOf(intDay);
                Date d1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(tempdate);
                strBirthDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(d1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            strBirthDate = "";
        }
        return strBirthDate;

    }

    /**
     * Strings of 9 to 16 characters are cut to their last eight ("1234567890" becomes "34567890").
     * Shorter or longer strings are returned unchanged.
     */
    public static String trimToLastEight(String targetString) {
        String finalString = targetString;
        if (targetString.length() > 8 && targetString.length() <= 16) {
            finalString = finalString.substring(finalString.length() - 8);
        }
        return finalString;
    }

    /**
     * Maps "M"/"LELAKI" and "F"/"PEREMPUAN", ignoring case, to the Constant values. Any other text
     * passes through unchanged, and null input returns "".
     */
    public static String normalizeGender(String mykadGender) {
        String gender;
        try {
            if (mykadGender.equalsIgnoreCase("M") || mykadGender.equalsIgnoreCase("LELAKI")) {
                gender = Constant.MALE;
            } else if (mykadGender.equalsIgnoreCase("F") || mykadGender.equalsIgnoreCase("PEREMPUAN")) {
                gender = Constant.FEMALE;
            } else {
                gender = mykadGender;
            }
            return gender;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Parses date with the caller's pattern in the default locale and returns it as yyyy-MM-dd.
     * For example, "dd/MM/yyyy" with "07/03/1985" gives "1985-03-07". A bad pattern or date yields
     * "".
     */
    public static String formatDate(String format, String date) {
        String finalDate = "";
        try {
            finalDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new SimpleDateFormat(format).parse(date));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return finalDate;
    }
}
