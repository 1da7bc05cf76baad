/*
 * Second step of scheduling. It shows a 24-hour time picker seeded from the current schedule's
 * hour and minute. On confirmation it writes a new schedule built from the date in its arguments
 * and the picked time, and turns off immediate sending.
 */
package com.obvizo.mygoodbarber.appdetails.push.send.fragments.options;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.mygoodbarber.appdetails.push.send.data.SendPushViewModel;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class OptionsTimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    // -----------------------------------------------------------------
    //  Variables
    // -----------------------------------------------------------------

    private SendPushViewModel sendPushViewModel;
    private int year, month, day;

    // -----------------------------------------------------------------
    //  Dialog Lifecycle
    // -----------------------------------------------------------------

    public OptionsTimePickerDialogFragment() {}

    /**
     * The date is kept in arguments so it is restored if the fragment is recreated.
     */
    public OptionsTimePickerDialogFragment(SendPushViewModel sendPushViewModel, int year, int month, int day) {
        this.sendPushViewModel = sendPushViewModel;
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        setArguments(args);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Taken from the activity, as in the date step; the schedule value must be non-null here.
        sendPushViewModel = ViewModelProviders.of(getActivity()).get(SendPushViewModel.class);
        year = getArguments().getInt("year");
        month = getArguments().getInt("month");
        day = getArguments().getInt("day");
        Calendar c = sendPushViewModel.getPushScheduleLive().getValue();
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);

        return new TimePickerDialog(getActivity(), this, hours, minutes, true);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
        sendPushViewModel.setIsSendNowLive(false);
        // GregorianCalendar uses the device time zone and the zero-based month that the date
        // picker supplied; seconds start at zero.
        sendPushViewModel.setPushSchedule(new GregorianCalendar(year, month, day, hours, minutes));
    }

}
