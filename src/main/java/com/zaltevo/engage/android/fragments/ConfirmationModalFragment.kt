/*
 * Dialog for checking and editing a phone number and its country code before both are passed back
 * to the fragment that opened it. The starting code and number come from the arguments.
 * onCreateView binds them to a country code picker that is tied to the number field, and the
 * picker's validity listener turns the confirm button on or off. Confirming puts the picker's
 * current code and the typed text under the same keys as the arguments and calls the target
 * fragment's onActivityResult directly.
 */
package com.zaltevo.engage.android.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.fragment.app.DialogFragment

import com.zaltevo.engage.android.R
import com.hbb20.CountryCodePicker

/**
 * selectedCode must parse as an Int, or onCreateView throws NumberFormatException. Both values are
 * kept in the arguments, so the fragment manager can recreate the dialog with the no-argument
 * constructor.
 */
class ConfirmationModalFragment() : DialogFragment() {
    constructor(selectedCode: String, phoneNumber: String) : this() {
        arguments = Bundle().apply {
            putString(RETURN_VALUE_SELECTED_CODE, selectedCode)
            putString(RETURN_VALUE_PHONE_NUMBER, phoneNumber)
        }
    }

    /**
     * The !! throws if the dialog was created without this argument.
     */
    private val code get() = requireArguments().getString(RETURN_VALUE_SELECTED_CODE)!!
    val number get() = requireArguments().getString(RETURN_VALUE_PHONE_NUMBER)!!

    /**
     * These lateinit fields are set in onCreateView, and the listeners that read them start only
     * after that.
     */
    private lateinit var modalCountryCodePicker: CountryCodePicker
    private lateinit var etPhoneNumber: EditText
    private lateinit var btnConfirm: Button

    companion object {
        const val RETURN_VALUE_SELECTED_CODE = "returnValueSelectedCode"
        const val RETURN_VALUE_PHONE_NUMBER = "returnValuePhoneNumber"
    }

    override fun onResume() {
        super.onResume()

        // This runs in onResume, when the dialog window exists, so the window's default background
        // does not show around the layout.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_confirmation_modal, container, false)
        etPhoneNumber = view.findViewById(R.id.modal_number_verification_phone_number)
        modalCountryCodePicker =
            view.findViewById(R.id.modal_number_verification_picker)
        btnConfirm = view.findViewById(R.id.modal_btn_confirm)

        modalCountryCodePicker.setExcludedCountries("us")
        // Once the field is registered, the picker checks the typed number against the selected
        // country and reports validity through the listener below.
        modalCountryCodePicker.registerCarrierNumberEditText(etPhoneNumber)
        modalCountryCodePicker.setPhoneNumberValidityChangeListener { isValid ->
            refreshConfirmButton(
                isValid
            )
        }

        // The code is parsed as a plain integer, for example "44" becomes 44, and any non-numeric
        // text throws.
        modalCountryCodePicker.setCountryForPhoneCode(code.toInt())
        etPhoneNumber.setText(number)

        this.btnConfirm.setOnClickListener {
                saveCurrentPhoneNumberInfoBackToVerifyNumberFragment()
        }

        return view
    }

    private fun refreshConfirmButton(isValid: Boolean) {
        btnConfirm.isEnabled = isValid
    }


    private fun saveCurrentPhoneNumberInfoBackToVerifyNumberFragment() {
        // The result reuses the argument keys, so the receiver reads it the same way the dialog
        // reads its input.
        val result = Bundle()
        result.putString(
            RETURN_VALUE_SELECTED_CODE,
            modalCountryCodePicker.selectedCountryCode
        )
        result.putString(
            RETURN_VALUE_PHONE_NUMBER,
            etPhoneNumber.text.toString()
        )

        val intent = Intent().putExtras(result);
        // The result is delivered by calling onActivityResult on the target fragment directly, and
        // the !! throws if no target fragment was set.
        targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        this.dismiss()
    }
}
