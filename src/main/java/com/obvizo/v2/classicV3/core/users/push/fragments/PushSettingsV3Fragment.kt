/*
 * Shows a screen of push notification switches grouped by section title and sends the user's
 * choices through PushV3Manager when Save is tapped. After the layout is inflated, onViewCreated
 * styles the views for the section, builds the navbar, then calls displayPushSettings, which hands
 * a fixed map of sections to onSettingsLoaded. onSettingsLoaded turns each section into one or
 * more PushSettingsV3Cell rows in mSettingsList, and a switch change on any row enables Save. The
 * Save handler reads the rows back from mSettingsList and passes enabled and disabled ids to
 * PushV3Manager, which answers through onSucess or onError on this fragment.
 */
package com.obvizo.v2.classicV3.core.users.push.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.obvizo.mygbcommerce.GBClassicV3Module.R
import com.obvizo.v2.classicV3.core.users.push.data.PushV3Manager
import com.obvizo.v2.classicV3.core.users.push.views.PushSettingsV3Cell
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ObservableScrollView
import com.obvizo.v2.core.data.content.IDataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.GBPushSetting
import com.obvizo.v2.core.users.v1.profile.utils.GBProfileUtils
import com.obvizo.v2.data.Settings

class PushSettingsV3Fragment : SimpleNavbarFragment(), IDataManager.PushSettingsCallback {

    private val LAYOUT_ID = R.layout.push_settings_v3_fragment
    private var mScrollView: ObservableScrollView? = null
    private var mSettingsContainer: GBRelativeLayout? = null
    private var mTitle: GBTextView? = null
    private var mProgressBar: ProgressBar? = null
    private var mSettingsList: LinearLayout? = null
    /**
     * Cells created for each section title, keyed by that title; an entry is created in
     * onSettingsLoaded before any cell of that section is generated, since
     * generatePushSettingsCell only adds to an existing entry.
     */
    private val mSettingsCells: HashMap<String, ArrayList<PushSettingsV3Cell>> = HashMap()
    /**
     * Kept so onSettingsLoaded and the cell switch listeners can toggle it after setupNavbar
     * creates it.
     */
    private var mSaveButton: CommonNavbarButton? = null

    init {
        recoverBundle(arguments)
    }

    companion object {
        /**
         * The section id is placed in the arguments under the key "sectionId".
         */
        fun newInstance(sectionId: String): PushSettingsV3Fragment {
            val fragment = PushSettingsV3Fragment()
            val args = Bundle()
            args.putString("sectionId", sectionId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // The screen's layout is attached inside the base class's contentView, and the base
        // class's root view is what gets returned.
        inflater.inflate(LAYOUT_ID, contentView, true)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mScrollView = view.findViewById(R.id.push_v3_settings_scrollview)
        mSettingsContainer = view.findViewById(R.id.push_v3_settings_container)
        mTitle = view.findViewById(R.id.push_v3_settings_title)
        mProgressBar = view.findViewById(R.id.push_v3_settings_loader)
        mSettingsList = view.findViewById(R.id.push_v3_settings_list)

        mSettingsContainer!!.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId))
        // Top padding equal to the navbar height keeps the first rows from sitting under the
        // navbar.
        mSettingsContainer!!.setPadding(0, mNavbar.navBarHeight, 0, 0)
        mScrollView!!.setBackgroundColor(Settings.getGbsettingsSectionsPushSettingsListbackgroundcolor(mSectionId))
        mTitle!!.setGBSettingsFont(Settings.getGbsettingsSectionsPushSettingsTextfont(mSectionId))
        mTitle!!.text = Languages.getProfileV3PushSettingsSubtitle()

        setupNavbar()
        attachNavbarToScroll(mScrollView)

        displayPushSettings()
    }

    /**
     * Setup default navbar display for the fragment.
     */
    fun setupNavbar() {
        showMenuButton(false)
        showHomeButton(false)
        showBackButton(false)
        mNavbar.removeRightButtons()

        val closeButton: CommonNavbarButton = CommonNavbarButton.createCloseButton(context, mSectionId)
        closeButton.contentDescription = Languages.getAccessibilityProfileV3PushSettingsClose()
        mNavbar.addLeftButton(closeButton) {
            requireActivity().finish()
        }

        mNavbar.setTitle(Languages.getProfileV3PushSettingsNavbarTitle(), true)
        mSaveButton = CommonNavbarButton(activity)
        mSaveButton!!.initUI(Languages.getProfileV3PushSettingsSave(), NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(mSectionId), null)
        // Save starts disabled and is only enabled by a switch change in a cell.
        mSaveButton!!.setEnabled(false)
        mNavbar.addRightButton(mSaveButton) {
            val pushEnable: ArrayList<String> = ArrayList()
            val pushDisable: ArrayList<String> = ArrayList()

            // Only PushSettingsV3Cell children with a non-null mPushId are sent, so section header
            // rows built with a null id are skipped; for rows p1 on, header, p2 off this yields
            // enable [p1] and disable [p2].
            for (i in 0 until mSettingsList!!.childCount) {
                if (mSettingsList!!.getChildAt(i) != null && mSettingsList!!.getChildAt(i) is PushSettingsV3Cell) {
                    val pushCell = mSettingsList!!.getChildAt(i) as PushSettingsV3Cell
                    if (pushCell.mPushId != null) {
                        if (pushCell.isSwitchEnabled)
                            pushEnable.add(pushCell.mPushId!!)
                        else
                            pushDisable.add(pushCell.mPushId!!)
                    }
                }
            }

            // This fragment is passed as the callback, so the result comes back through onSucess
            // or onError.
            PushV3Manager.sendPushSettings(this, pushEnable, pushDisable)
        }
    }

    /**
     * Display each push setting cells.
     */
    fun displayPushSettings() {
        // LinkedHashMap keeps the three sections in insertion order before onSettingsLoaded
        // reorders them.
        val sectionList: LinkedHashMap<String, ArrayList<GBPushSetting>> = LinkedHashMap()

        val section1Data: ArrayList<GBPushSetting> = ArrayList()
        section1Data.add(GBPushSetting(Languages.getFakeText6(), null, true))
        section1Data.add(GBPushSetting(Languages.getFakeText6(), Languages.getFakeText7(), true))
        section1Data.add(GBPushSetting(Languages.getFakeText6(), Languages.getFakeText8(), false))
        section1Data.add(GBPushSetting(Languages.getFakeText6(), Languages.getFakeText9(), true))
        sectionList[Languages.getFakeText6()] = section1Data

        val section2Data: ArrayList<GBPushSetting> = ArrayList()
        section2Data.add(GBPushSetting(Languages.getFakeText10(), null, true))
        section2Data.add(GBPushSetting(Languages.getFakeText10(), Languages.getFakeText11(), true))
        section2Data.add(GBPushSetting(Languages.getFakeText10(), Languages.getFakeText12(), false))
        sectionList[Languages.getFakeText10()] = section2Data

        val section3Data: ArrayList<GBPushSetting> = ArrayList()
        // A single-entry section with no sub-section id becomes one row with its own switch.
        section3Data.add(GBPushSetting(Languages.getFakeText13(), null, false))
        sectionList[Languages.getFakeText13()] = section3Data

        onSettingsLoaded(sectionList)
    }

    /**
     * Finish the activity on success
     */
    override fun onSucess() {
        // Closes the whole host activity once the settings have been sent.
        requireActivity().finish()
    }

    /**
     * Add each push setting cell,
     * Order the cells alphabetically
     *
     * @param settings : list of all push settings
     */
    override fun onSettingsLoaded(settings: Map<String, MutableList<GBPushSetting>>) {
        // With an empty map only the loader is hidden and the list stays in its layout-defined
        // visibility.
        if (settings.isNotEmpty()) {
            val orderedSettings = GBProfileUtils.orderPushSettingsAlphabetically(settings)

            val iterator: Iterator<String?> = orderedSettings.keys.iterator()
            while (iterator.hasNext()) {
                val sectionTitle = iterator.next()
                val sections = orderedSettings[sectionTitle]
                if (!mSettingsCells.containsKey(sectionTitle))
                    mSettingsCells[sectionTitle!!] = ArrayList()

                // A lone entry with a sub-section id gets a switchless header row above it;
                // without one, the entry itself is the header row with a switch.
                if (sections!!.size == 1) {
                    val section = sections[0]
                    val subSectionId = section.subSectionId
                    if (subSectionId != null) {
                        generatePushSettingsCell(null, sectionTitle!!, null, false, false)
                        generatePushSettingsCell(section.id, sectionTitle, subSectionId, true, section.isEnabled)
                    }
                    else {
                        generatePushSettingsCell(section.id, sectionTitle!!, null, true, section.isEnabled)
                    }
                    continue
                }

                // The entry without a sub-section id acts as the section's own switch row; e.g.
                // [A(no sub), B(s1)] gives row A with a switch, then row B.
                val foregroundIndex = sections.indexOfFirst { it.subSectionId == null }
                if (foregroundIndex != -1) {
                    val foregroundSetting = sections[foregroundIndex]
                    generatePushSettingsCell(foregroundSetting.id, sectionTitle!!, null, true, foregroundSetting.isEnabled)
                    // Removing it keeps the loop below from adding the same setting twice.
                    sections.removeAt(foregroundIndex)
                } else {
                    // When every entry has a sub-section id, e.g. [B(s1), C(s2)], a switchless
                    // title row is added, followed by B and C.
                    generatePushSettingsCell(null, sectionTitle!!, null, false, false)
                }
                for (section in sections) {
                    generatePushSettingsCell(section.id, sectionTitle, section.subSectionId, true, section.isEnabled)
                }
            }

            mProgressBar!!.visibility = View.GONE
            mSettingsList!!.visibility = View.VISIBLE
            // Building cells does not count as a user change, so Save is reset to disabled here.
            mSaveButton?.setEnabled(false)
        } else {
            mProgressBar!!.visibility = View.GONE
        }
    }

    /**
     * Create a push cell item
     *
     * @param pushId : id for the push setting
     * @param sectionTitle : title of the section
     * @param subSectionId : if needed, it display a configuration icon
     * @param isSwitchVisible : if the switch is visible
     * @param isSwitchEnabled : to select if the switch is enabled
     */
    fun generatePushSettingsCell(pushId: String?, sectionTitle: String, subSectionId: String?, isSwitchVisible: Boolean, isSwitchEnabled: Boolean) {
        val pushSettingCell = PushSettingsV3Cell(requireContext())
        pushSettingCell.initUI(mSectionId, pushId, sectionTitle, subSectionId, isSwitchVisible, isSwitchEnabled)
        // A switch turned by the user enables the save button.
        pushSettingCell.setOnSwitchChangedListener { mSaveButton?.setEnabled(true) }

        // Cells are also added to mSettingsList, which is the list the Save handler actually
        // reads.
        mSettingsCells[sectionTitle]?.add(pushSettingCell)
        mSettingsList!!.addView(pushSettingCell)
    }

    /**
     * Display a error message via toast
     */
    override fun onError(message: String?) {
        // Save keeps its current enabled state, so the user can try sending again after the toast.
        mProgressBar!!.visibility = View.GONE
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    override fun isNavbarCollapsed(): Boolean {
        return true
    }
}
