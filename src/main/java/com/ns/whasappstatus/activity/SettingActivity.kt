/*
 * Hosts the settings screen. The activity applies its theme, may show an auto-save help dialog and
 * loads SettingsFragment, which binds preferences from XML. Changing the notification or auto-save
 * checkbox starts StatusForgroundService with an action extra, either that preference's key or
 * "stop", plus a title and message. While notifications are on, auto-save is kept unchecked and
 * disabled. Changing the theme or image size sets three stored colors to -1 and restarts
 * MainActivity in a cleared task.
 */
package com.ns.whasappstatus.activity

import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.RingtonePreference
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.nordenor.FileChooserActivity
import com.ns.whasappstatus.service.StatusForgroundService
import com.ns.whasappstatus.utils.CommonUtils
import com.ns.whasappstatus.utils.PreferenceHelper
import com.whazappstatus.mage.R

class SettingActivity : AppCompatActivity() {

    /**
     * The prompt is skipped once the AutoStartHelpShown flag is set. Pressing OK opens
     * AutoSaveHelpActivity, but the flag is stored only if the checkbox is ticked, so otherwise
     * the prompt comes back on every onCreate.
     */
    private fun showAutoStartHelp() {
        if (PreferenceHelper.getBoolean(
                "AutoStartHelpShown",
                false
            )
        ) return

        val view = LayoutInflater.from(this).inflate(R.layout.alert_auto_save_help_never_show_again, null) as View
        val checkBox = view.findViewById<CheckBox>(R.id.chkDontShowAgain)!!

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(getString(R.string.auto_save_help_text_title))
        builder.setView(view)
        builder.setPositiveButton("OK") { dialogInterface, which ->
            val intent = Intent(this@SettingActivity, AutoSaveHelpActivity::class.java)
            CommonUtils.launchActivity(this@SettingActivity, intent, -1, true)
            if (checkBox.isChecked) {
                PreferenceHelper.putBoolean("AutoStartHelpShown", true)
            }
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so that the views inflated afterwards use
        // it.
        setTheme(CommonUtils.getAppTheme(this@SettingActivity))
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_setting)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = "Settings"

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Because replace is used, a fragment restored after the activity is recreated is swapped
        // for a fresh one instead of being stacked on top.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, SettingsFragment())
        transaction.commit()
        // The help dialog is requested on every creation, including after rotation, and its own
        // flag check decides whether it appears.
        showAutoStartHelp()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.settings, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation behaves like Back. Both branches still fall through to the superclass,
        // whose return value is passed on.
        if(item.itemId == android.R.id.home){
            onBackPressed()
        }else if(item.itemId == R.id.action_auto_save_help) {
            val intent = Intent(this@SettingActivity, AutoSaveHelpActivity::class.java)
            CommonUtils.launchActivity(this@SettingActivity, intent, -1, true)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Binds the settings XML and reacts to changes. The shared preferenceChangeListener is
     * attached only to the notification and auto-save keys, while the theme and image-size lists
     * get listeners of their own.
     */
    class SettingsFragment : PreferenceFragmentCompat() {
        private var downloadLocationPreference: Preference? = null

        /**
         * Every path returns true, so each change is saved, and the side effects here run before
         * that save.
         */
        private val preferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                val stringValue = newValue.toString()
                if (preference is ListPreference) {
                    val listPreference = preference
                    // findIndexOfValue returns -1 for a value that is not among the entry values,
                    // and in that case the summary is cleared.
                    val prefIndex = listPreference.findIndexOfValue(stringValue)
                    if (prefIndex >= 0) {
                        preference.setSummary(listPreference.entries[prefIndex])
                    } else {
                        preference.setSummary(null)
                    }
                } else if (preference is RingtonePreference) {
                    // An empty value, or a ringtone that cannot be resolved, leaves the summary as
                    // it was.
                    if (TextUtils.isEmpty(stringValue)) {
                    } else {
                        val ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue)
                        )
                        if (ringtone == null) {

                        } else {
                            val name = ringtone.getTitle(preference.getContext())
                            preference.setSummary(name)
                        }
                    }

                } else if (preference is EditTextPreference) {
                    if (preference.getKey() == "key_gallery_name") {
                        preference.setText(stringValue)
                    }

                } else {

                    // This branch is matched by key. A checkbox delivers newValue as a Boolean, so
                    // its string form is "true" or "false".
                    if (preference.getKey().equals(getString(R.string.pref_key_notification))) {
                        val autoSavePreference =
                            findPreference<Preference>(getString(R.string.pref_key_auto_save))
                        if (stringValue == "true") {
                            // The cast requires the auto-save preference to exist and to be a
                            // CheckBoxPreference.
                            val checkBoxPreference = autoSavePreference as CheckBoxPreference
                            // setChecked does not call the auto-save change listener, so no
                            // auto-save "stop" is sent here; only the delayed notify start below
                            // goes out.
                            checkBoxPreference.setChecked(false)
                            checkBoxPreference.setEnabled(false)
                            checkBoxPreference.summary =
                                getString(R.string.pref_summary_auto_save2)

                            // The new value is saved only after this listener returns true. The
                            // 500 ms delay lets the service start after that, also when the screen
                            // has been left by then.
                            Handler().postDelayed({
                                startForegroundWork(
                                    preferenceManager.context.getString(R.string.pref_key_notification),
                                    "Notify",
                                    "When new status comes while viewing whatsapp status, we will notify you!"
                                )
                            }, 500)

                        } else {
                            // Turning notifications off re-enables auto-save but leaves it
                            // unchecked. It sends "stop" at once, without the delay used on the
                            // start path.
                            autoSavePreference?.setEnabled(true)
                            autoSavePreference?.summary =
                                getString(R.string.pref_summary_auto_save1)
                            startForegroundWork(
                                "stop",
                                "Notify",
                                "When new status comes while viewing whatsapp status, we will notify you!"
                            )
                        }
                    } else if (preference.getKey().equals(getString(R.string.pref_key_auto_save))) {
                        // Auto-save mirrors the notification branch: a delayed start under the
                        // auto-save key, or an immediate stop.
                        if (stringValue == "true") {
                            Handler().postDelayed({
                                startForegroundWork(
                                    preferenceManager.context.getString(R.string.pref_key_auto_save),
                                    "Auto Save",
                                    "Status are saved automatically when you view whatsapp status!"
                                )
                            }, 500)
                        } else {
                            startForegroundWork(
                                "stop",
                                "Auto Save",
                                "Status are saved automatically when you view whatsapp status!"
                            )
                        }
                    }
                }
                true
            }

        private fun attachChangeListener(preference: Preference?) {
            preference?.onPreferenceChangeListener = preferenceChangeListener
        }

        private fun relaunchMainActivity() {
            // The three colors are set to -1 before the restart. NEW_TASK together with CLEAR_TASK
            // finishes every activity in the current task, this one included, before MainActivity
            // starts.
            CommonUtils.setPrimaryColor(-1)
            CommonUtils.setPrimaryDarkColor(-1)
            CommonUtils.setAccentColorValue(-1)
            val intent = Intent(activity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }

        override fun onResume() {
            // Read on every resume, which includes returning from FileChooserActivity, instead of
            // once at creation.
            val currentPath = PreferenceHelper.getString(
                "current_storage_path",
                ""
            )
            downloadLocationPreference?.summary = currentPath
            super.onResume()
        }

        /**
         * Auto-save is adjusted here before any listener is attached. Setting it in code does not
         * call a change listener in any case, so no service intent is sent for it.
         */
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.setting_pref)
            downloadLocationPreference = findPreference(getString(R.string.pref_key_download_location))
            downloadLocationPreference?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    val intent = Intent(activity, FileChooserActivity::class.java)
                    startActivity(intent)
                    true
                }
            val autoSavePreference = findPreference<Preference>(getString(R.string.pref_key_auto_save))
            val notificationPreference = findPreference<Preference>(getString(R.string.pref_key_notification))
            // If notifications were left on, the auto-save box is forced unchecked and disabled
            // again, matching what the change listener does.
            if (notificationPreference is CheckBoxPreference && notificationPreference.isChecked) {
                if (autoSavePreference is CheckBoxPreference) {
                    val checkBoxPreference = autoSavePreference
                    checkBoxPreference.isChecked = false
                    checkBoxPreference.isEnabled = false
                    checkBoxPreference.summary = getString(R.string.pref_summary_auto_save2)
                }
            }

            attachChangeListener(findPreference(getString(R.string.pref_key_notification)))
            attachChangeListener(findPreference(getString(R.string.pref_key_auto_save)))

            // Both list listeners restart MainActivity before returning true, so the new value is
            // stored only after the restart intent has been sent.
            val statusImageSizePreference = findPreference<ListPreference>(getString(R.string.pref_key_status_image_size))
            statusImageSizePreference?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    relaunchMainActivity()
                    true
                }

            val selectedThemePreference = findPreference<ListPreference>(getString(R.string.pref_key_selected_theme))
            selectedThemePreference?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    relaunchMainActivity()
                    true
                }
        }

        /**
         * Passes the action, title and message to StatusForgroundService as extras. Both SDK
         * branches use startService, not startForegroundService.
         */
        fun startForegroundWork(
            action: String,
            title: String,
            message: String
        ) {
            // The preference screen's context outlives the fragment's attachment.
            val startIntent = Intent(preferenceManager.context, StatusForgroundService::class.java)
            startIntent.putExtra("action", action)
            startIntent.putExtra("title", title)
            startIntent.putExtra("message", message)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                preferenceManager.context.startService(startIntent)
            } else {
                preferenceManager.context.startService(startIntent)
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

    }
}
