/*
 * This is the entry point for outgoing SDK requests. createConnection logs the call and picks one
 * connection class for each ConnectionType; that class's constructor performs the whole request
 * and reports back through the given callbacks. The companion object also builds every service URL
 * by adding a fixed path to the configured endpoint, which it reads again on each access.
 */
package com.zaltevo.engage.core.service.network

import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.util.log.L
import java.io.IOException
import java.net.SocketTimeoutException
import java.nio.charset.Charset

class NetworkConnectionFactory private constructor() {
    enum class ConnectionType {
        PUSH_MESSAGE,
        ANALYTICS,
        REFRESH_API,
        REFRESH_TOKEN,
        CHALLENGE,
        COMMANDS,
        UNDELIVERED_CONTENT
    }

    /**
     * The enum names also serve as HTTP method strings, because each connection assigns
     * connectionMethod.name to requestMethod; for example, POST sends "POST".
     */
    enum class ConnectionMethod {
        GET,
        PUT,
        POST
    }

    companion object {

        @Throws(SocketTimeoutException::class, IOException::class)
        fun createConnection(connectionType: ConnectionType, connectionMethod: ConnectionMethod, url: String, apiKey: String?, withPayload: ByteArray?, onSuccess: (IConnectionSuccessResponse) -> Unit, onFailure: (IConnectionFailureResponse) -> Unit) {
            L.d(connectionMethod.name + " - " + connectionType.name + " - " + url, true)
            // the key itself is never written to the log
            L.d("api Key: ${if (apiKey != null) "<hidden>" else null}", true)
            // The payload is logged after decoding with the platform default charset, not a fixed
            // one.
            L.d("payload:\n${withPayload?.toString(Charset.defaultCharset())}", true)

            // Nothing is returned or kept: constructing the object sends the request, so callers
            // learn the result only through onSuccess or onFailure.
            when(connectionType) {
                ConnectionType.PUSH_MESSAGE -> PushMessageHandlerConnection(connectionMethod, url, apiKey, withPayload, onSuccess, onFailure)
                ConnectionType.ANALYTICS -> TelemetryConnection(connectionMethod, url, apiKey, withPayload, onSuccess, onFailure)
                ConnectionType.REFRESH_API -> RefreshApiKeyConnection(connectionMethod, url, apiKey, withPayload, onSuccess, onFailure)
                ConnectionType.REFRESH_TOKEN -> RefreshTokenHandlerConnection(connectionMethod, url, apiKey, withPayload, onSuccess, onFailure)
                ConnectionType.CHALLENGE -> ChallengeConnection(connectionMethod, url, apiKey, withPayload, onSuccess, onFailure)
                ConnectionType.COMMANDS -> CommandsConnection(connectionMethod, url, apiKey, withPayload, onSuccess, onFailure)
                ConnectionType.UNDELIVERED_CONTENT -> UndeliveredContentConnection(connectionMethod, url, apiKey, withPayload, onSuccess, onFailure)
            }

        }

        /**
         * This is null when no config is loaded. The getters below then use Kotlin's nullable
         * String plus, which writes null as the text "null", so analyticsUrl becomes
         * "null/tel/v1/add".
         */
        private val Endpoint: String?
            get() = ServiceLocator.engageConfig.getEngageConfig()?.endpoint

        /**
         * Each getter reads the endpoint again, so a changed config takes effect on the next
         * access without rebuilding anything.
         */
        val analyticsUrl: String
            get() = Endpoint + "/tel/v1/add"

        val refreshApiUrl: String
            get() = Endpoint + "/jwt/v1/refreshhandsetkey"

        val refreshTokenUrl:String
            get() = Endpoint + "/tokens/v1"

        val pinInitUrl: String
            get() = Endpoint + "/challenge/v1/initiate/pin"

        val pinCompleteUrl: String
            get() = Endpoint + "/challenge/v1/verify/pin"

        val pushInitUrl: String
            get() = Endpoint + "/challenge/v1/initiate/push"

        val pushCompleteUrl: String
            get() = Endpoint + "/challenge/v1/verify/push"

        val smsInitUrl: String
            get() = Endpoint + "/challenge/v1/initiate/sms"

        val smsCompleteUrl: String
            get() = Endpoint + "/challenge/v1/verify/sms"

        val commandsUrl: String
            get() = Endpoint + "/tel/v2/commands"

        val undeliveredContentUrl: String
            get() = Endpoint + "/tel/v2/undeliveredContent"

    }
}
