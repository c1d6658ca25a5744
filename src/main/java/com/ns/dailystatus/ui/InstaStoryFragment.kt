/*
 * Shows the logged-in user's Instagram story trays as a list or a grid, one entry per tray that
 * has a user. onCreateView builds the views and calls updateLoginState. If the host MainActivity
 * has user info, loadStories hands the stored cookie to CookieHelper, checks storage permission,
 * creates the status directories and calls fetchStories. That enqueues a Retrofit call whose
 * response is turned into UsersVo entries, bound by updateAdapter, and counted in the first tab's
 * label. Without user info, a sign-in text opens AuthActivity with request code 1, and
 * onActivityResult re-runs updateLoginState when that request returns RESULT_OK.
 */
package com.ns.dailystatus.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ns.adapter.StoryAdapter
import com.ns.api.InstagramClient
import com.ns.api.StatusApi
import com.ns.db.UserInfoDao
import com.ns.whasappstatus.activity.AuthActivity
import com.ns.whasappstatus.activity.MainActivity
import com.ns.whasappstatus.uimodel.ReelsTrayResponse
import com.ns.whasappstatus.uimodel.UsersVo
import com.ns.whasappstatus.utils.CommonUtils
import com.ns.whasappstatus.utils.CookieHelper
import com.ns.whasappstatus.utils.PreferenceHelper
import com.whazappstatus.mage.R
import org.apache.commons.lang3.StringEscapeUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class InstaStoryFragment : Fragment() {

    /**
     * Set in onAttach to the host activity and cleared in onDetach; updateLoginState does nothing
     * unless it is a MainActivity.
     */
    private var listener: OnInstaStoryInteractionListener? = null
    private var recyclerView: RecyclerView? = null
    private var signInTextView: TextView? = null
    /**
     * A value of 1 or less gives a vertical list, and anything larger gives a grid with that many
     * columns.
     */
    private var columnCount = 1

    private var adapter: StoryAdapter? = null
    /**
     * Reused across fetches: each accepted response clears it and refills it, and it is the list
     * handed to the adapter.
     */
    private var users: ArrayList<UsersVo>? = null
    /**
     * Created lazily in onCreateView; loadStories and fetchStories dereference it with !!, so they
     * must not run before the view exists.
     */
    private var session: UserInfoDao? = null

    interface OnInstaStoryInteractionListener {
        fun onStoryClicked(source: Int, user: UsersVo, position: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // getInt gives 0 when the key is absent, which falls into the linear-list branch.
            columnCount = arguments!!.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is required to implement the interface, and any other host fails here at attach
        // time.
        if (context is OnInstaStoryInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement OnInstaStoryInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        recyclerView = null
        adapter = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (session == null) {
            session = UserInfoDao()
        }
        val view = inflater.inflate(R.layout.fragment_insta_story, container, false)
        recyclerView = view.findViewById(R.id.rvInstaStoryList)
        signInTextView = view.findViewById(R.id.tvSignInToInsta)
        // The Retrofit callback runs later on the main thread, so the users list and adapter reset
        // below are in place before any results are applied.
        updateLoginState(false)
        signInTextView?.setOnClickListener {
            // Request code 1 is the one onActivityResult checks before refreshing the login state.
            CommonUtils.launchActivity(
                activity as MainActivity,
                Intent(activity, AuthActivity::class.java),
                1,
                true
            )
        }
        // Set the layout manager
        if (columnCount <= 1) {
            recyclerView?.layoutManager = LinearLayoutManager(context)
        } else {
            recyclerView?.layoutManager = GridLayoutManager(context, columnCount)
        }
        users = ArrayList()
        // Forces updateAdapter to build a fresh StoryAdapter for the RecyclerView just inflated.
        adapter = null
        return view
    }

    /**
     * With user info it shows the list and loads stories; without it, it shows the sign-in text,
     * and isLogout true also opens AuthActivity right away.
     */
    fun updateLoginState(isLogout: Boolean) {
        if (listener is MainActivity) {
            if ((listener as MainActivity?)!!.hasUserInfo()) {
                signInTextView?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
                loadStories()
            } else {
                signInTextView?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
                // The change is posted so it runs from the TabLayout's message queue, and it
                // resets the label to carry no count.
                activity?.findViewById<TabLayout>(R.id.tabs)?.post {
                    activity?.findViewById<TabLayout>(R.id.tabs)?.getTabAt(0)?.let { it.text = "STORY" }
                }
                if (isLogout) {
                    CommonUtils.launchActivity(
                        activity as MainActivity,
                        Intent(activity, AuthActivity::class.java),
                        1,
                        true
                    )
                }
            }
        }
    }

    private fun loadStories() {
        // The cookie is copied only when it is non-empty and CookieHelper finds a session id in
        // it.
        var cookie = session!!.getCookie()
        // Hand a stored session cookie over to the cookie store
        if (!cookie.isNullOrEmpty() && CookieHelper.hasSessionId(cookie)) {
            CookieHelper.setCookie(cookie)
        }
        // Without write permission no directories are made and nothing is fetched, so the list
        // stays empty and no message is shown.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val storagePath: String = PreferenceHelper.getString(
                "current_storage_path",
                ""
            )
            // An unset preference yields an empty path, which is passed on as is.
            CommonUtils.createStatusDirectories(activity!!, storagePath)
            fetchStories()
        }
    }

    private fun fetchStories() {
        (activity as MainActivity).showLoading("Fetching insta stories, please wait...")
        var cookie = session!!.getCookie()
        val instagramClient: StatusApi = InstagramClient.getRetrofit().create(
            StatusApi::class.java
        )
        val responseCall: Call<ReelsTrayResponse> = instagramClient.fetchReelsTray(cookie)
        responseCall.enqueue(object : Callback<ReelsTrayResponse> {
            override fun onResponse(
                call: Call<ReelsTrayResponse>?,
                response: Response<ReelsTrayResponse>?
            ) {
                // A fragment detached before the answer came, e.g. by a rotation, has no screen
                // left to update.
                val host = activity as MainActivity? ?: return
                host.dismissLoading()
                if (response != null && response.isSuccessful) {
                    val responseBody = response.body()
                    // The status is upper-cased before comparing, so "ok", "Ok" and "OK" are all
                    // accepted.
                    if (responseBody != null && responseBody.getStatusValue()
                            ?.uppercase(Locale.getDefault()) == "OK"
                    ) {
                        var trays = responseBody.tray
                        if (trays != null) {
                            // Clearing before the refill stops repeated fetches from stacking
                            // duplicate entries.
                            if (users?.isNotEmpty() == true) {
                                users?.clear()
                            }
                            if (users == null) {
                                users = ArrayList()
                            }
                            for (tray in trays) {
                                val id = tray.id
                                val items = tray.items
                                val user = tray.user
                                var usersVo = UsersVo()
                                usersVo.setId(id)
                                // Trays without a user are skipped, so five trays with one null
                                // user give four entries.
                                if (user != null) {
                                    usersVo.setFullName(user.fullname)
                                    usersVo.setPk(user.pk)
                                    usersVo.setProfilePicId(user.profilePicId)
                                    usersVo.profilePicUrl = StringEscapeUtils.unescapeJava(
                                        user.profilePicUrl
                                    )
                                    usersVo.userName = user.username
                                    users?.add(usersVo)
                                }
                            }
                            // When no entries were built, the adapter and the tab label keep
                            // whatever they showed before.
                            if (users!!.size > 0) {
                                activity?.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        updateAdapter()
                                    }
                                })
                            }
                        }
                    } else {
                        Toast.makeText(
                            activity!!,
                            "Please log out and login again.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        activity!!, "Please log out and login again.", Toast.LENGTH_LONG
                    ).show()
                }
            }

            // A network failure only hides the loading indicator and shows no message.
            override fun onFailure(call: Call<ReelsTrayResponse>?, t: Throwable?) {
                (activity as MainActivity?)?.dismissLoading()
            }
        })
    }

    private fun updateAdapter() {
        // The first result creates the adapter with the shared list and the listener; later
        // results pass the refreshed list through setUsers.
        if (adapter == null) {
            adapter = StoryAdapter(1, users!!, listener)
            recyclerView?.adapter = adapter
        } else {
            adapter!!.setUsers(users!!)
        }
        // The label carries the adapter's item count, so 12 items read "STORY(12)".
        activity?.findViewById<TabLayout>(R.id.tabs)?.post {
            activity?.findViewById<TabLayout>(R.id.tabs)?.getTabAt(0)?.text = "STORY(" + adapter?.itemCount + ")"
        }
    }

    fun hasPermission(permission: String): Boolean {
        // activity!! throws if the fragment is not attached, so this is only called while a host
        // exists.
        var permissionCheck = ContextCompat.checkSelfPermission(activity!!, permission)
        return permissionCheck == PackageManager.PERMISSION_GRANTED
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the sign-in request with code 1 that ends in RESULT_OK triggers a refresh; other
        // results pass straight to the superclass.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            updateLoginState(false)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private var ARG_COLUMN_COUNT = "column-count"
        /**
         * The column count travels in the arguments bundle, so onCreate reads it back when the
         * fragment is recreated.
         */
        fun newInstance(columnCount: Int): InstaStoryFragment {
            val fragment = InstaStoryFragment()
            val args = Bundle()
            args.putInt(ARG_COLUMN_COUNT, columnCount)
            fragment.arguments = args
            return fragment
        }
    }
}
