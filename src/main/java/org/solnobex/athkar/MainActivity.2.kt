package org.solnobex.athkar

import android.content.Context
import android.preference.PreferenceManager
import java.text.NumberFormat
import java.util.Locale
import org.threeten.bp.LocalDate
import org.threeten.bp.chrono.HijrahDate
import org.threeten.bp.format.DateTimeFormatter

/**
 * Builds the Hijri date for today shifted by a day count, formatted as day, month name and year
 * with numbers formatted for the Arabic locale.
 */
fun getHijriDate(context: Context, daysValue: Long = -10L): String {
    val daysDiff =
        PreferenceManager.getDefaultSharedPreferences(context)
            .getLong("daysDiff", 0)
    // -10 means no explicit offset: the stored day difference is used instead
    val date: HijrahDate = HijrahDate.from(
        if (daysValue != -10L) {
            LocalDate.now().plusDays(daysValue)
        } else {
            LocalDate.now().plusDays(daysDiff)
        }
    )
    // The substrings below rely on this pattern with a four-digit year, e.g. "1445/09-12" gives
    // year "1445", month 9 and day "12".
    val formatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyy/MM-dd")
    val formatted = formatter.format(date)

    // Get the current month number
    val month = Integer.parseInt(formatted.substring(5, 7))

    // Get the month name from resources
    val myArray = context.resources.getStringArray(R.array.hijri_months)
    // Months run 1..12 and the array is zero-based, so hijri_months needs at least 12 entries.
    val mo = ' '.toString() + myArray[month - 1] + " "
    val numberFormat = NumberFormat.getInstance(Locale("ar"))
    numberFormat.setMaximumFractionDigits(0)
    numberFormat.setMinimumFractionDigits(0)
    // Grouping is off so a four-digit year prints without a thousands separator.
    numberFormat.setGroupingUsed(false)
    val year = formatted.substring(0, formatted.indexOf("/"))
    val shours = numberFormat.format(Integer.valueOf(year))
    val day = formatted.substring(formatted.indexOf("-") + 1)
    val sdays = numberFormat.format(Integer.valueOf(day))

    return sdays + mo + shours
}
