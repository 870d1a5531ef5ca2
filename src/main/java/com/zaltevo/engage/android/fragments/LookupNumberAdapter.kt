/*
 * Shows a list of looked-up numbers in a RecyclerView, one row per LookupNumberItem with a display
 * name, a formatted number and the time since it was added. The adapter keeps its own copy of the
 * list. Callers replace the whole list with setLookupHistory, remove single rows by position and
 * read rows back by position, so any position passed in must match what is currently shown. Row
 * taps go to the OnLookupInfoClicked listener given at construction.
 */
package com.zaltevo.engage.android.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zaltevo.engage.android.R
import com.zaltevo.engage.android.lookup.lookupnumber.LookupNumberItem
import com.zaltevo.engage.android.lookup.util.PhoneNumbersUtil
import com.zaltevo.engage.android.lookup.util.getXTimeAgo

class LookupNumberAdapter(
    private val listener: OnLookupInfoClicked,
) : RecyclerView.Adapter<LookupNumberAdapter.LookupVH>() {
    /**
     * Copied from the caller's list, so later changes to that list do not reach the adapter until
     * setLookupHistory is called again.
     */
    private var history: MutableList<LookupNumberItem> = mutableListOf()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): LookupVH {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_caller_lookup, parent, false)
        return LookupVH(view)
    }

    override fun getItemCount(): Int = history.size

    override fun onBindViewHolder(
        holder: LookupVH,
        position: Int,
    ) {
        holder.bindItem(history[position])
    }

    fun setLookupHistory(newList: List<LookupNumberItem>) {
        history = newList.toMutableList()
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    /**
     * position must be within 0 until itemCount or removeAt throws. notifyItemRemoved shifts the
     * later rows so their positions stay in step with the list.
     */
    fun removeLookupNumberItem(position: Int) {
        history.removeAt(position)
        notifyItemRemoved(position)
    }

    fun getLookupNumberItem(position: Int): LookupNumberItem {
        return history[position]
    }

    inner class LookupVH(v: View) : RecyclerView.ViewHolder(v) {
        private val name: TextView = v.findViewById(R.id.item_caller_name)
        private val number: TextView = v.findViewById(R.id.item_caller_number)
        private val time: TextView = v.findViewById(R.id.time_passed_since_tv)

        fun bindItem(item: LookupNumberItem) {
            // Set on every bind so a recycled row reports the item it now shows, not the one it
            // held before.
            itemView.setOnClickListener {
                listener.onLookupItemClicked(item)
            }
            val addressFromCityAndState =
                if (!item.city.isNullOrEmpty() && !item.state.isNullOrEmpty()) {
                    "${item.city}, ${item.state}"
                } else {
                    null
                }
            // Falls back in order: name, then "city, state" when both are non-empty, then city,
            // then state, then "UNKNOWN". For city "Austin" and state "" the pair is skipped and
            // "Austin" shows. The chain only skips null, so an empty but non-null city stops it
            // and shows blank.
            name.text =
                item.name
                    ?: addressFromCityAndState
                    ?: item.city
                    ?: item.state
                    ?: "UNKNOWN"
            number.text = PhoneNumbersUtil.getDisplayNumber(item.number)
            time.text = getXTimeAgo(item.dateAdded)
        }
    }

    interface OnLookupInfoClicked {
        fun onLookupItemClicked(lookupInfo: LookupNumberItem)
    }
}
