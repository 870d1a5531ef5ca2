/*
 * Fetches pending commands with a blocking GET, optionally filtered by push token and authorized
 * with a Bearer API key. The success callback parses the commands array and turns each name into a
 * Command, logging and skipping names it does not recognize. Because the client is synchronous,
 * the list is filled when getCommands returns. An HTTP failure is thrown from the callback as
 * EngageError.FailedResponse.
 */
package com.zaltevo.engage.core.service.network.source

import com.zaltevo.engage.core.domain.model.Command
import com.zaltevo.engage.core.domain.model.EngageError
import com.zaltevo.engage.core.repo.ICommandsNetwork
import com.zaltevo.engage.core.service.network.NetworkConnection
import com.zaltevo.engage.core.util.log.L
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.SyncHttpClient
import cz.msebera.android.httpclient.Header
import java.util.ArrayList
import java.util.Locale
import org.json.JSONObject

internal class CommandsNetworkImpl: Client(), ICommandsNetwork {
    override fun getCommands(pushToken: String?, apiKey: String?): List<Command> {
        // For example, pushToken "abc" gives commandsUrl + "?pushToken=abc", and null gives the
        // bare commandsUrl.
        val url = NetworkConnection.commandsUrl + (if (pushToken == null) "" else "?pushToken=$pushToken")
        val commandRefs = ArrayList<Command>()
        SyncHttpClient().run {
            isLoggingEnabled = false
            addHeader(Client.CONTENT_TYPE, Client.APP_JSON)
            apiKey?.let {
                addHeader(Client.AUTH, getBearer(it))
            }
            prepareLooper()
            get(url, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?) {
                    val jsonStr = toStringOrNull(responseBody)
                    L.d(jsonStr, important = true)
                    val json = JSONObject(jsonStr)
                    L.v(json.toString(4), important = true)
                    json.getJSONArray("commands").run {
                        for (i in 0 until length()) {
                            try {
                                // An unknown name throws from getCommandFromName and is logged, so
                                // ["refreshToken","foo"] yields only RefreshToken; a parse error
                                // on the body or a missing commands array is not caught here.
                                commandRefs.add(getCommandFromName(getString(i)))
                            } catch (err: EngageError) {
                                /** The only recoverable exception below */
                                L.e(err.message)
                            }
                        }
                    }
                }

                // The message prefers the exception message, then the body decoded as text, then
                // "no message".
                override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                    throw EngageError.FailedResponse(
                        error?.message ?: responseBody?.let { String(it) } ?: "no message",
                        code = statusCode)
                }
            })
        }
        return commandRefs
    }

    /**
     * Get [Command] from command name string. Ignores the case.
     * @exception EngageError.OtherError Command name not recognized
     */
    @Throws(EngageError::class)
    private fun getCommandFromName(commandName: String): Command {
        // Lowercasing makes matching case-insensitive, e.g. "GetRemoteConfig" maps to
        // Command.RemoteConfig.
        return when(commandName.lowercase(Locale.getDefault())) {
            "getremoteconfig" -> Command.RemoteConfig
            "getundeliveredcontent" -> Command.UndeliveredContent
            "refreshtoken" -> Command.RefreshToken
            else -> throw EngageError.OtherError("Unknown command: $commandName")
        }
    }
}
