/*
 * Shows the app name and version and starts two view animations, then does first-run setup on a
 * background thread before moving on to MainActivity. That thread reads the network country, looks
 * it up in the bundled database and stores a country id and city id in the default
 * SharedPreferences, but only if no country id is saved yet. It then re-arms the notifications
 * with the saved "selectedCount", waits about a second, starts MainActivity and finishes the
 * splash. Later screens read the same preference keys.
 */
package org.solnobex.athkar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import java.util.Locale
import org.solnobex.athkar.database.DataBaseManager
import org.solnobex.athkar.models.CustomNotfi

class Splashscreen : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        this.setContentView(R.layout.content_splashscreen)

        // The version name comes from this app's own package info, and the button is used as a
        // label: the app name, a blank line, then the version.
        val pInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        val versionNumber = pInfo.versionName
        val btn = findViewById<Button>(R.id.splashVersionNumber)
        btn.text= this.getString(R.string.app_name)+"\n\n" + versionNumber

        createAnimation()

    }

    private  fun createAnimation(){

        // reset() and clearAnimation() are called before each start so both animations play from
        // their first frame: a fade on the layout and a slide on the image.
        var anim1 = AnimationUtils.loadAnimation(this, R.anim.alpha)
        anim1.reset()
        val l = findViewById<LinearLayout>(R.id.lin_lay)
        l.clearAnimation()
        l.startAnimation(anim1)

        var anim = AnimationUtils.loadAnimation(this, R.anim.translate)
        anim.reset()

        val img = findViewById<ImageView>(R.id.splash)
        img.clearAnimation()
        img.startAnimation(anim)

        // The database lookup, the notification setup and the one-second wait run here so none of
        // them holds up the main thread while the animations play.
        val splashThread = object : Thread() {
            override fun run() {
                try {
                    val dbManager = DataBaseManager(this@Splashscreen,"hisnalmuslim.db",false)
                    val tMgr = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val countryIso = tMgr.networkCountryIso

                    // An empty language with the ISO code turns the two-letter network code into a
                    // country name in the device language, for example "eg" to "Egypt" on an
                    // English device, and getCountry is searched with that name.
                    val country: Locale = Locale("", countryIso)

                    val countryNew = country.displayCountry
                    val settings = PreferenceManager.getDefaultSharedPreferences(this@Splashscreen)
                    val editor = settings.edit()
                    // 0 is the getInt default, so this branch runs only while no country is
                    // stored. A match saves its id and the id of the first city returned for it,
                    // and no match saves the fixed ids 113 and 12199.
                    if (countryNew != null && settings.getInt("currentCountryId", 0) == 0) {
                        dbManager.createDatabase()
                        val cArr = dbManager.getCountry(countryNew)
                        if (cArr.size > 0) {
                            editor.putInt("currentCountryId", cArr[0].id)
                            dbManager.createDatabase()
                            val cityArr = dbManager.getCityByCountryId(cArr[0].id)

                            editor.putInt("currentCityId", cityArr[0].id)
                            editor.apply()
                        } else {
                            editor.putInt("currentCountryId", 113)
                            editor.putInt("currentCityId", 12199)
                            editor.apply()
                        }
                    } else {
                        // If the country name is null, the same fixed ids are stored, again only
                        // when nothing is saved yet.
                        if (settings.getInt("currentCountryId", 0) == 0) {
                            editor.putInt("currentCountryId", 113)
                            editor.putInt("currentCityId", 12199)
                            editor.apply()

                        }
                    }

                    // The count defaults to 3 when unset. The old notification is cancelled before
                    // the new one is set with this count.
                    val selectedCount = settings.getInt("selectedCount", 3)
                    val cNotfi = CustomNotfi(this@Splashscreen)
                    cNotfi.cancelNotification()
                    cNotfi.setNotification(selectedCount)
                    // Waits 1000 ms as ten 100 ms sleeps. An interrupt ends the wait early and
                    // skips the start of MainActivity.
                    var waited = 0
                    while (waited < 1000) {
                        Thread.sleep(100)
                        waited += 100
                    }

                    val intent = Intent(this@Splashscreen, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                    startActivity(intent)
                    finish()

                } catch (e: InterruptedException) {
                } finally {
                    // This runs however the try ends, so the splash closes even when the sleep is
                    // interrupted or the setup throws.
                    finish()
                }
            }
        }
        splashThread.start()
    }

}
