/*
 * Stand-in for the azan prayer-time library's types (see com.azan.TimeCalculator): only the
 * values the app names.
 */
package com.azan.types

import com.batoulapps.adhan.CalculationMethod

enum class AngleCalculationType(val method: CalculationMethod) {
    MWL(CalculationMethod.MUSLIM_WORLD_LEAGUE)
}

enum class PrayersType {
    SUNRISE, MAGHRIB
}
