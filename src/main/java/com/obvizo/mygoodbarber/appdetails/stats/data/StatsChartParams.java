/*
 * Mutable parameter holder for one stats chart request: the chart name, period, webzine, language
 * and start and end dates. Every setter returns this so the calls can be chained. setLang does
 * more than store its argument: it turns a three-letter language code into the two-letter form
 * kept in the field.
 */
package com.obvizo.mygoodbarber.appdetails.stats.data;

import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.v2.core.common.utils.GBLog;

import java.util.Calendar;

public class StatsChartParams {

    private String chart;
    private StatsPeriodSettingsData.Period period;
    private Webzine webzine;
    /**
     * This stays null until setLang is called, and afterwards always holds one of "it", "fr", "es"
     * or "en".
     */
    private String lang;
    /**
     * Both dates are stored by reference, so changes a caller makes later to the same Calendar
     * objects show through these params.
     */
    private Calendar startDate;
    private Calendar endDate;

    public StatsPeriodSettingsData.Period getPeriod() { return period; }

    public StatsChartParams setPeriod(StatsPeriodSettingsData.Period period) {
        this.period = period;
        return this;
    }

    public String getChart() {
        return chart;
    }

    public StatsChartParams setChart(String chart) {
        this.chart = chart;
        return this;
    }

    public Webzine getWebzine() {
        return webzine;
    }

    public StatsChartParams setWebzine(Webzine webzine) {
        this.webzine = webzine;
        return this;
    }

    /**
     * The match is case-insensitive: "ITA" becomes "it", "fra" becomes "fr" and "Spa" becomes
     * "es". Any other value, including "eng", "de" or an already two-letter "fr", becomes "en". A
     * null lang passes the log call but throws NullPointerException at equalsIgnoreCase.
     */
    public StatsChartParams setLang(String lang) {
        GBLog.d(this.getClass().getName(), "default language is:" + lang);
        // language : a 2 letters language code is kept :
        //                  'it' - Italian
        //                  'en' - English
        //                  'fr' - French
        //                  'es' - Spanish
        if (lang.equalsIgnoreCase("ita")) {
            this.lang = "it";
        } else if (lang.equalsIgnoreCase("fra")) {
            this.lang = "fr";
        } else if (lang.equalsIgnoreCase("spa")) {
            this.lang = "es";
        } else { // ENG
            this.lang = "en";
        }
        return this;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public StatsChartParams setStartDate(Calendar calStartDate) {
        this.startDate = calStartDate;
        return this;
    }

    public Calendar getEndDate() {
        return this.endDate;
    }

    public StatsChartParams setEndDate(Calendar calEndDate) {
        this.endDate = calEndDate;
        return this;
    }
}
