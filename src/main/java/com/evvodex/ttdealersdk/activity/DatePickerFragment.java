/*
 * Opens a date dialog for the date of birth kept on SIMRegistrationAutoActivity, which must be the
 * hosting activity or the casts throw. The dialog starts on the stored dob when it parses as
 * yyyy-MM-dd, otherwise on today. The picked date is written back to dob in that same format and
 * shown on btnDob, so the next opening starts from it.
 */
package com.evvodex.ttdealersdk.activity;

import android.app.*;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.text.*;
import java.util.*;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SIMRegistrationAutoActivity registration = (SIMRegistrationAutoActivity) requireActivity();
        Calendar calendar = Calendar.getInstance();
        if (registration.dob != null) {
            try {
                // A dob that fails to parse is only logged, and the dialog falls back to today's
                // date.
                calendar.setTime(format.parse(registration.dob));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return new DatePickerDialog(registration, this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        SIMRegistrationAutoActivity registration = (SIMRegistrationAutoActivity) requireActivity();
        // DatePickerDialog and GregorianCalendar both count months from zero, so month passes
        // straight through; e.g. (1990, 2, 5) formats as 1990-03-05.
        registration.dob = format.format(new GregorianCalendar(year, month, dayOfMonth).getTime());
        registration.btnDob.setText(registration.dob);
    }
}
