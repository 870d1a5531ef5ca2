/*
 * Turns a push data map into a PushMessage variant chosen by its cyd.type value: a challenge, a
 * content push in one of two versions, or an unknown marker. For content pushes, the validity
 * window is set in epoch seconds, with defaults for missing or bad values. The version number
 * comes from the type. Every entry whose key starts with $ or # is gathered into a JSONObject, and
 * the other listed fields are copied as they are, possibly null.
 */
package com.zaltevo.engage.core.domain.usecase

import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.util.log.L
import org.json.JSONException
import org.json.JSONObject

class PushMessageActionUseCase : SyncUseCase<Map<String, String>, PushMessage>() {
    private val KEY_JWT = "jwt"
    private val KEY_GET_URL = "getUrl"
    private val KEY_DONEURL = "doneUrl"
    private val KEY_CALLING_NUMBER = "callingNumber"
    private val KEY_ID = "cyd.id"
    private val KEY_CID = "cyd.cid"
    private val KEY_NBF = "cyd.nbf"
    private val KEY_EXP = "cyd.exp"
    private val KEY_SPID = "cyd.spid"
    private val KEY_CVID = "cyd.cvid"
    private val KEY_KEEP = "cyd.keep"
    private val KEY_TYPE = "cyd.type"
    private val KEY_CHALLENGE_CODE = "cyd.challenge_code"
    private val KEY_CHALLENGE_VERSION = "cyd.challenge_version"

    private val typeContentV1 = "content"
    private val typeContentV2 = "content2"
    private val typeChallenge = "challenge"

    /**
     * The branches are tried in order on the raw string; a missing type gives null and falls
     * through to UnknownMessage.
     */
    override fun execute(params: Map<String, String>) = when {
        params[KEY_TYPE] == typeChallenge -> mapChallengePush(params)
        params[KEY_TYPE] == typeContentV1 || params[KEY_TYPE] == typeContentV2 -> mapContentPush(params)
        else -> {
            L.i("push type is ${params[KEY_TYPE]}; cannot handle this message")
            PushMessage.UnknownMessage(params[KEY_TYPE])
        }
    }

    private fun mapChallengePush(params: Map<String, String>) = PushMessage.ChallengeMessage(
        params[KEY_TYPE],
        params[KEY_CHALLENGE_VERSION],
        params[KEY_CHALLENGE_CODE]
    )

    private fun mapContentPush(push: Map<String, String>): PushMessage.ContentMessage {
        // Times are in seconds, so the milliseconds are divided by 1000.
        val now = System.currentTimeMillis() / 1000
        val nbf = getLongInSeconds(push[KEY_NBF], now) // if no nbf, set to now
        // Example: with nbf 1000 and no exp, exp becomes 1000 + 86400 = 87400, one day later. The
        // default is based on nbf after nbf's own default has been applied.
        val exp = getLongInSeconds(push[KEY_EXP], nbf + 86400) // if no exp, set to nbf+24 hrs
        // Only content and content2 reach this method, so anything other than content here is
        // content2.
        val version = if (push[KEY_TYPE] == typeContentV1) 1 else 2

        val variables = JSONObject()
        try {
            // Keys such as "$name" or "#code" are copied. A JSONException ends the loop at the
            // failing entry and keeps the entries added before it.
            push.filterKeys { it.startsWith("$") || it.startsWith("#") }
                .forEach { variables.put(it.key, it.value) }
        } catch (e: JSONException) {
            L.e("Encountered error sorting out the custom and system variables.", e)
        }

        // keep is true only for the exact string "true"; the other fields are passed through and
        // may be null.
        return PushMessage.ContentMessage(
            push[KEY_TYPE],
            push[KEY_JWT],
            push[KEY_GET_URL],
            push[KEY_DONEURL],
            push[KEY_CALLING_NUMBER],
            push[KEY_ID],
            push[KEY_CID],
            push[KEY_CVID],
            push[KEY_SPID],
            "true" == push[KEY_KEEP],
            nbf,
            exp,
            variables,
            version
        )
    }

    /**
     * Null or empty strings give the default. A non-numeric value such as "abc" throws in toLong,
     * is caught, and also gives the default.
     */
    private fun getLongInSeconds(stringValue: String?, defaultValue: Long): Long {
        return try {
            stringValue?.let { if (it.isNotEmpty()) stringValue.toLong() else defaultValue }
                ?: defaultValue
        } catch (e: Throwable) {
            // can't do anything with this, ignore...
            defaultValue
        }
    }
}
