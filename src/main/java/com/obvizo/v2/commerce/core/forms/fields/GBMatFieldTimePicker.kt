/*
 * Keeps the chosen time in a Calendar and shows it on the picker button, formatted with the
 * language's date-hour pattern. initField creates the Calendar at the current moment and replaces
 * it with the settings default time when that parses. A click opens a TimePickerDialog whose
 * callback writes the new hour and minute back and redraws the text. getFieldData turns hour and
 * minute into a JSON key-value fragment. initField must run before any display, click or data
 * call, since those dereference the Calendar with !!.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.app.TimePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.Settings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class GBMatFieldTimePicker : GBMatFieldBasePicker {

    // Attributes
    var mCurrentDate: Calendar? = null

    // Constructors

    constructor(context: Context?) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)

        // Starts from now, so with no default, or a blank one, the field shows the current time.
        mCurrentDate = Calendar.getInstance()

        // Apply default time if any
        val defaultDate = Settings.getGbsettingsSectionsFieldsDefaulttime(sectionId, fieldId)
        if (Utils.isStringValid(defaultDate)) {
            // A default that fails to parse lands in the empty catch and leaves the current time
            // in place.
            try {
                val dateFormat = SimpleDateFormat(Languages.getGB_DATEHOUR())
                mCurrentDate?.setTime(dateFormat.parse(defaultDate))
            } catch (e: Exception) {
            }
        }

        refreshTimeDisplay()
    }

    private fun refreshTimeDisplay() {
        pickerButton.setText(
            SimpleDateFormat(Languages.getGB_DATEHOUR()).format(
                Date(
                    mCurrentDate!!.timeInMillis
                )
            )
        )
    }

    private fun refreshTime(hour: Int, minute: Int) {
        // Only hour and minute change; the date and seconds already in the Calendar are kept.
        mCurrentDate!!.set(Calendar.HOUR_OF_DAY, hour)
        mCurrentDate!!.set(Calendar.MINUTE, minute)
    }

    override fun managePickerButtonClick() {
        setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // The dialog opens at the stored hour and minute, or 0 if the Calendar is null. It
                // uses 24-hour mode unless the pattern contains 'a', the SimpleDateFormat AM/PM
                // marker.
                TimePickerDialog(context,
                    TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                        refreshTime(hourOfDay, minute)
                        refreshTimeDisplay()
                    },
                    mCurrentDate?.get(Calendar.HOUR_OF_DAY) ?: 0,
                    mCurrentDate?.get(Calendar.MINUTE) ?: 0,
                    !Languages.getGB_DATEHOUR().contains("a")
                ).show()
            }
        })
    }

    override fun refreshData() {
        refreshTimeDisplay()
    }

    protected fun formatToJson(value: String?): String {
        // For mId t and value 9:5 this yields "t":"9:5", a fragment with no surrounding braces.
        return "\"" + mId + "\":\"" + value + "\""
    }

    override fun getFieldData(): String? {
        // Hours use the 24-hour clock and minutes are not zero-padded, so 2:05 PM becomes 14:5.
        val time: String =
            mCurrentDate!!.get(Calendar.HOUR_OF_DAY).toString() + ":" + mCurrentDate!!.get(Calendar.MINUTE)

        return formatToJson(time)
    }

}
