/*
 * Shows a caller's name, formatted number and location in an expanded bottom sheet, with three
 * actions on that number: save it as a contact, call it, or send a message. The caller is stored
 * as a Serializable in the fragment arguments and is read back on every access. The action handler
 * lives in a field that is null after the sheet is recreated, and it is then rebuilt lazily from
 * the context. onCreateView fills the texts and wires each action row to launch its call in
 * lifecycleScope, while the close button dismisses the sheet.
 */
package com.zaltevo.engage.android.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.zaltevo.engage.android.R
import com.zaltevo.engage.android.lookup.callerdetailsactions.CallerDetailsActions
import com.zaltevo.engage.android.lookup.callerdetailsactions.ICallerDetailsActions
import com.zaltevo.engage.android.lookup.lookupnumber.LookupNumberItem
import com.zaltevo.engage.android.lookup.util.PhoneNumbersUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlinx.coroutines.launch

private const val REQUEST_WRITE_CONTACT_PERMISSION_CODE = 1

/**
 * Built through the LookupNumberItem constructor below, which derives the displayed name. The
 * caller is kept in the arguments, so the fragment manager can recreate the sheet with the
 * no-argument constructor; the recreated sheet acts through a new CallerDetailsActions.
 */
class CallerDetailsViewBottomSheet() : BottomSheetDialogFragment() {
    /**
     * Set only by the private constructor; after recreation it stays null until
     * callerDetailsActions first builds one.
     */
    private var actions: ICallerDetailsActions? = null
    /**
     * The getter caches a new CallerDetailsActions on first use, and requireContext makes it throw
     * if the fragment is not attached.
     */
    private val callerDetailsActions: ICallerDetailsActions
        get() = actions ?: CallerDetailsActions(requireContext()).also { actions = it }
    /**
     * Cast from the "caller" argument on each access, so it throws if the sheet was built without
     * a caller.
     */
    private val caller get() = requireArguments().getSerializable("caller") as Caller

    /**
     * Puts the caller into the arguments so it survives recreation, while the action handler is
     * kept only in memory.
     */
    private constructor(caller: Caller, callerDetailsActions: ICallerDetailsActions) : this() {
        actions = callerDetailsActions
        arguments = Bundle().apply { putSerializable("caller", caller) }
    }

    // "UNKNOWN" only when there is neither a name nor any location
    constructor(lookupInfo: LookupNumberItem, callerDetailsActions: ICallerDetailsActions) : this(
        Caller(
            lookupInfo.name ?: if (lookupInfo.city.isNullOrEmpty()) {
                // For example, a null name with city "" and state "TX" gives "", and a null name
                // with both empty or null gives "UNKNOWN".
                if (lookupInfo.state.isNullOrEmpty()) {
                    "UNKNOWN"
                } else ""
            } else "",
            lookupInfo.number,
            lookupInfo.city,
            lookupInfo.state
        ), callerDetailsActions
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_caller_details, container, false)
        val cancelButton = view.findViewById<Button>(R.id.caller_details_close)
        val nameText = view.findViewById<TextView>(R.id.caller_details_name)
        val numberText = view.findViewById<TextView>(R.id.caller_details_number)
        val extraInfoText = view.findViewById<TextView>(R.id.caller_details_extra_info)
        // The method reference fits because closeCallerDetails takes the clicked View, as
        // OnClickListener expects.
        cancelButton.setOnClickListener(::closeCallerDetails)

        nameText.text = caller.name
        numberText.text = PhoneNumbersUtil.getDisplayNumber(caller.number)
        // A null city shows the state alone, which is null when both are null; an empty city with
        // state "TX" gives ", TX", because only null is checked.
        val extraInfo = when {
            caller.city == null -> caller.state
            caller.state == null -> caller.city
            else -> "${caller.city}, ${caller.state}"
        }
        setActionsOnClickListeners(view)
        extraInfoText.text = extraInfo
        return view
    }

    private fun setActionsOnClickListeners(view: View) {
        val createNewContactLayout = view.findViewById<LinearLayout>(R.id.create_new_contact_layout)
        val sendCallButton = view.findViewById<LinearLayout>(R.id.send_call_layout)
        val sendMessageButton = view.findViewById<LinearLayout>(R.id.send_message_layout)

        createNewContactLayout.setOnClickListener {
            // Running in the fragment's lifecycleScope cancels any unfinished action when the
            // fragment is destroyed.
            lifecycleScope.launch {
                // Blank names reach saveContact as "", never null.
                callerDetailsActions.saveContact(caller.number, caller.name ?: "")
            }
        }
        sendCallButton.setOnClickListener {
            lifecycleScope.launch {
                callerDetailsActions.initializeVoiceCallToNumber(caller.number)
            }
        }
        sendMessageButton.setOnClickListener {
            lifecycleScope.launch {
                callerDetailsActions.initializeMessageToNumber(caller.number)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // PEEK_HEIGHT_AUTO lets the behavior choose the collapsed height, and STATE_EXPANDED opens
        // the sheet fully from the start.
        dialog.behavior.peekHeight = BottomSheetBehavior.PEEK_HEIGHT_AUTO
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED

        return dialog
    }

    private fun closeCallerDetails(view: View?) {
        this.dismiss()
    }

    /**
     * Serializable, so that putSerializable and getSerializable can carry it through the arguments
     * Bundle.
     */
    private data class Caller(val name: String?, val number: String, val city: String?, val state: String?) :
        java.io.Serializable
}
