package com.zaltevo.engage.core

import android.content.Context
import android.content.res.Resources
import com.zaltevo.engage.core.challenge.EngageNumberChangeError
import com.zaltevo.engage.core.challenge.EngageNumberChangeHandler
import com.zaltevo.engage.core.challenge.EngageRegistrationError
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.zaltevo.engage.core.challenge.EngageUnregistrationError
import com.zaltevo.engage.core.challenge.EngageUnregistrationHandler
import com.zaltevo.engage.core.component.ICoreComponent
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.di.KoinStarter
import com.zaltevo.engage.core.util.EngageUtils
import com.zaltevo.engage.core.util.Preferences
import com.zaltevo.engage.core.util.exception.EngageIllegalOperationException
import com.zaltevo.engage.core.util.exception.EngageInitException
import com.zaltevo.engage.core.util.log.L
import java.io.Serializable
import kotlin.jvm.JvmStatic
import org.koin.core.context.GlobalContext

/**
 * Interface for Engage SDK clients to set up and control functionality.
 */
class EngageApp private constructor() {
    /**
     * Describes the content used in
     * [EngageApp.OnEngageContentPushedListener.onPushed]
     */
    data class EngagePushedContent(
        val contactName: String?,
        val phoneNumbers: List<String>,
        val activationDate: Long,
        val expirationDate: Long
    ) : Serializable {
        /**
         * These are declared in the body, not the constructor, so the data-class equals, hashCode,
         * toString and copy ignore the image bytes.
         */
        var contactImage: ByteArray? = null
        var largeOverlayImage: ByteArray? = null
        var smallOverlayImage: ByteArray? = null
    }

    /**
     * Describes the content used in
     * [EngageApp.OnEngageContentDisplayedListener.onDisplayed]
     */
    class EngageDisplayedContent(
        /**
         * The incoming phone number.
         */
        val phoneNumber: String,
        /**
         * The contact name on incoming call screen.
         */
        val callerName: String?,
        /**
         * The incoming call detection timestamp.
         */
        val callTime: Long
    ) {
        /**
         * This is not a constructor parameter, so callers attach the image after creating the
         * object.
         */
        var imageData: ByteArray? = null

        /**
         * Reports only whether image data is present, so logs never contain the raw bytes.
         */
        override fun toString(): String {
            return "number: " + phoneNumber + " - name: " + callerName +
                " - callTime: " + callTime +
                " - image is " + (if (imageData == null) "" else "not") + " null"
        }
    }

    /**
     * Interface to get notified via callback when Engage content is pushed by Engage.
     *
     *
     * The class where you want to get notified will implement this interface
     * and pass the specific instance to
     * [setContentPushedListener]
     */
    interface OnEngageContentPushedListener {
        /**
         * This method is called when content is pushed.
         *
         * @param content the pushed Engage content
         */
        fun onPushed(content: EngagePushedContent)
    }

    /**
     * Interface to get notified via callback when Engage content is displayed by Engage.
     *
     *
     * The class where you want to get notified will implement this interface
     * and pass the specific instance to
     * [setContentDisplayedListener]
     */
    interface OnEngageContentDisplayedListener {
        /**
         * This method is called when content is displayed.
         *
         * @param content the displayed Engage content
         */
        fun onDisplayed(content: EngageDisplayedContent)
    }

    /**
     * Logging settings apply even while Engage is restricted, because none of these methods checks
     * the restriction flag.
     */
    object Settings {
        /**
         * Sets the log verbosity.
         *
         * @param level the new log verbosity
         */
        @JvmStatic
        fun setMinimumLoggingLevel(level: Int) {
            L.setLevel(level)
        }

        /**
         * Sets the Engage Logging Interceptor to provide external access to Engage log statements.
         *
         * @param interceptor the new Engage Logging Interceptor
         */
        @JvmStatic
        fun setLoggingInterceptor(interceptor: IEngageLoggingInterceptor) {
            L.setInterceptor(interceptor)
        }

        /**
         * Adds custom metadata to the Engage configuration.
         *
         * @param key the name of the value to add
         * @param value the value to associate with the key
         */
        @JvmStatic
        fun putCustomMetadata(key: String, value: Any) {
            // This is not guarded by isEngageRestricted. Reading the lazy value creates the
            // config, and the cast requires the bound config to be an EngageConfigProvider.
            val engageConfigProvider =
                EngageServiceLocator.engageConfigLazy.value as EngageConfigProvider
            engageConfigProvider.setExtraMetadata(key, value)
        }
    }

    /**
     * Notify Engage that the application has handled some messages from the
     * message queue and they can be cleared
     */
    fun onDeletedMessages() {
        if (!isEngageRestricted) {
            // When not restricted, the API is expected to exist after initializeEngage. If
            // getEngageApi returns null, the !! below throws NullPointerException.
            EngageServiceLocator.getEngageApi()!!.checkCommands()
        } else {
            L.w(getRestrictedErrorMessage("EngageApp.onDeletedMessages"))
        }
    }

    /**
     * Call this method when changes in permissions are detected
     */
    fun onPermissionChanged() {
        if (!isEngageRestricted) {
            EngageServiceLocator.getEngageApi()!!.initialize()
        } else {
            L.w(getRestrictedErrorMessage("EngageApp.onPermissionChanged"))
        }
    }

    /**
     * Cleans the Engage contact associated with the given number.
     *
     * @param aNumber a number that is currently associated with a device
     */
    fun cleanContact(aNumber: String) {
        if (!isEngageRestricted) {
            EngageServiceLocator.getEngageApi()!!.cleanContact(aNumber)
        } else {
            L.w(getRestrictedErrorMessage("EngageApp.cleanContact"))
        }
    }

    /**
     * Unregisters an Engage number instance.
     *
     * @param number the number to unregister
     * @param handler a callback object to receive unregistration results
     */
    @Throws(EngageIllegalOperationException::class)
    fun unregister(
        number: String,
        handler: EngageUnregistrationHandler
    ) {
        if (!isEngageRestricted) {
            EngageServiceLocator.getEngageApi()!!.unregisterWithHandler(number, handler)
        } else {
            // The handler is told about the restriction synchronously, before the warning is
            // logged, so callers waiting on it are not left hanging.
            handler.onUnregistrationFailure(
                number,
                EngageUnregistrationError.RESTRICTED
            )
            L.w(getRestrictedErrorMessage("EngageApp.unregister"))
        }
    }

    /**
     * Registers an Engage number instance.
     *
     * @param number the number to register
     * @param registrationHandler a callback object to receive registration results
     */
    fun register(
        number: String,
        registrationHandler: EngageRegistrationHandler
    ) {
        if (!isEngageRestricted) {
            EngageServiceLocator.getEngageApi()!!.registerWithHandler(number, registrationHandler)
        } else {
            // The failure callback runs on the caller's thread with RESTRICTED, and no
            // registration is attempted.
            registrationHandler.onRegistrationFailure(
                number,
                EngageRegistrationError.RESTRICTED
            )
            L.w(getRestrictedErrorMessage("EngageApp.register"))
        }
    }

    /**
     * Notifies the SDK that the custom token has been refreshed.
     *
     * @param token A string containing the new token.
     */
    fun onCustomTokenRefreshed(token: String) {
        if (!isEngageRestricted) {
            EngageServiceLocator.getEngageApi()!!.refreshCustomToken(token)
        } else {
            L.w(getRestrictedErrorMessage("EngageApp.onCustomTokenRefreshed"))
        }
    }

    /**
     * Initiates a number change request for Engage.
     *
     * @param fromOldNumber the number to change from
     * @param toNewNumber   the number to change to
     * @param handler a callback object to receive Change Number results
     */
    @Throws(EngageIllegalOperationException::class)
    fun changeNumber(
        fromOldNumber: String,
        toNewNumber: String,
        handler: EngageNumberChangeHandler
    ) {
        if (!isEngageRestricted) {
            EngageServiceLocator.getEngageApi()!!.changeNumber(fromOldNumber, toNewNumber, handler)
        } else {
            // As for register and unregister, the handler is told so callers waiting on it are
            // not left hanging.
            handler.onNumberChangeFailure(EngageNumberChangeError.RESTRICTED)
            L.w(getRestrictedErrorMessage("EngageApp.changeNumber"))
        }
    }

    /**
     * Sets the Engage service state.
     *
     * @param isEnabled Boolean to enable (true) or disable (false) the Engage service
     */
    fun setEnabled(isEnabled: Boolean) {
        if (!isEngageRestricted) {
            EngageServiceLocator.getEngageApi()!!.setEnabled(isEnabled)
        } else {
            L.w(getRestrictedErrorMessage("EngageApp.setEnabled"))
        }
    }

    // The core component with the optional modules (contacts, Firebase, overlay).
    internal fun _core(): ICoreComponent = EngageBuilder.core

    /**
     * The screen density in dpi, sent with content requests.
     */
    val dpi: Int
        get() = Resources.getSystem().displayMetrics.densityDpi

    fun handlePushMessage(pushMessageData: Map<String, String>) {
        if (!isEngageRestricted) {
            EngageServiceLocator.getEngageApi()!!.handlePushMessage(pushMessageData)
        } else {
            L.w(getRestrictedErrorMessage("EngageApp.handlePushMessage"))
        }
    }

    companion object {
        /**
         * Placeholder number.
         */
        const val UNKNOWN_NUMBER = "UNKNOWN_REGISTERED_NUMBER"
        /**
         * Created eagerly when the class loads, so instance can return it before or without
         * initialization.
         */
        private val engageAppInst = EngageApp()
        private const val restrictedErrorMessage = "All Engage functionality is switched off."

        @JvmStatic
        private fun getRestrictedErrorMessage(methodName: String): String {
            // Building the description can itself fail when the service locator is unavailable. In
            // that case the exception message is used so the warning still names the method.
            return try {
                "Method: $methodName is unavailable. " +
                    "${EngageServiceLocator.engageUtils.describe()} " +
                    restrictedErrorMessage
            } catch (e: Exception) {
                "Method: $methodName is unavailable. ${e.message} $restrictedErrorMessage"
            }
        }

        /**
         * Gets the singleton Engage application handle.
         *
         * @return the Engage application handle
         */
        @JvmStatic
        val instance: EngageApp
            get() {
                // The singleton is returned in every case. A restricted or uninitialized state is
                // only logged, so callers must still check isInitialized before relying on it.
                if (isEngageRestricted) {
                    L.w(getRestrictedErrorMessage("EngageApp.getInstance"))
                } else if (!isInitialized()) {
                    L.e(
                        EngageInitException(
                            "Engage is not initialized."
                        )
                    )
                }
                return engageAppInst
            }

        /**
         * Returns the current status of Engage service.
         *
         * @param context application context
         * @return True if Engage service is enabled, false otherwise.
         */
        @JvmStatic
        fun isEnabled(context: Context): Boolean {
            // When restricted this returns false without logging, unlike the neighbouring queries.
            return if (!isEngageRestricted) {
                val engageService =
                    EngageServiceLocator.engageServiceLazy.value as EngageService
                engageService.isRegistered(context)
            } else false
        }

        /**
         * Determine if a phone number is registered with Engage.
         *
         * @param context the application context
         * @param number  the number to vet
         * @return `true` if the phone number is registered with Engage; `false` otherwise
         */
        @JvmStatic
        fun isPhoneNumberRegistered(
            context: Context,
            number: String
        ): Boolean {
            return if (!isEngageRestricted) {
                val engageService =
                    EngageServiceLocator.engageServiceLazy.value as EngageService
                engageService.isPhoneVerified(context, number)
            } else {
                L.w(getRestrictedErrorMessage("EngageApp.isPhoneNumberRegistered"))
                false
            }
        }

        /**
         * Gets a list of all the registered phone numbers on the device.
         *
         * @param context the application context
         * @return a list of registered phone numbers on the device
         */
        @JvmStatic
        fun getRegisteredPhoneNumbers(context: Context): List<String> {
            return if (!isEngageRestricted) {
                val engageService =
                    EngageServiceLocator.engageServiceLazy.value as EngageService
                engageService.getRegisteredNumbers(context)
            } else {
                L.w(
                    getRestrictedErrorMessage(
                        "EngageApp.getRegisteredPhoneNumbers"
                    )
                )
                emptyList()
            }
        }

        /**
         * Gets the version of the Engage SDK used in the application.
         *
         * @return the SDK version
         */
        @JvmStatic
        val sdkVersion: String
            get() {
                if (!isEngageRestricted) {
                    val engageService =
                        EngageServiceLocator.engageServiceLazy.value as EngageService
                    engageService.reset()
                    return "4.0.5"
                }

                L.w(getRestrictedErrorMessage("EngageApp.getSdkVersion"))
                return ""
            }

        /**
         * Gets the object that contains the state of this SDK instance.
         *
         * @return the SDK state object.
         */
        @JvmStatic
        val restrictionLevel: EngageUtils
            get() = EngageServiceLocator.engageUtils

        /**
         * Determines if Engage restricts the initialization or operation of the SDK.
         *
         *
         * This is generally used to wrap application calls to the Engage SDK so
         * that runtime errors are not generated.
         *
         * @return true if Engage restricts or prevents initialization of the SDK, false otherwise
         */
        @JvmStatic
        val isEngageRestricted: Boolean
            get() = try {
                // Any failure reading the state, for example before the locator is ready, is
                // treated as restricted. As a result every guarded method stays a no-op until
                // state can be read.
                EngageServiceLocator.engageUtils.isRestricted
            } catch (e: Exception) {
                L.w("EngageSdk is restricted. $e")
                true
            }

        /**
         * This function should be called before instantiation of the Engage SDK.
         *
         *
         * It configures the SDK and starts dependencies so instantiation goes smoothly.
         *
         * @param context the application context
         */
        @JvmStatic
        fun initializeEngage(context: Context) {
            // Early return happens only if Koin is already running. Before Koin starts,
            // isEngageRestricted reports true because the state cannot be read, yet startup must
            // still go ahead.
            if (isEngageRestricted && GlobalContext.getOrNull() != null) {
                L.w("EngageSdk is restricted.")
                return
            }

            // A second call does not start Koin again: it loads the config again, so overrides
            // stored since the start apply to the next registration.
            if (isInitialized()) {
                L.w(
                    "Engage SDK instance has been initialized " +
                        "before. Please check if you are initializing it twice"
                )
                KoinStarter.reloadConfig(context)
                return
            }

            // Starts dependency injection. After this, the service locator can supply the API and
            // isInitialized can become true.
            KoinStarter(context)
        }


        /**
         * Similar to [initializeEngage] but adds initialization of
         * [Preferences] as well.
         *
         *
         * mainly needed for FlutterFire plugin.
         *
         * @param context the application context
         */
        @JvmStatic
        fun initializeEngageForFlutterFirebase(context: Context) {
            // Preferences are set up first so they exist even if initializeEngage then returns
            // early.
            Preferences().initialize(context)
            initializeEngage(context)
        }

        /**
         * Determines if this SDK instance of Engage is fully functional.
         *
         *
         * This is generally used to prevent application calls to the Engage SDK so
         * that runtime errors are prevented.
         *
         * @return true if Engage operations are preserved.
         */
        @JvmStatic
        fun isInitialized(): Boolean = !isEngageRestricted && EngageServiceLocator.getEngageApi() != null

        /**
         * This method checks if the provided [messageData] has Engage data.
         *
         * @param messageData raw data sent through push message
         * @return `true` if it has Engage data, `false` otherwise
         */
        @JvmStatic
        fun isEngageMessage(messageData: Map<String, String>?): Boolean {
            // A null map returns false before the restriction check, so no warning is logged for
            // it.
            if (messageData == null) return false
            if (isEngageRestricted) {
                L.w(getRestrictedErrorMessage("EngageApp.isEngageMessage"))
                return false
            }

            val engageService = EngageServiceLocator.engageServiceLazy.value as EngageService
            return engageService.isEngageMessage(messageData)
        }

        /**
         * Sets a listener to get notified when content is pushed by Engage
         *
         * @param listener the listener to notify
         */
        @JvmStatic
        fun setContentPushedListener(listener: OnEngageContentPushedListener?) {
            // The listener, which may be null, is passed to addPushedListener. When restricted, it
            // is dropped with only a warning.
            if (!isEngageRestricted) {
                val engageListeners =
                    EngageServiceLocator.engageListenersLazy.value as EngageListeners
                engageListeners.addPushedListener(listener)
            } else {
                L.w(
                    getRestrictedErrorMessage(
                        "EngageApp.setContentPushedListener"
                    )
                )
            }
        }

        /**
         * Sets a listener to get notified when content is displayed by Engage
         *
         * @param listener the listener to notify
         */
        @JvmStatic
        fun setContentDisplayedListener(listener: OnEngageContentDisplayedListener?) {
            // Same rule as the pushed listener. When restricted, nothing is registered and only a
            // warning is logged.
            if (!isEngageRestricted) {
                val engageListeners =
                    EngageServiceLocator.engageListenersLazy.value as EngageListeners
                engageListeners.addDisplayedListener(listener)
            } else {
                L.w(
                    getRestrictedErrorMessage(
                        "EngageApp.setContentDisplayedListener"
                    )
                )
            }
        }
    }
}
