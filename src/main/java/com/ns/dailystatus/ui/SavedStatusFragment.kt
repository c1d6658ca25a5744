/*
 * Shows saved statuses for whichever drawer item the host activity reports as selected. It keeps
 * one list per drawer item and binds the matching list to a RecyclerView through a StatusAdapter.
 * Loading runs CommonUtils.loadStatusesFromDirectory on a worker thread and can filter by a
 * case-insensitive name query. It then hands the result to the adapter on the UI thread and
 * rewrites the second tab's title as SAVED(count). Long presses open an action mode whose title
 * tracks the selected count and whose menu can share, delete or select all; single renames and
 * deletions go through StatusDao keyed by the original file name, and the five lists survive
 * recreation as JSON in preferences.
 */
package com.ns.dailystatus.ui

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ns.adapter.StatusAdapter
import com.ns.db.StatusDao
import com.ns.whasappstatus.activity.MainActivity
import com.ns.whasappstatus.uimodel.StatusDbModel
import com.ns.whasappstatus.uimodel.WhatsAppStatusModel
import com.ns.whasappstatus.utils.CommonUtils
import com.ns.whasappstatus.utils.PreferenceHelper
import com.whazappstatus.mage.R
import java.io.File
import kotlin.concurrent.thread

class SavedStatusFragment : Fragment() {
    /**
     * Callbacks the host context must implement: onAttach throws otherwise, and this same instance
     * is handed to every StatusAdapter the fragment builds.
     */
    interface StatusActionListener {
        fun onStatusShared(status: WhatsAppStatusModel, position: Int)
        fun onStatusDeleted(status: WhatsAppStatusModel, position: Int)
        fun onStatusRenamed(status: WhatsAppStatusModel, position: Int)
        fun onStatusOpened(status: WhatsAppStatusModel, position: Int)
        fun onStatusLongPressed(status: WhatsAppStatusModel, position: Int)
    }

    /**
     * Set in onAttach and cleared in onDetach; an adapter built while it is null receives null.
     */
    private var listener: StatusActionListener? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var statusDatabase: StatusDao? = null
    private var adapter: StatusAdapter? = null
    /**
     * Last position passed to fetchStatuses other than -1, and it stays -1 until one arrives.
     * Swipe refresh and the reload after a bulk delete both reuse it.
     */
    private var savedPosition = -1
    private var columnCount = 1
    /**
     * Query from the latest fetchStatuses call, kept so that a swipe refresh repeats the same
     * filter; null or empty means no filtering.
     */
    private var searchQuery: String? = null

    // Multi-selection action mode
    private var actionModeCallback: ActionModeCallback? = null
    /**
     * Non-null while selection mode is showing, which is what isActionModeActive reports; it is
     * reset when the selection count reaches zero or the mode is destroyed.
     */
    private var actionMode: ActionMode? = null

    /**
     * One list per drawer item, picked by comparing getSelectedDrawerItem with the matching
     * navigation id. A fresh start creates them empty; after recreation they are read back from
     * preferences JSON.
     */
    private var allStatuses: ArrayList<WhatsAppStatusModel>? = null
    private var gbStatuses: ArrayList<WhatsAppStatusModel>? = null
    private var businessStatuses: ArrayList<WhatsAppStatusModel>? = null
    private var parallelStatuses: ArrayList<WhatsAppStatusModel>? = null
    private var parallelLiteStatuses: ArrayList<WhatsAppStatusModel>? = null

    private var viewCache: HashMap<Any, Any>? = null
    private var mainActivity: MainActivity? = null

    /**
     * Get all statuses loaded for the current tab, each as "type`path``2"
     */
    fun getAllStatusPaths(): ArrayList<String> {
        // Example: a status with type 1 and filePath /x/a.jpg gives image`/x/a.jpg``2, and any
        // other type gives video`/x/a.jpg``2. If the selected item matches no branch, or its list
        // is null, the method returns the empty list.
        val paths = ArrayList<String>()
        // getSelectedDrawerItem's result is compared with navigation ids, so it picks which of the
        // five lists is used.
        val whichTab = mainActivity!!.getSelectedDrawerItem()

        if (whichTab == R.id.nav_wa_statuses && allStatuses != null) {
            for (status in allStatuses!!) {
                paths.add(if (status.type == 1) "image`${status.filePath}``${2}" else "video`${status.filePath}``${2}")
            }
            return paths
        }
        if (whichTab == R.id.nav_gb_statuses && gbStatuses != null) {
            for (status in gbStatuses!!) {
                paths.add(if (status.type == 1) "image`${status.filePath}``${2}" else "video`${status.filePath}``${2}")
            }
            return paths
        }
        if (whichTab == R.id.nav_wa_business_statuses && businessStatuses != null) {
            for (status in businessStatuses!!) {
                paths.add(if (status.type == 1) "image`${status.filePath}``${2}" else "video`${status.filePath}``${2}")
            }
            return paths
        }
        if (whichTab == R.id.nav_parallel_space && parallelStatuses != null) {
            for (status in parallelStatuses!!) {
                paths.add(if (status.type == 1) "image`${status.filePath}``${2}" else "video`${status.filePath}``${2}")
            }
            return paths
        }
        if (whichTab == R.id.nav_parallel_space_lite && parallelLiteStatuses != null) {
            for (status in parallelLiteStatuses!!) {
                paths.add(if (status.type == 1) "image`${status.filePath}``${2}" else "video`${status.filePath}``${2}")
            }
            return paths
        }

        return paths
    }

    /**
     * Check if action mode is currently active
     */
    fun isActionModeActive(): Boolean {
        // Mirrors the actionMode field, so it turns false as soon as onDestroyActionMode or a zero
        // count clears that field.
        return actionMode != null
    }

    /**
     * Clear current selection
     */
    fun clearSelection() {
        // Deselects first and then finishes the mode. Finishing also runs onDestroyActionMode,
        // which deselects again and nulls actionMode.
        adapter?.deselectAll()
        if (actionMode != null) {
            actionMode!!.finish()
        }
        actionMode = null
    }

    /**
     * Setup adapter for the appropriate tab
     */
    private fun setupAdapterForTab() {
        // The adapter is rebuilt around the selected drawer item's list. If no branch matches, the
        // previous adapter stays and is simply reattached.
        val whichTab: Int = mainActivity!!.getSelectedDrawerItem()

        if (whichTab == R.id.nav_wa_statuses && allStatuses != null) {
            adapter = StatusAdapter(allStatuses!!, listener)
        } else if (whichTab == R.id.nav_gb_statuses && gbStatuses != null) {
            adapter = StatusAdapter(gbStatuses!!, listener)
        } else if (whichTab == R.id.nav_wa_business_statuses && businessStatuses != null) {
            adapter = StatusAdapter(businessStatuses!!, listener)
        } else if (whichTab == R.id.nav_parallel_space && parallelStatuses != null) {
            adapter = StatusAdapter(parallelStatuses!!, listener)
        } else if (whichTab == R.id.nav_parallel_space_lite && parallelLiteStatuses != null) {
            adapter = StatusAdapter(parallelLiteStatuses!!, listener)
        }

        if (adapter != null) {
            recyclerView?.adapter = adapter
        }

        // An empty list for the selected item starts a load, and only if storage permission is
        // granted; a non-empty or null list skips loading and only scrolls and retitles.
        if (whichTab == R.id.nav_wa_statuses && allStatuses != null && allStatuses!!.size <= 0) {
            loadIfStoragePermitted()
        } else if (whichTab == R.id.nav_gb_statuses && gbStatuses != null && gbStatuses!!.size <= 0) {
            loadIfStoragePermitted()
        } else if (whichTab == R.id.nav_wa_business_statuses && businessStatuses != null && businessStatuses!!.size <= 0) {
            loadIfStoragePermitted()
        } else if (whichTab == R.id.nav_parallel_space && parallelStatuses != null && parallelStatuses!!.size <= 0) {
            loadIfStoragePermitted()
        } else if (whichTab == R.id.nav_parallel_space_lite && parallelLiteStatuses != null && parallelLiteStatuses!!.size <= 0) {
            loadIfStoragePermitted()
        } else {
            // Data already loaded: scroll to top and update the tab title
            if (recyclerView != null && adapter != null) {
                recyclerView?.smoothScrollToPosition(0)

                // Update tab text
                if (activity != null) {
                    val mainTabLayout =
                        activity!!.findViewById<TabLayout?>(R.id.tabs)
                    if (mainTabLayout != null) {
                        // The title is set inside post, and the TabLayout is looked up again
                        // there, because the activity may be gone by the time the posted block
                        // runs.
                        mainTabLayout.post {
                            if (activity != null) {
                                val tabs =
                                    activity!!.findViewById<TabLayout?>(R.id.tabs)
                                if (tabs != null) {
                                    val tab1 = tabs.getTabAt(1)
                                    if (tab1 != null) {
                                        tab1.text =
                                            "SAVED(" + adapter?.itemCount + ")"
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Create the status folders and reload the list once storage access is granted
     */
    private fun loadIfStoragePermitted() {
        // Without this permission nothing happens here: the list stays empty and no permission
        // request is made.
        if (this.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val storagePrefix = PreferenceHelper.getString(
                "current_storage_path",
                ""
            )
            CommonUtils.createStatusDirectories(activity!!, storagePrefix)
            // Position 3 also becomes savedPosition, so later refreshes reuse it.
            this.loadStatuses(3)
        }
    }

    /**
     * Setup SwipeRefreshLayout
     */
    private fun setupSwipeRefresh() {
        // Four colours are given, and the refresh spinner cycles through them in this order.
        swipeRefresh?.setColorSchemeColors(
            Color.RED,
            Color.BLUE,
            Color.RED,
            Color.MAGENTA
        )
        swipeRefresh?.setSize(SwipeRefreshLayout.DEFAULT)

        // A pull-down reloads with the remembered position and, through loadStatuses, the
        // remembered search query.
        swipeRefresh?.setOnRefreshListener {
            this.loadStatuses(savedPosition)
        }
    }

    /**
     * Apply layout animation to RecyclerView
     */
    private fun applyLayoutAnimation(): RecyclerView? {
        val recyclerView: RecyclerView? = this.recyclerView

        if (recyclerView != null) {
            // The controller is installed, then the adapter is notified, then the animation is
            // scheduled. This order makes the items replay the bottom-up entrance on the next
            // layout pass after each load.
            val controller =
                AnimationUtils.loadLayoutAnimation(
                    context,
                    R.anim.layout_animation_from_bottom
                )
            recyclerView.layoutAnimation = controller
        }

        adapter?.notifyDataSetChanged()
        recyclerView?.scheduleLayoutAnimation()

        return recyclerView
    }

    /**
     * Select all statuses and refresh the action mode title
     */
    private fun selectAllStatuses() {
        // Follows the same zero-count rule as updateSelectionCount: an empty selection closes the
        // mode, otherwise the title shows the count. For example, selectAll over 7 items gives the
        // title 7.
        adapter?.selectAll()

        val count: Int? = adapter?.getSelectedCount()
        if (count == 0) {
            actionMode?.finish()
            actionMode = null
        } else {
            actionMode?.title = count.toString()
            actionMode?.invalidate()
        }
    }

    /**
     * Add a status to the list
     */
    fun addStatus(status: WhatsAppStatusModel) {
        // Inserts through the adapter, then writes SAVED(n) on tab index 1 directly rather than
        // through post, and scrolls back to the top.
        adapter?.addItem(status)

        // Update tab text
        if (activity != null) {
            // The count comes from the adapter after the insert, so one added item moves SAVED(4)
            // to SAVED(5).
            val mainTabLayout =
                activity!!.findViewById<TabLayout?>(R.id.tabs)
            if (mainTabLayout != null) {
                val tab1 = mainTabLayout.getTabAt(1)
                if (tab1 != null) {
                    tab1.text = "SAVED(" + adapter?.itemCount + ")"
                }
            }
        }

        recyclerView?.smoothScrollToPosition(0)
    }

    /**
     * Load statuses from storage
     */
    fun loadStatuses(position: Int) {
        // Keeps the current searchQuery, so a reload after a search stays filtered.
        this.fetchStatuses(position, searchQuery)
    }

    fun toggleLayoutManager(isList: Boolean) {
        val position: Int
        // The cast holds for both managers this fragment installs, because GridLayoutManager
        // extends LinearLayoutManager. The first visible position is read before the swap so that
        // the same item can be scrolled back into view afterwards.
        if (recyclerView?.layoutManager != null) {
            val linearLayoutManager =
                recyclerView?.layoutManager as LinearLayoutManager
            position = linearLayoutManager.findFirstVisibleItemPosition()
        } else {
            position = 0
        }

        // Create new layout manager based on view type
        val layoutManager: RecyclerView.LayoutManager
        // List mode uses one column and grid mode always uses 2, whatever column-count argument
        // the fragment was created with.
        if (isList) {
            // Switch to list view
            layoutManager = LinearLayoutManager(mainActivity)
        } else {
            // Switch to grid view
            layoutManager = GridLayoutManager(mainActivity, 2)
        }

        recyclerView?.layoutManager = layoutManager
        adapter?.refreshListMode()
        recyclerView?.scrollToPosition(position)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // mainActivity is set only for a MainActivity host. Many methods below dereference it with
        // !!, so they need such a host.
        if (context is MainActivity) {
            this.mainActivity = context
        }

        // A host that is not a StatusActionListener fails attachment with a RuntimeException.
        if (context is StatusActionListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnSavedFragmentInteractionListener"
            )
        }
    }

    fun onTabSelected(isSelected: Boolean) {
        // Rebinds the adapter, and may start a load, on every call; the isSelected argument is not
        // consulted.
        this.setupAdapterForTab()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getArguments() != null) {
            // An absent key yields getInt's default of 0, which the <= 1 check in onCreateView
            // treats as list mode.
            columnCount = getArguments()!!.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Initialize database
        if (statusDatabase == null) {
            // Created once per fragment instance and kept across view recreation, since
            // onDestroyView does not clear it.
            statusDatabase = StatusDao()
        }

        // Initialize multi-selection action mode callback
        actionModeCallback = ActionModeCallback()

        val view = inflater.inflate(R.layout.fragment_status, container, false)

        swipeRefresh = view.findViewById<SwipeRefreshLayout?>(R.id.srlSwipeToRefresh)
        recyclerView = view.findViewById<RecyclerView?>(R.id.rvStatusList)

        // Set layout manager including proper column count
        if (columnCount <= 1) {
            recyclerView?.layoutManager = LinearLayoutManager(context)
        } else if (recyclerView != null) {
            recyclerView!!.layoutManager = GridLayoutManager(context, columnCount)
        }

        // A fresh start gets five empty lists, which makes setupAdapterForTab below trigger the
        // first load.
        if (savedInstanceState == null) {
            allStatuses = ArrayList<WhatsAppStatusModel>()
            gbStatuses = ArrayList<WhatsAppStatusModel>()
            businessStatuses = ArrayList<WhatsAppStatusModel>()
            parallelStatuses = ArrayList<WhatsAppStatusModel>()
            parallelLiteStatuses = ArrayList<WhatsAppStatusModel>()
        } else {
            // Restored state is read from preferences, not from the Bundle. Any parse failure
            // resets all five lists to empty, so a single bad entry discards every tab's cached
            // data.
            try {
                val allJson: String? = PreferenceHelper.getString(
                    "whatsAppStatusModelsDataSaved",
                    ""
                )
                val gbJson: String? =
                    PreferenceHelper.getString("gbWhatsAppStatusModelsDataSaved", "")
                val businessJson: String? = PreferenceHelper.getString(
                    "whatsAppBusinessStatusModelsDataSaved",
                    ""
                )
                val parallelJson: String? = PreferenceHelper.getString(
                    "whatsAppStatusPSModelsDataSaved",
                    ""
                )
                val parallelLiteJson: String? = PreferenceHelper.getString(
                    "whatsAppStatusPSLModelsDataSaved",
                    ""
                )

                // Each TypeToken captures the generic list type, so Gson builds
                // WhatsAppStatusModel elements instead of raw maps.
                val allType = object : TypeToken<List<WhatsAppStatusModel>>() {}.getType()
                val gbType = object : TypeToken<List<WhatsAppStatusModel>>() {}.getType()
                val bizType = object : TypeToken<List<WhatsAppStatusModel>>() {}.getType()
                val psType = object : TypeToken<List<WhatsAppStatusModel>>() {}.getType()
                val pslType = object : TypeToken<List<WhatsAppStatusModel>>() {}.getType()

                allStatuses = Gson().fromJson<ArrayList<WhatsAppStatusModel>?>(
                    allJson,
                    allType
                )
                gbStatuses = Gson().fromJson<ArrayList<WhatsAppStatusModel>?>(gbJson, gbType)
                businessStatuses = Gson().fromJson<ArrayList<WhatsAppStatusModel>?>(
                    businessJson,
                    bizType
                )
                parallelStatuses = Gson().fromJson<ArrayList<WhatsAppStatusModel>?>(
                    parallelJson,
                    psType
                )
                parallelLiteStatuses = Gson().fromJson<ArrayList<WhatsAppStatusModel>?>(
                    parallelLiteJson,
                    pslType
                )
            } catch (ignored: Exception) {
                allStatuses = ArrayList<WhatsAppStatusModel>()
                gbStatuses = ArrayList<WhatsAppStatusModel>()
                businessStatuses = ArrayList<WhatsAppStatusModel>()
                parallelStatuses = ArrayList<WhatsAppStatusModel>()
                parallelLiteStatuses = ArrayList<WhatsAppStatusModel>()
            }
        }

        // Must run after the lists are assigned, because it chooses among them and may start a
        // load.
        this.setupAdapterForTab()
        this.setupSwipeRefresh()

        return view
    }

    /**
     * Search statuses by query
     */
    fun searchStatuses(query: String?) {
        // Passing -1 keeps savedPosition, so a search reuses the last position with the new
        // filter.
        this.fetchStatuses(-1, query)
    }

    /**
     * Action mode callback for multi-selection
     */
    private inner class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Inflating the menu and returning true lets the mode start. onPrepareActionMode then
            // returns false, which tells the framework the menu was not changed.
            mode.menuInflater.inflate(
                R.menu.saved_menu_action_mode,
                menu
            )
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        /**
         * Share and delete end the mode straight away, which clears the selection through
         * onDestroyActionMode; select all leaves the mode open.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_share_selected -> {
                    shareSelectedStatuses()
                    mode.finish()
                    return true
                }

                R.id.action_delete_selected -> {
                    showDeleteConfirmation()
                    mode.finish()
                    return true
                }

                R.id.action_select_all -> {
                    selectAllStatuses()
                    return true
                }

                else -> return false
            }
        }

        /**
         * Runs whenever the mode finishes, whether from the menu or from clearSelection, so the
         * selection and actionMode are reset together.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            adapter?.deselectAll()
            actionMode = null
        }
    }

    /**
     * Share selected statuses
     */
    private fun shareSelectedStatuses() {
        // Only file paths are passed on to sharing; a null selection shares nothing.
        val selectedItems = adapter?.getSelectedItems()
        if (selectedItems != null) {
            val statusesToShare = ArrayList<String>()
            for (status in selectedItems) {
                statusesToShare.add(status.filePath)
            }

            CommonUtils.shareMultipleFiles(statusesToShare, mainActivity!!)
        }
    }

    /**
     * Show confirmation dialog before deleting selected statuses
     */
    private fun showDeleteConfirmation() {
        // The selection is read while the dialog is being built. That happens before
        // onActionItemClicked calls mode.finish, which deselects through onDestroyActionMode.
        val selectedItems = adapter?.getSelectedItems()

        val builder: AlertDialog.Builder =
            AlertDialog.Builder(mainActivity!!)
        val alertDialog = builder.create()

        alertDialog.setTitle(getString(R.string.app_name))
        alertDialog.setMessage(
            "Are you sure you want to delete all selected statuses ?"
        )

        alertDialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            "Yes",
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                mainActivity?.showLoading("Deleting files. Please wait...")
                // Files are deleted off the UI thread, and only files whose delete succeeded are
                // passed to updateGalleryVisibility.
                thread(start = true) {
                    if (selectedItems != null) {
                        for (status in selectedItems) {
                            val filePath = status.filePath
                            val file =
                                File(filePath)
                            if (file.delete()) {
                                CommonUtils.updateGalleryVisibility(filePath, mainActivity!!)
                            }
                        }
                        // Back on the UI thread, the loader is dismissed, this list is reloaded
                        // with the remembered position, and refreshWhatsAppStatusTab is called
                        // with false and -1.
                        mainActivity?.runOnUiThread {
                            mainActivity?.dismissLoading()
                            loadStatuses(savedPosition)
                            mainActivity!!.refreshWhatsAppStatusTab(false, -1)
                        }
                    }
                }
            })

        alertDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "No",
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int -> })
        alertDialog.show()
    }

    /**
     * Select a status at position
     */
    private fun selectStatus(position: Int) {
        // The first selection starts the support action mode on the host; later calls only toggle.
        // Example: long-pressing item 4 with nothing selected starts the mode and titles it 1, and
        // toggling 4 again drops the count to 0, which finishes the mode.
        if (actionMode == null) {
            actionMode = if (mainActivity != null)
                mainActivity!!.startSupportActionMode(actionModeCallback!!)
            else
                null
        }
        updateSelectionCount(position)
    }

    /**
     * Update selection count in action mode
     */
    private fun updateSelectionCount(position: Int) {
        adapter?.toggleSelection(position)

        val count: Int? = adapter?.getSelectedCount()
        if (count == 0) {
            if (actionMode != null) {
                actionMode!!.finish()
            }
            actionMode = null
        } else {
            if (actionMode != null) {
                actionMode!!.title = count.toString()
                actionMode!!.invalidate()
            }
        }
    }

    /**
     * Delete a status from the database and the list
     */
    fun deleteStatus(position: Int) {
        // The item is read before removeItem, because after removal the position would refer to a
        // different item. Only the stored record for the original file name is removed; this
        // method deletes no File.
        if (statusDatabase != null) {
            val fileName = adapter?.getItem(position)?.fileName
            statusDatabase!!.deleteByOriginalFileName(fileName)
        }

        adapter?.removeItem(position)

        // Update tab text
        if (activity != null) {
            val mainTabLayout =
                activity!!.findViewById<TabLayout?>(R.id.tabs)
            if (mainTabLayout != null) {
                val tab1 = mainTabLayout.getTabAt(1)
                if (tab1 != null) {
                    tab1.text = "SAVED(" + adapter?.itemCount + ")"
                }
            }
        }
    }

    /**
     * Load statuses from specific directory
     */
    fun fetchStatuses(position: Int, query: String?) {
        // searchQuery is stored even when mainActivity is null and no load takes place.
        searchQuery = query

        // -1 means keep the previous position. For example, loadStatuses(3) followed by
        // searchStatuses("x") still loads with savedPosition 3.
        if (position != -1) {
            savedPosition = position
        }

        if (mainActivity != null) {
            // This flag is shared by all instances. It is set here and cleared only in the
            // UI-thread callback below.
            setLoading(true)
            val activeTabId = mainActivity!!.getSelectedDrawerItem()

            val storagePath = CommonUtils.getStatusDirectoryPath(
                activity!!,
                activeTabId
            )

            swipeRefresh?.isRefreshing = true

            thread(start = true) {
                // The directory path and tab id were captured on the UI thread before the worker
                // started, so changing the drawer item during a load does not change this request.
                val statuses = CommonUtils.loadStatusesFromDirectory(
                    context!!,
                    storagePath,
                    activeTabId,
                    statusDatabase,
                    savedPosition
                )

                // Filter by search query if provided
                if (!query.isNullOrEmpty()) {
                    // Walking the indices backwards stops removeAt from shifting entries that have
                    // not been checked yet. Matching is a case-insensitive substring test on
                    // userGivenFileName, and entries without a name are dropped: the query cat
                    // keeps MyCat and drops both dog and a null name.
                    for (i in statuses.indices.reversed()) {
                        val status = statuses[i]
                        if (status.userGivenFileName == null || !status.userGivenFileName!!
                                .contains(query, ignoreCase = true)
                        ) {
                            statuses.removeAt(i)
                        }
                    }
                }

                // The results go to whichever adapter is current when this callback runs, not to
                // one captured before the load.
                activity?.runOnUiThread {
                    adapter?.updateList(statuses)
                    applyLayoutAnimation()
                    recyclerView?.smoothScrollToPosition(0)

                    // Update tab count
                    if (activity != null) {
                        val view = activity!!.findViewById<TabLayout?>(R.id.tabs)
                        if (view != null) {
                            // Posted, and the lookup repeated, for the same reason as in
                            // setupAdapterForTab: the activity may be gone by the time the block
                            // runs.
                            view.post {
                                if (activity != null) {
                                    val tabs =
                                        activity!!.findViewById<TabLayout?>(R.id.tabs)
                                    if (tabs != null) {
                                        val tab1 = tabs.getTabAt(1)
                                        if (tab1 != null) {
                                            tab1.text =
                                                "SAVED(" + adapter?.itemCount + ")"
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The flag and the spinner are cleared together here, so both stay set until
                    // this callback runs on an attached activity.
                    setLoading(false)
                    swipeRefresh?.isRefreshing = false
                }
            }
        }
    }

    /**
     * Rename a status
     */
    fun renameStatus(newName: String, position: Int) {
        // The item must exist: with no adapter or no item at that position, this line throws.
        val status: WhatsAppStatusModel = adapter?.getItem(position)!!
        val fileName: String? = status.fileName

        // Without a DAO, existingStatus is null, which leads to the insert branch, and that insert
        // is then skipped by the ?. call.
        val existingStatus =
            if (statusDatabase != null) statusDatabase!!.hasOriginalFileName(fileName) else null

        val statusDbModel = StatusDbModel(0, fileName, newName)
        // A stored record is updated by matching its original_file_name column, otherwise a new
        // one is inserted. A second rename of a.jpg therefore takes the update branch whenever
        // hasOriginalFileName reports the name.
        if (existingStatus != null && existingStatus) {
            statusDatabase?.update(
                statusDbModel,
                arrayOf<String>("original_file_name"),
                arrayOf<String?>(fileName)
            )
        } else {
            statusDatabase?.insert(statusDbModel)
        }

        adapter?.renameItem(newName, position)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Only view-bound references are dropped here. The status lists, DAO, listener and
        // mainActivity outlive the view.
        recyclerView = null
        swipeRefresh = null
        adapter = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Handle a long press, or a tap while selecting, on a status item
     */
    fun onStatusSelected(status: WhatsAppStatusModel, position: Int) {
        selectStatus(position)
    }

    /**
     * Needs an attached activity because of the !! on activity.
     */
    fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            activity!!,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onDestroy() {
        super.onDestroy()
        clearViewCache()
    }

    /**
     * Clear the cached views
     */
    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }


    /**
     * Save fragment state - save all status lists to preferences
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Save all tab data separately to preferences
        val allStatusesJson = Gson().toJson(allStatuses)
        // All five lists go to preferences, not to outState, and onCreateView reads them back only
        // when it receives a non-null savedInstanceState. A null list is written as the JSON text
        // null.
        val gbStatusesJson = Gson().toJson(gbStatuses)
        val businessStatusesJson = Gson()
            .toJson(businessStatuses)
        val parallelStatusesJson = Gson()
            .toJson(parallelStatuses)
        val parallelLiteStatusesJson = Gson()
            .toJson(parallelLiteStatuses)

        // Save each tab's data separately in preferences
        PreferenceHelper.putString(
            "whatsAppStatusModelsDataSaved",
            allStatusesJson
        )
        PreferenceHelper.putString(
            "gbWhatsAppStatusModelsDataSaved",
            gbStatusesJson
        )
        PreferenceHelper.putString(
            "whatsAppBusinessStatusModelsDataSaved",
            businessStatusesJson
        )
        PreferenceHelper.putString(
            "whatsAppStatusPSModelsDataSaved",
            parallelStatusesJson
        )
        PreferenceHelper.putString(
            "whatsAppStatusPSLModelsDataSaved",
            parallelLiteStatusesJson
        )

        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val ARG_COLUMN_COUNT = "column-count"
        /**
         * Shared by all instances of this fragment, and read through isLoading.
         */
        private var loadingInProgress = false

        /**
         * Reflects the most recent setLoading call from any instance, so a load in one fragment
         * reads as loading for all of them.
         */
        val isLoading: Boolean
            get() = loadingInProgress

        fun setLoading(loading: Boolean) {
            loadingInProgress = loading
        }

        /**
         * Stores the count under ARG_COLUMN_COUNT, which onCreate reads back before the view is
         * created.
         */
        fun newInstance(columnCount: Int): SavedStatusFragment {
            val fragment: SavedStatusFragment = SavedStatusFragment()
            val args = Bundle()
            args.putInt(ARG_COLUMN_COUNT, columnCount)
            fragment.setArguments(args)
            return fragment
        }
    }
}
