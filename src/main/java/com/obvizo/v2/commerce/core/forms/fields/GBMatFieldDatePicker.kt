/*
 * Date form field built on GBMatFieldBasePicker. initField seeds mCurrentDate with the present
 * date, swaps in the configured default when it parses, and shows the date on pickerButton. A
 * click opens a DatePickerDialog whose choice updates the calendar and the label. initField must
 * run first, since the other members dereference mCurrentDate with !!.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.data.Settings

class GBMatFieldDatePicker : GBMatFieldBasePicker {

    var mCurrentDate: Calendar? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)

        mCurrentDate = Calendar.getInstance()
        val calendarToSet = Settings.getGbsettingsSectionsFieldsDefaultdate(sectionId, fieldId)

        if (Utils.isStringValid(calendarToSet)) {
            try {
                // The default must match yyyy-MM-dd; a parse failure is swallowed and the current
                // date stays.
                val dateFormat = SimpleDateFormat("yyyy'-'MM'-'dd")
                mCurrentDate?.time = dateFormat.parse(calendarToSet)
            } catch (e: Exception) {}
        }

        refreshDateDisplay()
    }

    private fun refreshDateDisplay() {
        pickerButton.setText(DateFormat.getDateInstance().format(Date(mCurrentDate!!.timeInMillis)))
    }

    private fun refreshCalendar(year: Int, month: Int, day: Int) {
        // The month is zero-based, as both Calendar and DatePickerDialog use it.
        mCurrentDate!!.set(year, month, day)
    }

    override fun managePickerButtonClick() {
        // The listener is set on this whole view, not on pickerButton alone.
        setOnClickListener {
            DatePickerDialog(
                context,
                DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth: Int ->
                    refreshCalendar(year, month, dayOfMonth)
                    refreshDateDisplay()
                },
                mCurrentDate!![Calendar.YEAR],
                mCurrentDate!![Calendar.MONTH],
                mCurrentDate!![Calendar.DAY_OF_MONTH]
            ).show()
        }
    }

    override fun refreshData() {
        refreshDateDisplay()
    }

    protected open fun formatToJson(value: String?): String {
        return "\"${mId}\":\"${value}\""
    }

    override fun getFieldData(): String {
        val year = mCurrentDate!!.get(Calendar.YEAR)
        // Calendar months start at 0, hence the +1; no part is zero-padded, so month index 2 with
        // day 5 yields year-3-5.
        val month = mCurrentDate!!.get(Calendar.MONTH) + 1
        val day = mCurrentDate!!.get(Calendar.DAY_OF_MONTH)

        return formatToJson("${year}-${month}-${day}")
    }
}
