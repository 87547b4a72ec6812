/*
 * Launches Splashscreen with a chosen network country, waits for it to finish, then checks its
 * start-up work. It covers the ads app id, the single Crashlytics kit and the version label. It
 * also covers the default country and city picked from the network country, the reminders
 * scheduled for count 3 and the start of MainActivity. A saved location must survive a later
 * launch.
 */
package org.solnobex.athkar

import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.Button
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.MobileAds
import io.fabric.sdk.android.Fabric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The README's start command runs this: the app as its launcher starts it. */
@RunWith(RobolectricTestRunner::class)
class SplashscreenTest {
    private fun launch(countryIso: String): Splashscreen {
        // The country code is set on the shadow before the activity reads it.
        shadowOf(app().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setNetworkCountryIso(countryIso)
        val splash = Robolectric.buildActivity(Splashscreen::class.java).setup().get()
        // The splash finishes itself after its own delay, so the test waits for that, then drains
        // any work still posted.
        idleUntil { splash.isFinishing }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
        return splash
    }

    @Test
    fun startsTheAppAndOpensTheHomeScreen() {
        val splash = launch("eg")
        assertEquals(app().getString(R.string.app_id), MobileAds.appId)
        assertTrue(Fabric.kits.single() is Crashlytics)
        assertEquals("أذكار\n\n1.0", splash.findViewById<Button>(R.id.splashVersionNumber).text.toString())
        // The code "eg" selects country 65 and city 5001.
        assertEquals(65, prefs().getInt("currentCountryId", 0))
        assertEquals(5001, prefs().getInt("currentCityId", 0))
        assertEquals(setOf(0, 1, 13, 15, 16), alarmIds())
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun anUnknownCountryFallsBackAndASavedOneStays() {
        // An unlisted code falls back to country 113 and city 12199, but a location already saved
        // is kept on the next launch.
        launch("fr")
        assertEquals(113, prefs().getInt("currentCountryId", 0))
        assertEquals(12199, prefs().getInt("currentCityId", 0))
        prefs().edit().putInt("currentCountryId", 191).putInt("currentCityId", 15002).apply()
        launch("eg")
        assertEquals(191, prefs().getInt("currentCountryId", 0))
        assertEquals(15002, prefs().getInt("currentCityId", 0))
    }
}
