/*
 * Applies a country picked in the country-code dialog to a flag image and a code label, then
 * closes the dialog.
 */
package com.ns.whasappstatus.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ns.adapter.CountryCodeAdapter
import com.ns.whasappstatus.uimodel.CountryCodeVo

class CountryPickListener(private val flagView: ImageView,
                          private val codeView: TextView,
                          private val dialog: AlertDialog) : CountryCodeAdapter.OnCountryCodeSelectedListener {

    override fun onCountryCodeSelected(position: Int, countryCodeVo: CountryCodeVo) {
        flagView.setImageResource(countryCodeVo.drawable)
        // The label shows the upper-cased name code and the prefix, while the tag keeps only the
        // prefix. For example, nameCode "in" with phoneCode 91 gives text "IN +91" and tag "+91".
        codeView.setText("${countryCodeVo.nameCode!!.uppercase()} +${countryCodeVo.phoneCode}")
        codeView.tag = "+${countryCodeVo.phoneCode}"
        dialog.dismiss()
    }
}
