/*
 * A fragment that lists status files for whichever source the host activity's drawer has selected,
 * and supports multi-select delete, save and share. Five per-source lists hold the cached items.
 * onSaveInstanceState writes them to preferences as JSON, and onCreateView reads them back when it
 * gets a saved bundle. updateStatusList picks the list for the current drawer item, wraps it in a
 * new adapter, and starts a load when that list is empty. loadStatuses reads the files on a worker
 * thread, then on the UI thread hands the result to the adapter, animates the list and updates the
 * first tab's count. An ActionMode.Callback drives selection through the adapter and finishes the
 * mode once an action has run.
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
import com.ns.adapter.SaveableStatusAdapter
import com.ns.db.StatusDao
import com.ns.whasappstatus.activity.MainActivity
import com.ns.whasappstatus.uimodel.WhatsAppStatusModel
import com.ns.whasappstatus.utils.CommonUtils
import com.ns.whasappstatus.utils.PreferenceHelper
import com.whazappstatus.mage.R
import java.io.File
import kotlin.concurrent.thread

/**
 * The host must implement StatusActionListener or onAttach throws. Most work here also needs the
 * host to be MainActivity, because mainActivity stays null otherwise.
 */
class StatusFragment : Fragment() {

    /**
     * onPause sets this and onResume consumes it, so returning to the screen reloads. onCreateView
     * clears it, so the first resume after a view is built does not trigger a second load.
     */
    private var pendingRefresh = false

    /**
     * Created once, on the first onCreateView, then reused across view recreations and passed to
     * every CommonUtils.loadStatuses call.
     */
    private var statusLoader: StatusDao? = null

    private var listener: StatusActionListener? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var statusList: RecyclerView? = null
    private var adapter: SaveableStatusAdapter? = null
    /**
     * One list per drawer source. A null list means updateStatusList builds no adapter for that
     * source. An empty list makes it start a storage load instead of scrolling.
     */
    private var waStatuses: ArrayList<WhatsAppStatusModel>? = null
    private var gbStatuses: ArrayList<WhatsAppStatusModel>? = null
    private var waBusinessStatuses: ArrayList<WhatsAppStatusModel>? = null
    private var psStatuses: ArrayList<WhatsAppStatusModel>? = null
    private var pslStatuses: ArrayList<WhatsAppStatusModel>? = null
    private var actionModeCallback: ActionModeCallback? = null
    private var actionMode: ActionMode? = null
    private var mainActivity: MainActivity? = null
    /**
     * -1 means no position has been recorded yet. loadStatuses stores any other value it is given,
     * and swipe refresh, resume and post-delete reloads pass this value back. For example, the
     * first empty-list load passes 3, so each later refresh also uses 3.
     */
    private var refreshPosition = -1
    /**
     * A value of 1 or less gives a single-column LinearLayoutManager, and anything higher gives a
     * grid with that many columns.
     */
    private var columnCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // getInt returns 0 when the key is absent, which falls into the linear-layout branch.
            columnCount = arguments!!.getInt(columnCountKey)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            mainActivity = context
        }
        // The listener is handed to every SaveableStatusAdapter that updateStatusList creates.
        if (context is StatusActionListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnStatusFragmentInteractionListener"
            )
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        // This runs before onResume, so the flag left by an earlier onPause does not cause an
        // extra reload when the view is rebuilt.
        pendingRefresh = false
        if (statusLoader == null) {
            statusLoader = StatusDao()
        }
        // A fresh callback for each view, because it reaches the adapter through the fragment's
        // current fields.
        actionModeCallback = ActionModeCallback()
        val inflate = layoutInflater.inflate(R.layout.fragment_status, viewGroup, false)
        swipeRefresh = inflate.findViewById<View>(R.id.srlSwipeToRefresh) as SwipeRefreshLayout?
        statusList = inflate.findViewById<View>(R.id.rvStatusList) as RecyclerView?
        if (columnCount <= 1) {
            statusList?.layoutManager = LinearLayoutManager(mainActivity)
        } else {
            statusList?.layoutManager = GridLayoutManager(mainActivity, columnCount)
        }
        // A null bundle means a fresh creation, so all five lists start empty and updateStatusList
        // will try a load for the current source.
        if (bundle == null) {
            waStatuses = ArrayList()
            gbStatuses = ArrayList()
            waBusinessStatuses = ArrayList()
            psStatuses = ArrayList()
            pslStatuses = ArrayList()
        } else {
            // The bundle only signals that state was saved; the data itself comes from the
            // preference keys written in onSaveInstanceState. Gson builds an ArrayList for a List
            // type, which is why the casts hold for valid JSON.
            try {
                val waliststatues =
                    PreferenceHelper.getString("whatsAppStatusModelsDataStatus", "")
                val gbliststatues =
                    PreferenceHelper.getString("gbWhatsAppStatusModelsDataStatus", "")
                val wabusiliststatues =
                    PreferenceHelper.getString("whatsAppBusinessStatusModelsDataStatus", "")

                val psliststatues =
                    PreferenceHelper.getString("whatsAppStatusPSModelsDataStatus", "")
                val pslliststatues =
                    PreferenceHelper.getString("whatsAppStatusPSLModelsDataStatus", "")

                waStatuses = Gson()
                    .fromJson<List<WhatsAppStatusModel?>>(
                        waliststatues,
                        WaStatusListToken().type
                    ) as ArrayList<WhatsAppStatusModel>?
                gbStatuses = Gson()
                    .fromJson<List<WhatsAppStatusModel?>>(
                        gbliststatues,
                        GbStatusListToken().type
                    ) as ArrayList<WhatsAppStatusModel>?
                waBusinessStatuses = Gson()
                    .fromJson<List<WhatsAppStatusModel?>>(wabusiliststatues, WaBusinessStatusListToken().type
                        ) as ArrayList<WhatsAppStatusModel>?
                psStatuses = Gson().fromJson<List<WhatsAppStatusModel?>>(
                    psliststatues,
                    PsStatusListToken().type
                ) as ArrayList<WhatsAppStatusModel>?
                pslStatuses = Gson()
                    .fromJson<List<WhatsAppStatusModel?>>(pslliststatues, PslStatusListToken().type
                        ) as ArrayList<WhatsAppStatusModel>?


            } catch (e: Exception) {
                // Any parse or cast failure resets all five lists, not just the one that failed,
                // so every source falls back to a fresh load.
                waStatuses = ArrayList()
                gbStatuses = ArrayList()
                waBusinessStatuses = ArrayList()
                psStatuses = ArrayList()
                pslStatuses = ArrayList()
            }
        }
        // This must run after the lists are assigned, because it chooses the adapter from them and
        // may start a load.
        updateStatusList()
        setupSwipeRefresh()
        return inflate
    }

    /**
     * The lists go to preferences rather than outState, under the same five keys onCreateView
     * reads. Renaming a key on one side only breaks the restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val whatsApp_cacheJson = Gson().toJson(waStatuses)
        val gb_cacheJson = Gson().toJson(gbStatuses)
        val whatsAppBusiness_cacheJson = Gson().toJson(waBusinessStatuses)
        val psWhatsApp_cacheJson = Gson().toJson(psStatuses)
        val pslWhatsApp_cacheJson = Gson().toJson(pslStatuses)

        PreferenceHelper.putString("whatsAppStatusModelsDataStatus", whatsApp_cacheJson)
        PreferenceHelper.putString("gbWhatsAppStatusModelsDataStatus", gb_cacheJson)
        PreferenceHelper.putString("whatsAppBusinessStatusModelsDataStatus", whatsAppBusiness_cacheJson)
        PreferenceHelper.putString("whatsAppStatusPSModelsDataStatus", psWhatsApp_cacheJson)
        PreferenceHelper.putString("whatsAppStatusPSLModelsDataStatus", pslWhatsApp_cacheJson)

        super.onSaveInstanceState(outState)
    }

    fun hasPermission(permission: String): Boolean {
        // Uses mainActivity!!, so calling this before attach or with a non-MainActivity host
        // throws.
        return ContextCompat.checkSelfPermission(mainActivity!!, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The mode is started only once; later calls just toggle another item. If mainActivity is
     * null, the mode stays null but the adapter selection still toggles.
     */
    private fun startActionMode(i: Int) {
        if (actionMode == null) {
            actionMode = if (mainActivity != null) mainActivity!!.startSupportActionMode(actionModeCallback!!) else null
        }
        toggleSelection(i)
    }

    /**
     * true gives one column and false gives two, regardless of columnCount. The first visible
     * position is read before the swap and restored after it. The cast works for both managers
     * because GridLayoutManager extends LinearLayoutManager.
     */
    fun toggleLayoutManager(z: Boolean) {
        val position = if (statusList?.layoutManager != null) {
            (statusList?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        } else {
            0
        }
        if (z) {
            statusList?.layoutManager = LinearLayoutManager(mainActivity)
        } else {
            statusList?.layoutManager = GridLayoutManager(mainActivity, 2)
        }
        adapter?.refreshSwitchState()
        statusList?.scrollToPosition(position)
    }

    /**
     * Nothing loads unless write-storage permission is already granted. position becomes the
     * refresh position for the load.
     */
    private fun loadIfStoragePermitted(position: Int) {
        // The storage path from preferences is passed to createStatusDirectories before loading.
        // true asks the load to scroll to the top when it finishes.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val storagePath: String = PreferenceHelper.getString("current_storage_path", "")
            CommonUtils.createStatusDirectories(mainActivity!!, storagePath)
           loadStatuses(true, position)
        }
    }

    /**
     * Only forwards the index to the adapter's markSaved; the action-mode selection is not
     * touched.
     */
    fun selectStatusAt(i: Int) {
        adapter?.markSaved(i)
    }

    /**
     * Rebuilds the adapter from the cached list, which may start a load if that list is empty.
     */
    fun reloadStatuses(z: Boolean) {
        updateStatusList()
    }

    private fun setupSwipeRefresh() {
        swipeRefresh?.setColorSchemeColors(Color.RED, Color.BLUE, Color.RED, Color.MAGENTA)
        swipeRefresh?.setSize(SwipeRefreshLayout.DEFAULT)
        // A swipe repeats the last recorded position and passes false, so the list keeps its
        // scroll position.
        swipeRefresh?.setOnRefreshListener { loadStatuses(false, refreshPosition) }
    }

    /**
     * z requests a scroll to the top after loading, and i is the position recorded in
     * refreshPosition unless it is -1. The loaded list is given only to the adapter; the five
     * per-source lists are not updated here.
     */
    fun loadStatuses(z: Boolean, i: Int) {
        if (i != -1) {
            refreshPosition = i
        }
        val mainActivity = mainActivity
        if (mainActivity != null) {
            // A shared flag across instances, set before the worker starts and cleared only on the
            // UI thread once the adapter has the new items.
            isRefreshing = true
            val remoteConfig = mainActivity.getSelectedDrawerItem()
            val statusSourcePaths: ArrayList<String> =
                CommonUtils.getStatusSourcePaths(mainActivity, remoteConfig)
            swipeRefresh?.isRefreshing = true
            // thread(true) starts at once. The source paths and drawer item are read on the UI
            // thread first, so the worker gets fixed inputs.
            thread(true) {
                val runnableListStatuses: ArrayList<WhatsAppStatusModel> = CommonUtils.loadStatuses(context!!, statusSourcePaths, remoteConfig, statusLoader, refreshPosition)

                // Adapter and view changes must run on the UI thread, so the result is posted back
                // through the activity.
                mainActivity.runOnUiThread(Runnable {
                    adapter?.updateItems(runnableListStatuses)
                    animateStatusList()
                    if (z) {
                        statusList?.smoothScrollToPosition(0)
                    }
                    val activity = activity
                    if (activity != null) {
                        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
                        // The title is set inside post, and the activity is looked up again there
                        // because the fragment may have detached before the post runs. For
                        // example, 12 items give "STATUS(12)".
                        tabs?.post {
                            if (this.activity != null) {
                                val tabs2 = this.activity!!.findViewById<TabLayout>(
                                    R.id.tabs
                                )
                                if (tabs2 != null) {
                                    val tabAt = tabs2.getTabAt(0)
                                    tabAt?.setText(
                                        "STATUS(" + adapter?.itemCount + ")"
                                    )
                                }
                            }
                        }
                    }
                    isRefreshing = false
                    swipeRefresh?.isRefreshing = false
                })
            }
        }
    }

    private fun showDeleteConfirmationDialog() {
        // Reads the selection before the action item handler calls finish(), because
        // onDestroyActionMode clears the adapter's selection.
        val statuses = adapter?.getSelectedItems()
        performPendingDeletion(statuses)
    }

    private fun performPendingDeletion(list: ArrayList<WhatsAppStatusModel>?) {
        // Nothing is deleted until the user taps Yes. Deletion then runs on a worker thread while
        // the host shows a loading message.
        val aVar = AlertDialog.Builder(mainActivity!!).create()
        aVar.setTitle(getString(R.string.app_name))
        aVar.setMessage("Are you sure you want to delete all selected statuses ?")
        aVar.setButton(
            DialogInterface.BUTTON_POSITIVE,
            "Yes"
        ) { dialogInterface, i ->
            mainActivity?.showLoading("Deleting files. Please wait...")
            thread(true) {
                if (list != null) {
                    for (statusModel in list) {
                        val str = statusModel.filePath
                        // Only files whose delete succeeds are passed to updateGalleryVisibility;
                        // a failed delete is skipped silently.
                        if (File(str).delete()) {
                            CommonUtils.updateGalleryVisibility(
                                str,
                                mainActivity!!
                            )
                        }
                    }
                    // Once every file has been tried, the loader is dismissed and the list reloads
                    // from storage with the last position.
                    mainActivity?.runOnUiThread(Runnable {
                        mainActivity?.dismissLoading()
                        loadStatuses(false, refreshPosition)
                    })
                }
            }
        }
        // No does nothing beyond the dialog closing itself.
        aVar.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "No"
        ) { dialogInterface: DialogInterface, i: Int -> }
        aVar.show()
    }

    private fun animateStatusList() {
        // The animation is set again on each call, and scheduleLayoutAnimation replays it on the
        // next layout after the data change.
        statusList?.layoutAnimation = AnimationUtils.loadLayoutAnimation(
            context!!, R.anim.layout_animation_from_bottom
        )
        adapter?.notifyDataSetChanged()
        statusList?.scheduleLayoutAnimation()
    }

    /**
     * The adapter is picked by the nav id from getSelectedDrawerItem. If no branch matches, or the
     * matching list is null, the previous adapter stays in place. A null mainActivity makes the
     * whole method do nothing.
     */
    private fun updateStatusList() {
        val activity = mainActivity ?: return
        val navId = activity.getSelectedDrawerItem()
        if (navId == R.id.nav_wa_statuses && waStatuses != null) {
            adapter = SaveableStatusAdapter(waStatuses!!, listener)
        } else if (navId == R.id.nav_gb_statuses && gbStatuses != null) {
            adapter = SaveableStatusAdapter(gbStatuses!!, listener)
        } else if (navId == R.id.nav_wa_business_statuses && waBusinessStatuses != null) {
            adapter = SaveableStatusAdapter(waBusinessStatuses!!, listener)
        }else if (navId == R.id.nav_parallel_space && psStatuses != null) {
            adapter = SaveableStatusAdapter(psStatuses!!, listener)
        } else if (navId == R.id.nav_parallel_space_lite && pslStatuses != null) {
            adapter = SaveableStatusAdapter(pslStatuses!!, listener)
        }
        if (adapter != null) {
            statusList?.adapter = adapter
        }
        // An empty list for the current source starts a load at position 3 and returns early. The
        // scroll and tab update below are skipped because loadStatuses does both when it finishes.
        if (navId == R.id.nav_wa_statuses && waStatuses != null && waStatuses!!.size <= 0) {
            loadIfStoragePermitted(3)
            return
        } else if (navId == R.id.nav_gb_statuses && gbStatuses != null && gbStatuses!!.size <= 0) {
            loadIfStoragePermitted(3)
            return
        } else if (navId == R.id.nav_wa_business_statuses && waBusinessStatuses != null && waBusinessStatuses!!.size <= 0) {
            loadIfStoragePermitted(3)
            return
        } else if (navId == R.id.nav_parallel_space && psStatuses != null && psStatuses!!.size <= 0) {
            loadIfStoragePermitted(3)
            return
        } else if (navId == R.id.nav_parallel_space_lite && pslStatuses != null && pslStatuses!!.size <= 0) {
            loadIfStoragePermitted(3)
            return
        }
        // A non-empty cached list skips loading; the list scrolls to the top and the tab shows the
        // adapter's count.
        if (statusList != null && adapter != null) {
            statusList?.smoothScrollToPosition(0)
            val hostActivity = this.activity
            if (hostActivity != null) {
                val tabs = hostActivity.findViewById<TabLayout>(R.id.tabs)
                tabs?.post {
                    if (this.activity != null) {
                        val tabs2 = this.activity!!.findViewById<TabLayout>(
                            R.id.tabs
                        )
                        if (tabs2 != null) {
                            val tabAt = tabs2.getTabAt(0)
                            tabAt?.setText("STATUS(" + adapter?.itemCount + ")"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the action mode if needed, then toggles item i; the model itself is not used here.
     */
    fun onStatusSelected(statusModel: WhatsAppStatusModel, i: Int) {
        startActionMode(i)
    }

    /**
     * When the count drops to 0, the mode is finished and cleared. Otherwise the title shows the
     * count, for example "2" after selecting two items.
     */
    private fun toggleSelection(position: Int) {
        adapter?.toggleSelected(position)
        val selectedCount = adapter?.getSelectedCount()
        if (selectedCount == 0) {
            actionMode?.finish()
            actionMode = null
            return
        }
        actionMode?.setTitle(selectedCount.toString())
        actionMode?.invalidate()
    }

    /**
     * Only view-bound references are dropped. The cached lists and statusLoader survive, so the
     * next onCreateView can rebuild the adapter from them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        swipeRefresh = null
        statusList = null
        adapter = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        // Reloads with the last recorded position and no scroll-to-top, then clears the flag so
        // the next resume depends on a new pause.
        if (pendingRefresh) {
            loadStatuses(false, refreshPosition)
            pendingRefresh = false
        }
        super.onResume()
    }

    override fun onPause() {
        pendingRefresh = true
        super.onPause()
    }

    /**
     * Returns the adapter's statuses property, or null when no adapter exists.
     */
    fun getSelectedStatuses(): ArrayList<WhatsAppStatusModel>? {
        return adapter?.statuses
    }

    // Each entry is "image`" or "video`", followed by the file path, "``" and 1.
    fun getStatusPaths(): ArrayList<String> {
        val arrayList = ArrayList<String>()
        val activity = mainActivity ?: return arrayList
        val navId = activity.getSelectedDrawerItem()
        // Entries come from the cached list for the drawer source, not from the adapter. A model
        // of type 1 with path /a/b.jpg gives "image`/a/b.jpg``1", and any other type gives the
        // video prefix.
        if (navId == R.id.nav_wa_statuses && waStatuses != null) {
            for (statusModel in waStatuses!!) {
                arrayList.add((if (statusModel.type == 1) "image`" else "video`") + statusModel.filePath + "``" + 1)
            }
            return arrayList
        } else if (navId == R.id.nav_gb_statuses && gbStatuses != null) {
            for (statusModel2 in gbStatuses!!) {
                arrayList.add((if (statusModel2.type == 1) "image`" else "video`") + statusModel2.filePath + "``" + 1)
            }
            return arrayList
        } else if (navId == R.id.nav_wa_business_statuses && waBusinessStatuses != null) {
            for (statusModel3 in waBusinessStatuses!!) {
                arrayList.add((if (statusModel3.type == 1) "image`" else "video`") + statusModel3.filePath + "``" + 1)
            }
            return arrayList
        } else if (navId == R.id.nav_parallel_space && psStatuses != null) {
            for (statusModel4 in psStatuses!!) {
                arrayList.add((if (statusModel4.type == 1) "image`" else "video`") + statusModel4.filePath + "``" + 1)
            }
            return arrayList
        } else if (navId == R.id.nav_parallel_space_lite && pslStatuses != null) {
            for (statusModel5 in pslStatuses!!) {
                arrayList.add((if (statusModel5.type == 1) "image`" else "video`") + statusModel5.filePath + "``" + 1)
            }
        }
        // Also reached when the drawer item matches no source or its list is null, giving an empty
        // list.
        return arrayList
    }

    fun isActionModeActive(): Boolean {
        return actionMode != null
    }

    fun finishActionMode() {
        // Selection is cleared before finish(); onDestroyActionMode clears it again and nulls the
        // field, so the outcome does not depend on callback timing.
        if (actionMode != null) {
            adapter?.clearSelection()
            actionMode?.finish()
            actionMode = null
        }
    }

    fun scrollToStatus(statusModel: WhatsAppStatusModel) {
        // The lookup matches by file name, so a model from the saved tab finds its row. A null
        // adapter or a missing item gives -1, and nothing changes.
        val indexOf = adapter?.statuses?.let { statusModel.indexOf(it) } ?: -1
        if (indexOf != -1) {
            adapter?.unmarkSaved(indexOf)
        }
    }

    /**
     * When i is -1 nothing happens. Otherwise the row is removed and the tab title is updated at
     * once, without the post used after loads.
     */
    fun updateStatusAt(statusModel: WhatsAppStatusModel, i: Int) {
        if (i != -1) {
            adapter?.removeItem(i)
            activity?.findViewById<TabLayout>(R.id.tabs)?.getTabAt(0)?.setText("STATUS(" + adapter?.itemCount + ")")
        }
    }

    /**
     * Only the file paths of the selected items are shared. A null adapter shares nothing, and an
     * empty selection still calls shareMultipleFiles with an empty list.
     */
    private fun shareSelectedStatuses() {
        val selectedItems = adapter?.getSelectedItems()
        val arrayList = ArrayList<String>()
        if (selectedItems != null) {
            for (statusModel in selectedItems) {
                arrayList.add(statusModel.filePath)
            }
            CommonUtils.shareMultipleFiles(arrayList, mainActivity!!)
        }
    }

    companion object {
        /**
         * Set at the start of every load and cleared on the UI thread when it ends; the flag is
         * shared by all instances.
         */
        var isRefreshing = false
        private var columnCountKey = "column-count"
        /**
         * Stores i under columnCountKey, which onCreate reads to choose linear or grid layout.
         */
        fun newInstance(i: Int): StatusFragment {
            val statusFragment = StatusFragment()
            val bundle = Bundle()
            bundle.putInt(columnCountKey, i)
            statusFragment.arguments = bundle
            return statusFragment
        }
    }

    private fun saveSelectedStatuses() {
        val selectedItems = adapter?.getSelectedItems()
        if (selectedItems != null) {
            // reverse() reorders the returned list in place before it is handed to the host
            // activity for saving.
            selectedItems.reverse()
            mainActivity?.saveStatuses(selectedItems)
        }
    }

    private fun selectAllStatuses() {
        // Unlike toggleSelection, this always selects rather than flipping. The mode stays open
        // unless the count ends up at 0.
        adapter?.selectAll()
        val selectedCount = adapter?.getSelectedCount()
        if (selectedCount == 0) {
            actionMode?.finish()
            actionMode = null
        } else {
            actionMode?.setTitle(selectedCount.toString())
            actionMode?.invalidate()
        }
    }

    /**
     * onAttach enforces this interface. The listener is passed to each adapter rather than called
     * directly from this class.
     */
    interface StatusActionListener {
        fun onLiveStatusOpened(statusModel: WhatsAppStatusModel, position: Int)
        fun onLiveStatusSaved(statusModel: WhatsAppStatusModel, position: Int)
        fun onLiveStatusShared(statusModel: WhatsAppStatusModel, position: Int)
        fun onLiveStatusDeleted(statusModel: WhatsAppStatusModel, position: Int)
        fun onLiveStatusLongPressed(statusModel: WhatsAppStatusModel, position: Int)
    }

    /**
     * Delete, save and share call finish() on the mode after acting. Select-all does not, so the mode
     * stays as it is.
     */
    private inner class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(bVar: ActionMode, menu: Menu): Boolean {
            bVar.menuInflater.inflate(R.menu.status_menu_action_mode, menu)
            return true
        }

        override fun onPrepareActionMode(bVar: ActionMode, menu: Menu): Boolean {
            // Returning false tells the framework the menu was not changed, so invalidate() only
            // refreshes the title.
            return false
        }

        override fun onActionItemClicked(bVar: ActionMode, menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.action_delete_selected -> {
                    showDeleteConfirmationDialog()
                    bVar.finish()
                    return true
                }
                R.id.action_save_selected -> {
                    saveSelectedStatuses()
                    bVar.finish()
                    return true
                }
                R.id.action_select_all -> {
                    selectAllStatuses()
                    return true
                }
                R.id.action_share_selected -> {
                    shareSelectedStatuses()
                    bVar.finish()
                    return true
                }
                else -> {
                    return false
                }
            }
        }

        /**
         * Runs on any finish, including the back button, which is why selection is cleared here as
         * well as in finishActionMode.
         */
        override fun onDestroyActionMode(bVar: ActionMode) {
            adapter?.clearSelection()
            actionMode = null
        }
    }

    /**
     * Each subclass captures the generic list type at runtime so Gson can build
     * WhatsAppStatusModel elements. All five describe the same type, one per cached list.
     */
    private class WaStatusListToken : TypeToken<List<WhatsAppStatusModel?>?>()
    private class GbStatusListToken : TypeToken<List<WhatsAppStatusModel?>?>()
    private class WaBusinessStatusListToken : TypeToken<List<WhatsAppStatusModel?>?>()
    private class PsStatusListToken : TypeToken<List<WhatsAppStatusModel?>?>()
    private class PslStatusListToken : TypeToken<List<WhatsAppStatusModel?>?>()
}
