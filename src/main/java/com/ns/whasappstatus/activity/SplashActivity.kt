/*
 * Runs the launch screen: it prepares storage and preferences, resolves ad consent, optionally
 * shows an interstitial, then opens MainActivity and finishes. onCreate sets up views, saves a
 * default storage path, resets the shown ad count and starts loading an ad. On a background thread
 * it may move media, then returns to the UI thread to resolve consent from a stored preference
 * code or through ConsentInformation and a consent form. The personalized and non-personalized
 * outcomes call showInterstitialOrProceed, which registers a listener and shows the ad or
 * navigates straight away. isStopped and adRequested are shared with onStart and onStop so that an
 * ad step interrupted by the activity leaving the screen is retried on return, while a
 * CountDownTimer fills a progress bar and may reveal a continue button.
 */
package com.ns.whasappstatus.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.ns.WhasAppStatusApp
import com.ns.analytics.events.EventLogger
import com.ns.whasappstatus.fcm.NotificationHelper
import com.ns.whasappstatus.utils.CommonUtils
import com.ns.whasappstatus.utils.GlideApp
import com.ns.whasappstatus.utils.InterstitialAdListener
import com.ns.whasappstatus.utils.NtpTimeUtils
import com.ns.whasappstatus.utils.PreferenceHelper
import com.whazappstatus.mage.R

import java.net.MalformedURLException
import java.net.URL

import kotlin.concurrent.thread

class SplashActivity : AppCompatActivity() {
    /**
     * Set true in onStop and false in onStart; ad display and automatic navigation are held back
     * while it is true.
     */
    private var isStopped = false
    /**
     * Becomes true once showInterstitialOrProceed has run; onStart retries the ad step only when
     * this and isStopped are both true.
     */
    private var adRequested = false
    /**
     * Assigned only when the consent status is UNKNOWN, and read only in onConsentFormLoaded,
     * which follows load() on the assigned form.
     */
    private lateinit var consentForm: ConsentForm
    private var container: LinearLayout? = null
    private var logoView: ImageView? = null
    private var splashImageView: ImageView? = null
    private var welcomeTextView: TextView? = null
    private var continueButton: TextView? = null
    private var splashTimer: CountDownTimer? = null
    /**
     * Set by the timer's onFinish. The consent methods take a parameter of the same name that
     * shadows this field, and the only call, handleConsent(false), passes false.
     */
    private var timerFinished = false
    private val logTag = "SplashActivity"

    // Animation Related Variables
    private val logoStartDelay = 300
    /**
     * 300 + 700, so the logo moves for 1000 ms after its 300 ms delay.
     */
    private val logoAnimationDuration = logoStartDelay + 700
    /**
     * Child i of the container starts at 500 + 300 * i ms; for example, the third child (i = 2)
     * starts at 1100 ms.
     */
    private val staggerDelay = 300
    /**
     * Length of the splash timer in ms: 1000 by default, raised to 10000 in onCreate when a splash
     * ad may be shown.
     */
    private var splashTimeout = 1000

    /**
     * Slides the logo up 200 px and brings in each container child one after another; Buttons
     * scale to full size, and other views shift down 15 px and fade to full opacity.
     */
    private fun animateIntro() {
        // Throws if the layout has no ivLogo view, because logoView comes from findViewById.
        val enterLogoAnimator = ViewCompat.animate(logoView!!).apply {
            translationY(-200.0f)
            setStartDelay(logoStartDelay.toLong())
            setDuration(logoAnimationDuration.toLong())
            setInterpolator(DecelerateInterpolator(1.2f))
        }
        enterLogoAnimator.start()

        // Animate other components
        for (i in 0 until container!!.childCount) {
            val targetComponent = container!!.getChildAt(i)

            if (targetComponent is Button) {
                ViewCompat.animate(targetComponent).apply {
                    scaleY(1f)
                    scaleX(1f)
                    setStartDelay(500 + staggerDelay * i.toLong())
                    setDuration(500)
                }.setInterpolator(DecelerateInterpolator()).start()
            } else {
                ViewCompat.animate(targetComponent).apply {
                    translationY(15f)
                    alpha(1f)
                    setStartDelay(500 + staggerDelay * i.toLong())
                    setDuration(1000)
                }.setInterpolator(DecelerateInterpolator()).start()
            }
        }
    }

    private fun showPaidVersionToast() {
        val toast = Toast.makeText(this, "We are sorry, but currently there is no any paid version of this app available.", Toast.LENGTH_LONG)
        toast.show()
    }

    /**
     * Leaves the splash screen for good; finish() removes it from the back stack, so Back from
     * MainActivity does not return here.
     */
    private fun goToMainActivity() {
        val app = application as WhasAppStatusApp
        // Replaces the listener registered in showInterstitialOrProceed with null before leaving.
        app.setAdListener(null)
        // AppStartCount grows by one per launch only until RateAppShown becomes true, after which
        // it stays fixed.
        if (!PreferenceHelper.getBoolean("RateAppShown", false))
            PreferenceHelper.putInt("AppStartCount", PreferenceHelper.getInt("AppStartCount", 0) + 1)
        val mainIntent = Intent(
            this@SplashActivity,
            MainActivity::class.java
        )
        startActivity(mainIntent)
        finish()
    }

    /**
     * Takes the ad branch only when splash ads are enabled and shownCount is below the frequency;
     * for example, with frequency 1 and shownCount reset to 0 in onCreate, the branch is taken.
     * When splash ads are enabled but the count has reached the frequency, the method returns
     * without navigating.
     */
    private fun showInterstitialOrProceed() {
        // Set even when no ad ends up shown, so a stop and restart still lets onStart finish the
        // flow.
        adRequested = true
        if (CommonUtils.shouldShowInSplashScreen() && WhasAppStatusApp.stateAccessor.shownCount < CommonUtils.getAdFrequency()) {
            val app = application as WhasAppStatusApp
            if (!isFinishing && !isStopped) {
                // Each outcome ends in MainActivity, except a load that arrives while stopped;
                // that case is left to onStart.
                app.setAdListener(object : InterstitialAdListener {
                    override fun onInterstitialLoaded() {
                        // Checked again because the load can complete after onStop or while the
                        // activity is finishing.
                        if (!isFinishing && !isStopped) {
                            app.showInterstitial()
                        }
                    }

                    override fun onInterstitialFailedToLoad(errorCode: Int) {
                        goToMainActivity()
                    }

                    override fun onInterstitialClosed() {
                        goToMainActivity()
                    }
                })
                // When showInterstitial returns false, this proceeds only if the ad failed to load. Otherwise
                // it waits for a listener callback or onStart.
                if (!app.showInterstitial()) {
                    if (WhasAppStatusApp.stateAccessor.isAdLoadFailed)
                        goToMainActivity()
                }
            }
        }
        // When stopped, navigation is skipped here and onStart takes it up, because adRequested is
        // already true.
        if (!CommonUtils.shouldShowInSplashScreen() && !isStopped)
            goToMainActivity()
    }

    /**
     * The shown count is reset before loadAd and the splash-length check, so that check compares 0
     * against the ad frequency on every launch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        container = findViewById(R.id.container) as LinearLayout?
        logoView = findViewById(R.id.ivLogo) as ImageView?
        splashImageView = findViewById(R.id.ivSplashImage) as ImageView?
        welcomeTextView = findViewById(R.id.tvWelcomeMessage) as TextView?
        continueButton = findViewById(R.id.btnContinue) as TextView?
        continueButton?.visibility = View.GONE
        continueButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goToMainActivity()
            }
        })

        NotificationHelper.recordLastOpened(this)

        ConfigActivity.applyDefaults()
        // When the stored path is empty, the public Downloads directory's absolute path is saved,
        // so later launches reuse the stored value.
        var receivedPath = PreferenceHelper.getString("current_storage_path", "")
        if (receivedPath.isEmpty()) {
            val dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            receivedPath = dirFile.absolutePath
            PreferenceHelper.putString("current_storage_path", receivedPath)
        }
        CommonUtils.createStatusDirectories(this, receivedPath)
        WhasAppStatusApp.stateAccessor.shownCount = 0
        adRequested = false
        isStopped = false
        val app = application as WhasAppStatusApp
        // The ad starts loading here, before consent is resolved on the background thread, so it
        // may already be loaded when showInterstitialOrProceed runs.
        app.loadAd()
        // With network, splash ads enabled and shownCount (just reset to 0) below the frequency,
        // the timer runs 10000 ms instead of 1000 ms.
        if (CommonUtils.isNetworkAvailable(this)
            && CommonUtils.shouldShowInSplashScreen()
            && WhasAppStatusApp.stateAccessor.shownCount < CommonUtils.getAdFrequency()
        ) {
            splashTimeout = 10000
            Log.d(logTag, "==========SPLASH_TIMEOUT========$splashTimeout")
        }
        EventLogger.instance.logAppStart(this)

        // Log First Installed Event
        if (PreferenceHelper.getBoolean("FirstTimeInstalled", true))
        {
            if (CommonUtils.isNetworkAvailable(this@SplashActivity)) {
                NtpTimeUtils.fetchNetworkTime(this@SplashActivity, object : NtpTimeUtils.TimeCallback {
                    override fun onTimeReceived(installedDate: Long) {
                        EventLogger.instance.logAppFirstInstalled(this@SplashActivity)
                        PreferenceHelper.putBoolean("FirstTimeInstalled", false)
                        PreferenceHelper.putLong("FirstTimeInstalledDateTime", installedDate)
                    }

                    override fun onDaysRemaining(days: Int) {}
                })
            } else {
                Toast.makeText(this@SplashActivity, getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            }
        }

        // Media moving runs off the UI thread; consent handling touches UI and the consent form,
        // so it is posted back with runOnUiThread.
        thread {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (!PreferenceHelper.getBoolean("IsMediaMovedToDownloadDir", false)) {
                    CommonUtils.moveMediaToDownloads(this)
                }
            }
            // Runs only after any media move has finished, so the consent and ad steps wait for
            // it.
            runOnUiThread {
                handleConsent(false)
            }
        }

        val welcomeMessage = CommonUtils.getWelcomeMessage()

        // An empty message plays the intro animation; otherwise the container is hidden and the
        // message is loaded with Glide as an image when it contains "http" or "www", or shown as
        // text.
        if (welcomeMessage.isEmpty())
            animateIntro()
        else
        {
            container?.visibility = View.GONE
            if(welcomeMessage.contains("http") || welcomeMessage.contains("www")) {
                splashImageView?.visibility = View.VISIBLE
                GlideApp.with(splashImageView!!)
                    .load(welcomeMessage)
                    .into(splashImageView!!)
            } else {
                welcomeTextView?.visibility = View.VISIBLE
                welcomeTextView?.text = welcomeMessage
            }
        }

        // Ticks every 1000 ms and adds 1 to the progress bar each tick, so the 10000 ms case fills
        // about ten steps of the bar's maximum.
        splashTimer = object : CountDownTimer(splashTimeout.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<ProgressBar>(R.id.pbProgressBar)!!.setProgress(findViewById<ProgressBar>(R.id.pbProgressBar)!!.getProgress() + 1)
            }

            override fun onFinish() {
                timerFinished = true

                // timerFinished is always true here, so only shouldShowInSplashScreen decides whether the
                // continue button appears.
                if (timerFinished && CommonUtils.shouldShowInSplashScreen()) {
                    continueButton?.visibility = View.VISIBLE
                }
            }
        }
        splashTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from touching views after the activity is
        // destroyed.
        splashTimer?.cancel()
    }

    /**
     * Resumes an ad step interrupted by onStop: with splash ads enabled it retries the
     * interstitial and leaves only when loading has failed; otherwise it goes straight to
     * MainActivity. isStopped is cleared before super.onStart.
     */
    override fun onStart() {
        if (isStopped && adRequested) {
            if (CommonUtils.shouldShowInSplashScreen()) {
                val app = application as WhasAppStatusApp
                if (!app.showInterstitial()) {
                    if (WhasAppStatusApp.stateAccessor.isAdLoadFailed)
                        goToMainActivity()
                }
            } else {
                goToMainActivity()
            }
        }
        isStopped = false
        super.onStart()
    }

    override fun onStop() {
        // Later listener callbacks check this flag, so an ad that loads while the app is in the
        // background is not shown.
        isStopped = true
        super.onStop()
    }

    /**
     * Stores code 2 so later launches skip the consent lookup, marks the consent status
     * PERSONALIZED, then runs the ad step unless timerFinished is true.
     */
    private fun setPersonalizedConsent(timerFinished: Boolean) {
        PreferenceHelper.putInt("ADMOB_USER_CONSENT", 2)
        val consentInformation = ConsentInformation.getInstance(this@SplashActivity)
        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED)
        if (!timerFinished)
            showInterstitialOrProceed()
    }

    //Handle Consent
    private fun handleConsent(timerFinished: Boolean) {
        // Stored code (default 1): 2 leads to personalized, 3 to non-personalized, 4 returns
        // without reaching the ad step, and any other value, including the default on a first
        // launch, asks ConsentInformation for an update.
        if (PreferenceHelper.getInt("ADMOB_USER_CONSENT", 1) == 2) {
            setPersonalizedConsent(timerFinished)
        } else if (PreferenceHelper.getInt("ADMOB_USER_CONSENT", 1) == 3) {
            setNonPersonalizedConsent(timerFinished, "1")
        } else {
            if (PreferenceHelper.getInt("ADMOB_USER_CONSENT", 1) == 4)
                return
            val consentInformation = ConsentInformation.getInstance(this@SplashActivity)
            consentInformation.requestConsentInfoUpdate(PreferenceHelper.getAdAppIds(), ConsentUpdateListener(timerFinished))
        }
    }

    /**
     * When the request location is known to be outside the EEA and timerFinished is false, consent
     * is set to personalized without a form; otherwise the reported status decides.
     */
    private inner class ConsentUpdateListener(private val timerFinished: Boolean) : ConsentInfoUpdateListener {
        override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
            Log.d(logTag, "=======consentStatus:" + consentStatus.name)
            val consentInformation = ConsentInformation.getInstance(this@SplashActivity)
            val isRequestLocationInEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown
            Log.d(logTag, "=======isRequestLocationInEea:$isRequestLocationInEeaOrUnknown")
            if (!isRequestLocationInEeaOrUnknown) {
                if (!timerFinished) {
                    setPersonalizedConsent(timerFinished)
                    return
                }
            }
            if (consentStatus == ConsentStatus.UNKNOWN) {
                // privacyUrl stays null if the URL cannot be parsed, and the builder then receives
                // null.
                var privacyUrl: URL? = null
                try {
                    privacyUrl =
                        URL("https://policy.example/privacy")
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                }
                val builder =
                    ConsentForm.Builder(this@SplashActivity, privacyUrl)
                // The form offers personalized, non-personalized and ad-free choices; it is shown
                // once loading completes.
                builder.withListener(ConsentFormCallback())
                builder.withPersonalizedAdsOption()
                builder.withNonPersonalizedAdsOption()
                builder.withAdFreeOption()
                consentForm = builder.build()
                consentForm.load()
            } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                setPersonalizedConsent(timerFinished)
            } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                setNonPersonalizedConsent(timerFinished, "1")
            }
        }

        override fun onFailedToUpdateConsentInfo(errorDescription: String) {
            Log.d(logTag, "=======errorDescription:$errorDescription")
            // The stored consent code is left unchanged, so the next launch asks again.
            showInterstitialOrProceed()
        }

        private inner class ConsentFormCallback : ConsentFormListener() {
            override fun onConsentFormLoaded() {
                Log.d(logTag, "========onConsentFormLoaded:")
                // The form is not shown once the activity is finishing.
                if (!isFinishing) {
                    consentForm.show()
                }
            }

            override fun onConsentFormOpened() {
                Log.d(logTag, "========onConsentFormOpened:")
            }

            override fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {
                Log.d(logTag, "========onConsentFormClosed:$consentStatus")
                Log.d(logTag, "========onConsentFormClosed:$userPrefersAdFree")
                // Choosing ad-free only shows a toast; no consent is stored and the ad step is not
                // called from here.
                if (userPrefersAdFree) {
                    showPaidVersionToast()
                } else {
                    if (consentStatus === ConsentStatus.PERSONALIZED) {
                        setPersonalizedConsent(timerFinished)
                    } else if (consentStatus === ConsentStatus.NON_PERSONALIZED) {
                        setNonPersonalizedConsent(timerFinished, "1")
                    }
                }
            }

            override fun onConsentFormError(errorDescription: String) {
                Log.d(logTag, "========onConsentFormError:$errorDescription")
                Toast.makeText(this@SplashActivity, errorDescription, Toast.LENGTH_LONG).show()
                // Without a form the flow goes on as when the consent lookup fails.
                showInterstitialOrProceed()
            }
        }
    }

    /**
     * Compares checkSelfPermission with PERMISSION_GRANTED; onCreate calls it from the background
     * thread before moving media.
     */
    fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            this, permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Stores code 3 and marks the consent status NON_PERSONALIZED, then runs the ad step unless
     * timerFinished is true, in the same way as setPersonalizedConsent.
     */
    private fun setNonPersonalizedConsent(timerFinished: Boolean, nonPersonalizedConsent: String) {
        PreferenceHelper.putInt("ADMOB_USER_CONSENT", 3)
        val consentInformation = ConsentInformation.getInstance(this@SplashActivity)
        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED)
        if (!timerFinished) {
            showInterstitialOrProceed()
        }
    }
}
