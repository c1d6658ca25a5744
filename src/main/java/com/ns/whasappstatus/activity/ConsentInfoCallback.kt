/*
 * Decides, once the consent SDK has refreshed its status, whether to grant consent at once or to
 * build and load a consent form. Outside the EEA with force false, it grants personalized consent
 * directly. Otherwise an UNKNOWN status leads to a form whose result ConsentFormCallback reports,
 * and a known status goes to the matching grant method. The force flag is passed on to every
 * grant.
 */
package com.ns.whasappstatus.activity

import android.util.Log
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import java.net.MalformedURLException
import java.net.URL

class ConsentInfoCallback(internal val activity: MainActivity, internal val force: Boolean) :
    ConsentInfoUpdateListener {

    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
        Log.d(activity.logTag, "=======consentStatus:${consentStatus.name}")
        val consentInformation = ConsentInformation.getInstance(activity)
        val isRequestLocationInEea =
            consentInformation.isRequestLocationInEeaOrUnknown
        Log.d(activity.logTag, "=======isRequestLocationInEea:${isRequestLocationInEea}")
        // Outside the EEA, and unless forced, the consent form is skipped
        if (!isRequestLocationInEea) {
            if (!force) {
                activity.grantPersonalizedConsent(force)
                return
            }
        }

        // This point is reached inside the EEA, or when forced. An UNKNOWN status means the user
        // must choose, so the form offers personalized, non-personalized and ad-free options.
        if (consentStatus === ConsentStatus.UNKNOWN) {
            var privacyUrl: URL? = null
            try {
                privacyUrl =
                    URL("https://privacy-policy.example/")
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            val form = ConsentForm.Builder(activity, privacyUrl)
                .withListener(ConsentFormCallback(this))
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build()
            // The form is stored on the activity before load(), because
            // ConsentFormCallback.onConsentFormLoaded shows it through that field.
            activity.consentForm = form
            activity.consentForm.load()
        } else if (consentStatus === ConsentStatus.PERSONALIZED) {
            activity.grantPersonalizedConsent(force)
        } else if (consentStatus === ConsentStatus.NON_PERSONALIZED) {
            activity.grantNonPersonalizedConsent(force, "1")
        }


    }

    /**
     * A failed update is only logged, and no grant method is called.
     */
    override fun onFailedToUpdateConsentInfo(errorDescription: String) {
        Log.d(activity.logTag, "=======errorDescription:${errorDescription}")
    }
}
