/*
 * Runs a runtime request for a fixed set of contact permissions and reports the outcome to a
 * subclass through three callbacks. askContactPermission and askAllPermissions first check every
 * permission and report allowed at once when all are granted. Otherwise they either request the
 * permissions or, after an earlier denial with no rationale, report that the dialog can't be
 * shown. The answer comes back through onRequestPermissionsResult, matched by request code, which
 * sets hasBeenDeniedBefore for later calls. launchSettings opens the app's settings page for the
 * case where the dialog is blocked.
 */
package com.zaltevo.engage.android.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.zaltevo.engage.android.services.Permission

/**
 * Base for screens that ask for the contacts permissions. Each request ends in onPermissionAllowed,
 * onPermissionDenied or onPermissionCantBeShown.
 */
abstract class PermissionFragment : Fragment() {
    private val logTag = "Permissions"
    private val permissionRequestCode = 2001
    /**
     * Holds the same two permissions as contactPerm in the other order. getNotGrantedPerm takes
     * the first ungranted one in array order, so the order decides which permission the rationale
     * check looks at.
     */
    private val allPerms = arrayOf(Permission.WriteContact, Permission.ReadContact)
    private val contactPerm = arrayOf(Permission.ReadContact, Permission.WriteContact)
    /**
     * Kept only in memory and starts false for each new instance, so the first request on a
     * recreated fragment always calls reqPerm.
     */
    private var hasBeenDeniedBefore = false

    abstract fun onPermissionAllowed()

    abstract fun onPermissionDenied()

    abstract fun onPermissionCantBeShown()

    fun askContactPermission() {
        askPermissions(contactPerm)
    }

    fun askAllPermissions() {
        askPermissions(allPerms)
    }

    fun hasContactPermission(): Boolean {
        contactPerm.forEach {
            if (!it.isGranted(requireContext())) {
                return false
            }
        }
        return true
    }

    fun hasAllPermissions(): Boolean {
        allPerms.forEach {
            if (!it.isGranted(requireContext())) {
                return false
            }
        }
        return true
    }

    private fun hasPermissionForAll(permissions: Array<Permission>): Boolean {
        permissions.forEach {
            if (!it.isGranted(requireContext())) return false
        }
        return true
    }

    /**
     * Checks a raw permission string, as delivered by onRequestPermissionsResult, rather than a
     * Permission.
     */
    private fun isGranted(permString: String): Boolean =
        ContextCompat.checkSelfPermission(
            requireContext(),
            permString,
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Precondition: one of the permissions is not granted, or the !! throws. askPermissions
     * calls it only after hasPermissionForAll returned false.
     */
    private fun getNotGrantedPerm(permissions: Array<Permission>): Permission {
        var notAllowed: Permission? = null
        for (permission in permissions) {
            if (!permission.isGranted(requireContext())) {
                notAllowed = permission
                break
            }
        }
        return notAllowed!!
    }

    private fun askPermissions(perm: Array<Permission>) {
        // check if permissions need to be asked for
        if (!hasPermissionForAll(perm)) {
            Log.d(logTag, "Device is >= M and at least one of the permissions is not granted")
            // should we ask for permission?
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    getNotGrantedPerm(perm).permissionString,
                )
            ) {
                Log.d(logTag, "Requesting permission, dialog must pop up now")
                reqPerm(perm)
            } else {
                // Rationale is false both before the first request and after a denial the system
                // no longer asks about. hasBeenDeniedBefore tells these apart, so only the second
                // case reports onPermissionCantBeShown.
                if (hasBeenDeniedBefore.not()) {
                    Log.d(logTag, "Requesting permission (not denied before), dialog must pop up now")
                    reqPerm(perm)
                } else {
                    Log.d(logTag, "Permissions can not be shown")
                    onPermissionCantBeShown()
                }
            }
        } else {
            // permission allowed for all the required permissions
            Log.d(logTag, "Permissions are whether allowed already or the device is < M")
            onPermissionAllowed()
        }
    }

    private fun reqPerm(perm: Array<Permission>) {
        // Requests every permission in the array, including ones already granted, under one
        // request code so the result can be matched below.
        requestPermissions(perm.map { it.permissionString }.toTypedArray(), permissionRequestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // Results carrying any other request code are ignored.
        if (requestCode == permissionRequestCode) {
            // denied when there are no results or any permission was not granted
            if (grantResults.isEmpty() || !hasPermissionForAllRequested(grantResults)) {
                Log.d(logTag, "Permissions Denied by user")
                hasBeenDeniedBefore = true
                // Only the first permission that is both ungranted and without rationale counts.
                // It reports can't-be-shown and returns, so onPermissionDenied is not also called.
                // Example: Read denied with no rationale and Write granted gives
                // onPermissionCantBeShown.
                permissions.forEach {
                    if (!isGranted(it)) {
                        val isDenied =
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                requireActivity(),
                                it,
                            )
                        // A denial with no rationale blocks the dialog from now on.
                        if (isDenied) {
                            onPermissionCantBeShown()
                            return
                        }
                    }
                }
                // Reached when every ungranted permission can still show a rationale, so a later
                // request can show the dialog again.
                onPermissionDenied()
            } else {
                Log.d(logTag, "Permissions ALLOWED by user")
                onPermissionAllowed()
            }
        }
    }

    fun launchSettings() {
        // Does nothing when the fragment is not attached, since context is then null.
        context?.let { ctx ->
            Log.i(logTag, "Launching settings")
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The "package:" scheme plus the package name points the settings intent at this app's
            // details page.
            val uri: Uri? =
                Uri.parse("package:${ctx.packageName}")
            intent.data = uri
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }

    /**
     * An empty array returns true here. The caller checks isEmpty first, so an empty result counts
     * as denied.
     */
    private fun hasPermissionForAllRequested(grantResults: IntArray): Boolean {
        grantResults.forEach {
            if (it != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }
}
