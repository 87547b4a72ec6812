/*
 * Stand-in for the azan prayer-time library, which no registry here serves. It hands the
 * calculation on to the adhan package from Maven Central.
 */
package com.azan

import com.azan.types.AngleCalculationType
import com.azan.types.PrayersType
import com.batoulapps.adhan.Coordinates
import com.batoulapps.adhan.data.DateComponents
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class TimeCalculator {
    private var date = GregorianCalendar()
    private var latitude = 0.0
    private var longitude = 0.0
    private var method = AngleCalculationType.MWL

    fun date(date: GregorianCalendar): TimeCalculator {
        this.date = date
        return this
    }

    /** adhan gives absolute instants, so the elevation and the time zone take no part. */
    fun location(latitude: Double, longitude: Double, elevation: Double, timezone: Double): TimeCalculator {
        this.latitude = latitude
        this.longitude = longitude
        return this
    }

    fun timeCalculationMethod(method: AngleCalculationType): TimeCalculator {
        this.method = method
        return this
    }

    fun calculateTimes(): PrayerTimes {
        val day = DateComponents(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH))
        return PrayerTimes(com.batoulapps.adhan.PrayerTimes(Coordinates(latitude, longitude), day, method.method.parameters))
    }
}

class PrayerTimes(private val times: com.batoulapps.adhan.PrayerTimes) {
    fun getPrayTime(type: PrayersType): Date = when (type) {
        PrayersType.SUNRISE -> times.sunrise
        PrayersType.MAGHRIB -> times.maghrib
    }
}
