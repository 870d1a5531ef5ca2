/*
 * Robolectric tests that drive the registration flow through the launched MainActivity: the
 * permissions screen, Verify phone, the Confirmation modal for non-US numbers, Enter code, and All
 * set. Each test clears the SDK's leftover state in setUp, writes the preferences it needs, and
 * then opens the app. Tests that need the SDK call SdkTestSupport.start before opening the app, so
 * the screens find it already running against the local server. The tests act on views by id and
 * check the navigation destination, Prefs, EngageApp and the local server's records. Work on the
 * SDK's threads is waited out with await, which polls while advancing the main looper.
 */
package com.zaltevo.engage.android.register

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.hbb20.CCPCountry
import com.hbb20.CountryCodePicker
import com.zaltevo.engage.android.AppTestSupport
import com.zaltevo.engage.android.LocalServers
import com.zaltevo.engage.android.MainActivity
import com.zaltevo.engage.android.R
import com.zaltevo.engage.android.fragments.ConfirmationModalFragment
import com.zaltevo.engage.android.services.Prefs
import com.zaltevo.engage.android.services.challenge.ChallengeService
import com.zaltevo.engage.android.widget.PinEntryEditText
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.EngageDebugUtil
import com.zaltevo.engage.core.SdkTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/** Issue 4 from the screens: permissions, Verify phone, Confirmation modal, Enter code, up to All set. */
@RunWith(RobolectricTestRunner::class)
class RegisterScreensTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Only openApp sets this, so tearDown checks it before use, because a test can fail before
     * launch.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter rather than a stored value, so after controller.recreate() views and the nav host
     * are looked up in the recreated activity.
     */
    private val activity get() = controller.get()
    /**
     * Read fresh on each use; null when the nav controller has no current destination.
     */
    private val destination get() = AppTestSupport.navController(activity).currentDestination?.id

    @Before
    fun setUp() {
        // Must run before anything touches the SDK, because its singletons still hold the previous
        // test's Context and instances.
        SdkTestSupport.reset()
        // the app's challenge service is a process-wide singleton: its last send time and listeners
        ChallengeService::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // With the EULA already accepted, the launch goes from Splash straight to the permissions
        // screen unless a permission choice is also stored.
        Prefs.setEulaAccepted(context, true)
    }

    @After
    fun tearDown() {
        // Takes the activity through its lifecycle end so the next test starts from a fresh
        // launch.
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    // region Permissions

    @Test
    fun allowAsksForContactsAndGrantedStoresPass() {
        openApp()
        assertEquals(R.id.permissionsFragment, destination)

        view<Button>(R.id.permissions_continue).performClick()
        // Robolectric records the request; its code and permission list are passed back into the
        // result callback below.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(
            setOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
            request.requestedPermissions.toSet(),
        )
        // Grants on the shadow application too, so later permission checks agree with the result
        // delivered next.
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        // Robolectric does not answer the request by itself, so the test calls the activity's
        // result callback directly.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED },
        )
        // Runs the navigation that the result handler posted.
        AppTestSupport.idle()

        assertEquals("pass", Prefs.getPermissionType(context))
        assertEquals(R.id.verifyPhoneFragment, destination)
    }

    @Test
    fun skipStoresSkippedAndGoesOn() {
        openApp()
        view<TextView>(R.id.permissions_skip).performClick()
        AppTestSupport.idle()

        assertEquals("skipped", Prefs.getPermissionType(context))
        assertEquals(R.id.verifyPhoneFragment, destination)
    }

    @Test
    fun afterADenialWithNoRationaleTheNextTapOpensTheAppSettings() {
        openApp()
        view<Button>(R.id.permissions_continue).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // Nothing is granted on the shadow application here, so the permission checks keep
        // reporting denied.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
        )
        AppTestSupport.idle()
        assertEquals(R.id.permissionsFragment, destination)

        view<Button>(R.id.permissions_continue).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${context.packageName}", settings.dataString)
        // An unchanged last request shows that the second tap opened settings instead of asking
        // again.
        assertEquals(request, shadowOf(activity).lastRequestedPermission)
        // The empty value means no choice was stored.
        assertEquals("", Prefs.getPermissionType(context))
    }

    // endregion

    // region US number: SMS challenge

    @Test
    fun aSetUpUserWhoseNumberWasNotRegisteredAgainStaysOnVerifyPhone() {
        Prefs.setAllSet(context, true)
        openApp()
        // A second of looper clock gives any redirect to All set time to happen, which would make
        // the next assertion fail.
        AppTestSupport.idle(1_000)
        assertEquals(R.id.verifyPhoneFragment, destination)
    }

    @Test
    fun usNumberRegistersWithTheSmsCodeAndReachesAllSet() {
        // The field receives only the ten national digits; the picker's default country supplies
        // the +1.
        val number = "+12015550101"
        // an earlier non-US attempt left the PIN type; the US tap clears it before the challenge
        EngageDebugUtil.setVerificationType(context, "pin")
        // Started before the screens open, so the send tap reaches the local server.
        SdkTestSupport.start()
        openVerifyPhone()
        val send = view<Button>(R.id.number_verification_send_code)

        // Six digits are too few, so send stays disabled; the full ten digits enable it and show
        // the valid marker.
        view<EditText>(R.id.number_verification_phone_number).setText("201555")
        assertFalse(send.isEnabled)
        view<EditText>(R.id.number_verification_phone_number).setText("2015550101")
        assertTrue(send.isEnabled)
        assertEquals(View.VISIBLE, view<View>(R.id.valid_phone_number).visibility)

        send.performClick()
        // The challenge goes out over HTTP on the SDK's threads, so the navigation arrives only
        // after polling.
        assertTrue(await { destination == R.id.enterCodeFragment })
        // The local server keeps the code it would have sent by SMS.
        val code = LocalServers.engage.lastCodeSentTo(number)
        // Typed one digit at a time; completing the code is what triggers verification, since no
        // submit tap follows.
        code.forEach { view<PinEntryEditText>(R.id.code_verification_pin_et).append(it.toString()) }

        assertTrue(await { destination == R.id.allSetFragment })
        assertEquals("sms", Prefs.getChallengeType(context))
        assertEquals(number, Prefs.getNumberByUser(context))
        // Registration is checked in three places: the SDK's own check, its stored list, and the
        // server.
        assertTrue(EngageApp.isPhoneNumberRegistered(context, number))
        assertTrue(number in EngageApp.getRegisteredPhoneNumbers(context))
        assertTrue(LocalServers.engage.isRegistered(number))
    }

    @Test
    fun aWrongCodeMarksThePinFieldShowsTheFailureAndClearsIt() {
        val number = "+12015550102"
        reachEnterCode("2015550102")
        // Adds one modulo a million and pads to six digits, so the result always differs from the
        // real code: 123456 gives 123457, and 999999 gives 000000.
        val wrong = String.format(Locale.ROOT, "%06d", (LocalServers.engage.lastCodeSentTo(number).toInt() + 1) % 1_000_000)
        val pin = view<PinEntryEditText>(R.id.code_verification_pin_et)
        pin.setText(wrong)

        val failure = context.getString(R.string.challenge_comp_fail, "INVALID_CODE")
        assertTrue(await { failure in AppTestSupport.visibleTexts(activity.window.decorView) })
        // The activated state is how the PIN field is marked as wrong.
        assertTrue(pin.isActivated)
        assertEquals("", pin.text.toString())
        assertEquals(R.id.enterCodeFragment, destination)
        assertFalse(EngageApp.isPhoneNumberRegistered(context, number))
    }

    @Test
    fun resendWaitsOutTheThrottleThenSendsANewChallenge() {
        val number = "+12015550103"
        reachEnterCode("2015550103")
        val first = LocalServers.engage.lastCodeSentTo(number)
        val resend = view<TextView>(R.id.code_verification_resend_code)
        // Right after the first send, both the button and the service's throttle block a resend.
        assertFalse(resend.isEnabled)
        assertFalse(ChallengeService.getInstance().canSendSmsImmediately())

        // Each await round advances the looper clock by 100 ms, which lets the throttle run out.
        assertTrue(await { resend.isEnabled })
        assertTrue(ChallengeService.getInstance().canSendSmsImmediately())

        resend.performClick()
        // The progress overlay appears on the click itself, before the request completes.
        assertEquals(View.VISIBLE, view<View>(R.id.progressBarHolderSMS).visibility)
        assertFalse(resend.isEnabled)
        assertTrue(await { LocalServers.engage.lastCodeSentTo(number) != first })
        assertTrue(await { view<View>(R.id.progressBarHolderSMS).visibility != View.VISIBLE })
    }

    @Test
    fun aServerRefusalOfTheChallengeShowsItsError() {
        val number = "+12015550104"
        // the server's limit of initiations per number is already used up
        repeat(5) { initiateSmsOnServer(number) }
        // Started after the limit is used up, so the app's first initiation is the refused one.
        SdkTestSupport.start()
        openVerifyPhone()
        view<EditText>(R.id.number_verification_phone_number).setText("2015550104")
        view<Button>(R.id.number_verification_send_code).performClick()

        val failure = context.getString(R.string.challenge_comp_fail, "RATE_LIMITED")
        assertTrue(await { failure in AppTestSupport.visibleTexts(activity.window.decorView) })
        // After the failure the progress holder is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view<View>(R.id.progressBarHolderPin).visibility)
        assertEquals(R.id.verifyPhoneFragment, destination)
    }

    // endregion

    // region Non-US number: Confirmation modal and PIN challenge

    @Test
    fun nonUsNumberIsConfirmedInTheModalAndCompletesThroughTheChallengePush() {
        val number = "+33612345678"
        // the SDK starts with the config's host and challenge type (SMS); the confirmation sets the
        // PIN endpoint (the local server here) and type
        SdkTestSupport.start(endpoint = null)
        openVerifyPhone()
        view<CountryCodePicker>(R.id.number_verification_picker).setCountryForNameCode("FR")
        val send = view<Button>(R.id.number_verification_send_code)
        // Choosing a non-US country changes the send button's label.
        assertEquals(context.getString(R.string.number_verification_submit_non_us), send.text.toString())
        val typed = view<EditText>(R.id.number_verification_phone_number).apply { setText("612345678") }.text.toString()
        send.performClick()
        AppTestSupport.idle()

        // The modal is a fragment in the nav host's child manager under this tag; the cast fails
        // if it was not shown.
        val modal = navHost().childFragmentManager.findFragmentByTag("ConfirmationModal") as ConfirmationModalFragment
        val modalView = modal.requireView()
        val picker = modalView.findViewById<CountryCodePicker>(R.id.modal_number_verification_picker)
        val modalNumber = modalView.findViewById<EditText>(R.id.modal_number_verification_phone_number)
        val confirm = modalView.findViewById<Button>(R.id.modal_btn_confirm)
        assertEquals("FR", picker.selectedCountryNameCode.uppercase())
        // The modal's country list comes from the picker's non-public getter; it offers France but
        // excludes the US.
        val offered = offeredCountries(picker).map { it.nameCode.lowercase() }
        assertTrue("fr" in offered && "us" !in offered)
        assertEquals(typed, modalNumber.text.toString())
        assertTrue(confirm.isEnabled)
        // Five digits disable confirm; a full number enables it again.
        modalNumber.setText("61234")
        assertFalse(confirm.isEnabled)
        modalNumber.setText("612345678")
        assertTrue(confirm.isEnabled)

        confirm.performClick()
        AppTestSupport.idle()
        // Confirming dismisses the modal and stores the full international number.
        assertNull(navHost().childFragmentManager.findFragmentByTag("ConfirmationModal"))
        assertEquals(number, Prefs.getNumberByUser(context))
        // The PIN challenge reaches the device as a push that the server records; the test hands
        // it over as FCM would.
        assertTrue(await { LocalServers.engage.challengePushFor(number) != null })
        SdkTestSupport.deliverPush(LocalServers.engage.challengePushFor(number))

        assertTrue(await { destination == R.id.allSetFragment })
        assertEquals("pin", Prefs.getChallengeType(context))
        assertTrue(EngageApp.isPhoneNumberRegistered(context, number))
        // No SMS code was issued on this path.
        assertNull(LocalServers.engage.lastCodeSentTo(number))
    }

    @Test
    fun theConfirmationModalSurvivesRotation() {
        openVerifyPhone()
        view<CountryCodePicker>(R.id.number_verification_picker).setCountryForNameCode("FR")
        view<EditText>(R.id.number_verification_phone_number).setText("612345678")
        view<Button>(R.id.number_verification_send_code).performClick()
        AppTestSupport.idle()
        // Recreation stands in for rotation; the modal must be restored from saved state.
        controller.recreate()
        AppTestSupport.idle()

        val modal = navHost().childFragmentManager.findFragmentByTag("ConfirmationModal") as ConfirmationModalFragment
        val picker = modal.requireView().findViewById<CountryCodePicker>(R.id.modal_number_verification_picker)
        // The restored picker still combines France's +33 with the typed digits.
        assertEquals("+33612345678", picker.fullNumberWithPlus)
    }

    // endregion

    /** The app from its launcher, past Splash (and the accepted EULA). */
    private fun openApp() {
        controller = AppTestSupport.launch()
        // 1,600 ms of looper clock lets Splash's delayed step run before any assertion.
        AppTestSupport.idle(1_600)
    }

    /** A user who chose on the permissions screen before: the app goes on to Verify phone. */
    private fun openVerifyPhone() {
        // The same value the skip button stores, so the permissions screen is passed.
        Prefs.setPermissionType(context, "skipped")
        openApp()
        assertEquals(R.id.verifyPhoneFragment, destination)
    }

    /**
     * Starts the SDK, sends a US number, and returns once Enter code is showing.
     */
    private fun reachEnterCode(usDigits: String) {
        SdkTestSupport.start()
        openVerifyPhone()
        view<EditText>(R.id.number_verification_phone_number).setText(usDigits)
        view<Button>(R.id.number_verification_send_code).performClick()
        assertTrue(await { destination == R.id.enterCodeFragment })
    }

    /**
     * Unchecked: a wrong type parameter fails only where the caller uses the result.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * The nav host is the activity's primary navigation fragment; the cast fails if it is not.
     */
    private fun navHost() = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment

    /**
     * Reflection on the library's private getter; this breaks if that method is renamed.
     */
    @Suppress("UNCHECKED_CAST")
    private fun offeredCountries(picker: CountryCodePicker) = CountryCodePicker::class.java
        .getDeclaredMethod("getCustomMasterCountriesList").apply { isAccessible = true }
        .invoke(picker) as List<CCPCountry>

    /** Lets the screens' clock and the SDK's threads run until [done] holds. */
    private fun await(done: () -> Boolean): Boolean {
        // The deadline is wall-clock time, independent of the looper clock advanced below.
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Each round moves the main-looper clock forward 100 ms, then gives the SDK's threads
            // 20 ms of real time.
            AppTestSupport.idle(100)
            Thread.sleep(20)
        }
        // Rechecked after the loop, so a condition met in the last round still counts; callers
        // assert on the result.
        return done()
    }

    private fun initiateSmsOnServer(number: String) {
        // Posts a JSON body with the number to the server's SMS initiation endpoint.
        val connection = URL(LocalServers.engage.url() + "/challenge/v1/initiate/sms").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("{\"phoneNumber\":\"$number\"}".toByteArray()) }
        assertEquals(200, connection.responseCode)
    }
}
