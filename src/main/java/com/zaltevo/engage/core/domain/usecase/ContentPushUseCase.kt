/*
 * Handles one content push message end to end: it records telemetry, clears stale content,
 * validates the message, downloads the content body with the message's JWT, parses it by content
 * version, saves it, reports a status code to the done URL and, on full success, hands a summary
 * with rendered overlay images to the pushed-content listener. execute drives the whole flow,
 * while the companion helpers parse and render. notifyDownloadFailed and notifyServerPushStatus
 * turn failed status reports into telemetry and cleanup. One DownloadGetCode instance carries the
 * status code through the flow to the final report. Each return from execute first uploads the
 * stashed immediate events.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.EngageListeners
import com.zaltevo.engage.core.domain.model.EngageContact
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageStatusException
import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.domain.repo.PushMessageRepository
import com.zaltevo.engage.core.domain.repo.TokenRepository
import com.zaltevo.engage.core.repo.ServiceLifecycle
import com.zaltevo.engage.core.service.analytics.CleanReason
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.DeviceStateUtil
import com.zaltevo.engage.core.util.PhoneNumberParser
import com.zaltevo.engage.core.util.ThreadHelper
import com.zaltevo.engage.core.util.exception.EngageContentException
import com.zaltevo.engage.core.util.exception.ExceptionUtil
import com.zaltevo.engage.core.util.log.L
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import java.io.ByteArrayOutputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.HttpURLConnection
import java.util.HashMap
import java.util.Locale
import java.util.UUID

/**
 * Created once by Koin and run on ThreadHelper.executor through the UseCase base. The
 * TokenRepository named contentRepo does both the content download and the status reports. The
 * PushMessageRepository holds a single saved message for the offline retry path.
 */
@Single(binds = [ContentPushUseCase::class])
internal class ContentPushUseCase(
    private val contentRepo: TokenRepository,
    private val cleanContentUseCase: CleanContentUseCase,
    private val saveContentUseCase: SaveContentUseCase,
    private val analytics: IAnalyticsManager,
    val retryContentDownloadRepo: PushMessageRepository,
    private val taskScheduler: ServiceLifecycle,
    private val contentListener: EngageListeners
) : UseCase<ContentPushUseCase.Params, Unit>(ThreadHelper.executor), KoinComponent {

    /**
     * Steps run in a fixed order. First telemetry and a general clean, then validation with early
     * returns, then download, parse, save and report, and last the listener. A validation failure
     * returns before any network call, so the done URL is never told about it.
     */
    override fun execute(params: Params) {
        analytics.stashImmediateEvent(
            TelemetryEvent(
                tid = params.pushMessage.tid,
                ctid = params.pushMessage.ctid,
                event = Event.ContentPushMessage.PushReceived(),
                message = params.deliveryMethod
            )
        )

        // Passing a null cvid and a null reason asks for a general clean before the new content
        // arrives. A failure here is only logged, so it never stops the new push from being
        // processed.
        try {
            cleanContentUseCase.execute(
                CleanContentUseCase.CleanContentParams(
                    context = params.context,
                    cvid = null,
                    cleanReason = null
                )
            )
        } catch (exception: Exception) {
            L.e("Encountered exception while cleaning data", exception)
        }

        L.d("Parsing content push")
        // An expired push is dropped before any other check. isExpired has already stashed its own
        // event, so only the upload is left to do here.
        if (isExpired(params)) {
            analytics.uploadImmediateEvents(params.context)
            return
        }

        val tid = params.pushMessage.tid

        // UUID.fromString throws on a malformed string, and on a null tid as well. Both cases are
        // caught as Throwable and become null.
        val uuidTid = try {
            UUID.fromString(tid)
        } catch (e: Throwable) {
            null
        }
        
        if (uuidTid == null) {
            L.e("Tid missing from push message.")
            // A random UUID is used because the received tid cannot identify this push.
            analytics.stashImmediateEvent(
                TelemetryEvent(
                    tid = UUID.randomUUID().toString(),
                    ctid = null,
                    event = Event.ContentPushMessage.ContentDataInvalidTID()
                )
            )
            analytics.uploadImmediateEvents(params.context)
            return
        }

        // The jwt, getUrl and doneUrl checks below let later code use !! on these fields without
        // throwing. That covers the download, the final report and notifyDownloadFailed.
        if (params.pushMessage.jwt == null) {
            L.e("Jwt missing from push message.")
            analytics.stashImmediateEvent(
                TelemetryEvent(
                    tid = params.pushMessage.tid,
                    ctid = params.pushMessage.ctid,
                    event = Event.ContentPushMessage.ContentDataInvalidJWT()
                )
            )
            analytics.uploadImmediateEvents(params.context)
            return
        }

        if (params.pushMessage.getUrl == null) {
            L.e("Get url missing from push message.")
            analytics.stashImmediateEvent(
                TelemetryEvent(
                    tid = params.pushMessage.tid,
                    ctid = params.pushMessage.ctid,
                    event = Event.ContentPushMessage.ContentDataInvalidMissingGetURL()
                )
            )
            analytics.uploadImmediateEvents(params.context)
            return
        }

        if (params.pushMessage.doneUrl == null) {
            L.e("Done url missing from push message.")
            analytics.stashImmediateEvent(
                TelemetryEvent(
                    tid = params.pushMessage.tid,
                    ctid = params.pushMessage.ctid,
                    event = Event.ContentPushMessage.ContentDataInvalidMissingDoneURL()
                )
            )
            analytics.uploadImmediateEvents(params.context)
            return
        }

        // Version 1 takes the calling number from the push's callingNumber
        // rather than from the downloaded body, so it cannot proceed without it.
        if (params.pushMessage.version == 1) {
            val phoneNumbers = params.pushMessage.callingNumber
            if (phoneNumbers.isNullOrEmpty()) {
                // Version 1 expects the incoming number from the push token.
                L.e("Version 1 expects the incoming number from the push token. Can't continue")
                analytics.uploadImmediateEvents(params.context)
                return
            }
        }

        // Only versions 0 through 2 pass this check. parseContentByVersion handles only 1
        // and 2 and returns null for any other value.
        if (isUnsupportedVersion(params)) {
            analytics.uploadImmediateEvents(params.context)
            return
        }

        val pushMessage = params.pushMessage
        val jwt = pushMessage.jwt
        val getUrl = pushMessage.getUrl
        val doneUrl = pushMessage.doneUrl
        val varsAny = pushMessage.variables
        val keep = pushMessage.keep
        val phoneNumbers = pushMessage.callingNumber
        val ctid = pushMessage.ctid
        val nbf = pushMessage.nbf * 1000L // seconds converted to milliseconds
        val exp = pushMessage.exp * 1000L // seconds converted to milliseconds
        val cvid = pushMessage.cvid ?: ""
        val spid = pushMessage.spid ?: ""
        val version = pushMessage.version

        L.d("Downloading bundle.")
        var content: String? = null
        // Starts at 200 and keeps that value only if the download, save and report all succeed. It
        // takes the exception's status code on a failed download and 500 on a failed save or
        // report.
        val metrics = DownloadGetCode(code = HttpURLConnection.HTTP_OK)
        try {
            analytics.stashImmediateEvent(
                TelemetryEvent(
                    tid = tid,
                    ctid = ctid,
                    event = Event.ContentPushMessage.FetchEngageContentStarted()
                )
            )

            // The device's dpi is sent with the download request along with the URL and JWT.
            val dpi = DeviceStateUtil.getDpi(params.context)
            
            // Any EngageStatusException from this call leaves content null, which leads into the
            // retry logic below.
            content = contentRepo.fetchContent(
                getUrl!!,
                jwt!!,
                dpi
            )
        } catch (e: EngageStatusException) {
            // tid was checked as a valid UUID above, but the types still allow null, so empty
            // strings stand in for the telemetry fields.
            val metaTid = tid ?: ""
            val metaCtid = ctid ?: ""
            if (e is EngageStatusException.RequestTimeoutException) {
                L.e("Timeout while downloading bundle.", e)
                analytics.stashImmediateEvent(
                    TelemetryEvent(
                        tid = metaTid,
                        ctid = metaCtid,
                        event = Event.ContentPushMessage.ContentDownloadTimeout(),
                        message = ExceptionUtil.convertExceptionToString(e)
                    )
                )
            } else if (e is EngageStatusException.StatusCodeException) {
                L.e(String.format("Failed to download bundle. Server code: %d.", e.statusCode))
                analytics.stashImmediateEvent(
                    TelemetryEvent(
                        tid = metaTid,
                        ctid = metaCtid,
                        event = Event.ContentPushMessage.ContentDataDownloadFailedWithHttpError(),
                        message = String.format(
                            Locale.US,
                            "code: %d, message: %s",
                            e.statusCode,
                            e.message
                        )
                    )
                )
                // On an HTTP error the content for this cvid is cleaned with the NetworkError
                // reason. A failure in that clean is only logged.
                try {
                    cleanContentUseCase.execute(
                        CleanContentUseCase.CleanContentParams(
                            context = params.context,
                            cvid = cvid,
                            cleanReason = CleanReason.NetworkError
                        )
                    )
                } catch (error: Throwable) {
                    L.e(error)
                }
            } else {
                analytics.stashImmediateEvent(
                    TelemetryEvent(
                        tid = metaTid,
                        ctid = metaCtid,
                        event = Event.Exception.GenericFailure(),
                        message = e.message
                    )
                )
            }
            // Runs for all three exception kinds, so the code that notifyDownloadFailed later
            // sends comes from the exception.
            metrics.code = e.statusCode
        }

        // nbf and exp are already in milliseconds here. Empty strings replace a null tid or ctid.
        val metadata = EngageContentMetadata(
            tid ?: "",
            ctid ?: "",
            cvid,
            spid,
            exp,
            keep,
            nbf
        )

        // Null content means the download failed. On a first try with a connection, the same
        // message is run again at once with isFirstTry = false. Without a connection, it is saved
        // and the scheduler is started for a later retry. A failed second try records an event,
        // so retries never chain beyond one. Both report the failure to the done URL.
        if (content == null) {
            // if null, we failed to download the content

            if (params.isFirstTry) {
                if (DeviceStateUtil.hasConnection(params.context)) {
                    // The new Params copies the context and message but not deliveryMethod, so the
                    // second run's PushReceived event carries the default value.
                    invoke(
                        Params(
                            context = params.context,
                            pushMessage = params.pushMessage,
                            isFirstTry = false
                        )
                    )
                } else {
                    // The message is saved before the scheduler starts, so the scheduled retry has
                    // a stored message to work from.
                    retryContentDownloadRepo.saveMessage(params.pushMessage)
                    taskScheduler.scheduleRetry(params.context)
                    notifyDownloadFailed(params, metrics, cvid)
                }
            } else {
                // On the second try the failure is reported to the done URL and an event is
                // stashed with the plain stashEvent, not the immediate variant.
                notifyDownloadFailed(params, metrics, cvid)
                analytics.stashEvent(
                    TelemetryEvent(
                        tid = metadata.tid,
                        ctid = metadata.ctid,
                        event = Event.ContentPushMessage.FailedToParseCallingNumberDuringRetry()
                    )
                )
            }

            L.e("Content is null. Aborting current try.")
            analytics.uploadImmediateEvents(params.context)
            return
        } else if (!params.isFirstTry) {
            // we succesfully downloaded the next retry, clear the data out
            retryContentDownloadRepo.clearMessage()
            // Reached only when the download succeeded on a retry. The saved message was cleared
            // just above, so a later scheduled retry does not run it again.
            analytics.stashEvent(
                TelemetryEvent(
                    tid = metadata.tid,
                    ctid = metadata.ctid,
                    event = Event.ContentPushMessage.RetryDownloadSucceeded()
                )
            )
        }

        // version has already passed isUnsupportedVersion, and for version 1 the calling number is
        // known to be non-empty. Parsing can still fail and give null.
        val parsedContent = parseContentByVersion(version, phoneNumbers, params, content, metadata, varsAny)
        if (parsedContent == null) {
            L.e("After parsing the content, content became null. Aborting")
            analytics.uploadImmediateEvents(params.context)
            return
        }

        // A save failure does not return. The code becomes 500 and the flow still reports to the
        // done URL, so the server learns that the content was not stored.
        try {
            saveContentUseCase.execute(
                SaveContentUseCase.Params(
                    context = params.context,
                    engageContent = parsedContent
                )
            )
            analytics.stashImmediateEvent(
                TelemetryEvent(
                    tid = metadata.tid,
                    ctid = metadata.ctid,
                    event = Event.ContentPushMessage.SaveContentSucceeded()
                )
            )
        } catch (e: Throwable) {
            metrics.code = HttpURLConnection.HTTP_INTERNAL_ERROR
            L.e("Failed to save content.", e)
            analytics.stashImmediateEvent(
                TelemetryEvent(
                    tid = metadata.tid,
                    ctid = metadata.ctid,
                    event = Event.Exception.GenericFailure(),
                    message = ExceptionUtil.convertExceptionToString(e)
                )
            )
        }

        val context = params.context

        // Reached only when content was downloaded and parsed. The report sends whatever
        // metrics.code holds at this point.
        try {
            analytics.stashImmediateEvent(
                TelemetryEvent(
                    tid = tid,
                    ctid = ctid,
                    event = Event.ContentPushMessage.NotifyServerOfPushedMessageStatusStarted()
                )
            )
            // Reports the outcome to the done URL as a decimal string, e.g. "200", or "500" after
            // a failed save. A failed download was reported by notifyDownloadFailed.
            contentRepo.reportDownloadStatus(
                context,
                doneUrl!!,
                jwt!!,
                metrics.code.toString()
            )
            L.i("Notified server successfully.")
        } catch (e: EngageStatusException) {
            // Setting 500 here means a failed report also skips the success block below, even when
            // the download and save both worked.
            metrics.code = HttpURLConnection.HTTP_INTERNAL_ERROR
            notifyServerPushStatus(e, context, tid ?: "", ctid ?: "", cvid)
            analytics.stashImmediateEvent(
                TelemetryEvent(
                    tid = tid,
                    ctid = ctid,
                    event = Event.Notification.ThirdPartyAppNotifiedStatus()
                )
            )
        }

        // True only when the save succeeded and the done URL report did not throw.
        if (metrics.code == HttpURLConnection.HTTP_OK) {
            analytics.stashImmediateEvent(
                TelemetryEvent(
                    tid = metadata.tid,
                    ctid = metadata.ctid,
                    event = Event.ContentPushMessage.ContentSuccessfullyPushed()
                )
            )

            if (contentListener.isPushedListenerSet()) {
                L.d("Engage content pushed listener is set")
                val listener = contentListener
                L.v("Preparing EngagePushedContent")
                val contact: EngageContact? = parsedContent.contact
                val displayName = contact?.givenName
                // Version 2 numbers that PhoneNumberParser could not parse are kept as nulls in
                // aNumbers and are dropped here.
                val destinationNumbers = parsedContent.aNumbers.filterNotNull()
                val nbf = parsedContent.metadata.nbf
                val exp = parsedContent.metadata.exp
                // The contact image is set just below. imageData is turned into bytes and
                // Base64-decoded, and a missing contact or imageData leaves it null.
                val pushedContent = EngageApp.EngagePushedContent(
                    displayName,
                    destinationNumbers,
                    nbf,
                    exp
                )

                // Set the contact image in the pushedContent
                pushedContent.contactImage =
                    contact?.imageData?.toByteArray()?.let { Base64.decode(it, Base64.DEFAULT) }
                // The overlay renderer is reached only through reflection by class name. If that
                // class or its create method is absent, the exception lands in the catch below.
                try {

                    // Load templateParser into memory
                    val clazz = Class.forName("com.zaltevo.engage.overlay.TemplateParser")
                    // INSTANCE is read as a static field with a null receiver, so the class must
                    // expose a static INSTANCE field.
                    val field = clazz.getDeclaredField("INSTANCE")
                    field.isAccessible = true
                    val templateParser = field.get(null)

                    // Look up create()
                    val renderMethod = templateParser::class.java.getDeclaredMethod(
                        "create",
                        JSONObject::class.java,
                        Context::class.java,
                        DisplayMetrics::class.java,
                        Map::class.java,
                        Map::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    // Access is opened for both render calls and closed again after them. If a
                    // render throws, the close step is skipped.
                    renderMethod.isAccessible = true

                    // The large and small images come from two separate create calls on the same
                    // parsed content JSON, differing only in the final Boolean argument.
                    pushedContent.largeOverlayImage = renderOverlayImage(
                        renderMethod,
                        templateParser,
                        parsedContent.content,
                        context,
                        true
                    )
                    pushedContent.smallOverlayImage = renderOverlayImage(
                        renderMethod,
                        templateParser,
                        parsedContent.content,
                        context,
                        false
                    )

                    renderMethod.isAccessible = false

                } catch (e: Exception) {
                    // Any failure while rendering clears both images, so the listener gets either
                    // both images or neither, and it is still notified.
                    e.printStackTrace()
                    pushedContent.smallOverlayImage = null
                    pushedContent.largeOverlayImage = null
                }

                listener.notifyContentPushed(pushedContent)
            } else {
                L.d("Engage content pushed listener is NOT set. Skipping EngagePushedContent creation")
            }
        }

        // Runs on every path that passes validation and gets past parsing, whatever the save and
        // report outcomes.
        analytics.uploadImmediateEvents(context)
    }

    /**
     * Returns true if expired.
     */
    fun isExpired(params: Params): Boolean {
        // exp is in seconds. For example, 100 becomes 100000 ms and is compared with the
        // wall clock. An expiry exactly equal to now is not expired.
        val now: Long = System.currentTimeMillis()
        val exp = params.pushMessage.exp * 1000
        // Example: exp 100 gives 100000 ms. With now at 200000 the push is expired and this branch
        // returns true.
        if (exp < now) {
            L.w("Content Push received but it is already expired. Update your system date and time settings")
            analytics.stashImmediateEvent(
                TelemetryEvent(
                    tid = params.pushMessage.tid,
                    ctid = params.pushMessage.ctid,
                    event = Event.ContentPushMessage.ServerTimeInErrorDetected(),
                    message = "Content push received but it is already expired for cvid: ${params.pushMessage.cvid} - (exp: $exp - now: $now)"
                )
            )
            return true
        }

        return false
    }

    /**
     * Reports a failed download to the done URL: its HTTP status, or 500 when it had none (still
     * 200, or -1 from an unknown failure).
     */
    private fun notifyDownloadFailed(params: Params, metrics: DownloadGetCode, cvid: String) {
        if (metrics.code == HttpURLConnection.HTTP_OK || metrics.code < 0) {
            metrics.code = HttpURLConnection.HTTP_INTERNAL_ERROR
        }
        try {
            // Only called from execute after the jwt and doneUrl null checks, so these !!
            // operators hold.
            contentRepo.reportDownloadStatus(params.context, params.pushMessage.doneUrl!!, params.pushMessage.jwt!!, metrics.code.toString())
        } catch (e: EngageStatusException) {
            notifyServerPushStatus(e, params.context, params.pushMessage.tid ?: "", params.pushMessage.ctid ?: "", cvid)
        }
    }

    /**
     * Turns a failed status report into a telemetry event chosen by exception type. Only the
     * status-code case also cleans the content for the given cvid, matching the HTTP-error branch
     * of the download.
     */
    private fun notifyServerPushStatus(
        e: EngageStatusException,
        context: Context,
        tid: String,
        ctid: String,
        cvid: String
    ) {
        when (e) {
            is EngageStatusException.RequestTimeoutException -> {
                L.e("Timeout while notifying server of push status.", e)
                analytics.stashImmediateEvent(
                    TelemetryEvent(
                        tid = tid,
                        ctid = ctid,
                        event = Event.ContentPushMessage.ThirdPartyAppNotificationTimeout(),
                        message = ExceptionUtil.convertExceptionToString(e)
                    )
                )
            }
            is EngageStatusException.StatusCodeException -> {
                L.e("Failed to notify server of pull status. Server code: ${e.statusCode}.")
                analytics.stashImmediateEvent(
                    TelemetryEvent(
                        tid = tid,
                        ctid = ctid,
                        event = Event.ContentPushMessage.ContentDataThirdPartyNotificationFailedWithHttpError(),
                        message = "code: ${e.statusCode}, message: ${e.message}"
                    )
                )
                try {
                    cleanContentUseCase.execute(
                        CleanContentUseCase.CleanContentParams(
                            context = context,
                            cvid = cvid,
                            cleanReason = CleanReason.NetworkError
                        )
                    )
                } catch (error: Throwable) {
                    L.e(error)
                }
            }
            else -> {
                L.e("Failed to notify server of pull status.", e)
                analytics.stashImmediateEvent(
                    TelemetryEvent(
                        tid = tid,
                        ctid = ctid,
                        event = Event.Exception.FailedToNotifyServerOfPushedEngageMoment(),
                        message = e.message
                    )
                )
            }
        }
    }

    /**
     * isFirstTry is false only on the single rerun that execute starts itself. deliveryMethod is
     * used only as the message of the PushReceived event.
     */
    internal data class Params(
        val context: Context,
        val pushMessage: PushMessage.ContentMessage,
        val isFirstTry: Boolean = true,
        val deliveryMethod: String = "Firebase"
    )

    /**
     * A mutable holder, so that notifyDownloadFailed can change the code that execute later reads
     * and reports.
     */
    data class DownloadGetCode(
        var code: Int = HttpURLConnection.HTTP_OK
    )

    companion object {
        private fun isUnsupportedVersion(params: Params): Boolean {
            // Example: version 3 or -1 is rejected here. Version 0 passes this check.
            if (params.pushMessage.version > 2 || params.pushMessage.version < 0) {
                L.e("Unsupported content version: ${params.pushMessage.version}. Can't continue")
                return true
            }
            return false
        }

        @Throws(IllegalAccessException::class, NoSuchFieldException::class, InvocationTargetException::class)
        private fun renderOverlayImage(
            createMethod: Method,
            templateParser: Any,
            contentJson: JSONObject,
            context: Context,
            isLarge: Boolean
        ): ByteArray {
            // Calls create with a fresh DisplayMetrics, two empty HashMaps and the size flag. The
            // method and receiver come from the caller's reflection lookup.
            val templateInfo = createMethod.invoke(
                templateParser,
                contentJson,
                context,
                DisplayMetrics(),
                HashMap<Any, Any>(),
                HashMap<Any, Any>(),
                isLarge
            )
            // The returned object must declare a field named view that holds a View. Otherwise a
            // reflection or cast exception reaches the caller.
            val viewField = templateInfo::class.java.getDeclaredField("view")
            viewField.isAccessible = true
            val view = viewField.get(templateInfo) as View
            // If no view carries the tag overlay_image, the result is null and reading its
            // drawable throws. The same happens in the next steps when the drawable is not a
            // BitmapDrawable. Either way the caller clears both images.
            val overlayViewField = view.findViewWithTag<ImageView>("overlay_image")
            viewField.isAccessible = false
            val drawable = overlayViewField.drawable
            val bitmap = (drawable as BitmapDrawable).bitmap
            val stream = ByteArrayOutputStream()
            // JPEG at quality 100. The encoded bytes are written into the in-memory stream and
            // returned as they are.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            return stream.toByteArray()
        }

        /**
         * Parses the downloaded content according to the content version of the push message.
         *
         * Version 1:
         *  The downloaded data is the content JSON object; the calling number comes from the push message.
         *
         * Version 2:
         * {
         *     'version': <int>,
         *     'aNumbers': <string[]>
         *     'content': <JSON>
         * }
         **/
        private fun parseContentByVersion(
            version: Int,
            callingNumbers: String?,
            params: Params,
            content: String,
            metadata: EngageContentMetadata,
            variables: JSONObject
        ): EngageContent? {
            return when (version) {
                // The push message's callingNumber field is parsed into the single entry of
                // aNumbers. A null or empty parse result ends the flow with null.
                1 -> {
                    // Version 1 expects the incoming number from the push
                    val callingNumber = PhoneNumberParser.parse(callingNumbers, params.context)
                    if (callingNumber.isNullOrEmpty()) {
                        L.e(
                            "Calling number could not be parsed. May be in wrong format or empty. " +
                                    "Is empty?: ${callingNumber?.isEmpty()}"
                        )
                        return null
                    }
                    // A body that is no JSON object ends as null too, as for version 2.
                    val jsonObject = try {
                        JSONObject(content)
                    } catch (exception: JSONException) {
                        L.e("Can't parse response for version $version. Can't continue")
                        return null
                    }

                    EngageContent(
                        content = jsonObject,
                        metadata = metadata,
                        variables = variables,
                        aNumbers = listOf(callingNumber)
                    )
                }
                // Catching Throwable turns both EngageContentException and any other failure into
                // a null result.
                2 -> {
                    try {
                        // Kotlin's toByteArray encodes as UTF-8. parseVersion2Content decodes the
                        // bytes with ThreadHelper.UTF8.
                        val data = content.toByteArray()
                        parseVersion2Content(metadata, data, variables, params.context)
                    } catch (exception: Throwable) {
                        L.e("Can't parse response for version $version. Can't continue")
                        exception.printStackTrace()
                        null
                    }
                }
                else -> {
                    null
                }
            }
        }

        /**
         * Requires a JSON object with an int version of 2, an object named content and an array
         * named aNumbers. A missing field throws JSONException, which is wrapped as
         * EngageContentException.
         */
        @Throws(EngageContentException::class)
        private fun parseVersion2Content(
            metadata: EngageContentMetadata,
            content: ByteArray,
            variables: JSONObject,
            context: Context
        ): EngageContent {
            try {
                val jsonAsString = String(content, ThreadHelper.UTF8)
                val jsonObject = JSONObject(jsonAsString)
                // The body carries its own version field, which must be 2 regardless of the push
                // message's version.
                val schemaVersion = jsonObject.getInt("version")
                if (schemaVersion != 2) {
                    throw EngageContentException("Content is of a version not supported: $schemaVersion")
                }
                val jsonContent = jsonObject.getJSONObject("content")
                val aNumbersArray = jsonObject.getJSONArray("aNumbers")
                val aNumbers = ArrayList<String?>()
                // Each entry is parsed in order and kept even when the parser returns null.
                // Example: two numbers where only the second parses give the list null followed by
                // the parsed value.
                for (i in 0 until aNumbersArray.length()) {
                    val number = aNumbersArray.getString(i)
                    aNumbers.add(PhoneNumberParser.parse(number, context))
                }

                return EngageContent(
                    content = jsonContent,
                    metadata = metadata,
                    variables = variables,
                    aNumbers = aNumbers.toList()
                )
            } catch (e: JSONException) {
                throw EngageContentException("Json from the server was bad.", e)
            }
        }
    }
}
