/*
 * Defines a closed catalogue of analytics events, each identified by a numeric group code and a
 * status inside that group. Each group is a sealed subclass whose constructor supplies the code as
 * a default, and each leaf passes only its status, so the numbers come from constructor arguments
 * and not from declaration order. Some groups extend another group to add further statuses under
 * the same code. Several objects and companions hand out existing leaves under other names. Leaves
 * carry no state beyond the two numbers, so every call builds a fresh instance and comparisons go
 * through equals.
 */
package com.zaltevo.engage.core.service.analytics

/**
 * Status and code are the only data an event holds; everything that compares, hashes or serializes
 * an event sees just these two numbers plus, for equals, its runtime class.
 */
sealed class Event(val status: Int, val code: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means two instances of the same leaf are equal, but Custom(0,
        // 50) is not equal to IncomingCall.ScreenShown even though both hold status 0 and code 50.
        if (javaClass != other?.javaClass) return false
        other as Event
        if (status != other.status) return false
        return code == other.code
    }

    /**
     * Only the two numbers feed the hash, so events that are equal hash alike, and different
     * classes with the same numbers collide harmlessly; status 3, code 50 gives 31 * 3 + 50 = 143.
     */
    override fun hashCode(): Int = 31 * status + code

    // -1
    class UnknownEvent : Event(-1, -1)
    // 50
    sealed class IncomingCall(status: Int, code: Int = 50) : Event(status, code) {
        /**
         * Leaves here are listed out of numeric order; the value passed to the constructor is what
         * counts, and none overrides the default code, so every leaf in this group has code 50.
         */
        class ScreenShown : IncomingCall(0) // Incoming Call Screen Shown
        class VariableException : IncomingCall(4)
        class BadVariable : IncomingCall(3)
        class TemplateParseException : IncomingCall(5)
        class Status6 : IncomingCall(6)
        class Status7 : IncomingCall(7)
        class Status9 : IncomingCall(9)
        class Status10 : IncomingCall(10)
        class Status11 : IncomingCall(11)
        class Status12 : IncomingCall(12)
        class Status13 : IncomingCall(13)
        class Status14 : IncomingCall(14)
        class Status23 : IncomingCall(23)
        class Start : IncomingCall(1)
        class TTLExpired : IncomingCall(2)
        class InCall : IncomingCall(8)
        class NBF : IncomingCall(15)
        class Disabled : IncomingCall(16)
        class ContactShown : IncomingCall(17)
        class NoOverlayPermission : IncomingCall(18)
        class ScreenLocked : IncomingCall(19)
        class ScreenUnlocked : IncomingCall(20)
    }
    // 51
    sealed class RefreshTokenEvent(status: Int, code: Int = 51) : Event(status, code) {
        /**
         * Statuses 0 to 3 live here; RefreshToken below extends this group and continues at 4 to 7
         * under the same code, so a new status must avoid both ranges.
         */
        class Status3 : RefreshTokenEvent(3)
        class Status1 : RefreshTokenEvent(1)
        class Status2 : RefreshTokenEvent(2)
        class Status0 : RefreshTokenEvent(0)
    }
    // 52
    sealed class ContentPushMessage(status: Int, code: Int = 52) : Event(status, code) {
        /**
         * Together these leaves cover every status from 0 to 25 exactly once, so a new one would
         * start at 26.
         */
        class Status0 : ContentPushMessage(0)
        class Status1 : ContentPushMessage(1)
        class Status2 : ContentPushMessage(2)
        class Status3 : ContentPushMessage(3)
        class Status4 : ContentPushMessage(4)
        class Status12 : ContentPushMessage(12)
        class Status21 : ContentPushMessage(21)
        class Status19 : ContentPushMessage(19)
        class Status20 : ContentPushMessage(20)
        class Status22 : ContentPushMessage(22)
        class Status23 : ContentPushMessage(23)
        class ContactNotCreatedNoPermission : ContentPushMessage(16) // Contact Not Created No Permission
        class ContactNotCreatedAlreadyExists : ContentPushMessage(17) // Contact Not Created Already Exists
        class Status18 : ContentPushMessage(18)
        class ContactCreatedOk : ContentPushMessage(15) // Contact Created OK
        class Status6 : ContentPushMessage(6)
        class Status13 : ContentPushMessage(13)
        class Status7 : ContentPushMessage(7)
        class Status14 : ContentPushMessage(14)
        class Status10 : ContentPushMessage(10)
        class Status9 : ContentPushMessage(9)
        class ContentDownloadTimeout : ContentPushMessage(5)
        class FailedToParseCallingNumberDuringRetry : ContentPushMessage(8)
        class SaveContentSucceeded : ContentPushMessage(11)
        class ServerTimeInErrorDetected : ContentPushMessage(24)
        class ThirdPartyAppNotificationTimeout : ContentPushMessage(25)

        /**
         * Named forms of the numbered events above; each returns the numbered event, so the
         * remote per-event switches apply to both names.
         */
        @Suppress("FunctionName")
        companion object {
            // ContentSuccessfullyPushed() == Status0() holds because the factory returns an
            // instance of that same class, and each call builds a new object.
            fun ContentSuccessfullyPushed(): ContentPushMessage = Status0()
            fun ContentDataInvalidJWT(): ContentPushMessage = Status1()
            fun ContentDataInvalidTID(): ContentPushMessage = Status2()
            fun ContentDataInvalidMissingDoneURL(): ContentPushMessage = Status3()
            fun ContentDataInvalidMissingGetURL(): ContentPushMessage = Status4()
            fun ContentDataDownloadFailedWithHttpError(): ContentPushMessage = Status10()
            fun PushReceived(): ContentPushMessage = Status12()
            fun RetryDownloadSucceeded(): ContentPushMessage = Status19()
            fun FetchEngageContentStarted(): ContentPushMessage = Status21()
            fun NotifyServerOfPushedMessageStatusStarted(): ContentPushMessage = Status22()
            fun ContentDataThirdPartyNotificationFailedWithHttpError(): ContentPushMessage = Status23()
        }
    }
    // 64
    sealed class Exception(status: Int, code: Int = 64) : Event(status, code) {
        /**
         * Inside Event this nested name hides kotlin.Exception, so code written in Event that
         * means the standard exception type must qualify it; statuses here run 1 to 13 with no
         * gaps.
         */
        class Status1 : Exception(1)
        class Status2 : Exception(2)
        class Status11 : Exception(11)
        class Status4 : Exception(4)
        class Status5 : Exception(5)
        class ContentPushContactNotCreatedDueToError : Exception(6) // Content Push Contact Not Created Due To An Error
        class Status7 : Exception(7)
        class Status8 : Exception(8)
        class Status10 : Exception(10)
        class Status3 : Exception(3)
        class CleanPushNetworkError : Exception(9)
        class GenericFailure : Exception(12)
        class FailedToNotifyServerOfPushedEngageMoment : Exception(13)
    }
    // 55
    sealed class RegistrationEvent(code: Int = 55) : Event(1, code) {
        /**
         * RegistrationEvent fixes status at 1, so Standard is code 55, status 1, and
         * PushMessage.UnknownType below returns this same leaf.
         */
        class Standard : RegistrationEvent()
    }
    // 57
    sealed class ScreenInteract(status: Int, code: Int = 57) : Event(status, code) {
        class Close : ScreenInteract(1)
    }
    // 51, refresh token group
    sealed class RefreshToken(status: Int) : RefreshTokenEvent(status) {
        /**
         * These inherit code 51 from RefreshTokenEvent and continue its numbering at 4 to 7; they
         * still never equal a RefreshTokenEvent leaf, because their classes differ.
         */
        class NoAPIKey : RefreshToken(4)
        class NoChange : RefreshToken(5)
        class Ok : RefreshToken(6)
        class Failure : RefreshToken(7)
    }
    // 53
    sealed class RefreshAPIKey(status: Int, code: Int = 53) : Event(status, code) {
        class Start : RefreshAPIKey(0)
        class Ok : RefreshAPIKey(1)
        class Error : RefreshAPIKey(2)
        /**
         * Within RefreshAPIKey this name hides the Event.Exception group, so a reference to that
         * group from inside here needs the Event prefix.
         */
        class Exception : RefreshAPIKey(3)
    }
    // 56
    sealed class Notification(status: Int, code: Int = 56) : Event(status, code) {
        class ThirdPartyAppNotifiedStatus : Notification(0)
    }
    // 60
    sealed class Telemetry(status: Int, code: Int = 60) : Event(status, code) {
        class UncaughtExceptionEvent : Telemetry(0)
    }
    // 58, ringing stop group
    sealed class RingingStop(status: Int) : RingingStopEvent(status) {
        /**
         * RingingStopEvent is declared further down, which Kotlin allows; these add statuses 4 to
         * 7 after that group's 0 to 3, all under code 58.
         */
        class Multicall : RingingStop(4)
        class Ignore : RingingStop(5)
        class Answer : RingingStop(6)
        class Unknown : RingingStop(7)
    }
    // 59, clean group
    sealed class Clean(status: Int) : ProcessEvent(status) {
        /**
         * These extend ProcessEvent and so carry code 59, with statuses running 17 to 47 without
         * gaps, a range none of ProcessEvent's own leaves use.
         */
        class OkUnknownReason : Clean(17)
        class OkKillCvid : Clean(18)
        class OkRingStop : Clean(19)
        class OkSquash : Clean(20)
        class OkNoPreReqs : Clean(21)
        class BadBundle : Clean(22)
        class OkCallEnded : Clean(23)
        class OkTtl : Clean(24)
        class OkNoANumbers : Clean(25)
        class ContactRingStopDeletedOk : Clean(26)
        class ContactRingStopNotDeletedNoPermission : Clean(27)
        class ContactRingStopNotDeletedNonexistent : Clean(28)
        class ContactRingStopNotDeletedUnknown : Clean(29)
        class ContactTtlDeletedOk : Clean(30)
        class ContactTtlNotDeletedNoPermission : Clean(31)
        class ContactTtlNotDeletedNonexistent : Clean(32)
        class ContactTtlNotDeletedUnknown : Clean(33)
        class ContactKillDeletedOk : Clean(34)
        class ContactKillNotDeletedNoPermission : Clean(35)
        class ContactKillNotDeletedNonexistent : Clean(36)
        class ContactKillNotDeletedUnknown : Clean(37)
        class ContactCallEndedDeletedOk : Clean(38)
        class ContactCallEndedNotDeletedNoPermission : Clean(39)
        class ContactCallEndedNotDeletedNonexistent : Clean(40)
        class ContactCallEndedNotDeletedUnknown : Clean(41)
        class ContactUnknown : Clean(42)
        class ContentCleared : Clean(43)
        class ContentRemovedSuccess : Clean(44)
        class NoComponent : Clean(45)
        class ComponentNoContact : Clean(46)
        class OverlayPermission : Clean(47)
    }
    // 63, command group
    sealed class Command(status: Int) : ResponseEvent(status) {
        /**
         * Inherits code 63 from ResponseEvent and adds statuses 5 to 8 after that group's 1 to 4.
         */
        class ReceivedRefreshTokenCommandFromPlatform : Command(5)
        class ReceivedUndeliveredContentCommandFromPlatform : Command(6)
        class ReceivedUpdatedRemoteConfigCommandFromPlatform : Command(7)
        class ReceivedUnknownCommandFromPlatform : Command(8)
    }
    /**
     * Takes any pair of numbers, and TelemetryEvent.fromJsonBody builds this class when decoding;
     * it equals another Custom with the same numbers but never a named leaf.
     */
    class Custom(status: Int, code: Int) : Event(status, code)

    /**
     * Names used by the handler-based challenges and the older push path for events of the groups
     * below; each returns that event.
     */
    @Suppress("FunctionName")
    object ChallengeInit {
        /**
         * Each call builds a fresh leaf typed as Event; SmsFailed() is code 501, status 2 and
         * equals ChallengeInitEvent.SmsFailed().
         */
        fun SmsSuccess(): Event = ChallengeInitEvent.SmsSuccess()
        fun SmsFailed(): Event = ChallengeInitEvent.SmsFailed()
        fun BinarySmsSuccess(): Event = ChallengeInitEvent.BinarySmsSuccess()
        fun BinarySmsFailed(): Event = ChallengeInitEvent.BinarySmsFailed()
        fun PinSuccess(): Event = ChallengeInitEvent.PinSuccess()
        fun PinFailed(): Event = ChallengeInitEvent.PinFailed()
        fun PushSuccess(): Event = ChallengeInitEvent.PushSuccess()
        fun PushFailed(): Event = ChallengeInitEvent.PushFailed()
    }

    @Suppress("FunctionName")
    object ChallengeVerify {
        /**
         * The same name maps to a different status than in ChallengeInit: PinSuccess is 502/7 here
         * but 501/5 there, so the two objects are not interchangeable.
         */
        fun SmsSuccess(): Event = ChallengeVerifyEvent.SmsSuccess()
        fun SmsFailed(): Event = ChallengeVerifyEvent.SmsFailed()
        fun SmsStarted(): Event = ChallengeVerifyEvent.SmsStarted()
        fun BinarySmsSuccess(): Event = ChallengeVerifyEvent.BinarySmsSuccess()
        fun BinarySmsFailed(): Event = ChallengeVerifyEvent.BinarySmsFailed()
        fun BinarySmsStarted(): Event = ChallengeVerifyEvent.BinarySmsStarted()
        fun PinSuccess(): Event = ChallengeVerifyEvent.PinSuccess()
        fun PinFailed(): Event = ChallengeVerifyEvent.PinFailed()
        fun PinStarted(): Event = ChallengeVerifyEvent.PinStarted()
        fun PushSuccess(): Event = ChallengeVerifyEvent.PushSuccess()
        fun PushFailed(): Event = ChallengeVerifyEvent.PushFailed()
        fun PushStarted(): Event = ChallengeVerifyEvent.PushStarted()
    }

    @Suppress("FunctionName")
    object IdCorrelation {
        /**
         * ReportEvent fixes status at 0, so this returns code 61, status 0.
         */
        fun Correlation(): Event = ReportEvent.Standard()
    }

    @Suppress("FunctionName")
    object PushMessage {
        /**
         * Because this reuses RegistrationEvent.Standard (code 55, status 1), it cannot be told
         * apart from that event by equals or in the JSON form.
         */
        fun UnknownType(): Event = RegistrationEvent.Standard()
    }
    // 58
    sealed class RingingStopEvent(status: Int, code: Int = 58) : Event(status, code) {
        /**
         * Statuses 0 to 3 here; RingingStop above takes 4 to 7 under the same code 58.
         */
        class Status0 : RingingStopEvent(0)
        class Status1 : RingingStopEvent(1)
        class Status2 : RingingStopEvent(2)
        class Status3 : RingingStopEvent(3)
    }
    // 59
    sealed class ProcessEvent(status: Int, code: Int = 59) : Event(status, code) {
        /**
         * Own statuses here are 0, 1, 2, 5, 6, 11, 13, 14, 16 and 50 to 66, while Clean takes 17
         * to 47, so both ranges need checking before adding a status under code 59.
         */
        class Status0 : ProcessEvent(0)
        class Status1 : ProcessEvent(1)
        class Status51 : ProcessEvent(51)
        class Status60 : ProcessEvent(60)
        class Status61 : ProcessEvent(61)
        class Status54 : ProcessEvent(54)
        class Status53 : ProcessEvent(53)
        class Status6 : ProcessEvent(6)
        class Status63 : ProcessEvent(63)
        class Status64 : ProcessEvent(64)
        class Status65 : ProcessEvent(65)
        class Status66 : ProcessEvent(66)
        class Status5 : ProcessEvent(5)
        class Status2 : ProcessEvent(2)
        class Status59 : ProcessEvent(59)
        class Status62 : ProcessEvent(62)
        class Status16 : ProcessEvent(16)
        class Status13 : ProcessEvent(13)
        class Status52 : ProcessEvent(52)
        class Status11 : ProcessEvent(11)
        class Status55 : ProcessEvent(55)
        class Status56 : ProcessEvent(56)
        class Status57 : ProcessEvent(57)
        class Status58 : ProcessEvent(58)
        class Status14 : ProcessEvent(14)
        class Status50 : ProcessEvent(50)
    }
    // 61
    sealed class ReportEvent(code: Int = 61) : Event(0, code) {
        class Standard : ReportEvent()
    }
    // Session
    sealed class SessionEvent(status: Int, code: Int = 70) : Event(status, code) {
        /**
         * Code 70 with statuses 0 to 7 in order.
         */
        class Status0 : SessionEvent(0)
        class Status1 : SessionEvent(1)
        class Status2 : SessionEvent(2)
        class Status3 : SessionEvent(3)
        class Status4 : SessionEvent(4)
        class Status5 : SessionEvent(5)
        class Status6 : SessionEvent(6)
        class Status7 : SessionEvent(7)
    }

    // 63
    sealed class ResponseEvent(status: Int, code: Int = 63) : Event(status, code) {
        /**
         * Statuses 1 to 4; Command above continues this code at 5 to 8.
         */
        class Status1 : ResponseEvent(1)
        class Status2 : ResponseEvent(2)
        class Status3 : ResponseEvent(3)
        class Status4 : ResponseEvent(4)
    }

    // 62
    sealed class DeviceState(status: Int, code: Int = 62) : Event(status, code) {
        /**
         * Statuses run 1 to 24 with no gaps, and the companion below gives older names for most of
         * 14 to 24.
         */
        class PushThrottled : DeviceState(1)
        class Status2 : DeviceState(2)
        class Status3 : DeviceState(3)
        class Status4 : DeviceState(4)
        class Status5 : DeviceState(5)
        class Status6 : DeviceState(6)
        class Status7 : DeviceState(7)
        class Status8 : DeviceState(8)
        class Status9 : DeviceState(9)
        class Status10 : DeviceState(10)
        class Status11 : DeviceState(11)
        class Status12 : DeviceState(12)
        class Status13 : DeviceState(13)
        class DozeMode : DeviceState(14)
        class BatterySaverOn : DeviceState(15)
        class DataSaverOn : DeviceState(16)
        class NetworkUnavailable : DeviceState(17)
        class BatteryLevel : DeviceState(18)
        class Active : DeviceState(19)
        class WorkingSet : DeviceState(20)
        class Frequent : DeviceState(21)
        class Rare : DeviceState(22)
        class Restricted : DeviceState(23)
        class Other : DeviceState(24)

        // Names used by the older callers for the events above.
        @Suppress("FunctionName")
        companion object {
            /**
             * DozeModeDetected() returns DozeMode, code 62, status 14, so the old and new names
             * compare equal; Restricted has no older alias, and UnknownStandbyBucket maps to
             * Other.
             */
            fun DozeModeDetected(): DeviceState = DozeMode()
            fun BatterySaverModeDetected(): DeviceState = BatterySaverOn()
            fun DataSaverModeDetected(): DeviceState = DataSaverOn()
            fun NoNetworkAccess(): DeviceState = NetworkUnavailable()
            fun BatteryPercentage(): DeviceState = BatteryLevel()
            fun ActiveStandbyBucket(): DeviceState = Active()
            fun WorkingSetStandbyBucket(): DeviceState = WorkingSet()
            fun FrequentlyStandbyBucket(): DeviceState = Frequent()
            fun RareStandbyBucket(): DeviceState = Rare()
            fun UnknownStandbyBucket(): DeviceState = Other()
        }
    }
    // 502
    sealed class ChallengeVerifyEvent(status: Int, code: Int = 502) : Event(status, code) {
        /**
         * Statuses come in threes per channel, in the order success, failed, started: SMS 1 to 3,
         * binary SMS 4 to 6, PIN 7 to 9, push 10 to 12.
         */
        class SmsSuccess : ChallengeVerifyEvent(1)
        class SmsFailed : ChallengeVerifyEvent(2)
        class SmsStarted : ChallengeVerifyEvent(3)
        class BinarySmsSuccess : ChallengeVerifyEvent(4)
        class BinarySmsFailed : ChallengeVerifyEvent(5)
        class BinarySmsStarted : ChallengeVerifyEvent(6)
        class PinSuccess : ChallengeVerifyEvent(7)
        class PinFailed : ChallengeVerifyEvent(8)

        class PinStarted : ChallengeVerifyEvent(9)

        class PushSuccess : ChallengeVerifyEvent(10)

        class PushFailed : ChallengeVerifyEvent(11)

        class PushStarted : ChallengeVerifyEvent(12)
    }
    // 501
    sealed class ChallengeInitEvent(status: Int, code: Int = 501) : Event(status, code) {
        /**
         * Statuses come in pairs per channel, success then failed: SMS 1 and 2, binary SMS 3 and
         * 4, PIN 5 and 6, push 7 and 8.
         */
        class SmsSuccess : ChallengeInitEvent(1)

        class SmsFailed : ChallengeInitEvent(2)

        class BinarySmsSuccess : ChallengeInitEvent(3)

        class BinarySmsFailed : ChallengeInitEvent(4)

        class PinSuccess : ChallengeInitEvent(5)

        class PinFailed : ChallengeInitEvent(6)

        class PushSuccess : ChallengeInitEvent(7)

        class PushFailed : ChallengeInitEvent(8)
    }
}
