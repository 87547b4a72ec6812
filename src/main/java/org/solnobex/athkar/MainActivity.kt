/*
 * MainActivity builds a three-tab home screen: a search box, a grid and a favourites list, all
 * filled from the local database, an intro text refreshed on a timer, and notification and
 * settings controls. Each control writes its value to the default SharedPreferences as soon as it
 * changes, and onCreate reads those values back to restore the controls before attaching their
 * listeners. The companion flag showPopUpforCity is set by update and consumed by the next
 * onResume, which also refreshes the city and country labels. getHijriDate turns today plus a day
 * offset into a day, month name and year string.
 */
package org.solnobex.athkar

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TabHost
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.text.NumberFormat
import java.util.Locale
import java.util.Observable
import java.util.Observer

import org.solnobex.athkar.adapters.FavListViewAdapter
import org.solnobex.athkar.adapters.SearchHomeAdapter
import org.solnobex.athkar.adapters.WirdGridViewAdapters
import org.solnobex.athkar.database.DataBaseManager
import org.solnobex.athkar.models.CustomNotfi
import org.solnobex.athkar.models.ExpandableHeightGridView
import org.solnobex.athkar.models.ExpandableHeightListView
import org.threeten.bp.LocalDate
import org.threeten.bp.chrono.HijrahDate
import org.threeten.bp.format.DateTimeFormatter

import vn.luongvo.widget.iosswitchview.SwitchView

/**
 * As an Observer, this activity only records that the city popup should be shown; the popup itself
 * opens in onResume.
 */
class MainActivity : AppCompatActivity(), Observer {
    /**
     * Created while the activity is constructed, so the posted runnables run on that thread's
     * looper and can touch views directly.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val myLocale = Locale("ar")
        val context: Context = this@MainActivity
        val myPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = myPreferences.edit()
        val notification= CustomNotfi(context)
        val taskeelEnabled=myPreferences.getBoolean("taskeelEnabled",true)


        // Runs after setContentView, so text the layout already loaded keeps its resources, while
        // later lookups such as the tab titles and month names follow the Arabic configuration.
        setLocale(myLocale)
        // select ui view
        val dataManager = DataBaseManager(context, "hisnalmuslim.db", false)
        val homeDateText = findViewById<TextView>(R.id.homeDate)
        val settingsDateText = findViewById<TextView>(R.id.settingsDate)
        val fontSizeBar = findViewById<SeekBar>(R.id.seekBsettingsFontSizeSeekbarar)
        val textPreview = findViewById<Button>(R.id.settingsTextPreview)
        val countryList = findViewById<TextView>(R.id.settingCountryList)
        val cityList = findViewById<TextView>(R.id.settingCityList)
        val privacy = findViewById<Button>(R.id.settingsPrivacyLink)
        val defaultFontSize =getString(R.string.text_content_size)
        // The default comes from a string resource, which must parse as an integer or parseInt
        // throws.
        val selectedFontSize = myPreferences.getInt("fontsize", Integer.parseInt(defaultFontSize))
        // The seek bar stores the size minus 15, so a saved size of 20 gives progress 5, and
        // progress 0 means 15 sp.
        fontSizeBar.progress = selectedFontSize - 15
        textPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedFontSize.toFloat())

        // fastSearch
        val autoCompleteTextView = findViewById<AutoCompleteTextView>(R.id.homeSearch)
        dataManager.createDatabase()
        val results = dataManager.getAll(false)

        // custom Adapter
        val adapter = SearchHomeAdapter(context, results)
        // Suggestions appear only once two characters are typed, and the drop-down is capped at
        // 700 pixels.
        autoCompleteTextView.threshold = 2
        autoCompleteTextView.dropDownHeight = 700
        autoCompleteTextView.setAdapter(adapter)
        // goContentPage opens whatever the clicked view's tag holds, so each adapter's item views
        // must carry an id as their tag.
        autoCompleteTextView.onItemClickListener = AdapterView.OnItemClickListener { _, view, _, _ -> goContentPage(view) }
        homeDateText.text = getHijriDate(context)
        settingsDateText.text = getHijriDate(context)
        val gridview = findViewById<ExpandableHeightGridView>(R.id.homePageGrideView)
        val listView = findViewById<ExpandableHeightListView>(R.id.homePageFavListView)
        dataManager.createDatabase()
        val adapters = WirdGridViewAdapters(context, dataManager.getAll())
        gridview.adapter = adapters
        gridview.onItemClickListener = AdapterView.OnItemClickListener { _, view, _, _ -> goContentPage(view) }
        dataManager.createDatabase()
        listView.adapter = FavListViewAdapter(context, dataManager.getFavAll())
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, view, _, _ -> goContentPage(view) }

        val tab1IntroText = findViewById<TextView>(R.id.tab1IntroText)
        val tab1IntroSub = findViewById<TextView>(R.id.tab1IntroSub)
        // The first refresh runs 1 second after creation. Each run then posts itself again, so the
        // intro keeps updating until onDestroy removes it.
        handler.postDelayed( object : Runnable {
             override fun run() {
                // refresh the intro text from the database every 30 minutes
                dataManager.createDatabase()
                // The shown text uses taskeelEnabled as read in onCreate. Toggling the tashkeel
                // switch only affects this after the activity is created again.
                val w = dataManager.getInto(taskeelEnabled)
                tab1IntroText.text = w.wcontent
                // The tag keeps the id of the shown entry so the click listener below opens that
                // same entry.
                tab1IntroText.tag = w.wsubId
                tab1IntroSub.text = w.wsub + " ..."
                handler.postDelayed(this, 1800000)
            }
        }, 1000)
        tab1IntroText.setOnClickListener { v: View -> goContentPage(v) }

        // This is a var captured by the listeners below, so a radio change is seen later by the
        // notification switch when it reschedules.
        var selectedCount = myPreferences.getInt("selectedCount", 3)
        val selectedGroup = findViewById<RadioGroup>(R.id.notificationGroupSelect)
        val switchNotFi = findViewById<SwitchView>(R.id.notificationSwitch)
        val switchSound = findViewById<SwitchView>(R.id.notificationSound)


        // A stored count outside 3, 6, 9, 12 and 15 leaves no radio button checked.
        when (selectedCount) {
            3 -> selectedGroup.check(R.id.c3)
            6 -> selectedGroup.check(R.id.c6)
            9 -> selectedGroup.check(R.id.c9)
            12 -> selectedGroup.check(R.id.c12)
            15 -> selectedGroup.check(R.id.c15)
        }


        // Attached after the saved choice is checked, so restoring it does not write preferences
        // or reschedule. A change cancels the current schedule before setting the new count, and
        // only while notifications are on.
        selectedGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.c3 -> selectedCount = 3
                R.id.c6 -> selectedCount = 6
                R.id.c9 -> selectedCount = 9
                R.id.c12 -> selectedCount = 12
                R.id.c15 -> selectedCount = 15
            }
                editor.putInt("selectedCount", selectedCount)
                editor.apply()

            if (switchNotFi.isChecked) {
                    notification.cancelNotification()
                    notification.setNotification(selectedCount)
            }

        }
        // The saved state is restored before the listener below is attached, so restoring it does
        // not cancel or reschedule notifications.
        switchNotFi.isChecked = myPreferences.getBoolean("enabledNotfication", true)

        // On the first launch notifications are scheduled with the default count and sound
        // defaults to on, so later launches only reschedule through the controls.
        if (myPreferences.getBoolean("firstTimeOpened", true)) {
            notification.setNotification(selectedCount)
            editor.putBoolean("firstTimeOpened", false)
            editor.putBoolean("soundEnabled", true)
            editor.apply()
        }
        switchSound.isChecked=myPreferences.getBoolean("soundEnabled", true)

        // Both branches cancel first, so turning the switch on replaces any earlier schedule
        // instead of adding a second one.
        switchNotFi.setOnCheckedChangeListener { v, isChecked ->
                notification.cancelNotification()
                if (isChecked) {
                    notification.setNotification(selectedCount)
                    editor.putBoolean("enabledNotfication", true)
                } else {
                    notification.cancelNotification()
                    editor.putBoolean("enabledNotfication", false)
                }
                editor.apply()
        }
        switchSound.setOnCheckedChangeListener {
            v,isChecked-> if (isChecked) {
                editor.putBoolean("soundEnabled", true)
            } else {
                editor.putBoolean("soundEnabled", false)
            }
            editor.apply()
        }
        val daysDiffBar = findViewById<SeekBar>(R.id.settingsSeekBar)
        // Progress is the stored day difference plus 2, so progress 0 means two days back; a
        // stored -1 gives progress 1.
        daysDiffBar.progress = myPreferences.getLong("daysDiff", 0).toInt() + 2
        daysDiffBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Both date labels follow the bar while it is dragged, but the offset is saved
                // only when the drag stops.
                settingsDateText.text = getHijriDate(this@MainActivity, (progress - 2).toLong())
                homeDateText.text = getHijriDate(this@MainActivity, (progress - 2).toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                editor.putLong("daysDiff", (seekBar.progress - 2).toLong())
                editor.apply()
            }
        })

        fontSizeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the preview changes while dragging; the size is saved as progress plus 15
                // when the drag ends.
                textPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress + 15.0f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                editor.putInt("fontsize", seekBar.progress + 15)
                editor.apply()
            }
        })

        val taskeel = findViewById<SwitchView>(R.id.settingsTashkeel)
        taskeel.isChecked=taskeelEnabled
        taskeel.setOnCheckedChangeListener { v, isChecked ->
            editor.putBoolean("taskeelEnabled",isChecked)
            editor.apply()
        }
        // true asks the popup for country selection, false for city selection.
        countryList.setOnClickListener {
          startCityCountryPopup(true)
        }
        cityList.setOnClickListener { startCityCountryPopup(false) }
        privacy.setOnClickListener {
            val link = resources.getString(R.string.privacyLink)
            val uri = Uri.parse(link)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        // tabHost
        val tabhost = findViewById<TabHost>(R.id.tabHost)
        tabhost.setup()
        // Tabs appear in the order they are added, so the athkar tab comes first.
        setNewTab(tabhost, "tab1", R.string.textTabTitle1, R.mipmap.ic_athkar, R.id.tab1)
        setNewTab(tabhost, "tab2", R.string.textTabTitle2, R.mipmap.ic_notification, R.id.tab2)
        setNewTab(tabhost, "tab3", R.string.textTabTitle3, R.mipmap.ic_settings, R.id.tab3)

    }

    /**
     * key true start country selection screen
     * key false start city selection screen
     * @param key
     */
    private fun startCityCountryPopup(key:Boolean) {
        // SelectCityPopup receives the choice under "key" in the extras bundle.
        val myIntent = Intent(this@MainActivity, SelectCityPopup::class.java)
        val bundle = Bundle()
        bundle.putBoolean("key", key)
        myIntent.putExtras(bundle)
        startActivity(myIntent)
    }

    /**
     * The labels are reread here because a selection saved by SelectCityPopup becomes visible when
     * this activity resumes.
     */
    override fun onResume() {
        super.onResume()
        val context=this@MainActivity
        val myPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val dataManager = DataBaseManager(context, "hisnalmuslim.db", false)
        // 12199 and 113 are used until a city and a country have been saved.
        val currentCityId = myPreferences.getInt("currentCityId", 12199)
        val currentCountryId = myPreferences.getInt("currentCountryId", 113)
        val countryList = findViewById<TextView>(R.id.settingCountryList)
        val cityList = findViewById<TextView>(R.id.settingCityList)
        dataManager.createDatabase()
        cityList.text = dataManager.getCity(currentCityId).name
        dataManager.createDatabase()
        countryList.text = dataManager.getCountryById(currentCountryId)
        // The flag is cleared after starting the popup, so one update opens it only once.
        if (showPopUpforCity) {
            startCityCountryPopup(false)
            showPopUpforCity=false
        }
    }

    override fun onDestroy() {
        // Clears every pending post, including the self-reposting intro refresh, which would
        // otherwise keep running and keep this activity's views alive after it is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * contentID must name a view already inside the TabHost's content area, and the tag string
     * identifies the tab.
     */
    private fun setNewTab(tabhost: TabHost, tag: String, title: Int, icon: Int, contentID: Int) {
        val tabSpec = tabhost.newTabSpec(tag)
        tabSpec.setIndicator(getTabIndicator(tabhost.context, title, icon))
        tabSpec.setContent(contentID)
        tabhost.addTab(tabSpec)
    }

    private fun getTabIndicator(context: Context, title: Int, icon: Int): View {
        // Inflated without a parent; the TabHost attaches the returned view as the tab indicator.
        val view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null)
        val iv = view.findViewById<ImageView>(R.id.tabLayoutimageView)
        iv.setImageResource(icon)
        val tv = view.findViewById<TextView>(R.id.tabLayouttextView)
        tv.setText(title)
        return view
    }

    /**
     * finish() closes this screen after starting the content screen, so it is not left beneath it.
     */
    private fun goContentPage(v: View) {
        val cIntent = Intent(this@MainActivity, ActivityContent::class.java)
        val bundle = Bundle()
        bundle.putString("key", v.tag.toString())
        cIntent.putExtras(bundle)
        startActivity(cIntent)
        finish()
    }

    /**
     * Changes the shared Resources configuration in place, so it affects resources read through
     * this activity after the call.
     */
    private fun setLocale(myLocale:Locale) {
        val conf: Configuration = resources.configuration;
        val dm: DisplayMetrics = resources.displayMetrics;
        conf.setLocale(myLocale);
        resources.updateConfiguration(conf, dm);
    }

    /**
     * Runs whenever the observed object notifies; the flag lives in the companion so it survives
     * until the next onResume.
     */
    override fun update(o: Observable?, arg: Any?) {
        showPopUpforCity=true;
    }

    companion object {
        /**
         * Held in the companion, so the flag is shared by all instances for the life of the
         * process.
         */
        var showPopUpforCity = false

        /**
         * Creates a new instance of this activity.
         *
         * @return A new instance of MainActivity.
         */
        fun newInstance():MainActivity {
            // Builds the object with its constructor; it is not started through an Intent.
            return MainActivity()
        }
    }
}

/**
 * -10 acts as a marker for no explicit offset, so a caller passing exactly -10 gets the stored
 * offset instead. With daysValue 1 the date is tomorrow's.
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
    val formatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyy/MM-dd")
    val formatted = formatter.format(date)

    // Get the current month number
    val month = Integer.parseInt(formatted.substring(5, 7))

    // Get the month name from resources
    val monthNames = context.resources.getStringArray(R.array.hijri_months)
    // The resource array must hold at least twelve names; month 9 reads index 8.
    val monthName = " " + monthNames[month - 1] + " "
    // No fraction digits and no grouping, so a year such as 1445 is written as one run of digits
    // in the Arabic locale's digit set.
    val numberFormat = NumberFormat.getInstance(Locale("ar"))
    numberFormat.setMaximumFractionDigits(0)
    numberFormat.setMinimumFractionDigits(0)
    numberFormat.setGroupingUsed(false)
    val year = formatted.substring(0, formatted.indexOf("/"))
    val yearText = numberFormat.format(Integer.valueOf(year))
    val day = formatted.substring(formatted.indexOf("-") + 1)
    val dayText = numberFormat.format(Integer.valueOf(day))

    // The result has the form day, month name, year, for example "12 <month name> 1445", where the
    // spaces come from monthName.
    return dayText + monthName + yearText
}
