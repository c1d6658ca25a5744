/*
 * Shows country dialing codes in a RecyclerView, one row per CountryCodeVo, and reports taps
 * through OnCountryCodeSelectedListener. The adapter keeps a reference to the list it was given;
 * setCountryCodes swaps in a new list and redraws every row. Each bind stores its entry on the
 * holder, so a click reports that entry with the holder's position at tap time.
 */
package com.ns.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ns.whasappstatus.uimodel.CountryCodeVo
import com.whazappstatus.mage.R
import java.util.Locale

class CountryCodeAdapter(
        countryCodeVos: ArrayList<CountryCodeVo>,
        private val listener: OnCountryCodeSelectedListener?) : RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder>() {

    private var countryCodes: ArrayList<CountryCodeVo> = countryCodeVos

    /**
     * Only the reference is swapped. notifyDataSetChanged rebinds every visible row because no
     * per-item changes are reported.
     */
    fun setCountryCodes(countryCodes: ArrayList<CountryCodeVo>) {
        this.countryCodes = countryCodes
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.country_code_list_item, parent, false)

        return CountryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return countryCodes.size
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        holder.country = countryCodes[position]
        holder.flagImage.setImageResource(holder.country!!.drawable)
        // For example, name "India" with nameCode "in" shows "India (IN)".
        holder.nameText.text = holder.country?.name + " (" + holder.country?.nameCode!!.uppercase(Locale.getDefault()) + ")"
        // A phoneCode of 91 shows as "+91".
        holder.codeText.text = "+" + holder.country!!.phoneCode

        // Each bind replaces the click handler, so a recycled row never reports the entry it
        // showed before.
        holder.rootView.setOnClickListener {
            if (listener != null) {
                listener.onCountryCodeSelected(holder.adapterPosition, holder.country!!)
            }
        }
    }

    interface OnCountryCodeSelectedListener {
        fun onCountryCodeSelected(position: Int, country: CountryCodeVo)
    }

    /**
     * The three child views are looked up once, when the holder is created, and reused on every
     * bind.
     */
    inner class CountryViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        var country: CountryCodeVo? = null
        val flagImage: ImageView = rootView.findViewById<View>(R.id.image_flag) as ImageView
        val nameText: TextView = rootView.findViewById<View>(R.id.textView_countryName) as TextView
        val codeText: TextView = rootView.findViewById<View>(R.id.textView_code) as TextView

    }

}
