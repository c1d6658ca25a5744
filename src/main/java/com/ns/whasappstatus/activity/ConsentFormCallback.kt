/*
 * Listens to the consent form that ConsentInfoCallback builds. Once the form loads it is shown.
 * When it closes, the user's choice goes to the activity reached through that parent callback,
 * together with the parent's force flag.
 */
package com.ns.whasappstatus.activity

import android.widget.Toast
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentStatus
import android.util.Log

class ConsentFormCallback(private val parent: ConsentInfoCallback) : ConsentFormListener() {
    override fun onConsentFormLoaded() {
        Log.d(parent.activity.logTag, "========onConsentFormLoaded:")
        parent.activity.consentForm.show()
    }

    override fun onConsentFormOpened() {
        Log.d(parent.activity.logTag, "========onConsentFormOpened:")
    }

    override fun onConsentFormClosed(
        consentStatus: ConsentStatus, userPrefersAdFree: Boolean
    ) {
        Log.d(parent.activity.logTag, "========onConsentFormClosed:${consentStatus}")
        Log.d(parent.activity.logTag, "========onConsentFormClosed:${userPrefersAdFree}")
        // The ad-free choice takes precedence over any consent status. Otherwise only PERSONALIZED
        // and NON_PERSONALIZED lead to a grant, and any other status does nothing.
        if (userPrefersAdFree) {
            parent.activity.showPaidVersionMessage()
        } else {
            if (consentStatus === ConsentStatus.PERSONALIZED) {
                parent.activity.grantPersonalizedConsent(parent.force)
            } else if (consentStatus === ConsentStatus.NON_PERSONALIZED) {
                parent.activity.grantNonPersonalizedConsent(parent.force, "1")
            }
        }

    }

    override fun onConsentFormError(errorDescription: String) {
        Log.d(parent.activity.logTag, "========onConsentFormError:${errorDescription}")
        // Errors from loading or showing the form are only logged and toasted, and no grant method
        // is called.
        Toast.makeText(parent.activity, errorDescription, Toast.LENGTH_LONG).show()
    }
}
