/*
 * Runs app-wide startup once per process. It keeps the application context in a static property
 * that only this class can set, initialises the ThreeTen backport, and replaces the SERIF typeface
 * with a bundled font. It then starts the Mobile Ads SDK and Crashlytics through Fabric.
 */
package org.solnobex.athkar

import android.app.Application
import android.content.Context

import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.MobileAds
import com.jakewharton.threetenabp.AndroidThreeTen

import io.fabric.sdk.android.Fabric

import org.solnobex.athkar.models.TypefaceUtil

@Suppress("DEPRECATION")
class GlobalApplication : Application() {

    // variable store the application context
    companion object {
        /**
         * Null until onCreate runs.
         */
        var appContext: Context? = null
            private set
    }
    // set the application context
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext

        AndroidThreeTen.init(this)

        TypefaceUtil.overrideFont(
            applicationContext,
            "SERIF",
            "fonts/Alharbi-Alhanoof-Font.otf"
        )

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getString(R.string.app_id))

        Fabric.with(this, Crashlytics())
    }
}
