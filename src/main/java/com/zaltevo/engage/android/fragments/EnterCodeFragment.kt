/*
 * Drives entry of a six-character challenge code. Every edit and the submit button run one check;
 * once six characters are present, it hides the keyboard, passes the code to the shared
 * ChallengeService and shows a progress overlay. The fragment is the service's listener from
 * onCreate until onDestroy, and the service's callbacks finish the flow. On success a check mark
 * appears and a footer slides in, and the end of that animation navigates on. On failure the pin
 * field is marked, a snackbar appears and the field is cleared. The resend link stays disabled
 * until the service reports that an SMS can be sent, and tapping it restarts the challenge with
 * the number kept in Prefs.
 */
package com.zaltevo.engage.android.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.zaltevo.engage.android.R
import com.zaltevo.engage.android.services.Prefs
import com.zaltevo.engage.android.services.Snacks
import com.zaltevo.engage.android.services.challenge.ChallengeService
import com.zaltevo.engage.android.services.challenge.ChallengeServiceListener
import com.zaltevo.engage.android.viewmodel.VerificationViewModel
import com.zaltevo.engage.android.widget.PinEntryEditText
import com.zaltevo.engage.core.challenge.EngageRegistrationError

/**
 * A [Fragment] subclass to implement the challenge code entry flow.
 */
class EnterCodeFragment : Fragment(), ChallengeServiceListener {
    private lateinit var pinEntryView: PinEntryEditText
    private lateinit var submitButton: Button
    private lateinit var tvResendCode: TextView
    private lateinit var progressBarHolder: FrameLayout
    private lateinit var root: View

    private val verificationVM: VerificationViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registration lasts the fragment's whole lifetime, not just its view's, and the matching
        // removal is in onDestroy.
        ChallengeService.getInstance().addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_enter_code, container, false)

        pinEntryView = view.findViewById(R.id.code_verification_pin_et)

        tvResendCode = view.findViewById(R.id.code_verification_resend_code)
        tvResendCode.setOnClickListener { v -> resendCodeTapped(v) }
        // Resend starts disabled, and onResume then sets it from the service's current SMS state.
        setResendEnabled(false)

        progressBarHolder = view.findViewById(R.id.progressBarHolderSMS)
        root = view.findViewById(R.id.enter_code_root)

        submitButton = view.findViewById(R.id.code_verification_submit_code)
        submitButton.setOnClickListener { checkValidityAndCompleteChallenge() }

        pinEntryView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Every edit re-checks the code, so typing the sixth character submits it without
                // a button tap; the submit button submits it again.
                checkValidityAndCompleteChallenge()
            }
        })

        return view
    }

    override fun onResume() {
        super.onResume()

        updateResendButton()
    }

    override fun onDestroy() {
        super.onDestroy()

        ChallengeService.getInstance().removeListener(this)
    }

    /**
     * The submit button is enabled at full alpha only when the text is exactly six characters;
     * otherwise it is disabled and faded to alpha 0.3. For example, five characters give alpha 0.3
     * and no submission, while six give alpha 1 and a verifyCode call. A null text never equals 6,
     * so it is handled like a short code.
     */
    private fun checkValidityAndCompleteChallenge() {
        val code = pinEntryView.text?.toString()
        val codeLength = 6
        val shouldEnable = code?.length == codeLength
        with(submitButton) {
            isEnabled = shouldEnable
            alpha = if (shouldEnable) 1f else 0.3f
        }
        if(shouldEnable) {
            // hide the keyboard
            activity?.let {
                val inputManager: InputMethodManager =
                    it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(view?.windowToken, 0)
            }

            val cSvc = ChallengeService.getInstance()

            // code cannot be null here, because a null text never passes the length check. On true
            // the progress overlay stays up until a completion callback hides it.
            if(cSvc.verifyCode(code!!)) {
                pinEntryView.isError(false)
                progressBarHolder.visibility = View.VISIBLE
            } else {
                val error = requireContext().getString(
                    R.string.challenge_comp_fail,
                    getString(R.string.app_context_instance_null))
                Snacks.showErrorSnack(root, error)
            }
        }
    }

    /**
     * This can run from onChallengeCanSendSmsStatusUpdated before onCreateView has assigned
     * tvResendCode. The service state is still read, but it is applied only once the view fields
     * exist.
     */
    private fun updateResendButton() {
        val canSend = ChallengeService.getInstance().canSendSmsImmediately()

        // only once the view has been created
        if (this::tvResendCode.isInitialized) {
            setResendEnabled(canSend)
        }
    }


    private fun setResendEnabled(state: Boolean) {
        tvResendCode.isClickable = state
        tvResendCode.isEnabled = state
    }

    /**
     * Shows the progress overlay, which onChallengeInitiationSucceeded hides. Resend stays
     * disabled until the service next reports that sending is allowed.
     */
    private fun resendCodeTapped(v: View) {
        progressBarHolder.visibility = View.VISIBLE

        val context = v.context
        val num = Prefs.getNumberByUser(context)
        ChallengeService.getInstance().beginChallenge(num)

        setResendEnabled(false)
    }

    /**
     * Records "sms" as the challenge type in Prefs before moving to the all-set screen.
     */
    internal fun toNext() {
        val context: Context = requireContext()
        Prefs.setChallengeType(context, "sms")
        findNavController().navigate(R.id.action_enterCodeFragment_to_allSetFragment)
    }

    /**
     * timeUntil is only logged. The button state comes from canSendSmsImmediately, not from the
     * canSend argument.
     */
    override fun onChallengeCanSendSmsStatusUpdated(canSend: Boolean, timeUntil: Long) {
        Log.d("TIME", "canSend: $canSend  --  timeUntil: $timeUntil")
        updateResendButton()
    }

    /**
     * Navigation waits until the slide-in animation ends, so the check mark and footer are seen
     * before the screen changes.
     */
    override fun onChallengeCompletionSucceeded() {
        requireView().run {
            val acceptedImage: ImageView = findViewById(R.id.code_verification_code_accepted)
            acceptedImage.visibility = View.VISIBLE
            progressBarHolder.visibility = View.INVISIBLE
            val footer: View = findViewById(R.id.code_verification_all_set)
            val slideIn = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in)
            slideIn.setAnimationListener(object : Animation.AnimationListener {
                // The footer becomes visible only when it starts sliding, so it never appears in
                // its final place first.
                override fun onAnimationStart(animation: Animation) {
                    footer.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {
                    toNext()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            footer.startAnimation(slideIn)
        }
    }

    /**
     * reason may be null, and then the message is formatted with a null name. Clearing the text
     * fires afterTextChanged; with an empty field that only disables and fades the submit button.
     */
    override fun onChallengeCompletionFailed(reason: EngageRegistrationError?) {
        requireView().run {
            findViewById<ImageView>(R.id.code_verification_code_accepted).visibility = View.GONE
            pinEntryView.isError(true)
            progressBarHolder.visibility = View.INVISIBLE
            val error = requireContext().getString(R.string.challenge_comp_fail, reason?.name)
            Snacks.showErrorSnack(root, error)
            pinEntryView.setText("")
        }
    }

    override fun onChallengeInitiationSucceeded() {
        progressBarHolder.visibility = View.INVISIBLE
    }

}
