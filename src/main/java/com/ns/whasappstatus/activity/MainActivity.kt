/*
 * MainActivity hosts the app's sections: a drawer item sets selectedNavId, showSection builds a
 * new TabPagerAdapter with that section's tabs, and the fragments' listener callbacks come back
 * here. Callbacks reach the tabs by position, page 0 for the live list and page 1 for the saved
 * list, and do nothing when that page is of another type. selectedNavId is the shared state. It
 * picks the tabs, the toolbar items, the add button, the analytics event names and the folder a
 * status is copied to, and it is kept across recreation through the saved instance state.
 */
package com.ns.whasappstatus.activity

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.ns.WhasAppStatusApp
import com.ns.adapter.CountryCodeAdapter
import com.ns.adapter.TabPagerAdapter
import com.ns.analytics.events.EventLogger
import com.ns.dailystatus.ui.FbHowToUseFragment
import com.ns.dailystatus.ui.FbVideoFragment
import com.ns.dailystatus.ui.GalleryFragment
import com.ns.dailystatus.ui.HowToUseFragment
import com.ns.dailystatus.ui.InstaPostFragment
import com.ns.dailystatus.ui.InstaStoryFragment
import com.ns.dailystatus.ui.SavedInstaPostFragment
import com.ns.dailystatus.ui.SavedInstaStoryFragment
import com.ns.dailystatus.ui.SavedStatusFragment
import com.ns.dailystatus.ui.SavedVideoFragment
import com.ns.dailystatus.ui.StatusFragment
import com.ns.dailystatus.ui.WhatsAppHowToUseFragment
import com.ns.db.UserInfoDao
import com.ns.geo.GeoIpLocator
import com.ns.geo.GeoLocation
import com.ns.whasappstatus.uimodel.CountryCodeVo
import com.ns.whasappstatus.uimodel.FBVideo
import com.ns.whasappstatus.uimodel.InstaPostPhoto
import com.ns.whasappstatus.uimodel.UsersVo
import com.ns.whasappstatus.uimodel.WhatsAppStatusModel
import com.ns.whasappstatus.utils.CommonUtils
import com.ns.whasappstatus.utils.CookieHelper
import com.ns.whasappstatus.utils.PreferenceHelper
import com.ns.whasappstatus.utils.ResultCallback
import com.stepstone.apprating.listener.RatingDialogListener
import com.whazappstatus.mage.R
import java.io.File
import java.util.Locale

/**
 * The main screen: a drawer with the app's sections, and for the selected one a pager of its tabs
 * (live list, saved list, how to use). The fragments call back into this activity for the actions
 * their lists offer.
 */
class MainActivity : ConfigActivity(), NavigationView.OnNavigationItemSelectedListener,
    StatusFragment.StatusActionListener, SavedStatusFragment.StatusActionListener,
    InstaPostFragment.PostInteractionListener, SavedInstaPostFragment.OnSavedPostListener,
    InstaStoryFragment.OnInstaStoryInteractionListener, FbVideoFragment.OnVideoReadyListener,
    SavedVideoFragment.OnSavedVideoInteractionListener, RatingDialogListener {

    val logTag = "MainActivity"
    lateinit var consentForm: ConsentForm
    /**
     * Assigned only when showSection takes its else branch; reading it before such a section was
     * built throws UninitializedPropertyAccessException.
     */
    lateinit var whatsAppPagerAdapter: TabPagerAdapter
    /**
     * Replaced on every showSection call; page() tests isInitialized, so callers get null rather
     * than an exception before the first section exists.
     */
    private lateinit var pagerAdapter: TabPagerAdapter
    /**
     * Starts on the WhatsApp statuses section; onCreate overwrites it from the saved state when
     * there is one.
     */
    private var selectedNavId = R.id.nav_wa_statuses
    /**
     * Maps a view id to its view. A null lookup is stored too, but findCachedViewById treats a
     * stored null as a miss, so a missing id is searched again on every call.
     */
    private val viewCache = HashMap<Int, View?>()
    /**
     * Held per activity instance, so a recreated activity may show the exit prompt again.
     */
    private var exitPromptShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not use it.
        setTheme(CommonUtils.getAppTheme(this))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The casts assume activity_main contains these ids; a missing view yields null and the
        // cast throws.
        val toolbar = findCachedViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val drawer = findCachedViewById(R.id.drawerLayout) as DrawerLayout
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState()
        val navView = findCachedViewById(R.id.navView) as NavigationView
        navView.setNavigationItemSelectedListener(this)
        // The add button hands a clipboard link to the live tab; showSection shows it only in the
        // link sections.
        findCachedViewById(R.id.fabAdd)?.setOnClickListener { pasteCopiedUrl() }
        (findCachedViewById(R.id.vpViewPager) as ViewPager).addOnPageChangeListener(
            object : ViewPager.SimpleOnPageChangeListener() {
                // On each tab change, the saved status tab is told it was selected, any selection
                // mode in the live status tab ends, and the menu is rebuilt because search shows
                // only on page 1.
                override fun onPageSelected(position: Int) {
                    // pagerAdapter is always set here, since showSection runs in onCreate before
                    // any page can be selected.
                    val page = pagerAdapter.getItem(position)
                    if (page is SavedStatusFragment) {
                        page.onTabSelected(true)
                    }
                    statusFragment()?.finishActionMode()
                    invalidateOptionsMenu()
                }
            })
        if (savedInstanceState != null) {
            // SELECTED_NAV_ID is the bundle key; when it is absent the current value is kept.
            selectedNavId = savedInstanceState.getInt(SELECTED_NAV_ID, selectedNavId)
        }
        navView.setCheckedItem(selectedNavId)
        // The drawer's checked item is set before the section is built, so both show the same
        // selection.
        showSection(selectedNavId)
        // Nothing else asks for storage, and every section reads or writes shared storage.
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Both storage permissions are asked for together under request code
            // STORAGE_PERMISSION_REQUEST, which onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                STORAGE_PERMISSION_REQUEST
            )
        }
        subscribeToTopicIfCleared()
        // The callback goes through runOnUiThread because onCountryLocated changes the menu and
        // may start an activity.
        GeoIpLocator().locate { location -> runOnUiThread { onCountryLocated(location) } }
        // Skipped when the activity is recreated after a rotation, so one launch asks at most once
        // here.
        if (savedInstanceState == null) {
            showRatingDialogIfDue()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the section id is saved; the tab fragments are rebuilt from it.
        outState.putInt(SELECTED_NAV_ID, selectedNavId)
        super.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The lists only load with storage access, so the section is built again once it is given.
        if (requestCode == STORAGE_PERMISSION_REQUEST && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showSection(selectedNavId)
        }
    }

    /** The selected drawer item, which tells the fragments which section they show. */
    fun getSelectedDrawerItem(): Int {
        return selectedNavId
    }

    /**
     * For example, the first call for R.id.toolbar runs findViewById and stores the view, and
     * later calls return the stored view without searching.
     */
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view
    }

    fun setAddButtonVisible(visible: Boolean) {
        // show and hide animate the button, unlike the plain visibility that showSection sets.
        val fab = findCachedViewById(R.id.fabAdd) as FloatingActionButton
        if (visible) fab.show() else fab.hide()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        (findCachedViewById(R.id.drawerLayout) as DrawerLayout).closeDrawer(GravityCompat.START)
        when (item.itemId) {
            R.id.nav_daily_status -> {
                // Returning false keeps these items from becoming the checked drawer item, since
                // they open a separate screen.
                CommonUtils.launchActivity(this, Intent(this, DailyStatusActivity::class.java), -1, true)
                return false
            }
            R.id.nav_settings -> {
                CommonUtils.launchActivity(this, Intent(this, SettingActivity::class.java), -1, true)
                return false
            }
        }
        // Choosing the section that is already shown keeps the current tabs and their state.
        if (item.itemId != selectedNavId) {
            showSection(item.itemId)
        }
        return true
    }

    /** Fills the pager with the tabs of the section the drawer item names. */
    private fun showSection(navId: Int) {
        // Assigned first, because isLinkSection and onCreateOptionsMenu read selectedNavId while
        // the section is built.
        selectedNavId = navId
        // The stored list switch picks the status grid: true gives 1 column, false gives 2. Only
        // the status tabs use this count.
        val columnCount = if (PreferenceHelper.getBoolean("IS_SWITCH_LIST", false)) 1 else 2
        // A new adapter each time, so every section switch starts with fresh fragment instances.
        val adapter = TabPagerAdapter(supportFragmentManager)
        when (navId) {
            // Instagram posts and TikTok videos share one set of fragments; the section id tells
            // them apart later in the callbacks.
            R.id.nav_insta_post, R.id.nav_tiktok_video_dowload -> {
                adapter.addFragment(InstaPostFragment.FACTORY.newInstance(1), "POST")
                adapter.addFragment(SavedInstaPostFragment.newInstance(1), "SAVED")
                adapter.addFragment(HowToUseFragment.FACTORY.newInstance(), getString(R.string.tab_how_to_use))
            }
            R.id.nav_insta_story -> {
                adapter.addFragment(InstaStoryFragment.newInstance(1), "STORY")
                adapter.addFragment(SavedInstaStoryFragment.Companion.createInstance(1), "SAVED")
                adapter.addFragment(HowToUseFragment.FACTORY.newInstance(), getString(R.string.tab_how_to_use))
            }
            R.id.nav_facebook_video_dowload -> {
                adapter.addFragment(FbVideoFragment.FACTORY.create(), "VIDEO")
                adapter.addFragment(SavedVideoFragment.Companion.createInstance(), "SAVED")
                adapter.addFragment(FbHowToUseFragment.FACTORY.create(), getString(R.string.tab_how_to_use))
            }
            else -> {
                adapter.addFragment(StatusFragment.newInstance(columnCount), "STATUS")
                adapter.addFragment(SavedStatusFragment.newInstance(columnCount), "SAVED")
                adapter.addFragment(WhatsAppHowToUseFragment.Companion.createInstance(), getString(R.string.tab_how_to_use))
                whatsAppPagerAdapter = adapter
            }
        }
        // Set before the pager gets the adapter, so page() and onPageSelected see the same adapter
        // that the pager shows.
        pagerAdapter = adapter
        val viewPager = findCachedViewById(R.id.vpViewPager) as ViewPager
        viewPager.adapter = adapter
        (findCachedViewById(R.id.tabs) as TabLayout).setupWithViewPager(viewPager)
        val navView = findCachedViewById(R.id.navView) as NavigationView
        // If the id is missing from the drawer menu, findItem returns null and the title is
        // cleared.
        supportActionBar?.title = navView.menu.findItem(navId)?.title
        val fab = findCachedViewById(R.id.fabAdd) as FloatingActionButton
        // The button is GONE rather than INVISIBLE, so it takes no space in the status and story
        // sections.
        fab.visibility = if (isLinkSection()) View.VISIBLE else View.GONE
        invalidateOptionsMenu()
    }

    private fun isStatusSection(): Boolean {
        // These five sections use StatusFragment and SavedStatusFragment; the list switch and
        // search appear only in them.
        return selectedNavId == R.id.nav_wa_statuses || selectedNavId == R.id.nav_gb_statuses ||
                selectedNavId == R.id.nav_wa_business_statuses || selectedNavId == R.id.nav_parallel_space ||
                selectedNavId == R.id.nav_parallel_space_lite
    }

    private fun isLinkSection(): Boolean {
        // These three sections take a pasted link, so only they show the add button.
        return selectedNavId == R.id.nav_insta_post || selectedNavId == R.id.nav_tiktok_video_dowload ||
                selectedNavId == R.id.nav_facebook_video_dowload
    }

    private fun page(position: Int): Fragment? {
        // The callers here pass only 0 or 1; a position past the section's tab count gives null.
        return if (::pagerAdapter.isInitialized && position < pagerAdapter.count) pagerAdapter.getItem(position) else null
    }

    private fun currentPage(): Int {
        return (findCachedViewById(R.id.vpViewPager) as ViewPager).currentItem
    }

    /**
     * Null whenever the section's first tab is not a StatusFragment, so the callers' safe calls do
     * nothing there.
     */
    private fun statusFragment(): StatusFragment? = page(0) as? StatusFragment

    private fun savedStatusFragment(): SavedStatusFragment? = page(1) as? SavedStatusFragment

    /** Hands a link from the clipboard to the section's live tab. */
    private fun pasteCopiedUrl() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        // coerceToText turns a non-text clip, such as a URI, into text; an empty clipboard gives
        // "" and the toast.
        val copiedUrl = if (clip != null && clip.itemCount > 0) clip.getItemAt(0).coerceToText(this).toString() else ""
        if (copiedUrl.isEmpty()) {
            Toast.makeText(this, "Copy a link first, then tap the button.", Toast.LENGTH_LONG).show()
            return
        }
        val livePage = page(0)
        if (livePage is InstaPostFragment) {
            // Only the Instagram section checks the link's host; a TikTok link passes with any
            // text.
            if (selectedNavId == R.id.nav_insta_post && !copiedUrl.contains("https://www.instagram.com")) {
                Toast.makeText(this, "Invalid Insta post url or link.", Toast.LENGTH_LONG).show()
                return
            }
            (findCachedViewById(R.id.vpViewPager) as ViewPager).currentItem = 0
            livePage.submitUrl(copiedUrl)
        } else if (livePage is FbVideoFragment) {
            (findCachedViewById(R.id.vpViewPager) as ViewPager).currentItem = 0
            livePage.loadCopiedUrl(copiedUrl)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Runs again on every invalidateOptionsMenu, so each visibility rule here follows the
        // current section and tab.
        menuInflater.inflate(R.menu.main, menu)
        val statusSection = isStatusSection()
        menu.findItem(R.id.action_switch_list).isVisible = statusSection
        val searchItem = menu.findItem(R.id.action_search)
        // Search shows only on the saved tab (page 1) of a status section; in the other sections
        // it is hidden.
        searchItem.isVisible = statusSection && currentPage() == 1
        val searchView = searchItem.actionView as SearchView
        // Both the submitted query and each change filter the saved list, so results update while
        // typing.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                savedStatusFragment()?.searchStatuses(query)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                savedStatusFragment()?.searchStatuses(newText)
                return true
            }
        })
        // IS_CCPA_USER is written by onCountryLocated, which then calls invalidateOptionsMenu.
        menu.findItem(R.id.action_ccpa).isVisible = PreferenceHelper.getBoolean("IS_CCPA_USER", false)
        menu.findItem(R.id.action_insta_logout).isVisible = selectedNavId == R.id.nav_insta_story
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_switch_list -> {
                // The stored flag flips; for example, false becomes true, which shows both status
                // tabs as a one-column list, and showSection uses one column from then on.
                val isList = !PreferenceHelper.getBoolean("IS_SWITCH_LIST", false)
                PreferenceHelper.putBoolean("IS_SWITCH_LIST", isList)
                statusFragment()?.toggleLayoutManager(isList)
                savedStatusFragment()?.toggleLayoutManager(isList)
                return true
            }
            R.id.action_direct_chat -> {
                showDirectChatDialog()
                return true
            }
            R.id.action_open_whatsapp -> {
                CommonUtils.openWhatsApp(this)
                return true
            }
            R.id.action_open_whatsapp_business -> {
                CommonUtils.openWhatsAppBusiness(this)
                return true
            }
            R.id.action_share_app -> {
                CommonUtils.shareAppWithFriends(this)
                return true
            }
            R.id.action_ad_consent -> {
                changeAdConsent()
                return true
            }
            R.id.action_ccpa -> {
                CommonUtils.launchActivity(this, Intent(this, CCPAActivity::class.java), -1, true)
                return true
            }
            R.id.action_insta_logout -> {
                logOutOfInstagram()
                return true
            }
        }
        // Items not handled above go to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back first closes an open drawer, then lets the Facebook live page handle it, then shows
        // the exit prompt once; only after these does the app close.
        val drawer = findCachedViewById(R.id.drawerLayout) as DrawerLayout
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
            return
        }
        val livePage = page(0)
        // The Facebook page gets the press only while its tab is shown, and consumes it when its
        // onBackPressed returns true.
        if (livePage is FbVideoFragment && currentPage() == 0 && livePage.onBackPressed()) {
            return
        }
        if (showExitPromptIfDue()) {
            return
        }
        // The close event is logged just before the activity finishes.
        EventLogger.instance.logAppClose(this)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // AuthActivity is started for result from the stories tab, so its result arrives here.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            (page(0) as? InstaStoryFragment)?.updateLoginState(false)
        }
    }

    /** True when a signed-in Instagram session is stored. */
    fun hasUserInfo(): Boolean {
        // A null or empty stored cookie counts as signed out.
        return !UserInfoDao().getCookie().isNullOrEmpty()
    }

    // ---- WhatsApp statuses, live tab ----

    /** A tap on a row: toggles it while selecting, else opens the statuses in the gallery. */
    override fun onLiveStatusOpened(statusModel: WhatsAppStatusModel, position: Int) {
        // Returns without acting when the live tab is not a StatusFragment.
        val fragment = statusFragment() ?: return
        if (fragment.isActionModeActive()) {
            fragment.onStatusSelected(statusModel, position)
        } else {
            // The gallery gets the tapped position, the section id and the live tab's paths.
            CommonUtils.openGallery(this, position, selectedNavId, fragment.getStatusPaths(), null)
        }
    }

    /** A long press on a row starts the selection. */
    override fun onLiveStatusLongPressed(statusModel: WhatsAppStatusModel, position: Int) {
        statusFragment()?.onStatusSelected(statusModel, position)
    }

    override fun onLiveStatusSaved(statusModel: WhatsAppStatusModel, position: Int) {
        // saveStatus returns false for a file that is already saved; then no event is logged and
        // no success toast shows.
        if (saveStatus(statusModel)) {
            logStatusEvent(EVENT_SAVE)
            Toast.makeText(this, "Status saved.", Toast.LENGTH_SHORT).show()
        }
        // The row is told about the change in both cases, whether the save happened or not.
        statusFragment()?.selectStatusAt(position)
    }

    override fun onLiveStatusDeleted(statusModel: WhatsAppStatusModel, position: Int) {
        // The event is logged when the dialog opens. The Yes answer goes to DeleteConfirmListener
        // with this activity, the model and the position.
        logStatusEvent(EVENT_DELETE)
        AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage("Are you sure you want to delete this status ?")
            .setPositiveButton("Yes", DeleteConfirmListener(this, statusModel, position))
            .setNegativeButton("No", NoOpDialogListener)
            .show()
    }

    /** The share button of a row. */
    override fun onLiveStatusShared(statusModel: WhatsAppStatusModel, position: Int) {
        logStatusEvent(EVENT_SHARE)
        // Type 1 is shared as an image; every other type is shared as a video.
        shareFile(statusModel.filePath, statusModel.type == 1)
    }

    /** Saves the statuses selected in the live tab, then ends the selection. */
    fun saveStatuses(list: ArrayList<WhatsAppStatusModel>) {
        // Each status goes through saveStatus, so files that already exist show their own "Already
        // saved" toast and are not copied again.
        for (statusModel in list) {
            saveStatus(statusModel)
        }
        logStatusEvent(EVENT_SAVE_ALL)
        // Selection mode ends before the reload, so the reloaded list shows no selection.
        statusFragment()?.finishActionMode()
        statusFragment()?.reloadStatuses(false)
        Toast.makeText(this, "${list.size} statuses saved.", Toast.LENGTH_SHORT).show()
    }

    /** Copies one status into the section's MediaKeeper folder and lists it in the saved tab. */
    private fun saveStatus(statusModel: WhatsAppStatusModel): Boolean {
        // For example, a status named abc.jpg goes to the section's status directory plus
        // "/abc.jpg"; each section has its own directory.
        val destination = CommonUtils.getStatusDirectoryPath(this, selectedNavId) + File.separator + statusModel.fileName
        // Duplicates are found by file name alone, so a different status with the same name is
        // also reported as saved.
        if (File(destination).exists()) {
            Toast.makeText(this, "Already saved", Toast.LENGTH_SHORT).show()
            return false
        }
        // isSaved is set only after the copy call, so the live row shows the status as saved.
        CommonUtils.copyFileAndScan(this, statusModel.filePath, destination)
        statusModel.isSaved = true
        // The saved tab gets a new model pointing at the copied file with isSaved true, so it
        // lists the status without reading its folder again.
        savedStatusFragment()?.addStatus(
            WhatsAppStatusModel(
                null, statusModel.type, destination, statusModel.fileName, null,
                statusModel.dateCreated, true, false
            )
        )
        return true
    }

    /** Reloads the live tab, so deleted saved files no longer show as saved there. */
    fun refreshWhatsAppStatusTab(scrollToTop: Boolean, refreshPosition: Int) {
        // Passes the scroll flag and the position straight to the live tab; without a
        // StatusFragment on page 0 nothing happens.
        statusFragment()?.loadStatuses(scrollToTop, refreshPosition)
    }

    /** The gallery raises its flag after it saved or deleted a status: the saved tab lists its folder again. */
    override fun onResume() {
        super.onResume()
        // isAdded is checked so loadStatuses does not run on a fragment not yet attached; the flag
        // stays raised until a status section can use it.
        if (isStatusSection() && GalleryFragment.isMediaChanged() && savedStatusFragment()?.isAdded == true) {
            // The flag is cleared before the reload, so the next resume does not list the folder
            // again.
            GalleryFragment.setMediaChanged(false)
            savedStatusFragment()?.loadStatuses(-1)
        }
    }

    // ---- WhatsApp statuses, saved tab ----

    /** A tap on a saved row: toggles it while selecting, else opens the saved statuses. */
    override fun onStatusOpened(status: WhatsAppStatusModel, position: Int) {
        // Returns without acting when page 1 is not a SavedStatusFragment.
        val fragment = savedStatusFragment() ?: return
        if (fragment.isActionModeActive()) {
            fragment.onStatusSelected(status, position)
        } else {
            CommonUtils.openGallery(this, position, selectedNavId, fragment.getAllStatusPaths(), null)
        }
    }

    /** A long press on a saved row starts the selection. */
    override fun onStatusLongPressed(status: WhatsAppStatusModel, position: Int) {
        savedStatusFragment()?.onStatusSelected(status, position)
    }

    /** The delete button of a saved row. */
    override fun onStatusDeleted(status: WhatsAppStatusModel, position: Int) {
        AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage("Are you sure you want to delete this status ?")
            .setPositiveButton("Yes") { _, _ ->
                if (File(status.filePath).delete()) {
                    CommonUtils.updateGalleryVisibility(status.filePath, this)
                }
                logStatusEvent(EVENT_DELETE)
                savedStatusFragment()?.deleteStatus(position)
                // false keeps the live list's scroll position; -1 is passed as the position.
                refreshWhatsAppStatusTab(false, -1)
            }
            .setNegativeButton("No", NoOpDialogListener)
            .show()
    }

    /** The share button of a saved row. */
    override fun onStatusShared(status: WhatsAppStatusModel, position: Int) {
        logStatusEvent(EVENT_SHARE)
        shareFile(status.filePath, status.type == 1)
    }

    /** The pencil of a saved row: asks for the name to give the status. */
    override fun onStatusRenamed(status: WhatsAppStatusModel, position: Int) {
        val input = EditText(this)
        // The field starts with the name given earlier, or empty if there is none.
        input.setText(status.userGivenFileName ?: "")
        AlertDialog.Builder(this)
            .setTitle("Rename")
            .setView(input)
            .setPositiveButton("Save") { _, _ ->
                val newName = input.text.toString().trim()
                if (newName.isNotEmpty()) {
                    logStatusEvent(EVENT_RENAME)
                    savedStatusFragment()?.renameStatus(newName, position)
                }
            }
            .setNegativeButton("Cancel", NoOpDialogListener)
            .show()
    }

    private fun shareFile(filePath: String, isImage: Boolean) {
        // CommonUtils chooses the share method by media type; isImage comes from the model's type.
        if (isImage) {
            CommonUtils.shareImage(filePath, this)
        } else {
            CommonUtils.shareVideo(filePath, this)
        }
    }

    private fun logStatusEvent(event: Int) {
        val logger = EventLogger.instance
        // The event name follows both the section and the action; for example, nav_gb_statuses
        // with EVENT_SHARE logs logGbWhatsappShare. Sections not listed here log nothing.
        when (selectedNavId) {
            R.id.nav_wa_statuses -> when (event) {
                EVENT_SAVE -> logger.logWhatsappSave(this)
                EVENT_SHARE -> logger.logWhatsappShare(this)
                EVENT_SAVE_ALL -> logger.logWhatsappSaveAll(this)
                EVENT_DELETE -> logger.logWhatsappDelete(this)
                EVENT_RENAME -> logger.logWhatsappRename(this)
            }
            R.id.nav_gb_statuses -> when (event) {
                EVENT_SAVE -> logger.logGbWhatsappSave(this)
                EVENT_SHARE -> logger.logGbWhatsappShare(this)
                EVENT_SAVE_ALL -> logger.logGbWhatsappSaveAll(this)
                EVENT_DELETE -> logger.logGbWhatsappDelete(this)
                EVENT_RENAME -> logger.logGbWhatsappRename(this)
            }
            R.id.nav_wa_business_statuses -> when (event) {
                EVENT_SAVE -> logger.logWhatsappBusinessSave(this)
                EVENT_SHARE -> logger.logWhatsappBusinessShare(this)
                EVENT_SAVE_ALL -> logger.logWhatsappBusinessSaveAll(this)
                EVENT_DELETE -> logger.logWhatsappBusinessDelete(this)
                EVENT_RENAME -> logger.logWhatsappBusinessRename(this)
            }
            R.id.nav_parallel_space -> when (event) {
                EVENT_SAVE -> logger.logParallelSpaceSave(this)
                EVENT_SHARE -> logger.logParallelSpaceShare(this)
                EVENT_SAVE_ALL -> logger.logParallelSpaceSaveAll(this)
                EVENT_DELETE -> logger.logParallelSpaceDelete(this)
                EVENT_RENAME -> logger.logParallelSpaceRename(this)
            }
            R.id.nav_parallel_space_lite -> when (event) {
                EVENT_SAVE -> logger.logParallelSpaceLiteSave(this)
                EVENT_SHARE -> logger.logParallelSpaceLiteShare(this)
                EVENT_SAVE_ALL -> logger.logParallelSpaceLiteSaveAll(this)
                EVENT_DELETE -> logger.logParallelSpaceLiteDelete(this)
                EVENT_RENAME -> logger.logParallelSpaceLiteRename(this)
            }
        }
    }

    // ---- Instagram and TikTok posts, live and saved tabs ----
    // Both adapters report each tap through the same slots: the picture opens the gallery, the
    // repost, share and download or delete buttons act on the post, the author opens the post's page.

    override fun onPostClicked(post: InstaPostPhoto, position: Int) {
        val livePage = page(0)
        val savedPage = page(1)
        // On the live tab the gallery gets its media list and posts; on any other tab it gets the
        // saved tab's paths and list, if page 1 is a SavedInstaPostFragment.
        if (currentPage() == 0 && livePage is InstaPostFragment) {
            CommonUtils.openGallery(this, position, selectedNavId, livePage.buildMediaList(), livePage.getInstaPostPhotos())
        } else if (savedPage is SavedInstaPostFragment) {
            CommonUtils.openGallery(this, position, selectedNavId, savedPage.getPhotoPaths(), savedPage.getPhotoList())
        }
    }

    /** Repost: the file is fetched when needed, then handed to Instagram with its caption. */
    override fun onPostReposted(post: InstaPostPhoto, position: Int) {
        // Only the Instagram section logs a repost; a TikTok repost logs no event.
        if (selectedNavId == R.id.nav_insta_post) {
            EventLogger.instance.logInstaVideoRepost(this)
        }
        // The share starts in the callback, with the path that downloadPost reports, so the file
        // is fetched before it is handed over.
        downloadPost(post, ResultCallback { path, _, _ -> CommonUtils.shareInstaPost(this, post, true, path) })
    }

    override fun onPostShared(post: InstaPostPhoto?, position: Int) {
        // The adapter may report a null post; the tap is then ignored.
        if (post == null) return
        if (selectedNavId == R.id.nav_insta_post) {
            EventLogger.instance.logInstaVideoShare(this)
        } else {
            EventLogger.instance.logTiktokShare(this)
        }
        downloadPost(post, ResultCallback { path, _, _ -> CommonUtils.shareInstaPost(this, post, false, path) })
    }

    /** The download button of a live post: the post is kept in the saved tab and its file fetched. */
    override fun onPostDownloaded(post: InstaPostPhoto, position: Int) {
        if (selectedNavId == R.id.nav_insta_post) {
            EventLogger.instance.logInstaVideoDownload(this)
        } else {
            EventLogger.instance.logTiktokDownload(this)
        }
        (page(1) as? SavedInstaPostFragment)?.savePost(post, position)
        downloadPost(post, ResultCallback { _, _, _ -> })
    }

    /** The delete button of a saved post. */
    override fun onPostDeleted(post: InstaPostPhoto, position: Int) {
        AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage("Are you sure you want to delete this post ?")
            .setPositiveButton("Yes") { _, _ ->
                if (selectedNavId == R.id.nav_insta_post) {
                    EventLogger.instance.logInstaVideoDelete(this)
                } else {
                    EventLogger.instance.logTiktokDelete(this)
                }
                (page(1) as? SavedInstaPostFragment)?.deletePost(post, position)
            }
            .setNegativeButton("No", NoOpDialogListener)
            .show()
    }

    /** The author's picture or name opens the post in Instagram or TikTok. */
    override fun onAuthorClicked(post: InstaPostPhoto, position: Int) {
        // The TikTok section opens TikTok and logs the tap; every other section opens Instagram
        // and logs nothing.
        if (selectedNavId == R.id.nav_tiktok_video_dowload) {
            EventLogger.instance.logTiktokClicked(this)
            CommonUtils.openTikTokVideo(this, post)
        } else {
            CommonUtils.openInstagramPost(this, post)
        }
    }

    private fun downloadPost(post: InstaPostPhoto, callback: ResultCallback) {
        // A post whose type is "video" uses videoUrl; any other type, null included, uses url.
        val url = if (post.type == "video") post.videoUrl else post.url
        // A missing link shows the general error, and the callback is never called.
        if (url.isNullOrEmpty()) {
            Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show()
            return
        }
        // A null photoId becomes "" and a null type becomes "image" before the download starts.
        CommonUtils.downloadFile(post.photoId ?: "", url, post.type ?: "image", this, selectedNavId, 3, callback)
    }

    // ---- Instagram stories ----

    /** StoryAdapter passes 1 from the live tray and 2 from the saved users as the first argument. */
    override fun onStoryClicked(source: Int, user: UsersVo, position: Int) {
        val intent = Intent(this, InstaStoriesActivity::class.java)
        // The source, the user and the stories section id go to InstaStoriesActivity as extras
        // under these keys.
        intent.putExtra("fromWhere", source)
        intent.putExtra("usersVo", user)
        intent.putExtra("currentlySelectedDrawerItem", R.id.nav_insta_story)
        CommonUtils.launchActivity(this, intent, -1, true)
    }

    /** Forgets the signed-in account and its session; the stories tab then offers the sign-in. */
    private fun logOutOfInstagram() {
        val userInfoDao = UserInfoDao()
        // Every stored account is deleted by its pk, and the session is then cleared both in
        // CookieHelper and in the cookie store.
        for (userInfo in userInfoDao.getUserInfos(null, null, null, null, null, null)) {
            userInfoDao.deleteByPk(userInfo.user?.pk)
        }
        CookieHelper.setCookie("")
        CookieHelper.clearCookies(this)
        (page(0) as? InstaStoryFragment)?.updateLoginState(true)
    }

    // ---- Facebook videos ----

    override fun onVideoReady(fbVideo: FBVideo) {
        (page(1) as? SavedVideoFragment)?.saveVideo(fbVideo)
    }

    override fun onVideoOpened(video: FBVideo, position: Int) {
        // Without a SavedVideoFragment on page 1 nothing opens and no watch event is logged.
        val savedPage = page(1) as? SavedVideoFragment ?: return
        EventLogger.instance.logFacebookVideoWatch(this)
        CommonUtils.openGallery(this, position, selectedNavId, savedPage.getVideoPaths(), null)
    }

    override fun onVideoShared(video: FBVideo, position: Int) {
        EventLogger.instance.logFacebookVideoShare(this)
        // The share event is logged first; a null videoPath then returns before sharing.
        CommonUtils.shareVideo(video.videoPath ?: return, this)
    }

    override fun onVideoDeleted(video: FBVideo, position: Int) {
        AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage("Are you sure you want to delete this video ?")
            .setPositiveButton("Yes") { _, _ ->
                EventLogger.instance.logFacebookVideoDelete(this)
                (page(1) as? SavedVideoFragment)?.deleteVideo(video, position)
            }
            .setNegativeButton("No", NoOpDialogListener)
            .show()
    }

    // ---- Ad consent ----

    fun grantPersonalizedConsent(force: Boolean) {
        // The stored choice is 2 for personalized and 3 for non-personalized ads. force only
        // decides whether a toast confirms it, and an ad loads in both cases.
        PreferenceHelper.putInt("ADMOB_USER_CONSENT", 2)
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED)
        if (force) {
            Toast.makeText(this, "You will see personalized ads.", Toast.LENGTH_LONG).show()
        }
        (application as WhasAppStatusApp).loadAd()
    }

    /**
     * npa is not read here; both consent methods store the choice, set the consent status and load
     * an ad.
     */
    fun grantNonPersonalizedConsent(force: Boolean, npa: String) {
        PreferenceHelper.putInt("ADMOB_USER_CONSENT", 3)
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED)
        if (force) {
            Toast.makeText(this, "You will see non-personalized ads.", Toast.LENGTH_LONG).show()
        }
        (application as WhasAppStatusApp).loadAd()
    }

    fun showPaidVersionMessage() {
        // Only shows a long toast; nothing else changes.
        Toast.makeText(
            this, "We are sorry, but currently there is no any paid version of this app available.", Toast.LENGTH_LONG
        ).show()
    }

    // ---- Push notifications ----

    /** A new push token clears is_subscribe_to_topic (MyFireBaseMessagingService), and the topic is asked for again. */
    private fun subscribeToTopicIfCleared() {
        // FirebaseInitProvider sets FirebaseApp up as the process starts; without it there is no messaging.
        if (PreferenceHelper.getBoolean("is_subscribe_to_topic", false) || FirebaseApp.getApps(this).isEmpty()) {
            // Returns when the topic is already subscribed or Firebase has no app in this process.
            return
        }
        // The completion goes to TopicSubscribeListener, so the stored flag is not set here.
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_topic))
            .addOnCompleteListener(TopicSubscribeListener)
    }

    // ---- Direct chat ----

    /** Opens WhatsApp's chat with a number that need not be among the contacts. */
    private fun showDirectChatDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_direct_chat, null)
        // The dialog is created before the listeners are attached, so the buttons can dismiss it.
        val dialog = AlertDialog.Builder(this).setView(view).create()
        val flagView = view.findViewById<View>(R.id.ivFlag) as ImageView
        val codeView = view.findViewById<View>(R.id.tvCountryCode) as TextView
        val numberLayout = view.findViewById<View>(R.id.tilMobileNumber) as TextInputLayout
        val numberText = view.findViewById<View>(R.id.etMobileNumber) as EditText
        val countryCodes = loadCountryCodes()
        // The device's country comes first picked, as CountryPickListener shows a picked one.
        val country = countryCodes.firstOrNull { it.nameCode.equals(Locale.getDefault().country, true) } ?: countryCodes[0]
        flagView.setImageResource(country.drawable)
        // For example, nameCode "in" and phoneCode "91" show "IN +91" and store "+91" as the tag,
        // which Send reads later.
        codeView.text = "${country.nameCode.uppercase()} +${country.phoneCode}"
        codeView.tag = "+${country.phoneCode}"
        // The picker gets the same list and views, so a choice replaces the flag, the text and the
        // tag.
        view.findViewById<View>(R.id.llCountryCode)!!.setOnClickListener {
            showCountryCodePicker(countryCodes, flagView, codeView)
        }
        // Typing clears the field's error that an empty Send set.
        numberText.addTextChangedListener(ClearErrorTextWatcher(numberText, numberLayout))
        view.findViewById<View>(R.id.ivClose)!!.setOnClickListener(DialogDismissListener(dialog))
        view.findViewById<View>(R.id.btnCancel)!!.setOnClickListener(DialogDismissListener(dialog))
        view.findViewById<View>(R.id.btnSend)!!.setOnClickListener {
            // WhatsApp takes the number as digits only, the dialling code first and without its "+".
            val number = numberText.text.toString().filter { it.isDigit() }
            if (number.isEmpty()) {
                // With no digits the dialog stays open and shows the error.
                numberLayout.error = getString(R.string.direct_chat_empty_number)
            } else {
                CommonUtils.hideKeyboard(this, numberText)
                EventLogger.instance.logDirectMessageSend(this)
                val message = (view.findViewById<View>(R.id.etMessage) as EditText).text.toString()
                // The message may be empty; it is passed on as typed.
                CommonUtils.sendWhatsAppMessage(this, codeView.tag.toString().removePrefix("+") + number, message)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    private fun showCountryCodePicker(countryCodes: ArrayList<CountryCodeVo>, flagView: ImageView, codeView: TextView) {
        val view = layoutInflater.inflate(R.layout.dialog_country_code, null)
        // The picker dialog is passed to CountryPickListener and to the close icon, so either can
        // dismiss it.
        val dialog = AlertDialog.Builder(this).setView(view).create()
        (view.findViewById<View>(R.id.rvCountryCodes) as RecyclerView).adapter =
            CountryCodeAdapter(countryCodes, CountryPickListener(flagView, codeView, dialog))
        view.findViewById<View>(R.id.ivCloseCountryCodes)!!.setOnClickListener(DialogDismissListener(dialog))
        dialog.show()
    }

    /** The dialling codes shipped in res/raw/country_codes.txt, one "name;ISO code;phone code" a line. */
    private fun loadCountryCodes(): ArrayList<CountryCodeVo> {
        val countryCodes = ArrayList<CountryCodeVo>()
        // forEachLine reads the whole raw file and closes it afterwards.
        resources.openRawResource(R.raw.country_codes).bufferedReader().forEachLine { line ->
            val fields = line.split(";")
            // Lines without exactly three fields are skipped. For example, "India;IN;91" gives a
            // name, a code and a dialling code, each with the placeholder flag.
            if (fields.size == 3) {
                countryCodes.add(CountryCodeVo(fields[0], fields[1], fields[2], R.drawable.flag_placeholder))
            }
        }
        return countryCodes
    }

    // ---- Rating and feedback ----

    /** After enough starts the star rating dialog asks, until it is answered or declined for good. */
    private fun showRatingDialogIfDue() {
        // For example, with RateAppShown false and AppStartCount at 5 or more, the dialog shows.
        // AppStartCount is not raised here.
        if (!PreferenceHelper.getBoolean("RateAppShown", false) &&
            PreferenceHelper.getInt("AppStartCount", 0) >= RATE_APP_START_COUNT
        ) {
            CommonUtils.showRateDialog(this, false)
        }
    }

    /** On exit, as Remote Config's should_show_on_app_exit says, the staged prompt asks once; its "No" answers close the app. */
    private fun showExitPromptIfDue(): Boolean {
        // No prompt once it has shown in this activity, when Remote Config says no, or once the
        // rating was answered. False lets onBackPressed close the app.
        if (exitPromptShown || !CommonUtils.shouldShowOnAppExit() || PreferenceHelper.getBoolean("RateAppShown", false)) {
            return false
        }
        // Set before the dialog shows, so a second back press exits instead of prompting again.
        exitPromptShown = true
        CommonUtils.showConfirmDialog(this, "Do you like ${getString(R.string.app_name)}?", "Yes", "No", 1)
        return true
    }

    /** A good rating is asked onto the store page too; a poor one goes to the developers as feedback. */
    override fun onPositiveButtonClicked(rate: Int, comment: String) {
        // Any answer with stars stops the rating dialog for good. For example, 4 or 5 stars lead
        // to the store prompt, while 3 stars send the comment by email.
        PreferenceHelper.putBoolean("RateAppShown", true)
        if (rate >= 4) {
            CommonUtils.showConfirmDialog(this, "Thank you! Would you rate the app on Play Store too?", "Yes", "No", 4)
        } else {
            CommonUtils.sendFeedbackEmail(this, comment)
        }
    }

    /** Never ask again. */
    override fun onNegativeButtonClicked() {
        PreferenceHelper.putBoolean("RateAppShown", true)
    }

    /** Later: asked again after as many starts. */
    override fun onNeutralButtonClicked() {
        // RateAppShown stays false, so the count starts again from 0 toward RATE_APP_START_COUNT.
        PreferenceHelper.putInt("AppStartCount", 0)
    }

    // ---- Ad consent and the user's country ----

    /** The menu's consent entry asks with the form again, even outside the EEA. */
    private fun changeAdConsent() {
        // Works on the same ConsentInformation instance that the grant methods later update.
        val consentInformation = ConsentInformation.getInstance(this)
        // Back to unknown, so the lookup answers with the form rather than the stored choice.
        consentInformation.setConsentStatus(ConsentStatus.UNKNOWN)
        // The callback gets this activity and true; the app ids come from preferences.
        consentInformation.requestConsentInfoUpdate(PreferenceHelper.getAdAppIds(), ConsentInfoCallback(this, true))
    }

    /** California users get the privacy choice; TikTok is hidden in Remote Config's hide_tiktok_in_countries. */
    private fun onCountryLocated(location: GeoLocation?) {
        // A failed lookup or a closing activity leaves both the stored flag and the drawer
        // unchanged.
        if (location == null || isFinishing) {
            return
        }
        val wasCcpaUser = PreferenceHelper.getBoolean("IS_CCPA_USER", false)
        // For example, US with region CA gives true, and US with NY gives false; case is ignored.
        val isCcpaUser = "US".equals(location.countryCode, true) && "CA".equals(location.regionCode, true)
        PreferenceHelper.putBoolean("IS_CCPA_USER", isCcpaUser)
        // For example, "KR, JP" becomes ["KR","JP"], and a device in jp then has TikTok hidden
        // from the drawer.
        val hiddenCountries = CommonUtils.getHiddenTikTokCountries().split(",").map { it.trim() }
        (findCachedViewById(R.id.navView) as NavigationView).menu.findItem(R.id.nav_tiktok_video_dowload).isVisible =
            hiddenCountries.none { it.equals(location.countryCode, true) }
        invalidateOptionsMenu()
        // The privacy screen opens only when the flag changes from false to true, so later starts
        // in California do not open it again.
        if (isCcpaUser && !wasCcpaUser) {
            CommonUtils.launchActivity(this, Intent(this, CCPAActivity::class.java), -1, false)
        }
    }

    companion object {
        /**
         * The number of starts before the rating dialog may show.
         */
        private const val RATE_APP_START_COUNT = 5
        /**
         * The bundle key for selectedNavId.
         */
        private const val SELECTED_NAV_ID = "selectedNavId"
        /**
         * The storage permission request code that onRequestPermissionsResult matches.
         */
        private const val STORAGE_PERMISSION_REQUEST = 100
        /**
         * The action codes that logStatusEvent maps, together with the section, to an analytics
         * event.
         */
        private const val EVENT_SAVE = 1
        private const val EVENT_SHARE = 2
        private const val EVENT_SAVE_ALL = 3
        private const val EVENT_DELETE = 4
        private const val EVENT_RENAME = 5
    }
}
