/*
 * Holds the period chosen for the stats together with the from and to dates derived from it.
 * setPeriod recomputes both dates from the current clock for each preset, so the dates reflect the
 * moment setPeriod was last called, and the constructor applies the 30-day default this way.
 * CUSTOM leaves the stored dates unchanged, and the date setters let a caller store custom bounds
 * afterwards. The period setter always assigns both dates together, while the date setters never
 * change the period.
 */
package com.obvizo.mygoodbarber.appdetails.stats.data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class StatsPeriodSettingsData implements Serializable {
    private Period period;
    private Calendar selectedCustomFromDate;
    private Calendar selectedCustomToDate;
    private final static  Period DEFAULT_PERIOD = Period.DAYS30;


    public enum Period {
        DAYS7,
        DAYS30,
        CURRENT_MONTH,
        LASTMONTH,
        CUSTOM,
        CURRENT_YEAR,
        PREVIOUS_YEAR,
        CURRENT_WEEK,
        PREVIOUS_WEEK;
    }

    public StatsPeriodSettingsData() {
        // A new instance therefore starts with DAYS30 and its computed dates, never with null
        // dates.
        this.setPeriod(DEFAULT_PERIOD);
    }

    public Period getPeriod() {
        return period;
    }

    /**
     * A null period is stored first and then makes the switch throw NullPointerException.
     */
    public void setPeriod(Period period) {
        this.period = period;
        switch (this.period) {
            case DAYS7:
                // The end date is now, including the time of day. The GregorianCalendar built from
                // year, month and day starts at midnight, so run on day 15 at 14:20, the range
                // runs from day 8 at 00:00 to day 15 at 14:20.
                this.selectedCustomToDate = Calendar.getInstance();
                Calendar cal7days = new GregorianCalendar(
                        selectedCustomToDate.get(Calendar.YEAR),
                        selectedCustomToDate.get(Calendar.MONTH),
                        selectedCustomToDate.get(Calendar.DAY_OF_MONTH));
                cal7days.add(Calendar.WEEK_OF_YEAR, -1);
                this.selectedCustomFromDate = cal7days;
                break;
            case DAYS30:
                this.selectedCustomToDate = Calendar.getInstance();
                Calendar cal30days = new GregorianCalendar(
                        selectedCustomToDate.get(Calendar.YEAR),
                        selectedCustomToDate.get(Calendar.MONTH),
                        selectedCustomToDate.get(Calendar.DAY_OF_MONTH));
                // Here too the start is midnight. Run on the 31st of a 31-day month, subtracting
                // 30 days gives the 1st of that month.
                cal30days.add(Calendar.DAY_OF_YEAR, -30);
                this.selectedCustomFromDate = cal30days;
                break;
            case CURRENT_MONTH: //this month
                // Because the start is a clone of now, it keeps the current time of day: run on
                // day 15 at 14:20, the range runs from day 1 at 14:20 to now.
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                this.selectedCustomToDate = calendar;
                Calendar calStartDate = (Calendar) calendar.clone();
                calStartDate.set(Calendar.DAY_OF_MONTH, calStartDate.getActualMinimum(Calendar.DAY_OF_MONTH));
                this.selectedCustomFromDate = calStartDate;
                break;
            case LASTMONTH:
                // Both bounds are built at midnight, so the end is the start of the previous
                // month's last day, not the end of that day.
                Calendar calLastMonthStartDate = Calendar.getInstance();
                Calendar calLastMonthEndDate = new GregorianCalendar(
                        calLastMonthStartDate.get(Calendar.YEAR),
                        calLastMonthStartDate.get(Calendar.MONTH),
                        calLastMonthStartDate.get(Calendar.DAY_OF_MONTH));
                // Adding -1 month clamps the day. Run on the 31st, the date lands on the last
                // valid day of the previous month, and the next line then sets that month's
                // maximum day explicitly.
                calLastMonthEndDate.add(Calendar.MONTH, -1);
                calLastMonthEndDate.set(Calendar.DAY_OF_MONTH, calLastMonthEndDate.getActualMaximum(Calendar.DAY_OF_MONTH));

                Calendar calSubstractedDate = new GregorianCalendar(
                        calLastMonthStartDate.get(Calendar.YEAR),
                        calLastMonthStartDate.get(Calendar.MONTH),
                        calLastMonthStartDate.get(Calendar.DAY_OF_MONTH));
                calSubstractedDate.add(Calendar.MONTH, -1); //gets last month
                calSubstractedDate.set(Calendar.DAY_OF_MONTH, calSubstractedDate.getActualMinimum(Calendar.DAY_OF_MONTH));

                this.selectedCustomFromDate = calSubstractedDate;
                this.selectedCustomToDate = calLastMonthEndDate;
                break;
            case CURRENT_YEAR:
                // The start is cleared to 00:00:00 on the first day of January of the current
                // year, and the end is now.
                Calendar calendarCurrentYear = Calendar.getInstance(Locale.getDefault());
                this.selectedCustomToDate = calendarCurrentYear;
                calStartDate = (Calendar) calendarCurrentYear.clone();
                calStartDate.set(Calendar.DAY_OF_YEAR, calStartDate.getActualMinimum(Calendar.YEAR));
                calStartDate.set(Calendar.MONTH, calStartDate.getActualMinimum(Calendar.MONTH));
                calStartDate.set(Calendar.DAY_OF_MONTH, calStartDate.getActualMinimum(Calendar.DAY_OF_MONTH));
                calStartDate.set(Calendar.HOUR_OF_DAY, calStartDate.getActualMinimum(Calendar.HOUR_OF_DAY));
                calStartDate.set(Calendar.MINUTE, calStartDate.getActualMinimum(Calendar.MINUTE));
                calStartDate.set(Calendar.SECOND, calStartDate.getActualMinimum(Calendar.SECOND));
                this.selectedCustomFromDate = calStartDate;
                break;
            case PREVIOUS_YEAR:
                // The year is moved back by one. The end becomes the last day of that year and the
                // start its first day, both keeping the current time of day.
                Calendar calendarPreviousYear = Calendar.getInstance(Locale.getDefault());
                calendarPreviousYear.set(Calendar.YEAR, calendarPreviousYear.get(Calendar.YEAR) - 1);
                this.selectedCustomToDate = calendarPreviousYear;
                this.selectedCustomToDate.set(Calendar.DAY_OF_YEAR, selectedCustomToDate.getActualMaximum(Calendar.DAY_OF_YEAR));
                calStartDate = (Calendar) selectedCustomToDate.clone();
                calStartDate.set(Calendar.DAY_OF_YEAR, calStartDate.getActualMinimum(Calendar.DAY_OF_YEAR));
                this.selectedCustomFromDate = calStartDate;
                break;
            case CURRENT_WEEK: //this week
                Calendar calendarWeek = Calendar.getInstance(Locale.getDefault());
                this.selectedCustomToDate = calendarWeek;
                calStartDate = (Calendar) calendarWeek.clone();
                // The start is set to the first day of the current week as the default locale
                // defines it. The time of day is kept.
                calStartDate.set(Calendar.DAY_OF_WEEK, calStartDate.getFirstDayOfWeek());
                this.selectedCustomFromDate = calStartDate;
                break;
            case PREVIOUS_WEEK: //previous week
                // The end is set first and the start is cloned from it, so both fall in the same
                // shifted week.
                Calendar calendarPreviousWeek = Calendar.getInstance(Locale.getDefault());
                calendarPreviousWeek.set(Calendar.WEEK_OF_MONTH, calendarPreviousWeek.get(Calendar.WEEK_OF_MONTH) - 1);
                this.selectedCustomToDate = calendarPreviousWeek;
                // The end is set to the last day and the start to the first day of that same
                // week as the default locale defines it, both at the current time.
                this.selectedCustomToDate.set(Calendar.DAY_OF_WEEK, (selectedCustomToDate.getFirstDayOfWeek() + 5) % 7 + 1);
                calStartDate = (Calendar) selectedCustomToDate.clone();
                calStartDate.set(Calendar.DAY_OF_WEEK, calStartDate.getFirstDayOfWeek());
                this.selectedCustomFromDate = calStartDate;
                break;
            // CUSTOM reaches this branch. The dates keep whatever was set before, either through
            // the setters below or by an earlier preset.
            default:
                break;
        }
    }

    public Calendar getSelectedCustomFromDate() {
        return selectedCustomFromDate;
    }

    /**
     * This stores the given Calendar by reference and leaves period as it is, so the period and
     * the dates can disagree until setPeriod is called again.
     */
    public void setSelectedCustomFromDate(Calendar selectedCustomFromDate) {
        this.selectedCustomFromDate = selectedCustomFromDate;
    }

    public Calendar getSelectedCustomToDate() {
        return selectedCustomToDate;
    }

    public void setSelectedCustomToDate(Calendar selectedCustomToDate) {
        this.selectedCustomToDate = selectedCustomToDate;
    }
}
