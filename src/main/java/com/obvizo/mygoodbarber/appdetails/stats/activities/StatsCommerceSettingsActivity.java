/*
 * Lets the user pick one statistics period from a fixed list, or a custom from/to range, and hands
 * the pick back to the screen that launched it. The current pick lives in choice, the last
 * non-custom pick in lastChoice, and the custom range in from and to. Click handlers change these
 * fields and refreshUI redraws checkmarks and date labels from them. The nested DatePickerFragment
 * collects a date under the tag "from" or "to" and calls setFromDate or setToDate, which keep the
 * range at least one day wide. Both Done and back leave through navigateUp, which writes the
 * result extras.
 */
package com.obvizo.mygoodbarber.appdetails.stats.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.stats.data.StatsPeriodSettingsData;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Screen showing Period settings of Commerce Statistics.
 */

public class StatsCommerceSettingsActivity extends FragmentActivity{

    /**
     * Passed to setResult in navigateUp, so the caller receives 5446 as the result code.
     */
    public final int RESULT_OK = 5446;

    private StatsPeriodSettingsData.Period choice = StatsPeriodSettingsData.Period.DAYS7;
    /**
     * Set by the field initializer, before onCreate reads the intent. A screen opened with CUSTOM
     * therefore keeps DAYS7 as its fallback until the user taps another option.
     */
    private StatsPeriodSettingsData.Period lastChoice = choice;

    private View mViewCustomPeriod;
    private View mViewCurrentWeek;
    private View mViewPreviousWeek;
    private View mViewLast7days;
    private View mViewCurrentMonth;
    private View mViewPreviousMonth;
    private View mViewLast30days;
    private View mViewCurrentYear;
    private View mViewPreviousYear;
    private Calendar from;
    private Calendar to;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mygb_stats_commerce_settings);

        UiUtils.setStatusBarColor(this);

        Intent intent = getIntent();
        // The same extra keys are written back by navigateUp, so the caller reads its result with
        // the keys it sent.
        StatsPeriodSettingsData.Period newChoice = (StatsPeriodSettingsData.Period) intent.getSerializableExtra("mygb.CHOICE");
        if(newChoice != null)
        {
            choice = newChoice;
            if(choice == StatsPeriodSettingsData.Period.CUSTOM)
            {
                from = (Calendar) intent.getSerializableExtra("mygb.FROM");
                to = (Calendar) intent.getSerializableExtra("mygb.TO");
                // These run before refreshUI and set the labels early. refreshUI repeats the calls
                // at the end of initPeriodOptions.
                displayFromDate(true);
                displayToDate(true);
            }
        }

        TextView title = (TextView) findViewById(R.id.navbar_title_text);
        title.setText(UiUtils.beautifyNavbarString(getString(R.string.stats_settings)));
        UiUtils.beautifyNavbarTitle(title);

        LinearLayout rightBtn = (LinearLayout)findViewById(R.id.navbar_button_right);
        UiUtils.prepareNavbarButton(rightBtn, -1, R.string.button_done);
        rightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                navigateUp();
            }
        });

        // Returning false leaves the event unconsumed, so the click listener still fires. The view
        // dims on press and is restored on release or cancel.
        rightBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        UiUtils.alphaDimLow(v);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        UiUtils.alphaDimHi(v);
                        break;
                    }
                }

                return false;
            }
        });

        mViewCustomPeriod  = findViewById(R.id.stats_settings_custom);
        mViewCurrentWeek   = findViewById(R.id.stats_settings_current_week);
        mViewPreviousWeek  = findViewById(R.id.stats_settings_previous_week);
        mViewLast7days     = findViewById(R.id.stats_settings_last_7days);
        mViewCurrentMonth  = findViewById(R.id.stats_settings_current_month);
        mViewPreviousMonth = findViewById(R.id.stats_settings_previous_month);
        mViewLast30days    = findViewById(R.id.stats_settings_last_30days);
        mViewCurrentYear   = findViewById(R.id.stats_settings_current_year);
        mViewPreviousYear  = findViewById(R.id.stats_settings_previous_year);

        // Only the custom row's check icon is replaced here. The other rows use whatever their
        // layout supplies.
        ImageView view = (ImageView)mViewCustomPeriod.findViewById(R.id.stats_settings_check);

        view.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.mygb_checkmark_black));

        initPeriodOptions();
    }

    private void initPeriodOptions()
    {
        ((TextView)mViewCurrentWeek.findViewById(R.id.stats_period_label)).setText(getResources().getString(R.string.commerce_stats_period_current_week));
        ((TextView)mViewPreviousWeek.findViewById(R.id.stats_period_label)).setText(getResources().getString(R.string.commerce_stats_period_previous_week));
        ((TextView)mViewLast7days.findViewById(R.id.stats_period_label)).setText(getResources().getString(R.string.stats_7_days));

        ((TextView)mViewCurrentMonth.findViewById(R.id.stats_period_label)).setText(getResources().getString(R.string.stats_this_month));
        ((TextView)mViewPreviousMonth.findViewById(R.id.stats_period_label)).setText(getResources().getString(R.string.stats_last_month));
        ((TextView)mViewLast30days.findViewById(R.id.stats_period_label)).setText(getResources().getString(R.string.stats_30_days));

        ((TextView)mViewCurrentYear.findViewById(R.id.stats_period_label)).setText(getResources().getString(R.string.commerce_stats_period_current_year));
        ((TextView)mViewPreviousYear.findViewById(R.id.stats_period_label)).setText(getResources().getString(R.string.commerce_stats_period_previous_year));

        mViewCurrentWeek.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Saving the old pick before overwriting it gives navigateUp something to fall
                // back to if a custom range is later left incomplete.
                lastChoice = choice;
                choice = StatsPeriodSettingsData.Period.CURRENT_WEEK;
                refreshUI();
            }
        });

        mViewPreviousWeek.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                lastChoice = choice;
                choice = StatsPeriodSettingsData.Period.PREVIOUS_WEEK;
                refreshUI();
            }
        });

        mViewLast7days.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                lastChoice = choice;
                choice = StatsPeriodSettingsData.Period.DAYS7;
                refreshUI();
            }
        });

        mViewCurrentMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                lastChoice = choice;
                choice = StatsPeriodSettingsData.Period.CURRENT_MONTH;
                refreshUI();
            }
        });

        mViewPreviousMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                lastChoice = choice;
                choice = StatsPeriodSettingsData.Period.LASTMONTH;
                refreshUI();
            }
        });

        mViewLast30days.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                lastChoice = choice;
                choice = StatsPeriodSettingsData.Period.DAYS30;
                refreshUI();
            }
        });

        mViewCurrentYear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                lastChoice = choice;
                choice = StatsPeriodSettingsData.Period.CURRENT_YEAR;
                refreshUI();
            }
        });

        mViewPreviousYear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                lastChoice = choice;
                choice = StatsPeriodSettingsData.Period.PREVIOUS_YEAR;
                refreshUI();
            }
        });

        mViewCustomPeriod.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Tapping custom while it is already selected leaves lastChoice alone. Otherwise
                // lastChoice would become CUSTOM, and navigateUp would lose the last real period
                // to fall back to.
                if(choice != StatsPeriodSettingsData.Period.CUSTOM)
                    lastChoice = choice;
                choice = StatsPeriodSettingsData.Period.CUSTOM;
                refreshUI();
            }
        });

        // Draws the initial checkmark for the choice taken from the intent, or DAYS7 if none was
        // sent.
        refreshUI();
    }

    @Override
    public void onBackPressed()
    {
        navigateUp();
    }

    private void navigateUp()
    {
        // Extras go onto the launching intent itself, overwriting the keys it arrived with.
        Intent intent = getIntent();
        if(choice == StatsPeriodSettingsData.Period.CUSTOM)
        {
            // A custom range is returned only when both ends are set. With one end missing, the
            // caller gets lastChoice instead. For example, DAYS30, then custom with only "from"
            // picked, returns DAYS30.
            if(from != null && to != null)
            {
                intent.putExtra("mygb.CHOICE", choice);
                intent.putExtra("mygb.FROM", from);
                intent.putExtra("mygb.TO", to);
            } else
                intent.putExtra("mygb.CHOICE", lastChoice);
        } else
            intent.putExtra("mygb.CHOICE", choice);

        setResult(RESULT_OK, intent);
        super.finish();

        // Applied after finish so the exit animation replaces the default one for this close.
        UiUtils.popOutTransition(this);
    }

    private void refreshUI()
    {
        // Each row compares against a different Period, so at most one of these checks is visible.
        mViewCurrentWeek.findViewById(R.id.stats_settings_check).setVisibility(choice == StatsPeriodSettingsData.Period.CURRENT_WEEK ? View.VISIBLE : View.INVISIBLE);
        mViewPreviousWeek.findViewById(R.id.stats_settings_check).setVisibility(choice == StatsPeriodSettingsData.Period.PREVIOUS_WEEK ? View.VISIBLE : View.INVISIBLE);
        mViewLast7days.findViewById(R.id.stats_settings_check).setVisibility(choice == StatsPeriodSettingsData.Period.DAYS7 ? View.VISIBLE : View.INVISIBLE);

        mViewCurrentMonth.findViewById(R.id.stats_settings_check).setVisibility(choice == StatsPeriodSettingsData.Period.CURRENT_MONTH ? View.VISIBLE : View.INVISIBLE);
        mViewPreviousMonth.findViewById(R.id.stats_settings_check).setVisibility(choice == StatsPeriodSettingsData.Period.LASTMONTH ? View.VISIBLE : View.INVISIBLE);
        mViewLast30days.findViewById(R.id.stats_settings_check).setVisibility(choice == StatsPeriodSettingsData.Period.DAYS30 ? View.VISIBLE : View.INVISIBLE);

        mViewCurrentYear.findViewById(R.id.stats_settings_check).setVisibility(choice == StatsPeriodSettingsData.Period.CURRENT_YEAR ? View.VISIBLE : View.INVISIBLE);
        mViewPreviousYear.findViewById(R.id.stats_settings_check).setVisibility(choice == StatsPeriodSettingsData.Period.PREVIOUS_YEAR ? View.VISIBLE : View.INVISIBLE);

        if(choice == StatsPeriodSettingsData.Period.CUSTOM)
        {
            mViewCustomPeriod.findViewById(R.id.stats_settings_check).setVisibility(View.VISIBLE);
            // The range block is GONE rather than INVISIBLE for fixed periods, so it takes no
            // space. The date labels inside still hide themselves while their date is null.
            findViewById(R.id.from_to).setVisibility(View.VISIBLE);
            displayFromDate(true);
            displayToDate(true);
        }
        else
        {
            mViewCustomPeriod.findViewById(R.id.stats_settings_check).setVisibility(View.INVISIBLE);
            findViewById(R.id.from_to).setVisibility(View.GONE);
            displayFromDate(false);
            displayToDate(false);
        }
    }

    /**
     * Takes a View so it can be bound as a click handler. The latest allowed "from" date is the
     * day before "to", or the day before today when no "to" exists.
     */
    public void showFromDatePicker(View v)
    {
        DatePickerFragment fragment = new DatePickerFragment();
        if(to != null)
        {
            // Rebuilding from year, month and day drops the time of day, so the limit is midnight.
            // For example, "to" on day 10 gives a maximum of day 9.
            Calendar maxDate = new GregorianCalendar(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
            // should be at least one day before "to" date
            maxDate.add(Calendar.DAY_OF_MONTH, -1);
            fragment.setMaxDate(maxDate);
        }
        else
        {
            Calendar today = Calendar.getInstance();
            Calendar maxDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            // should be at least one day before today
            maxDate.add(Calendar.DAY_OF_MONTH, -1);
            fragment.setMaxDate(maxDate);
        }
        // This fixed earliest date applies only to "from". The "to" picker is bounded below by
        // "from" alone.
        fragment.setMinDate(new GregorianCalendar(2012, Calendar.JANUARY, 1));

        if(from != null)
        {
            // Passed by reference. onCreateDialog only reads fields from it and does not change
            // it.
            fragment.setDefaultDate(from);
        }
        fragment.show(getSupportFragmentManager(), "from");
    }

    public void showToDatePicker(View v)
    {
        DatePickerFragment fragment = new DatePickerFragment();
        // With no "from" set, no lower limit is applied. Any past date up to now can be picked.
        if(from != null)
        {
            // Midnight of the "from" day plus one day, so "from" of 9 March allows 10 March at
            // the earliest.
            Calendar minDate = new GregorianCalendar(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
            // should be at least one day after "from" date
            minDate.add(Calendar.DAY_OF_MONTH, 1);
            fragment.setMinDate(minDate);
        }
        if(to != null)
        {
            fragment.setDefaultDate(to);
        }
        // The upper limit is the current moment, including the time of day. Today is therefore the
        // latest pickable "to" day.
        fragment.setMaxDate(Calendar.getInstance());
        fragment.show(getSupportFragmentManager(), "to");
    }

    public void setFromDate(int year, int month, int day)
    {
        // A fresh calendar at midnight of the picked day. The month is zero-based, as
        // DatePickerDialog supplies it.
        from = new GregorianCalendar(year, month, day);
        displayFromDate(true);
        // If there is no "to" date, use the current date
        if(to == null)
        {
            // Unlike a picked date, this keeps the current time of day, and the label still shows
            // only the date.
            to = Calendar.getInstance(Locale.getDefault());
            displayToDate(true);
        }
    }

    public void setToDate(int year, int month, int day)
    {
        to = new GregorianCalendar(year, month, day);
        displayToDate(true);
        // If there is not "from" date, create one day before
        if(from == null)
        {
            from = new GregorianCalendar(year, month, day);
            // Calendar.add rolls across month and year boundaries. A "to" on day 1 of a month
            // gives a "from" on the last day of the previous month.
            from.add(Calendar.DAY_OF_MONTH, -1);
            displayFromDate(true);
        }
    }

    /**
     * Hides the label when asked to, or when the date is still null. Otherwise it shows the "From"
     * string, a colon, and the short local form of the date.
     */
    public void displayFromDate(boolean isVisible)
    {
        TextView dateText = (TextView) findViewById(R.id.from_date_text);

        if(!isVisible || from == null)
        {
            dateText.setVisibility(View.GONE);
        }
        else
        {
            String newDate = getString(R.string.button_from);
            newDate += ": " + UiUtils.toLocalShortDate(from, this);

            dateText.setText(newDate);
            dateText.setVisibility(View.VISIBLE);
        }
    }

    public void displayToDate(boolean isVisible)
    {
        TextView dateText = (TextView) findViewById(R.id.to_date_text);

        if(!isVisible || to == null)
        {
            dateText.setVisibility(View.GONE);
        }
        else
        {
            String newDate = getString(R.string.button_to);
            newDate += ": " + UiUtils.toLocalShortDate(to, this);

            dateText.setText(newDate);
            dateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A date dialog held to optional bounds. Its tag ("from" or "to") decides which setter of the
     * host activity receives the pick. It casts getActivity() to StatsCommerceSettingsActivity, so
     * it works only when shown from that screen.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        private Calendar defaultDate;
        private Calendar maxDate;
        private Calendar minDate;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Without a default, the dialog opens on the current day.
            if(defaultDate == null)
                defaultDate = Calendar.getInstance();

            int year = defaultDate.get(Calendar.YEAR);
            int month = defaultDate.get(Calendar.MONTH);
            int day = defaultDate.get(Calendar.DAY_OF_MONTH);

            // Opens on the maximum instead of a default that lies past it. For example, with today
            // as the default and a maximum of yesterday, the dialog starts on yesterday.
            if(maxDate != null && defaultDate.after(maxDate))
            {
                year = maxDate.get(Calendar.YEAR);
                month = maxDate.get(Calendar.MONTH);
                day = maxDate.get(Calendar.DAY_OF_MONTH);
            }

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day) {
                @Override
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                    // Moving the wheel beyond a bound snaps it back to that bound. The minimum is
                    // checked second, so it wins when both bounds are crossed.
                    if (maxDate != null && isAfterMaxDate(year, month, day)) {
                        view.updateDate(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
                    }
                    if (minDate != null && isBeforeMinDate(year, month, day)) {
                        view.updateDate(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));
                    }
                }
            };

            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            // The tag is the one passed to show() in showFromDatePicker or showToDatePicker.
            if(getTag().equals("from"))
            {
                ((StatsCommerceSettingsActivity)getActivity()).setFromDate(year, month, day);
            }
            else
            {
                ((StatsCommerceSettingsActivity)getActivity()).setToDate(year, month, day);
            }
        }

        public void setDefaultDate(Calendar date)
        {
            defaultDate = date;
        }

        public void setMaxDate(Calendar date)
        {
            maxDate = date;
        }

        public void setMinDate(Calendar date)
        {
            minDate = date;
        }

        /**
         * Compares year, then month, then day, moving to the next field only on a tie. For
         * example, with equal year and month and day 10 against a maximum of 9, the result is
         * true. Equal dates count as within range. maxDate must be non-null; the caller checks
         * this first.
         */
        public boolean isAfterMaxDate(int year, int month, int day) {
            int maxYear = maxDate.get(Calendar.YEAR);
            int maxMonth = maxDate.get(Calendar.MONTH);
            int maxDay = maxDate.get(Calendar.DAY_OF_MONTH);

            if (year > maxYear) return true;
            if (year == maxYear) {
                if (month > maxMonth) return true;
                if (month == maxMonth) {
                    if (day > maxDay) return true;
                }
            }
            return false;
        }

        /**
         * The mirror of isAfterMaxDate. Year, then month, then day are compared, with ties passed
         * down. A date equal to minDate is not "before". minDate must be non-null.
         */
        public boolean isBeforeMinDate(int year, int month, int day) {
            int minYear = minDate.get(Calendar.YEAR);
            int minMonth = minDate.get(Calendar.MONTH);
            int minDay = minDate.get(Calendar.DAY_OF_MONTH);

            if (year < minYear) return true;
            if (year == minYear) {
                if (month < minMonth) return true;
                if (month == minMonth) {
                    if (day < minDay) return true;
                }
            }
            return false;
        }
    }
}
