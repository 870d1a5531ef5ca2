/*
 * Shows the license agreement and holds the signup flow until a switch is turned on and Continue
 * is tapped. That stores acceptance in Prefs and navigates to the permissions screen. Once
 * acceptance is stored, onViewCreated navigates straight on, so later visits skip this screen. Two
 * phrases in the disclaimer become links that open URLs from string resources. The card's border
 * colour and a compliance warning follow the switch state.
 */
package com.zaltevo.engage.android.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.zaltevo.engage.android.R
import com.zaltevo.engage.android.services.Prefs
import com.zaltevo.engage.android.services.makeLinks
import com.google.android.material.card.MaterialCardView
import com.google.android.material.materialswitch.MaterialSwitch

/**
 * A [Fragment] subclass to implement the End User License Agreement to begin
 * signup flow.
 */
class EulaFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_eula, container, false)
        view.findViewById<View>(R.id.eula_agree_btn).setOnClickListener { v -> onContinueClicked(v) }
        view.findViewById<View>(R.id.eula_switch).setOnClickListener { v -> onSwitchToggle(v) }
        val disclaimer: TextView = view.findViewById(R.id.eula_disclaimer)

        // Each pair ties a phrase in the disclaimer to a handler that opens the matching URL from
        // string resources.
        disclaimer.makeLinks(
            Pair("Terms of Service", View.OnClickListener {
                val url = view.context.getString(R.string.eula_url_tou)
                openLink(url)
            }),
            Pair("Privacy Policy", View.OnClickListener {
                val url = view.context.getString(R.string.eula_url_pp)
                openLink(url)
            })
        )

        return view
    }

    /**
     *  Updates border around the cardview
     */
    private fun onSwitchToggle(v: View) {
        requireView().run {
            val isChecked = v.findViewById<MaterialSwitch>(R.id.eula_switch).isChecked
            val card = findViewById<MaterialCardView>(R.id.eula_card)
            card.strokeColor = this@EulaFragment.resources.getColor(if (isChecked) R.color.white else R.color.middle_blue)
            findViewById<View>(R.id.eula_comply).visibility = if (isChecked) View.GONE else View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // check if accepted to navigate further
        val context = requireContext()
        // A stored acceptance skips the screen as soon as its view exists, before the user can
        // interact with it.
        if (Prefs.getEulaAccepted(context)) {
            toNext()
        }
    }

    private fun onContinueClicked(v: View) {
        requireView().run {
            // With the switch off, Continue stores nothing and only shows the warning border and
            // text, the same state as an unchecked toggle.
            if (findViewById<MaterialSwitch>(R.id.eula_switch).isChecked) {

                val context = requireContext()
                Prefs.setEulaAccepted(context, true)
                toNext()
            } else {
                // enable warning
                val card = findViewById<MaterialCardView>(R.id.eula_card)
                card.strokeColor = this@EulaFragment.resources.getColor(R.color.middle_blue)
                findViewById<View>(R.id.eula_comply).visibility = View.VISIBLE
            }
        }
    }

    private fun toNext() {
        findNavController().navigate(R.id.action_eulaFragment_to_permissionsFragment)
    }

    /**
     * ACTION_VIEW with the parsed URL leaves the choice of app to open it to the system.
     */
    private fun openLink(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }
}
