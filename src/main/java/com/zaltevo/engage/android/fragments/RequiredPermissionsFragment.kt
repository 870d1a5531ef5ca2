/*
 * Onboarding screen that asks for the contact permissions once and then moves on to phone
 * verification. Allow requests the permissions, or opens system settings once the dialog can no
 * longer be shown. Skip stores "skipped" as the permission type. On every resume, a granted
 * contact permission or any stored permission type sends the user straight on, which also covers
 * coming back from settings.
 */
package com.zaltevo.engage.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.navigation.fragment.findNavController

import com.zaltevo.engage.android.R
import com.zaltevo.engage.android.services.Prefs

class RequiredPermissionsFragment : PermissionFragment() {
    private lateinit var root: View
    private lateinit var allowBtn: Button
    /**
     * Set by onPermissionCantBeShown and reset each time the view is created. It decides whether
     * Allow requests the permissions or opens settings.
     */
    private var willGoToSettings = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root = inflater.inflate(R.layout.fragment_required_permissions, container, false)

        root.findViewById<TextView>(R.id.permissions_skip)
            .setOnClickListener(::skipPermissions)
        allowBtn =
            root.findViewById<Button>(R.id.permissions_continue)
                .apply {
                    setOnClickListener(::onAllowClicked)
                    setText(R.string.perm_allow)
                }

        willGoToSettings = false

        // The field holds the inner perm_root view, while the whole inflated layout is what gets
        // returned.
        this.root = root.findViewById<View>(R.id.perm_root)

        return root
    }

    private fun skipPermissions(view: View) {
        val ctx = requireContext()
        Prefs.setPermissionType(ctx,"skipped")
        toNext()
    }

    override fun onResume() {
        super.onResume()
        if (hasContactPermission() ||
            Prefs.getPermissionType(requireContext()).isNullOrEmpty().not()
        ) {
            toNext()
        }
    }

    private fun onAllowClicked(v: View) {
        if (willGoToSettings) {
            launchSettings()
        } else {
            askContactPermission()
        }
    }

    private fun toNext() {
        findNavController().navigate(R.id.action_permissionsFragment_to_verifyPhoneFragment)
    }

    override fun onPermissionAllowed() {
        val ctx = requireContext()
        Prefs.setPermissionType(ctx,"pass")
        toNext()
    }

    /**
     * Nothing changes on a plain denial, so the next tap on Allow requests the permissions again.
     */
    override fun onPermissionDenied() {}

    override fun onPermissionCantBeShown() {
        willGoToSettings = true
    }
}
