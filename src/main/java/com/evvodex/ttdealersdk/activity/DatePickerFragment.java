package com.evvodex.ttdealersdk.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date of birth picker for SIMRegistrationAutoActivity. It opens at the activity's current dob
 * (today when none is set) and writes the chosen date as "yyyy-MM-dd" into the activity's dob
 * field and DOB button.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SIMRegistrationAutoActivity registration = (SIMRegistrationAutoActivity) requireActivity();
        Calendar calendar = Calendar.getInstance();
        if (registration.dob != null) {
            try {
                calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(registration.dob));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return new DatePickerDialog(registration, this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        String date = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(calendar.getTime());

        SIMRegistrationAutoActivity registration = (SIMRegistrationAutoActivity) requireActivity();
        registration.dob = date;
        registration.btnDob.setText(date);
    }
}
