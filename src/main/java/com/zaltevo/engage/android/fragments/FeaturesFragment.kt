/*
 * Shows a one-time feature introduction. Tapping the button records in Prefs that it was seen and
 * moves to the permissions screen. On later visits onViewCreated finds that flag and navigates on
 * at once.
 */
package com.zaltevo.engage.android.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.zaltevo.engage.android.R
import com.zaltevo.engage.android.services.Prefs

/**
 * A [Fragment] subclass to implement the feature introduction flow.
 */
class FeaturesFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_features, container, false).apply {
            findViewById<View>(R.id.features_btn).setOnClickListener { v -> onContinueClicked(v) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context: Context = requireContext()
        if (Prefs.getFeatureSeen(context)) {
            toNext()
        }
    }

    /**
     * The flag is written before navigating, so any later visit goes straight past this screen.
     */
    private fun onContinueClicked(v: View) {
        val context: Context = requireContext()
        Prefs.setFeatureSeen(context, true)
        toNext()
    }

    private fun toNext() {
        findNavController().navigate(R.id.action_featuresFragment_to_permissionsFragment)
    }
}
