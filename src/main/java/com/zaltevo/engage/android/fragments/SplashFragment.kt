/*
 * Shows a splash layout for 1.5 seconds and then routes to one of three screens. After the delay
 * it runs upgrade handling and then reads stored flags. If setup is finished and the registration
 * update is done, it initializes EngageApp and goes to the all-set screen. If setup is finished
 * without the update, it goes to phone verification, and otherwise it goes to the EULA screen.
 */
package com.zaltevo.engage.android.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.zaltevo.engage.android.R
import com.zaltevo.engage.android.services.Prefs
import com.zaltevo.engage.android.util.UpgradeHandler
import com.zaltevo.engage.core.EngageApp

class SplashFragment : Fragment() {
    private val mWaitHandler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_splash, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The delay is 1500 milliseconds. checkPrerequisites calls requireContext and
        // findNavController, so it needs the fragment still attached when it runs.
        mWaitHandler.postDelayed({ checkPrerequisites() }, 1500)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A recreated view posts its own delay; this one must not route from a gone view.
        mWaitHandler.removeCallbacksAndMessages(null)
    }

    private fun checkPrerequisites() {
        val ctx = requireContext()

        // Runs before any stored flag below is read.
        UpgradeHandler.handleUpgradeScenarios(ctx)

        when {
            Prefs.getAllSet(ctx) ->
                when (Prefs.getRegistrationSeparationUpdateInfo(ctx)) {
                    // user has already been updated
                    true -> {
                        // Only this route initializes EngageApp before navigating.
                        EngageApp.initializeEngage(ctx)
                        toLast()
                    }
                    // user needs to be updated
                    false -> toChallengePage()
                }
            else -> toNext()
        }
    }

    private fun toChallengePage() {
        findNavController().navigate(
            R.id.action_splashFragment_to_verifyPhoneFragment,
        )
    }

    private fun toNext() {
        findNavController().navigate(R.id.action_splashFragment_to_eulaFragment)
    }

    private fun toLast() {
        findNavController().navigate(
            R.id.action_splashFragment_to_allSetFragment,
        )
    }
}
