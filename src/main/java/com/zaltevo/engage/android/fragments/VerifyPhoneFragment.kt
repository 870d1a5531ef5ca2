/*
 * Collects a phone number with a country code picker, enables the send button once the picker
 * reports the number valid, and starts a verification challenge through ChallengeService. A number
 * with country code "1" clears any Engage endpoint override, initializes Engage and begins the
 * challenge right away; initiation success then moves to the enter-code screen. Any other code
 * first opens ConfirmationModalFragment, whose answer comes back through onActivityResult. That
 * path sets a pin endpoint override, initializes Engage and begins the challenge, and completion
 * success leads to the all-set screen. The fragment is registered as a challenge listener only
 * between onResume and onPause.
 */
package com.zaltevo.engage.android.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.zaltevo.engage.android.R
import com.zaltevo.engage.android.services.Prefs
import com.zaltevo.engage.android.services.Snacks
import com.zaltevo.engage.android.services.challenge.ChallengeService
import com.zaltevo.engage.android.services.challenge.ChallengeServiceListener
import com.zaltevo.engage.android.viewmodel.VerificationViewModel
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.EngageDebugUtil
import com.zaltevo.engage.core.challenge.EngageRegistrationError
import com.zaltevo.engage.core.util.log.L
import com.hbb20.CountryCodePicker

class VerifyPhoneFragment : Fragment(), ChallengeServiceListener {

    private lateinit var countryCodePicker: CountryCodePicker
    private lateinit var etPhoneNumber: EditText
    private lateinit var btSendCode: Button
    private lateinit var progressBarHolder: FrameLayout
    private lateinit var validPhoneNumberPicture: ImageView
    /**
     * Last validity reported by the picker; together with isBypassNumber it decides whether the
     * send button is enabled.
     */
    private var isValidNumber = false
    private var isBypassNumber = false
    /**
     * Scoped to the hosting activity, so other fragments of that activity share this view model
     * instance.
     */
    private val verificationVM: VerificationViewModel by activityViewModels()
    /**
     * Anchor view for the error snackbar shown when the challenge fails.
     */
    private lateinit var root: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_verify_phone, container, false)

        countryCodePicker = view.findViewById(R.id.number_verification_picker)
        etPhoneNumber = view.findViewById(R.id.number_verification_phone_number)
        btSendCode = view.findViewById(R.id.number_verification_send_code)
        btSendCode.setOnClickListener  (::sendCodePressed)
        progressBarHolder = view.findViewById(R.id.progressBarHolderPin)
        validPhoneNumberPicture = view.findViewById(R.id.valid_phone_number)
        // Starts disabled until refreshSendCodeButton gets a validity report from the picker.
        btSendCode.isEnabled = false
        verificationVM.compareCurrentAppVersionWithPlayStoreOne()

        root = view.findViewById(R.id.verify_phone_root)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding the edit text lets the picker validate the typed digits against the selected
        // country and fire the validity listener below.
        countryCodePicker.registerCarrierNumberEditText(etPhoneNumber)
        countryCodePicker.setPhoneNumberValidityChangeListener(::refreshSendCodeButton)
        // The button label depends on the country: code "1" gets the US submit text and every
        // other code gets the non-US text.
        countryCodePicker.setOnCountryChangeListener {

            if(countryCodePicker.selectedCountryCode == "1") {
                btSendCode.setText(R.string.number_verification_submit)
            } else {
                btSendCode.setText(R.string.number_verification_submit_non_us)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val context = requireContext()
        // if already set up and re-registered, go to the 'all set' screen; a set-up user sent here by
        // Splash to register again stays.
        if (Prefs.getAllSet(context) && Prefs.getRegistrationSeparationUpdateInfo(context)) {
            toAllSetFragment()
        }
        // Added here and removed in onPause, so challenge callbacks that touch views only reach a
        // resumed fragment.
        ChallengeService.getInstance().addListener(this)
    }

    override fun onPause() {
        super.onPause()
        ChallengeService.getInstance().removeListener(this)
    }

    private fun refreshSendCodeButton(isValid: Boolean) {
        isValidNumber = isValid
        // Dimming follows validity alone, while enabling also honours isBypassNumber, so a bypass
        // number gets an enabled button that still shows 0.3 alpha.
        btSendCode.alpha = if (isValidNumber) 1.0f else 0.3f
        validPhoneNumberPicture.visibility = if (isValidNumber) View.VISIBLE else View.GONE
        btSendCode.isEnabled = isValidNumber || isBypassNumber
    }

    private fun sendCodePressed(v: View) {
        val context = requireContext()

        // concatenate a '+' to the leading part
        val fullNumberWithPlus = countryCodePicker.fullNumberWithPlus
        // Only the US path starts the challenge immediately; other numbers must be confirmed in
        // the modal first.
        if (countryCodePicker.selectedCountryCode == "1") {
            progressBarHolder.visibility = View.VISIBLE
            // initialize the Engage challenge service and begin number validation
            Prefs.setNumberByUser(context, fullNumberWithPlus)
            // Empties the endpoint and verification-type overrides, such as the ones
            // setOverrideConfigNonUS writes, before initEngage runs.
            clearEngageConfigOverride(context)
            initEngage(context)
            ChallengeService.getInstance().beginChallenge(fullNumberWithPlus)
            // Stored once the challenge has started; onResume reads it with getAllSet to decide
            // whether to skip straight to the all-set screen.
            Prefs.saveRegistrationSeparationUpdateInfo(context, true)
        } else {
            // Passes only the local digits; the modal receives the country code separately from
            // the picker.
            promptConfirmationModal(etPhoneNumber.text.toString())
        }
    }

    private fun clearEngageConfigOverride(context: Context) {
        EngageDebugUtil.setEndpoint(context, "")
        EngageDebugUtil.setVerificationType(context, "")
    }

    private fun promptConfirmationModal(phoneNumber: String) {
        val selectedCountryCode = countryCodePicker.selectedCountryCode
        val confirmationModalFragment = ConfirmationModalFragment(selectedCountryCode, phoneNumber)
        // Setting the target fragment with this request code is what routes the modal's result
        // into onActivityResult.
        confirmationModalFragment.setTargetFragment(this,
            PHONE_NUMBER_RETURN_REQUEST
        )
        confirmationModalFragment.show(parentFragmentManager, "ConfirmationModal")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results and results for other request codes are ignored.
        if (requestCode == PHONE_NUMBER_RETURN_REQUEST && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK result is expected to carry extras; the non-null assertions throw if the
            // intent or its extras are null.
            val hasKeyForSelectedCode = data!!.extras!!.containsKey("returnValueSelectedCode")
            val hasKeyForPhoneNumber = data.extras!!.containsKey("returnValuePhoneNumber")

            if (hasKeyForSelectedCode) {
                // The code comes back as a string, for example "44", and is parsed to an Int
                // before the picker selects that country.
                val selectedCode = data.extras!!.getString("returnValueSelectedCode")?.toInt()
                selectedCode?.let { countryCodePicker.setCountryForPhoneCode(it) }
            }

            if (hasKeyForPhoneNumber) {
                val returnedPhoneNumber = data.extras!!.getString("returnValuePhoneNumber")
                etPhoneNumber.setText(returnedPhoneNumber)
            }

            // The full number is read only after both returned values have been applied to the
            // picker and the edit text, so it reflects the confirmed input.
            if (hasKeyForSelectedCode && hasKeyForPhoneNumber) {
                val context = requireContext()
                val fullNumberWithPlus = countryCodePicker.fullNumberWithPlus
                // The override and the Engage initialization happen before beginChallenge, so this
                // challenge runs against the pin endpoint.
                setOverrideConfigNonUS(context)
                Prefs.setNumberByUser(context, fullNumberWithPlus)

                ChallengeService.getInstance().beginChallenge(fullNumberWithPlus)
                Prefs.saveRegistrationSeparationUpdateInfo(context, true)
                progressBarHolder.visibility = View.VISIBLE

            } else {
                // If either key is missing, the challenge is not started and only the key flags
                // are logged.
                L.e("hasKeyForSelectedCode: $hasKeyForSelectedCode," +
                        " hasKeyForPhoneNumber: $hasKeyForPhoneNumber")
            }
        }
    }

    private fun setOverrideConfigNonUS(context: Context) {
        EngageDebugUtil.setEndpoint(context, "https://pin-endpoint.example/" )
        EngageDebugUtil.setVerificationType(context, "pin" )
        initEngage(context)
    }

    private fun initEngage(context: Context) {
        // initialize the Engage challenge service
        EngageApp.initializeEngage(context)
    }

    private fun toNext() {
        findNavController()
            .navigate(R.id.action_verifyPhoneFragment_to_enterCodeFragment)
    }

    private fun toAllSetFragment() {
        findNavController()
            .navigate(R.id.action_verifyPhoneFragment_to_allSetFragment)
    }

    // region - ChallengeServiceListener

    override fun onChallengeInitiationSucceeded() {
        // If number type is "US"-based, the user needs to be navigated to the enter Code Fragment
        if (countryCodePicker.selectedCountryCode == "1") {
            // Non-US numbers do not navigate here and wait for completion instead.
            toNext()
        }
    }

    override fun onChallengeCompletionSucceeded() {
        progressBarHolder.visibility = View.INVISIBLE

        // If number type is "non-US", completion needs to be handled here
        if (countryCodePicker.selectedCountryCode != "1") {
            val context = requireContext()
            Prefs.setChallengeType(context, "pin")
            toAllSetFragment()
        }
    }

    override fun onChallengeCompletionFailed(reason: EngageRegistrationError?) {
        progressBarHolder.visibility = View.INVISIBLE
        // A null reason formats its name as null in the message.
        Snacks.showErrorSnack(root, requireContext()
            .getString(R.string.challenge_comp_fail, reason?.name))
    }

    /**
     * SMS send status does not affect this screen.
     */
    override fun onChallengeCanSendSmsStatusUpdated(canSend: Boolean, timeUntil: Long) { }
    companion object {
        /**
         * Must match the check in onActivityResult so the modal's result is recognized.
         */
        private const val PHONE_NUMBER_RETURN_REQUEST = 1000
    }

    // endregion
}
