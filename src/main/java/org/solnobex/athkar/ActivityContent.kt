/*
 * Shows one chapter's entries from the bundled database, selected by the intent's "key" extra, one
 * entry at a time with a per-entry repeat counter. onCreate loads the list and wires two buttons
 * that share the fields count, repeat and repeatCounter. The next button counts down the repeats
 * before advancing, while the skip button advances at once. The options menu reads currentId,
 * currentSubId, subject and contentText, which those handlers keep matched to the shown entry. It
 * uses them to show the footer text, copy or share the entry, or open the alarm screen.
 */
package org.solnobex.athkar

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import java.text.NumberFormat
import java.util.Locale

import org.solnobex.athkar.database.DataBaseManager
import org.solnobex.athkar.models.SpecialID
import org.solnobex.athkar.models.Wird

class ActivityContent : AppCompatActivity() {

    /**
     * Loaded in onCreate and shown only when next is pressed past the last entry of a chapter with
     * at least three entries, and only if it has finished loading.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var mAdView: AdView
    /**
     * Times the shown entry should be repeated, read from its wrepeat; 1 or less means the counter
     * is hidden.
     */
    private var repeat = 1
    /**
     * 1-based number of repetitions done for the shown entry; reset to 1 each time a new entry is
     * shown.
     */
    private var repeatCounter = 1
    /**
     * Index of the next entry to show, which also equals how many entries have been shown; for
     * three entries it goes 1, 2, 3.
     */
    private var count = 0
    /**
     * wid of the shown entry, used by the menu actions as the key for its footer text.
     */
    private var currentId = 1
    /**
     * Subject id taken from the chapter's first entry; decides whether the alarm menu item is made
     * visible and is passed to the alarm screen.
     */
    private var currentSubId = 1
    /**
     * This and subject are joined with the footer text to build the copied and shared text.
     */
    private var contentText: String? = null
    private var subject: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        val shared = PreferenceManager.getDefaultSharedPreferences(this)
        // Admob
        mAdView = findViewById(R.id.adView)
        mAdView.loadAd(AdRequest.Builder().build())
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.Interstail_id)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        //  localized string
        val tashkeel = shared.getBoolean("taskeelEnabled", true)
        // Forces the resources' configuration to Arabic whatever the device locale is.
        setLocale(Locale("ar"))
        // get chapter key from the intent's extras
        val key = intent.extras?.getString("key")

        val wirdTextView: TextView
        val skipButton: TextView


        wirdTextView = findViewById(R.id.activityContentWirdText)
        // Before Lollipop the text view is given its own scrolling so long entries can be read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            wirdTextView.movementMethod = ScrollingMovementMethod()
        }
        val contentSize = getString(R.string.text_content_size)
        // Font size comes from the "fontsize" preference, falling back to the number stored in the
        // text_content_size string resource.
        wirdTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, shared.getInt("fontsize", contentSize.toInt()).toFloat())
        skipButton = findViewById(R.id.activityContentBtnSkip)
        val wirdList: MutableList<Wird> = arrayListOf()
        val dataBaseManager = DataBaseManager(this, "hisnalmuslim.db", false)


        val dbInstance = dataBaseManager.createDatabase()


        // Without a key the list stays empty; the reads of wirdList[0] below assume the chapter
        // returned at least one entry.
        if (key != null) {
            // The tashkeel preference, default true, is passed through to the query.
            wirdList.addAll(dbInstance.getWirdByChapter(key, tashkeel))
        }
        title = wirdList[0].wsub
        subject = wirdList[0].wsub
        currentSubId = wirdList[0].wsubId.toInt()
        val button = findViewById<Button>(R.id.activityContentBtnNext)
        val contentActivityPB: ProgressBar = findViewById(R.id.contentActivityProgressBar)
        val counterTextView = findViewById<TextView>(R.id.activityContentRepeatCounter)
        // The bar counts entries shown, so it starts at 1 for the first entry.
        contentActivityPB.max = wirdList.size
        contentActivityPB.progress = 1
        wirdTextView.text = wirdList[count].wcontent
        currentId = wirdList[count].wid

        contentText = wirdList[count].wcontent

        repeat = wirdList[count].wrepeat.toInt()
        // count now points past the shown entry, so both handlers continue from index 1.
        count++
        if (repeat > 1) {
            setTextRepeat(repeat, repeatCounter, counterTextView)
        } else {
            (counterTextView.parent as View).visibility = View.INVISIBLE
            // A single entry with no repeats is already the end, so the next button gets its final
            // label at once.
            if (count == wirdList.size) {
                button.text = "انتهى"
            }
        }

        skipButton.setOnClickListener {
            // Set before the increment, so it equals the number of entries shown after this step;
            // past the end the bar stops at its max.
            contentActivityPB.progress = count + 1
            // Skip moves on without regard to repeats left on the current entry.
            if (count < wirdList.size) {
                wirdTextView.text = wirdList[count].wcontent
                contentText = wirdList[count].wcontent
                currentId = wirdList[count].wid
                repeat = wirdList[count].wrepeat.toInt()
                repeatCounter = 1
                if (repeat > 1) {
                    setTextRepeat(repeat, repeatCounter, counterTextView)
                } else {
                    (counterTextView.parent as View).visibility = View.INVISIBLE
                }
                count++
            } else {
                button.text = "انتهى"

            }
        }

        button.setOnClickListener {

            // With repeat 3, presses take repeatCounter from 1 to 2 to 3 while the label counts
            // down; the fourth press advances.
            if (repeatCounter < repeat) {
                repeatCounter++
                setTextRepeat(repeat, repeatCounter, counterTextView)


            } else {
                contentActivityPB.progress = count + 1
                if (count < wirdList.size) {

                    repeat = wirdList[count].wrepeat.toInt()
                    repeatCounter = 1
                    if (repeat > 1) {
                        setTextRepeat(repeat, repeatCounter, counterTextView)
                    } else {
                        (counterTextView.parent as View).visibility = View.INVISIBLE
                    }

                    wirdTextView.text = wirdList[count].wcontent
                    contentText = wirdList[count].wcontent
                    currentId = wirdList[count].wid
                    count++
                    if ((count == wirdList.size) && (wirdList[count - 1].wrepeat.toInt() <= 1)) {
                        button.text = "انتهى"
                    }
                } else {
                    button.text = "انتهى"
                    // count is at least 3 only for chapters of three or more entries.
                    if (count >= 3) {
                        if (mInterstitialAd.isLoaded) {
                            mInterstitialAd.show()
                        }
                    }
                }
            }
        }
    }

    private fun setLocale(lang: Locale) {
        val dm = resources.displayMetrics
        val conf = resources.configuration
        conf.setLocale(lang)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(conf, dm)
    }

    /**
     * Shows repetitions remaining as max - progress + 1, so with max 3 it reads 3, 2, 1 for
     * progress 1, 2, 3. The number is formatted with the ar-SA locale and followed by a line break
     * and a fixed word. Making the parent visible undoes the INVISIBLE set for entries without
     * repeats.
     */
    @SuppressLint("SetTextI18n")
    fun setTextRepeat(max: Int, progress: Int, tv: TextView) {
        (tv.parent as View).visibility = View.VISIBLE
        val nF: NumberFormat = NumberFormat.getInstance(Locale("ar", "SA"))
        val stepInDesc = max - progress + 1
        tv.text = nF.format(stepInDesc) + "\n" + "تكرار"
    }


    /**
     * The info, copy and share actions each open the database again and fetch the footer text for
     * currentId.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_info -> {
                val key = currentId.toString()

                val dataBaseManager = DataBaseManager(this, "hisnalmuslim.db", false)
                val dbInstance = dataBaseManager.createDatabase()
                val footerText = dbInstance.getFooterText(key)

                val dialog =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                    } else {
                        AlertDialog.Builder(this)
                    }

                dialog.setTitle("معلومات الحديث")
                    .setMessage(footerText)
                    .setPositiveButton(android.R.string.yes) { _, _ ->

                    }
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
                true
            }
            R.id.action_copy -> {
                val key = currentId.toString()

                val dataBaseManager = DataBaseManager(this, "hisnalmuslim.db", false)
                val dbInstance = dataBaseManager.createDatabase()
                val footerText = dbInstance.getFooterText(key)
                // Subject, entry text, footer, app name and URL, separated by blank lines, except
                // that the app name and URL are on consecutive lines.
                val copyText =
                    "$subject\n\n$contentText\n\n$footerText\n\n${getString(R.string.app_name)}\n${getString(
                        R.string.URL
                    )}"

                val clipboard =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(getString(R.string.app_name), copyText)
                clipboard.setPrimaryClip(clip)

                true
            }
            R.id.action_share -> {
                val key = currentId.toString()

                val dataBaseManager = DataBaseManager(this, "hisnalmuslim.db", false)
                val dbInstance = dataBaseManager.createDatabase()
                val footerText = dbInstance.getFooterText(key)
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"

                val shareText =
                    "$subject\n\n$contentText\n\n$footerText\n\n${getString(R.string.app_name)}\n${getString(
                        R.string.URL
                    )}"
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                startActivity(Intent.createChooser(sharingIntent, "Share via"))
                true
            }

            R.id.action_alarm -> {
                // currentSubId goes to the alarm screen under the "subid" extra.
                val intent = Intent(this, ShowPopUp::class.java)
                intent.putExtra("subid", currentSubId)
                startActivity(intent)
                true
            }


            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Relies on currentSubId, which onCreate sets from the first entry; the alarm item is made
     * visible only for the four subject ids in SpecialID.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val specialID = SpecialID()
        menuInflater.inflate(R.menu.menu_activity_content, menu)

        //check if subjectId in SpecialId
        if ((currentSubId == specialID.nightThikerId)
            || (currentSubId == specialID.sleepThikerId)
            || (currentSubId == specialID.wakeupThikerId)
            || (currentSubId == specialID.morningThikerId)
        ) {
            val alarmMenu = menu.findItem(R.id.action_alarm)
            alarmMenu.isVisible = true
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Back starts MainActivity and finishes this activity.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
