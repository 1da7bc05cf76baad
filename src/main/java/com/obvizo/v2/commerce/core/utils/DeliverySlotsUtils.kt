/*
 * Groups delivery slots under a display label for their day and formats slot dates and times.
 * getDeliverySlotsMap parses each slot's yyyy-MM-dd date through getDayOfWeekFromDate into a
 * Today, Tomorrow, or weekday-plus-date label, then files the slot under that label.
 * getDeliverySlotsDaysAvailable then keeps the labels that have at least one available slot. One
 * simpleDateFormat in the companion is shared, both for parsing API dates and for the
 * today/tomorrow check. Date and hour display formats are read from CommerceRepository's current
 * commerce info.
 */
package com.obvizo.v2.commerce.core.utils

import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.languages.Languages

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class DeliverySlotsUtils {

    /**
     * Each label is read from Languages once, when the enum class is first initialized. UNKNOWN
     * uses a fixed string.
     */
    enum class DayOfWeek(var value: String) {
        MONDAY(Languages.getJour1()),
        TUESDAY(Languages.getJour2()),
        WEDNESDAY(Languages.getJour3()),
        THURSDAY(Languages.getJour4()),
        FRIDAY(Languages.getJour5()),
        SATURDAY(Languages.getJour6()),
        SUNDAY(Languages.getJour7()),
        TODAY(Languages.getToday()),
        TOMORROW(Languages.getTomorrow()),
        UNKNOWN("Unknown");

        companion object
    }

    companion object {
        private const val API_DATE_FORMAT = "yyyy-MM-dd"

        /**
         * A LinkedHashMap keeps labels in the order their first slot appears. The cast at the end
         * succeeds because LinkedHashMap extends HashMap. A null or empty list gives an empty map.
         */
        fun getDeliverySlotsMap(list: MutableList<GBDeliverySlots>?, excludeUnavailable: Boolean): HashMap<String, MutableList<GBDeliverySlots>> {
            val finalMap : MutableMap<String, MutableList<GBDeliverySlots>> = LinkedHashMap()
            val sortedList : MutableList<GBDeliverySlots> = arrayListOf()
            if (list != null && list.size > 0) {
                list.forEach {
                    // available!! is evaluated before excludeUnavailable is checked, so a slot
                    // with a null flag throws even when excludeUnavailable is false.
                    if (!it.available!! && excludeUnavailable) return@forEach
                    val key = getDayOfWeekFromDate(it.date)
                    // For example, slots dated today, tomorrow and today yield Today → [first,
                    // third] and Tomorrow → [second].
                    if (key != DeliverySlotsUtils.DayOfWeek.UNKNOWN.value) {
                        // A list is reused when its label is already present, so the !! below
                        // never sees a missing list.
                        val currentList = if (!finalMap.containsKey(key)) mutableListOf<GBDeliverySlots>() else finalMap[key]
                        currentList?.add(it)
                        finalMap[key] = currentList!!
                    }
                }
            }
            return finalMap as HashMap<String, MutableList<GBDeliverySlots>>
        }

        /**
         * Returns true at the first slot whose flag is true. A null or empty list gives false. A
         * null flag met before any true one throws.
         */
        fun hasDeliverySlotsAvailable(list: MutableList<GBDeliverySlots>?): Boolean {
            if (!list.isNullOrEmpty()) {
                list.forEach {
                    if (it.available!!)
                        return true
                }
            }
            return false
        }


        /**
         * Each label is added at most once, as soon as one of its slots is available, because of
         * the break. Labels follow the map's key order, which is insertion order for a map built
         * by getDeliverySlotsMap.
         */
        fun getDeliverySlotsDaysAvailable(hashMap: HashMap<String, MutableList<GBDeliverySlots>>?) : List<String> {
            val daysAvailable = arrayListOf<String>()

            hashMap?.let { hm ->
                for (day in hm.keys) {
                    hashMap[day]?.let {
                        for (deliveySlo in it) {
                            if (deliveySlo.available!!) {
                                daysAvailable.add(day)
                                break
                            }
                        }
                    }
                }
            }

            return daysAvailable
        }

        fun getDayOfWeekFromDate(date: String?): String {
            val calendar: Calendar = Calendar.getInstance()
            // parse throws a ParseException for text that does not start with the yyyy-MM-dd
            // pattern. The default SimpleDateFormat is lenient, so an out-of-range month or day
            // rolls over into a later date.
            val dateObject = simpleDateFormat.parse(date)
            calendar.time = dateObject
            // Today and tomorrow are checked before the weekday, so near dates get a relative
            // label with no formatted date.
            if (isDateInNextDays(dateObject, 0))
                return DayOfWeek.TODAY.value
            if (isDateInNextDays(dateObject, 1))
                return DayOfWeek.TOMORROW.value
            val dayOfWeek = when (calendar[Calendar.DAY_OF_WEEK]) {
                Calendar.MONDAY ->  DayOfWeek.MONDAY.value
                Calendar.TUESDAY ->  DayOfWeek.TUESDAY.value
                Calendar.WEDNESDAY ->  DayOfWeek.WEDNESDAY.value
                Calendar.THURSDAY ->  DayOfWeek.THURSDAY.value
                Calendar.FRIDAY ->  DayOfWeek.FRIDAY.value
                Calendar.SATURDAY ->  DayOfWeek.SATURDAY.value
                Calendar.SUNDAY ->  DayOfWeek.SUNDAY.value
                else -> return DayOfWeek.UNKNOWN.value
            }
            // For a further date, the weekday label is joined to the formatted date by
            // getDateFormatted. For example, a Friday two days ahead becomes the FRIDAY label,
            // then " - ", then the date. The combined text then passes through
            // upperCaseFirstLetter again.
            return Utils.upperCaseFirstLetter(getDateFormatted(dayOfWeek, date))
        }

        fun getDateFormatted(dayOfWeek: String, date : String?): String {
            // If the commerce info or its format is missing, dateFormat is null: it is passed to
            // CommonFormater first, and then the !! on the check below throws.
            val dateFormat = CommerceRepository.getInstance().getCommerceInfos().value?.gbCommerceDateTimeFormat?.dateFormat
            val formattedDate = Utils.upperCaseFirstLetter(Utils.getFormattedDate(CommonConstants.CommonFormater(dateFormat), date))
            // Formats that already contain the day name are returned without the day prefix
            if (dateFormat!!.contains("c") || dateFormat.contains("C") || dateFormat.contains("e") || dateFormat.contains("E"))
                return formattedDate
            return "$dayOfWeek - $formattedDate"
        }

        /**
         * Builds "start - end" from info_start and info_end, both formatted with the shop's hour
         * format.
         */
        fun getTimeSlotString(deliverySlots: GBDeliverySlots) : String {
            val slotString = StringBuilder()

            val dateFormat = CommerceRepository.getInstance().getCommerceInfos().value?.gbCommerceDateTimeFormat?.hourDateFormat

            val formattedStartTime = Utils.getFormattedDate(CommonConstants.CommonFormater(dateFormat), deliverySlots.info_start)
            val formattedEndTime = Utils.getFormattedDate(CommonConstants.CommonFormater(dateFormat), deliverySlots.info_end)

            slotString.append(formattedStartTime)
                .append(" - ")
                .append(formattedEndTime)

            return  slotString.toString()
        }

        val simpleDateFormat = SimpleDateFormat(API_DATE_FORMAT)
        /**
         * Compares calendar days, not instants. Both dates are formatted as yyyy-MM-dd strings, so
         * time of day is ignored; nextDays 0 means today and 1 means tomorrow, in the default time
         * zone.
         */
        fun isDateInNextDays(date: Date, nextDays: Int): Boolean {
            val calendar = Calendar.getInstance()
            calendar.time = date

            val calendarDate2 = GregorianCalendar()
            // Adding to Calendar.DATE rolls over month and year ends, so adding 1 on the last day
            // of a month gives the first day of the next month.
            calendarDate2.add(Calendar.DATE, nextDays)

            val date1Str = simpleDateFormat.format(calendar.time)
            val date2Str = simpleDateFormat.format(calendarDate2.time)

            if (date1Str == date2Str) {
                return true
            }
            return false
        }

        /**
         * Slots count as the same when their start, end and date strings are equal; other fields
         * are not compared. A null argument, including both being null, gives false.
         */
        fun compareDeliverySlots(slot1 : GBDeliverySlots?, slot2: GBDeliverySlots?) : Boolean {
            return (
                    slot1 != null &&
                            slot2 != null &&
                            slot1.info_start == slot2.info_start &&
                            slot1.info_end == slot2.info_end &&
                            slot1.date == slot2.date)
        }

    }
}
