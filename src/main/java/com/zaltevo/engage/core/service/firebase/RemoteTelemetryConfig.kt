/*
 * Decides whether a telemetry Event may be sent by combining a remotely configured flag for the
 * event's group with a flag for the event itself. isEventEnabled picks the group from the event's
 * runtime type and reads that group's flag from remoteConfigManager. Only when the group flag is
 * true does it look the event up in that group's map from Event to a lazy Boolean. Each map is
 * built once, on first need, by reflecting over the ConfigEventBundle properties of an inner group
 * class, so registering a new switch means adding a bundle property there. Flags and maps are
 * cached in this instance after first use, and any exception during a check is logged and treated
 * as enabled.
 */
package com.zaltevo.engage.core.service.firebase

import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.firebase.manager.RemoteConfigManager
import com.zaltevo.engage.core.util.log.L
import kotlin.reflect.full.createType
import kotlin.reflect.full.declaredMemberProperties
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent

@Single
class RemoteTelemetryConfig(internal val remoteConfigManager: RemoteConfigManager) : KoinComponent {

    /**
     * Pairs a per-event switch with the Event instance that serves as its map key. enabled is not
     * evaluated when a group map is built; it runs only when isEventEnabled looks up an equal
     * event and reads .value.
     */
    data class ConfigEventBundle(
        val enabled: Lazy<Boolean>,
        val correlatedEvent: Event
    )

    /**
     * Result used for events with no map entry, for event types matched by no when branch, and
     * whenever the check throws. Because it is true, telemetry stays on in all of these cases
     * rather than being dropped.
     */
    private val defaultEnabled = true

    /**
     * Group flag, fetched from remoteConfigManager on the first .value and cached after that.
     * isEventEnabled reads it before the per-event map, and && short-circuits, so when it is false
     * no per-event checker runs and the group map is not built.
     */
    private val incomingCallGroupEnabled = lazy { remoteConfigManager.isFeatureEnabled("group_Incoming_Call_Events") }
    /**
     * Gates Event.RefreshTokenEvent; the quoted key is the exact remote key read, so renaming it
     * changes which remote value applies.
     */
    private val refreshTokenGroupEnabled = lazy { remoteConfigManager.isFeatureEnabled("group_Refresh_Token_Events") }
    private val contentPushMessageGroupEnabled = lazy { remoteConfigManager.isFeatureEnabled("group_Content_Push_Message_Events") }
    /**
     * Despite its name, isEventEnabled uses this flag for Event.RegistrationEvent.
     */
    private val pushMessageGroupEnabled = lazy { remoteConfigManager.isFeatureEnabled("group_Push_Message_Events") }
    /**
     * Gates Event.ScreenInteract.
     */
    private val screenInteractGroupEnabled = lazy { remoteConfigManager.isFeatureEnabled("group_Screen_Interact_Events") }
    /**
     * Gates Event.RingingStopEvent.
     */
    private val ringingStopGroupEnabled = lazy { remoteConfigManager.isFeatureEnabled("group_Ringing_Stop_Events") }
    /**
     * The key names a clean group, but isEventEnabled applies this flag to Event.ProcessEvent.
     */
    private val cleanGroupEnabled = lazy { remoteConfigManager.isFeatureEnabled("group_Clean_Events") }
    /**
     * Applied to Event.ResponseEvent in isEventEnabled.
     */
    private val commandGroupEnabled = lazy { remoteConfigManager.isFeatureEnabled("group_Command_Events") }
    /**
     * Applied to Event.ReportEvent in isEventEnabled.
     */
    private val idCorrelationGroupEnabled = lazy { remoteConfigManager.isFeatureEnabled("group_Id_Correlation_Events") }
    /**
     * Gates Event.DeviceState.
     */
    private val deviceStateGroupEnabled = lazy { remoteConfigManager.isFeatureEnabled("group_Device_State_Events") }
    /**
     * Gates Event.Exception. It is read before any per-exception switch, so turning it off
     * silences every exception event routed through this class.
     */
    private val exceptionGroupEnabled = lazy { remoteConfigManager.isFeatureEnabled("group_Exception_Events") }
    /**
     * Gates Event.ChallengeInitEvent, separately from the verify group below, so the two challenge
     * phases can be switched on their own.
     */
    private val challengeInitGroupEnabled = lazy { remoteConfigManager.isFeatureEnabled("group_Challenge_Init_Events") }
    /**
     * Gates Event.ChallengeVerifyEvent.
     */
    private val challengeVerifyGroupEnabled = lazy { remoteConfigManager.isFeatureEnabled("group_Challenge_Verify_Events") }

    /**
     * Every property here becomes one entry of incomingCallEvents. The class is inner so its
     * initializers can pass this@RemoteTelemetryConfig. The reflection picks up only properties
     * typed exactly ConfigEventBundle.
     */
    internal inner class IncomingCallEvents {
        /**
         * The lazy wraps both creating the checker and invoking it, so neither happens until this
         * event is first looked up while its group flag is true; the Boolean is then cached for
         * good.
         */
        val incomingCallScreenShown         = ConfigEventBundle(lazy { IncomingCallScreenShownEnabled(this@RemoteTelemetryConfig).invoke() },         Event.IncomingCall.ScreenShown())
        val incomingCallBadVariable         = ConfigEventBundle(lazy { IncomingCallBadVariableEnabled(this@RemoteTelemetryConfig).invoke() },         Event.IncomingCall.BadVariable())
        val incomingCallVariableException   = ConfigEventBundle(lazy { IncomingCallVariableExceptionEnabled(this@RemoteTelemetryConfig).invoke() },         Event.IncomingCall.VariableException())
        /**
         * The correlated event, TemplateParseException, is what lookups match, whatever the
         * property is called.
         */
        val incomingCallTemplateException   = ConfigEventBundle(lazy { IncomingCallTemplateExceptionEnabled(this@RemoteTelemetryConfig).invoke() },         Event.IncomingCall.TemplateParseException())
        /**
         * The numbered keys in this group are 6, 7, 9 to 14 and 23. An IncomingCall event equal to
         * none of them misses the map and takes defaultEnabled once the group flag is true.
         */
        val incomingCallStatus6             = ConfigEventBundle(lazy { IncomingCallStatus6Enabled(this@RemoteTelemetryConfig).invoke() },         Event.IncomingCall.Status6())
        val incomingCallStatus7             = ConfigEventBundle(lazy { IncomingCallStatus7Enabled(this@RemoteTelemetryConfig).invoke() },         Event.IncomingCall.Status7())
        val incomingCallStatus9             = ConfigEventBundle(lazy { IncomingCallStatus9Enabled(this@RemoteTelemetryConfig).invoke() },         Event.IncomingCall.Status9())
        val incomingCallStatus10            = ConfigEventBundle(lazy { IncomingCallStatus10Enabled(this@RemoteTelemetryConfig).invoke() },         Event.IncomingCall.Status10())
        val incomingCallStatus11            = ConfigEventBundle(lazy { IncomingCallStatus11Enabled(this@RemoteTelemetryConfig).invoke() },         Event.IncomingCall.Status11())
        val incomingCallStatus12            = ConfigEventBundle(lazy { IncomingCallStatus12Enabled(this@RemoteTelemetryConfig).invoke() },        Event.IncomingCall.Status12())
        val incomingCallStatus13            = ConfigEventBundle(lazy { IncomingCallStatus13Enabled(this@RemoteTelemetryConfig).invoke() },        Event.IncomingCall.Status13())
        val incomingCallStatus14            = ConfigEventBundle(lazy { IncomingCallStatus14Enabled(this@RemoteTelemetryConfig).invoke() },        Event.IncomingCall.Status14())
        val incomingCallStatus23            = ConfigEventBundle(lazy { IncomingCallStatus23Enabled(this@RemoteTelemetryConfig).invoke() },        Event.IncomingCall.Status23())
    }

    /**
     * A RefreshTokenEvent equal to none of these four keys is enabled whenever the group flag is
     * true.
     */
    internal inner class RefreshTokenEvents {
        /**
         * Event.RefreshTokenEvent is governed by the refresh-token group and its flag
         * "group_Refresh_Token_Events". The correlated event type, not the class or property name,
         * decides which branch of isEventEnabled applies.
         */
        val refreshTokenStatus0        = ConfigEventBundle(lazy { RefreshTokenStatus0Enabled(this@RemoteTelemetryConfig).invoke() },         Event.RefreshTokenEvent.Status0())
        val refreshTokenStatus1        = ConfigEventBundle(lazy { RefreshTokenStatus1Enabled(this@RemoteTelemetryConfig).invoke() },         Event.RefreshTokenEvent.Status1())
        val refreshTokenStatus2        = ConfigEventBundle(lazy { RefreshTokenStatus2Enabled(this@RemoteTelemetryConfig).invoke() },         Event.RefreshTokenEvent.Status2())
        val refreshTokenStatus3        = ConfigEventBundle(lazy { RefreshTokenStatus3Enabled(this@RemoteTelemetryConfig).invoke() },         Event.RefreshTokenEvent.Status3())
    }

    /**
     * Group class for contentPushMessageEvents. The numbered keys skip Status5, Status8, Status11
     * and Status15 to Status17, so an event equal to none of the listed keys would take
     * defaultEnabled behind the group flag.
     */
    internal inner class ContentPushMessageEvents {
        /**
         * Checker class names here end in Event or in Enabled. Only the correlated event decides
         * which lookup selects a bundle.
         */
        val contentPushStatusOk                 = ConfigEventBundle(lazy { ContentPushStatusOkEvent(this@RemoteTelemetryConfig).invoke() },         Event.ContentPushMessage.Status0())
        val contentPushJwtMissing               = ConfigEventBundle(lazy { ContentPushJwtMissingEvent(this@RemoteTelemetryConfig).invoke() },        Event.ContentPushMessage.Status1())
        val contentPushIdMissing                = ConfigEventBundle(lazy { ContentPushIdMissingEvent(this@RemoteTelemetryConfig).invoke() },         Event.ContentPushMessage.Status2())
        /**
         * The property name says DonePath and the checker says DoneUrl; both serve the Status3
         * entry.
         */
        val contentPushDonePathMissing          = ConfigEventBundle(lazy { ContentPushDoneUrlMissingEvent(this@RemoteTelemetryConfig).invoke() },   Event.ContentPushMessage.Status3())
        val contentPushGetUrlMissing            = ConfigEventBundle(lazy { ContentPushGetUrlMissingEvent(this@RemoteTelemetryConfig).invoke() },    Event.ContentPushMessage.Status4())
        val contentPushRetry                    = ConfigEventBundle(lazy { ContentPushRetryEnabled(this@RemoteTelemetryConfig).invoke() },       Event.ContentPushMessage.Status6())
        val contentPushRetryDone                = ConfigEventBundle(lazy { ContentPushRetryDoneEnabled(this@RemoteTelemetryConfig).invoke() },           Event.ContentPushMessage.Status7())
        val contentPushRetryDoneFailed          = ConfigEventBundle(lazy { ContentPushRetryDoneFailedEnabled(this@RemoteTelemetryConfig).invoke() },             Event.ContentPushMessage.Status9())
        val contentPushDownloadFailed           = ConfigEventBundle(lazy { ContentPushDownloadFailedEnabled(this@RemoteTelemetryConfig).invoke() },       Event.ContentPushMessage.Status10())
        val contentPushStart                    = ConfigEventBundle(lazy { ContentPushStartEvent(this@RemoteTelemetryConfig).invoke() },  Event.ContentPushMessage.Status12())
        val contentPushScreenShownFromPush      = ConfigEventBundle(lazy { ContentPushScreenShownFromPushEnabled(this@RemoteTelemetryConfig).invoke() },             Event.ContentPushMessage.Status13())
        val contentPushDownloadAttempt          = ConfigEventBundle(lazy { ContentPushDownloadAttemptEnabled(this@RemoteTelemetryConfig).invoke() },         Event.ContentPushMessage.Status14())
        /**
         * These three entries use Contact events of ContentPushMessage, so they fall under the
         * content push group flag like the numbered statuses.
         */
        val contentCreatedOk                    = ConfigEventBundle(lazy { ContentPushCreatedOkEnabled(this@RemoteTelemetryConfig).invoke() },         Event.ContentPushMessage.ContactCreatedOk())
        val contentNotCreatedPermissionFailed   = ConfigEventBundle(lazy { ContentPushNotCreatedPermissionFailedEnabled(this@RemoteTelemetryConfig).invoke() },    Event.ContentPushMessage.ContactNotCreatedNoPermission())
        val contentNotCreatedAlreadyExists      = ConfigEventBundle(lazy { ContentPushNotCreatedAlreadyExistsEnabled(this@RemoteTelemetryConfig).invoke() },     Event.ContentPushMessage.ContactNotCreatedAlreadyExists())
        val contentPushDownloadPathAttempt      = ConfigEventBundle(lazy { ContentPushDownloadPathAttemptEnabled(this@RemoteTelemetryConfig).invoke() },             Event.ContentPushMessage.Status18())
        val contentPushDownloadRetrySuccess     = ConfigEventBundle(lazy { ContentPushDownloadRetrySuccessEvent(this@RemoteTelemetryConfig).invoke() },       Event.ContentPushMessage.Status19())
        val contentPushDownloadRetryFailed      = ConfigEventBundle(lazy { ContentPushDownloadRetryFailedEvent(this@RemoteTelemetryConfig).invoke() },       Event.ContentPushMessage.Status20())
        val contentPushGetUrlStart              = ConfigEventBundle(lazy { ContentPushGetUrlStartEvent(this@RemoteTelemetryConfig).invoke() },       Event.ContentPushMessage.Status21())
        val contentPushDoneUrlStart             = ConfigEventBundle(lazy { ContentPushDoneUrlStartEvent(this@RemoteTelemetryConfig).invoke() },             Event.ContentPushMessage.Status22())
        val contentPushDoneUrlPathFailure       = ConfigEventBundle(lazy { ContentPushDoneUrlPathFailureEvent(this@RemoteTelemetryConfig).invoke() },         Event.ContentPushMessage.Status23())
    }

    /**
     * A single-entry group. The when branch in isEventEnabled routes Event.RegistrationEvent here
     * under pushMessageGroupEnabled.
     */
    internal inner class PushMessageEvents {
        val pushNewRegistration                 = ConfigEventBundle(lazy { PushMessageNewRegistrationEnabled(this@RemoteTelemetryConfig).invoke() },             Event.RegistrationEvent.Standard())
    }

    /**
     * Only Close has its own switch. Any other ScreenInteract event depends on the group flag
     * alone.
     */
    internal inner class ScreenInteractEvents {
       val close                               = ConfigEventBundle(lazy { ScreenInteractCloseEnabled(this@RemoteTelemetryConfig).invoke() },       Event.ScreenInteract.Close())
    }

    /**
     * Four bundles keyed by RingingStopEvent Status0 to Status3, all behind
     * ringingStopGroupEnabled.
     */
    internal inner class RingingStopEvents {
        val silence                   = ConfigEventBundle(lazy { RingingStopSilenceEnabled(this@RemoteTelemetryConfig).invoke() },            Event.RingingStopEvent.Status0())
        val stopDefaultAndroid        = ConfigEventBundle(lazy { RingingStopDefaultAndroidEnabled(this@RemoteTelemetryConfig).invoke() },            Event.RingingStopEvent.Status1())
        val stopCustom                = ConfigEventBundle(lazy { RingingStopCustomEnabled(this@RemoteTelemetryConfig).invoke() },            Event.RingingStopEvent.Status2())
        val mutedRingtoneProviderFd   = ConfigEventBundle(lazy { RingingStopMutedRingtoneProviderFdEnabled(this@RemoteTelemetryConfig).invoke() },            Event.RingingStopEvent.Status3())
    }

    /**
     * Group class for cleanEvents, whose keys are Event.ProcessEvent statuses. The keys run 0, 1,
     * 2, 5, 6, 11, 13, 14 and 16, then jump to 50 through 66. A ProcessEvent equal to none of them
     * is allowed whenever cleanGroupEnabled is true.
     */
    internal inner class CleanEvents {
        val noAction                  = ConfigEventBundle(lazy { CleanNoActionEnabled(this@RemoteTelemetryConfig).invoke() },          Event.ProcessEvent.Status0())
        val callAccepted              = ConfigEventBundle(lazy { CleanCallAcceptedEnabled(this@RemoteTelemetryConfig).invoke() },          Event.ProcessEvent.Status1())
        val callRejected              = ConfigEventBundle(lazy { CleanCallRejectedEnabled(this@RemoteTelemetryConfig).invoke() },          Event.ProcessEvent.Status2())
        val callRang                  = ConfigEventBundle(lazy { CleanCallRangEnabled(this@RemoteTelemetryConfig).invoke() },          Event.ProcessEvent.Status5())
        val requestTimeout            = ConfigEventBundle(lazy { CleanRequestTimeoutEnabled(this@RemoteTelemetryConfig).invoke() },          Event.ProcessEvent.Status6())
        val gatewayTimeout            = ConfigEventBundle(lazy { CleanGatewayTimeoutEnabled(this@RemoteTelemetryConfig).invoke() },          Event.ProcessEvent.Status11())
        val acceptSpamRejectLegitReport     = ConfigEventBundle(lazy { CleanAcceptSpamRejectLegitReportEnabled(this@RemoteTelemetryConfig).invoke() },    Event.ProcessEvent.Status13())
        val acceptSpam                = ConfigEventBundle(lazy { CleanAcceptSpamEnabled(this@RemoteTelemetryConfig).invoke() },          Event.ProcessEvent.Status14())
        val notificationActionRejected      = ConfigEventBundle(lazy { CleanNotificationActionRejectedEnabled(this@RemoteTelemetryConfig).invoke() },    Event.ProcessEvent.Status16())
        /**
         * Status50 to Status66 form an unbroken run of keys. Each has its own switch, so any one
         * can be turned off without touching its neighbours.
         */
        val requestToSynchronousResponseStarted = ConfigEventBundle(lazy { CleanRequestToSynchronousResponseStartedEnabled(this@RemoteTelemetryConfig).invoke() },  Event.ProcessEvent.Status50())
        val requestToSynchronousResponseFinished = ConfigEventBundle(lazy { CleanRequestToSynchronousResponseFinishedEnabled(this@RemoteTelemetryConfig).invoke() }, Event.ProcessEvent.Status51())
        val synchronousEngageApiResponseReceived = ConfigEventBundle(lazy { CleanSynchronousEngageApiResponseReceivedEnabled(this@RemoteTelemetryConfig).invoke() }, Event.ProcessEvent.Status52())
        val handleRequestTimeout         = ConfigEventBundle(lazy { CleanHandleRequestTimeoutEnabled(this@RemoteTelemetryConfig).invoke() },      Event.ProcessEvent.Status53())
        val handleRequestSuccess         = ConfigEventBundle(lazy { CleanHandleRequestSuccessEnabled(this@RemoteTelemetryConfig).invoke() },      Event.ProcessEvent.Status54())
        val handleRequestTimeoutCall     = ConfigEventBundle(lazy { CleanHandleRequestTimeoutCallEnabled(this@RemoteTelemetryConfig).invoke() },      Event.ProcessEvent.Status55())
        val handleRequestFailure         = ConfigEventBundle(lazy { CleanHandleRequestFailureEnabled(this@RemoteTelemetryConfig).invoke() },      Event.ProcessEvent.Status56())
        val handleRequestInternalException = ConfigEventBundle(lazy { CleanHandleRequestInternalExceptionEnabled(this@RemoteTelemetryConfig).invoke() },   Event.ProcessEvent.Status57())
        val handleResponseTimeout        = ConfigEventBundle(lazy { CleanHandleResponseTimeoutEnabled(this@RemoteTelemetryConfig).invoke() },          Event.ProcessEvent.Status58())
        val handleCallInfoTimeout        = ConfigEventBundle(lazy { CleanHandleCallInfoTimeoutEnabled(this@RemoteTelemetryConfig).invoke() },      Event.ProcessEvent.Status59())
        val requestBatchForToken         = ConfigEventBundle(lazy { CleanRequestBatchForTokenEnabled(this@RemoteTelemetryConfig).invoke() },      Event.ProcessEvent.Status60())
        val requestBatchStarted          = ConfigEventBundle(lazy { CleanRequestBatchStartedEnabled(this@RemoteTelemetryConfig).invoke() },      Event.ProcessEvent.Status61())
        val requestBatchSucceeded        = ConfigEventBundle(lazy { CleanRequestBatchSucceededEnabled(this@RemoteTelemetryConfig).invoke() },      Event.ProcessEvent.Status62())
        val requestBatchFailed           = ConfigEventBundle(lazy { CleanRequestBatchFailedEnabled(this@RemoteTelemetryConfig).invoke() },      Event.ProcessEvent.Status63())
        val requestBatchIgnoredByCallDetails = ConfigEventBundle(lazy { CleanRequestBatchIgnoredByCallDetailsEnabled(this@RemoteTelemetryConfig).invoke() },  Event.ProcessEvent.Status64())
        /**
         * The doubled Enabled in the checker name comes from the property name
         * requestBatchEnabled; this is the Status65 entry.
         */
        val requestBatchEnabled          = ConfigEventBundle(lazy { CleanRequestBatchEnabledEnabled(this@RemoteTelemetryConfig).invoke() },        Event.ProcessEvent.Status65())
        val requestBatchBlocked          = ConfigEventBundle(lazy { CleanRequestBatchBlockedEnabled(this@RemoteTelemetryConfig).invoke() },        Event.ProcessEvent.Status66())
    }

    /**
     * Reached through the Event.ResponseEvent branch under commandGroupEnabled. The keys start at
     * Status1.
     */
    internal inner class CommandEvents {
        val noAction              = ConfigEventBundle(lazy { CommandNoActionEnabled(this@RemoteTelemetryConfig).invoke() },         Event.ResponseEvent.Status1())
        val acceptAction          = ConfigEventBundle(lazy { CommandAcceptActionEnabled(this@RemoteTelemetryConfig).invoke() },         Event.ResponseEvent.Status2())
        val rejectAction          = ConfigEventBundle(lazy { CommandRejectActionEnabled(this@RemoteTelemetryConfig).invoke() },         Event.ResponseEvent.Status3())
        val error                 = ConfigEventBundle(lazy { CommandErrorEnabled(this@RemoteTelemetryConfig).invoke() },         Event.ResponseEvent.Status4())
    }

    /**
     * Routes Event.ReportEvent, with reportUfi as its only keyed entry.
     */
    internal inner class IdCorrelationEvents {
        val reportUfi             = ConfigEventBundle(lazy { IdCorrelationReportUfiEnabled(this@RemoteTelemetryConfig).invoke() },         Event.ReportEvent.Standard())
    }

    /**
     * The keys are PushThrottled and Status2 to Status13. A DeviceState event equal to none of
     * them takes defaultEnabled after the group flag.
     */
    internal inner class DeviceStateEvents {
        val pushThrottled               = ConfigEventBundle(lazy { DeviceStatePushThrottledEnabled(this@RemoteTelemetryConfig).invoke() },  Event.DeviceState.PushThrottled())
        val engageServiceStarted        = ConfigEventBundle(lazy { DeviceStateEngageServiceStartedEnabled(this@RemoteTelemetryConfig).invoke() },    Event.DeviceState.Status2())
        val engageServiceStopped        = ConfigEventBundle(lazy { DeviceStateEngageServiceStoppedEnabled(this@RemoteTelemetryConfig).invoke() },           Event.DeviceState.Status3())
        val shutDown                    = ConfigEventBundle(lazy { DeviceStateShutDownEnabled(this@RemoteTelemetryConfig).invoke() },               Event.DeviceState.Status4())
        val dismissedKeyguard           = ConfigEventBundle(lazy { DeviceStateDismissedKeyguardEnabled(this@RemoteTelemetryConfig).invoke() },      Event.DeviceState.Status5())
        val enabledIgnoreRequests       = ConfigEventBundle(lazy { DeviceStateEnabledIgnoreRequestsEnabled(this@RemoteTelemetryConfig).invoke() },         Event.DeviceState.Status6())
        val disabledIgnoreRequests      = ConfigEventBundle(lazy { DeviceStateDisabledIgnoreRequestsEnabled(this@RemoteTelemetryConfig).invoke() },      Event.DeviceState.Status7())
        val engageBatchOptimizeDisabled = ConfigEventBundle(lazy { DeviceStateEngageBatchOptimizeDisabledEnabled(this@RemoteTelemetryConfig).invoke() },      Event.DeviceState.Status8())
        val engageBatchOptimizeToBeEnabled = ConfigEventBundle(lazy { DeviceStateEngageBatchOptimizeToBeEnabledEnabled(this@RemoteTelemetryConfig).invoke() }, Event.DeviceState.Status9())
        val engageBatchOptimizeRequestSucceeded = ConfigEventBundle(lazy { DeviceStateEngageBatchOptimizeRequestSucceededEnabled(this@RemoteTelemetryConfig).invoke() }, Event.DeviceState.Status10())
        val engageBatchOptimizeRequestFailed = ConfigEventBundle(lazy { DeviceStateEngageBatchOptimizeRequestFailedEnabled(this@RemoteTelemetryConfig).invoke() }, Event.DeviceState.Status11())
        val apiLevelError               = ConfigEventBundle(lazy { DeviceStateApiLevelErrorEnabled(this@RemoteTelemetryConfig).invoke() }, Event.DeviceState.Status12())
        val shouldNotOptimizeBackgroundProcesses = ConfigEventBundle(lazy { DeviceStateShouldNotOptimizeBackgroundProcessesEnabled(this@RemoteTelemetryConfig).invoke() }, Event.DeviceState.Status13())
    }

    /**
     * The keys mix numbered Exception statuses with ContentPushContactNotCreatedDueToError;
     * declaration order has no effect on lookup. No entry uses Status6 or Status9.
     */
    internal inner class ExceptionEvents {
        val jwtTokenParseException          = ConfigEventBundle(lazy { ExceptionJwtTokenParseEnabled(this@RemoteTelemetryConfig).invoke() }, Event.Exception.Status1())
        val jwtTokenSignatureException      = ConfigEventBundle(lazy { ExceptionJwtTokenSignatureEnabled(this@RemoteTelemetryConfig).invoke() }, Event.Exception.Status2())
        val jwtTokenSignatureTimeException  = ConfigEventBundle(lazy { ExceptionJwtTokenSignatureTimeEnabled(this@RemoteTelemetryConfig).invoke() }, Event.Exception.Status3())
        val noActionException               = ConfigEventBundle(lazy { ExceptionNoActionEnabled(this@RemoteTelemetryConfig).invoke() }, Event.Exception.Status4())
        val acceptCallException             = ConfigEventBundle(lazy { ExceptionAcceptCallEnabled(this@RemoteTelemetryConfig).invoke() }, Event.Exception.Status5())
        /**
         * This event belongs to the Exception type, so the exception group flag governs it and the
         * content push group flag does not.
         */
        val contentPushContactNotCreatedDueToError = ConfigEventBundle(lazy { ExceptionContentPushContactNotCreatedDueToErrorEnabled(this@RemoteTelemetryConfig).invoke() }, Event.Exception.ContentPushContactNotCreatedDueToError())
        val rejectCallException             = ConfigEventBundle(lazy { ExceptionRejectCallEnabled(this@RemoteTelemetryConfig).invoke() }, Event.Exception.Status7())
        val silenceException                = ConfigEventBundle(lazy { ExceptionSilenceEnabled(this@RemoteTelemetryConfig).invoke() }, Event.Exception.Status8())
        val contentPushDownloadException    = ConfigEventBundle(lazy { ExceptionContentPushDownloadEnabled(this@RemoteTelemetryConfig).invoke() }, Event.Exception.Status10())
        val contentPushShowVideoException   = ConfigEventBundle(lazy { ExceptionContentPushShowVideoEnabled(this@RemoteTelemetryConfig).invoke() }, Event.Exception.Status11())
    }

    /**
     * Each channel's success and failure have separate switches, and all eight sit under
     * challengeInitGroupEnabled.
     */
    internal inner class ChallengeInitEvents {
        val success                         = ConfigEventBundle(lazy { ChallengeInitSmsSuccessEvent(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeInitEvent.SmsSuccess())
        val genericError                    = ConfigEventBundle(lazy { ChallengeInitSmsFailedEvent(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeInitEvent.SmsFailed())
        val binarySmsSuccess                = ConfigEventBundle(lazy { ChallengeInitBinarySmsSuccessEvent(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeInitEvent.BinarySmsSuccess())
        val binarySmsError                  = ConfigEventBundle(lazy { ChallengeInitBinarySmsFailedEvent(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeInitEvent.BinarySmsFailed())
        val pinSuccess                      = ConfigEventBundle(lazy { ChallengeInitPinSuccessEvent(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeInitEvent.PinSuccess())
        val pinError                        = ConfigEventBundle(lazy { ChallengeInitPinFailedEvent(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeInitEvent.PinFailed())
        val pushSuccess                     = ConfigEventBundle(lazy { ChallengeInitPushSuccessEvent(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeInitEvent.PushSuccess())
        val pushError                       = ConfigEventBundle(lazy { ChallengeInitPushFailedEvent(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeInitEvent.PushFailed())
    }

    /**
     * Twelve bundles keyed by ChallengeVerifyEvent subtypes, gated by challengeVerifyGroupEnabled.
     * As in every group, the entry used for an event is the one whose correlatedEvent equals it,
     * whatever the property is called.
     */
    internal inner class ChallengeVerifyEvents {
        val verifySuccess                   = ConfigEventBundle(lazy { ChallengeVerifySuccessEnabled(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeVerifyEvent.SmsSuccess())
        val timeout                         = ConfigEventBundle(lazy { ChallengeVerifyTimeoutEnabled(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeVerifyEvent.SmsFailed())
        val genericError                    = ConfigEventBundle(lazy { ChallengeVerifyGenericErrorEnabled(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeVerifyEvent.SmsStarted())
        val connectionFailure               = ConfigEventBundle(lazy { ChallengeVerifyConnectionFailureEnabled(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeVerifyEvent.BinarySmsSuccess())
        val challengeNeverStarted           = ConfigEventBundle(lazy { ChallengeVerifyNeverStartedEnabled(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeVerifyEvent.BinarySmsFailed())
        val jwtTimeout                      = ConfigEventBundle(lazy { ChallengeVerifyJwtTimeoutEnabled(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeVerifyEvent.BinarySmsStarted())
        val badJwt                          = ConfigEventBundle(lazy { ChallengeVerifyBadJwtEnabled(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeVerifyEvent.PinSuccess())
        val smsRetry                        = ConfigEventBundle(lazy { ChallengeVerifySmsRetryEnabled(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeVerifyEvent.PinFailed())
        val missingJwt                      = ConfigEventBundle(lazy { ChallengeVerifyMissingJwtEnabled(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeVerifyEvent.PinStarted())
        val jwtExpired                      = ConfigEventBundle(lazy { ChallengeVerifyJwtExpiredEnabled(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeVerifyEvent.PushSuccess())
        val vsConnectionRequested           = ConfigEventBundle(lazy { ChallengeVerifyVsConnectionRequestedEnabled(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeVerifyEvent.PushFailed())
        val vsConnectionSuccess             = ConfigEventBundle(lazy { ChallengeVerifyVsConnectionSuccessEnabled(this@RemoteTelemetryConfig).invoke() }, Event.ChallengeVerifyEvent.PushStarted())
    }

    // Events without their own entry fall back to the default.
    private fun isEnabledIn(event: Event, eventMap: Map<Event, Lazy<Boolean>>): Boolean {
        // The lookup relies on Event's equals and hashCode against the instances created in the
        // group class, and .value runs that entry's checker once and caches the result. For
        // example, a ScreenInteract.Close equal to the stored key returns the checker's result,
        // while one that is not equal finds no entry and returns true.
        return eventMap[event]?.value ?: defaultEnabled
    }

    // Each map is built by reflecting over the ConfigEventBundle properties of its group class.
    private val incomingCallEvents                   by lazy {
        // run makes the new inner instance the receiver, so it.get(this) reads that instance's
        // properties. Constructing it creates every Event key in the group but calls no checker.
        IncomingCallEvents().run {
            // declaredMemberProperties lists only members declared in the class itself. The filter
            // compares with the non-nullable, argument-free ConfigEventBundle type, so a property
            // declared as ConfigEventBundle? or as any other type is skipped. associate keeps the
            // last bundle when two share an equal correlatedEvent.
            IncomingCallEvents::class.declaredMemberProperties.filter { it.returnType == ConfigEventBundle::class.createType() }.map { it.get(this) as ConfigEventBundle }
                    .associate { event -> event.correlatedEvent to event.enabled }
        }
    }

    /**
     * Four entries. If reflection throws here, the exception leaves the lazy and is caught in
     * isEventEnabled. Because the lazy never completed, the next RefreshTokenEvent retries
     * building the map.
     */
    private val refreshTokenEvents by lazy {
        RefreshTokenEvents().run {
            RefreshTokenEvents::class.declaredMemberProperties.filter { it.returnType == ConfigEventBundle::class.createType() }.map { it.get(this) as ConfigEventBundle }
                    .associate { event -> event.correlatedEvent to event.enabled }
        }
    }

    /**
     * The largest map after cleanEvents, with 21 entries, all keyed by ContentPushMessage events.
     */
    private val contentPushMessageEvents by lazy {
        ContentPushMessageEvents().run {
            ContentPushMessageEvents::class.declaredMemberProperties.filter { it.returnType == ConfigEventBundle::class.createType() }.map { it.get(this) as ConfigEventBundle }
                    .associate { event -> event.correlatedEvent to event.enabled }
        }
    }

    /**
     * One entry. It is built the first time a RegistrationEvent passes pushMessageGroupEnabled.
     */
    private val pushMessageEvents by lazy {
        PushMessageEvents().run {
            PushMessageEvents::class.declaredMemberProperties.filter { it.returnType == ConfigEventBundle::class.createType() }.map { it.get(this) as ConfigEventBundle }
                    .associate { event -> event.correlatedEvent to event.enabled }
        }
    }

    /**
     * One entry, keyed by ScreenInteract.Close.
     */
    private val screenInteractEvents by lazy {
        ScreenInteractEvents().run {
            ScreenInteractEvents::class.declaredMemberProperties.filter { it.returnType == ConfigEventBundle::class.createType() }.map { it.get(this) as ConfigEventBundle }
                    .associate { event -> event.correlatedEvent to event.enabled }
        }
    }

    /**
     * Four entries keyed by RingingStopEvent statuses.
     */
    private val ringingStopEvents by lazy {
        RingingStopEvents().run {
            RingingStopEvents::class.declaredMemberProperties.filter { it.returnType == ConfigEventBundle::class.createType() }.map { it.get(this) as ConfigEventBundle }
                    .associate { event -> event.correlatedEvent to event.enabled }
        }
    }

    /**
     * 26 entries, the largest map. It is built in full the first time any ProcessEvent passes
     * cleanGroupEnabled, but only the matching entry's checker runs then.
     */
    private val cleanEvents by lazy {
        CleanEvents().run {
            CleanEvents::class.declaredMemberProperties.filter { it.returnType == ConfigEventBundle::class.createType() }.map { it.get(this) as ConfigEventBundle }
                    .associate { event -> event.correlatedEvent to event.enabled }
        }
    }

    /**
     * Four entries, used for Event.ResponseEvent.
     */
    private val commandEvents by lazy {
        CommandEvents().run {
            CommandEvents::class.declaredMemberProperties.filter { it.returnType == ConfigEventBundle::class.createType() }.map { it.get(this) as ConfigEventBundle }
                    .associate { event -> event.correlatedEvent to event.enabled }
        }
    }

    /**
     * One entry, used for Event.ReportEvent.
     */
    private val idCorrelationEvents by lazy {
        IdCorrelationEvents().run {
            IdCorrelationEvents::class.declaredMemberProperties.filter { it.returnType == ConfigEventBundle::class.createType() }.map { it.get(this) as ConfigEventBundle }
                    .associate { event -> event.correlatedEvent to event.enabled }
        }
    }

    /**
     * Thirteen entries, keyed by DeviceState events.
     */
    private val deviceStateEvents by lazy {
        DeviceStateEvents().run {
            DeviceStateEvents::class.declaredMemberProperties.filter { it.returnType == ConfigEventBundle::class.createType() }.map { it.get(this) as ConfigEventBundle }
                    .associate { event -> event.correlatedEvent to event.enabled }
        }
    }

    /**
     * Ten entries, keyed by Exception events.
     */
    private val exceptionEvents by lazy {
        ExceptionEvents().run {
            ExceptionEvents::class.declaredMemberProperties.filter { it.returnType == ConfigEventBundle::class.createType() }.map { it.get(this) as ConfigEventBundle }
                    .associate { event -> event.correlatedEvent to event.enabled }
        }
    }

    /**
     * Eight entries, two per challenge channel.
     */
    private val challengeInitEvents by lazy {
        ChallengeInitEvents().run {
            ChallengeInitEvents::class.declaredMemberProperties.filter { it.returnType == ConfigEventBundle::class.createType() }.map { it.get(this) as ConfigEventBundle }
                    .associate { event -> event.correlatedEvent to event.enabled }
        }
    }

    /**
     * Twelve entries. Nothing here is built unless a ChallengeVerifyEvent arrives while
     * challengeVerifyGroupEnabled is true.
     */
    private val challengeVerifyEvents by lazy {
        ChallengeVerifyEvents().run {
            ChallengeVerifyEvents::class.declaredMemberProperties.filter { it.returnType == ConfigEventBundle::class.createType() }.map { it.get(this) as ConfigEventBundle }
                    .associate { event -> event.correlatedEvent to event.enabled }
        }
    }

    /**
     * Worked example: with exceptionGroupEnabled true, an Event.Exception is looked up in
     * exceptionEvents, and if its checker returns false the result is false. With the group flag
     * false, the map is never built and false is returned at once. An unkeyed event in an enabled
     * group returns true.
     */
    internal fun isEventEnabled(event: Event): Boolean {
        // The try covers group flag fetches, reflective map building and checker calls. Any
        // Exception from these yields defaultEnabled; Errors are not caught.
        return try {
            // The first matching branch wins, which matters only for an event that is a subtype of
            // more than one listed type. Types matching no branch return defaultEnabled without
            // touching remote config.
            when(event) {
                is Event.IncomingCall           -> incomingCallGroupEnabled.value           &&  isEnabledIn(event, incomingCallEvents)
                is Event.RefreshTokenEvent      -> refreshTokenGroupEnabled.value           &&  isEnabledIn(event, refreshTokenEvents)
                is Event.ContentPushMessage     -> contentPushMessageGroupEnabled.value     &&  isEnabledIn(event, contentPushMessageEvents)
                is Event.RegistrationEvent      -> pushMessageGroupEnabled.value            &&  isEnabledIn(event, pushMessageEvents)
                is Event.ScreenInteract         -> screenInteractGroupEnabled.value         &&  isEnabledIn(event, screenInteractEvents)
                is Event.RingingStopEvent       -> ringingStopGroupEnabled.value            &&  isEnabledIn(event, ringingStopEvents)
                is Event.ProcessEvent           -> cleanGroupEnabled.value                  &&  isEnabledIn(event, cleanEvents)
                is Event.ResponseEvent          -> commandGroupEnabled.value                &&  isEnabledIn(event, commandEvents)
                is Event.ReportEvent            -> idCorrelationGroupEnabled.value          &&  isEnabledIn(event, idCorrelationEvents)
                is Event.DeviceState            -> deviceStateGroupEnabled.value            &&  isEnabledIn(event, deviceStateEvents)
                is Event.Exception              -> exceptionGroupEnabled.value              &&  isEnabledIn(event, exceptionEvents)
                is Event.ChallengeInitEvent     -> challengeInitGroupEnabled.value          &&  isEnabledIn(event, challengeInitEvents)
                is Event.ChallengeVerifyEvent   -> challengeVerifyGroupEnabled.value        &&  isEnabledIn(event, challengeVerifyEvents)
                else                            -> defaultEnabled
            }
        } catch (e: Exception) {
            // Only the message is logged, without the stack trace; a null message is printed as
            // "null".
            L.e("Something went wrong with the remote config telemetry check:${e.message}")
            // An exception during the check lets the event through instead of suppressing it.
            defaultEnabled
        }
    }
}
