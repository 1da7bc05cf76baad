/*
 * Date step of the push scheduling flow. It shows a date picker seeded from the view model's
 * current schedule and keeps the chosen day inside bounds stored in the fragment arguments. On
 * confirmation it opens OptionsTimePickerDialogFragment with the picked year, month and day. The
 * caller must build it with the view-model constructor, which creates the arguments bundle, and
 * call setMinDate and setMaxDate before showing it. Because the bounds live in the arguments, they
 * survive the fragment being recreated.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.fragments.options;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;

import java.util.Calendar;

public class OptionsDatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    // -----------------------------------------------------------------
    //  Variables
    // -----------------------------------------------------------------

    private SendPushViewModel sendPushViewModel;
    private Calendar minDate, maxDate;

    // -----------------------------------------------------------------
    //  Dialog Lifecycle
    // -----------------------------------------------------------------

    public OptionsDatePickerDialogFragment() {}

    /**
     * Only this constructor creates arguments; with the empty one, getArguments() is null and the
     * setters have nowhere to store bounds.
     */
    public OptionsDatePickerDialogFragment(SendPushViewModel sendPushViewModel) {
        this.sendPushViewModel = sendPushViewModel;
        setArguments(new Bundle());
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view model is fetched again from the activity, replacing the constructor's value.
        // This means an instance recreated through the empty constructor still has one.
        sendPushViewModel = ViewModelProviders.of(getActivity()).get(SendPushViewModel.class);
        minDate = (Calendar) getArguments().getSerializable("minDate");
        maxDate = (Calendar) getArguments().getSerializable("maxDate");
        // The schedule must already be set in the model; its fields choose the date the picker
        // opens on.
        final Calendar c = sendPushViewModel.getPushScheduleLive().getValue();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day) {

            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                if (isBeforeMinDate(year, month, day)) {
                    updateDate(
                            minDate.get(Calendar.YEAR),
                            minDate.get(Calendar.MONTH),
                            minDate.get(Calendar.DAY_OF_MONTH)
                    );
                } else if (isAfterMaxDate(year, month, day)) {
                    updateDate(
                            maxDate.get(Calendar.YEAR),
                            maxDate.get(Calendar.MONTH),
                            maxDate.get(Calendar.DAY_OF_MONTH)
                    );
                }

            }

            // Compares year, then month, then day, with MONTH zero-based as the picker supplies
            // it. With a bound of year Y, month 2, day 10, picking Y, 2, 9 is before it. Picking
            // Y, 3, 1 is not, because the month decides first.
            public boolean isBeforeMinDate(int year, int month, int day) {
                int minYear = minDate.get(Calendar.YEAR);
                int minMonth = minDate.get(Calendar.MONTH);
                int minDay = minDate.get(Calendar.DAY_OF_MONTH);

                if (year < minYear) {
                    return true;
                } else if (year == minYear) {
                    if (month < minMonth) {
                        return true;
                    } else if (month == minMonth && day < minDay) {
                        return true;
                    }
                }

                return false;
            }

            // Mirror of isBeforeMinDate with the comparisons reversed; a date equal to the bound
            // is allowed.
            public boolean isAfterMaxDate(int year, int month, int day) {
                int maxYear = maxDate.get(Calendar.YEAR);
                int maxMonth = maxDate.get(Calendar.MONTH);
                int maxDay = maxDate.get(Calendar.DAY_OF_MONTH);

                if (year > maxYear) {
                    return true;
                } else if (year == maxYear) {
                    if (month > maxMonth) {
                        return true;
                    } else if (month == maxMonth && day > maxDay) {
                        return true;
                    }
                }

                return false;
            }

        };
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Opens the time step only while the picker view is still on screen.
        if (view.isShown()) {
            // Year, month and day travel in the time picker's arguments, so the final schedule
            // joins this date with the chosen time.
            DialogFragment timePickerDialog = new OptionsTimePickerDialogFragment(sendPushViewModel, year, month, day);
            timePickerDialog.show(getFragmentManager(), "timePicker");
        }
    }

    public void setMinDate(Calendar minDate) {
        getArguments().putSerializable("minDate", minDate);
    }

    public void setMaxDate(Calendar maxDate) {
        getArguments().putSerializable("maxDate", maxDate);
    }

}
