/*
 * Hosts the screen shown after onboarding that runs device registration and then offers the number
 * lookup button. onCreateView builds the registration repositories, preference helper, license
 * checker and view model by hand, and onViewCreated then starts the registration flow using them.
 * That flow reads the user's stored number: an empty value returns to the EULA screen, and
 * otherwise an already registered device checks its license while an unregistered one asks the
 * view model to register. The view model's isRegistered result shows or hides the lookup button
 * and records success, while failures show a snackbar whose retry reruns the flow.
 */
package com.zaltevo.engage.android.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import com.zaltevo.engage.android.R
import com.zaltevo.engage.android.lookup.DeviceInfoRepoImpl
import com.zaltevo.engage.android.lookup.IDeviceInfoRepo
import com.zaltevo.engage.android.lookup.registration.IRegistrationDBRepo
import com.zaltevo.engage.android.lookup.registration.IRegistrationNetworkRepo
import com.zaltevo.engage.android.lookup.registration.IRegistrationRepository
import com.zaltevo.engage.android.lookup.registration.LicenseCheckUtil
import com.zaltevo.engage.android.lookup.registration.PreferenceUtil
import com.zaltevo.engage.android.lookup.registration.RegistrationDBRepoImpl
import com.zaltevo.engage.android.lookup.registration.RegistrationImpl
import com.zaltevo.engage.android.lookup.registration.RegistrationNetworkRepoImpl
import com.zaltevo.engage.android.lookup.util.DeviceUtil
import com.zaltevo.engage.android.services.Prefs
import com.zaltevo.engage.android.services.makeLinks
import com.zaltevo.engage.android.viewmodel.AllSetViewModel
import com.zaltevo.engage.android.viewmodel.AllSetViewModelFactory
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch

/**
 * The three permission callbacks stay empty; the permission message is instead rechecked each time
 * the fragment resumes.
 */
class AllSetFragment : PermissionFragment() {

    private var root: View? = null
    private lateinit var efabLookupNumber: ExtendedFloatingActionButton
    private lateinit var etPermissionMessage: TextView

    private lateinit var viewModel: AllSetViewModel
    private lateinit var viewModelFactory: AllSetViewModelFactory
    private lateinit var networkRepo: IRegistrationNetworkRepo
    private lateinit var dbRepo: IRegistrationDBRepo
    private lateinit var frameworkRepo: IDeviceInfoRepo
    private lateinit var registrationRepo: IRegistrationRepository

    private lateinit var preferenceUtil: PreferenceUtil
    private lateinit var licenseCheckUtil: LicenseCheckUtil

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_all_set, container, false)

        efabLookupNumber = v.findViewById(R.id.lookup_number_efab)
        // The listener captures the inflated view, so navigation uses the nav controller found
        // from that view.
        efabLookupNumber.setOnClickListener { toLookupNumberPage(v) }

        etPermissionMessage = v.findViewById(R.id.all_set_permission_message)

        root = v.findViewById(R.id.all_set_root)

        networkRepo = RegistrationNetworkRepoImpl()
        dbRepo = RegistrationDBRepoImpl(requireContext())
        frameworkRepo = DeviceInfoRepoImpl(requireContext())
        // These objects are created anew on every view creation, and the registration repository
        // composes the network, database and device-info repositories.
        registrationRepo =
            RegistrationImpl(networkRepo, dbRepo, frameworkRepo)

        // The file name is the package name plus a suffix, so package "a.b" gives "a.b_app"; init
        // is called with it before getInstance is read.
        val sharedPrefsFile = "${requireContext().packageName}_app"
        PreferenceUtil.init(requireContext(), sharedPrefsFile)
        preferenceUtil = PreferenceUtil.getInstance()

        licenseCheckUtil = LicenseCheckUtil(preferenceUtil, registrationRepo)

        viewModelFactory = AllSetViewModelFactory(licenseCheckUtil, registrationRepo)

        // ViewModelProvider returns the instance already stored for this fragment if there is one,
        // so on a later view creation the new factory and its dependencies are not used.
        viewModel = ViewModelProvider(
            this,
            viewModelFactory
        ).get(AllSetViewModel::class.java)

        val launchSettings = View.OnClickListener { launchSettingsForPermissions() }
        // The pair ties the phrase "Enable Permissions" in the message to the listener that opens
        // the settings page.
        etPermissionMessage.makeLinks(Pair("Enable Permissions", launchSettings))

        // The all-set flag is written on every view creation, before any registration result is
        // known.
        Prefs.setAllSet(v.context, true)
        return v
    }

    /**
     * Opens the system app-details page for this package in a new task that keeps no history and
     * stays out of recents; nothing happens if the fragment has no context.
     */
    private fun launchSettingsForPermissions() {
        context?.let {
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.parse("package:${it.packageName}")
                addCategory(Intent.CATEGORY_DEFAULT)
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                )
            }
            it.startActivity(intent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        goThroughRegistrationProcess(view)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the settings page updates whether the message is
        // shown.
        hasContactPermission().let {
            if (!it) {
                etPermissionMessage
                    .visibility = View.VISIBLE
            } else {
                etPermissionMessage
                    .visibility = View.GONE
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observing with viewLifecycleOwner ties the observer to the view, so requireView below
        // runs only while a view exists.
        viewModel.isRegistered.observe(
            viewLifecycleOwner,
            { registrationSuccess ->
                // registered -> show lookup features and remember the registration
                if (registrationSuccess) {
                    displayLookupComponents()
                    // Storing true makes later runs of the registration flow skip registration and
                    // go straight to the license check.
                    Prefs.saveDeviceRegistrationInUs(requireContext(), true)
                } else {
                    hideLookupComponents()
                    val v = requireView()
                    showErrorSnackWithRetry(
                        v,
                        R.string.all_set_device_registration_failure_message,
                        R.string.all_set_device_registration_retry_button
                    )
                }
            }
        )
    }

    private fun goThroughRegistrationProcess(view: View) {
        val numberByUser = Prefs.getNumberByUser(requireContext())
        // An empty stored number means onboarding did not finish, so the user is sent back to the
        // EULA screen.
        if (numberByUser.isEmpty()) {
            sendBackToEulaPage(view)
        } else {
            // Only a number whose character at index 1 is '1' continues, as in "+15550100"; for
            // any other value the method does nothing.
            if (numberByUser[1] == '1') {
                if (Prefs.getDeviceRegistrationInUs(requireContext())) {
                    displayLookupComponents()
                    // The license check runs in the view's lifecycle scope, so it is cancelled
                    // when the view is destroyed.
                    viewLifecycleOwner.lifecycleScope.launch { licenseCheckUtil.checkLicenseState() }
                } else {
                    // When offline the view model is not called; the button is hidden and the same
                    // retry snackbar as a failed registration is shown.
                    if (DeviceUtil.isOnline(requireContext())) {
                        viewModel.registerDevice()
                    } else {
                        hideLookupComponents()
                        val v = requireView()
                        showErrorSnackWithRetry(
                            v,
                            R.string.all_set_device_registration_failure_message,
                            R.string.all_set_device_registration_retry_button
                        )
                    }
                }
            }
        }
    }

    private fun sendBackToEulaPage(view: View) {
        view
            .findNavController()
            .navigate(R.id.action_allSetFragment_to_eulaFragment)
    }

    private fun displayLookupComponents() {
        efabLookupNumber.visibility = View.VISIBLE
    }

    private fun hideLookupComponents() {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the screen does
        // not shift when it reappears.
        efabLookupNumber.visibility = View.INVISIBLE
    }

    private fun toLookupNumberPage(view: View) {
        view
            .findNavController()
            .navigate(R.id.action_allSetFragment_to_lookupFragment)
    }

    override fun onPermissionAllowed() {
        // not implemented here
    }

    override fun onPermissionDenied() {
        // not implemented here
    }

    override fun onPermissionCantBeShown() {
        // not implemented here
    }

    private fun showErrorSnackWithRetry(
        v: View,
        @StringRes text: Int,
        @StringRes retryText: Int
    ) {
        // LENGTH_INDEFINITE keeps the snackbar on screen until its action is tapped or it is
        // dismissed.
        val snack = Snackbar.make(v, text, Snackbar.LENGTH_INDEFINITE)
        snack.view.setBackgroundColor(ContextCompat.getColor(v.context, R.color.error))
        snack.setActionTextColor(
            ContextCompat.getColor(
                v.context,
                R.color.colorPrimaryDark
            )
        )
        // Retry reruns the whole flow with the same view, so it rechecks the stored number, saved
        // registration and connectivity rather than only repeating the network call.
        snack.setAction(
            retryText
        ) { goThroughRegistrationProcess(v) }
        snack.show()
    }
}
