/*
 * Turns a push message's string map into a PushMessage chosen by the cyd.type value. challenge
 * gives an ActionMessage with the challenge version and code. content and content2 give a
 * ContentMessage with validity times in seconds and the content variables, and on-demand-clean
 * gives a DataMessage. Any other cyd.type falls back to the top-level type key, yielding a
 * DataMessage for on-demand-clean and otherwise an EmptyMessage.
 */
package com.zaltevo.engage.core.domain.usecase

import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.util.log.L
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.annotation.Single

/*
 Converts the raw push message data map into a typed structure
 */
@Single(binds = [ParsePushMessageUseCase::class])
class ParsePushMessageUseCase : SyncUseCase<Map<String, String>, PushMessage?>() {
    /**
     * Each property holds a key that is looked up in the incoming map, and the cyd. prefixed ones
     * carry the message metadata.
     */
    val jwtKey             = "jwt"
    val getUrlKey          = "getUrl"
    val doneUrlKey         = "doneUrl"
    val callingNumberKey   = "callingNumber"

    val cydIdKey         = "cyd.id"
    val cydCidKey        = "cyd.cid"
    val cydNbfKey        = "cyd.nbf"
    val cydExpKey        = "cyd.exp"
    val cydSpidKey       = "cyd.spid"
    val cydCvidKey       = "cyd.cvid"
    val cydKeepKey       = "cyd.keep"
    val cydTypeKey       = "cyd.type"
    val cydChallengeCodeKey = "cyd.challenge_code"
    val cydChallengeVersionKey = "cyd.challenge_version"

    val typeKey            = "type"
    val trackingIdKey      = "trackingId"
    val programIdKey       = "programId"

    val contentKey         = "content"
    val content2Key        = "content2"

    val onDemandCleanKey   = "on-demand-clean"
    val challengeKey       = "challenge"

    override fun execute(params: Map<String, String>): PushMessage? {
        return parsePushMessage(params)
    }

    fun parsePushMessage(data: Map<String, String>): PushMessage? {
        return when (data[cydTypeKey]){
            challengeKey -> {
                PushMessage.ActionMessage(
                    data[cydTypeKey],
                    data[cydChallengeVersionKey],
                    data[cydChallengeCodeKey]
                )
            }
            contentKey, content2Key -> {
                // This is in seconds since the epoch. nbf stays at now when cyd.nbf is missing,
                // empty or not a valid Long.
                val now = System.currentTimeMillis() / 1000
                var nbf = now
                data[cydNbfKey]?.let {
                    try {
                        if (it.isNotEmpty()) nbf = it.toLong()
                    } catch (e: Throwable) {
                        // ignore invalid value.
                    }
                }

                // The default expiry is taken from the parsed nbf, so a cyd.nbf of 1000 with no
                // cyd.exp gives an exp of 87400. A given cyd.exp is used as is, with no check
                // against nbf.
                var exp = nbf + 86400 /* 1 day */
                data[cydExpKey]?.let {
                    try {
                        if (it.isNotEmpty()) exp = it.toLong()
                    } catch (e: Throwable) {
                        // ignore invalid value.
                    }
                }

                // content maps to version 1 and content2 to version 2.
                val contentVersion = if (data[cydTypeKey] == contentKey) 1 else 2

                // keys that begin with '#' or '$' are content variables; keep their values as given.
                val contentVars = JSONObject()
                // A JSONException stops the loop but keeps the variables already added.
                try {
                    data.forEach { (key, value) ->
                        if (key.startsWith("$") || key.startsWith("#")) {
                            contentVars.put(key, value)
                        }
                    }
                } catch (e: JSONException) {
                    L.e("Encountered error sorting out the custom and system variables.", e)
                }

                // keep is true only for the exact string true, so True or 1 yield false.
                PushMessage.ContentMessage(
                    data[cydTypeKey],
                    data[jwtKey],
                    data[getUrlKey],
                    data[doneUrlKey],
                    data[callingNumberKey],
                    data[cydIdKey],
                    data[cydCidKey],
                    data[cydCvidKey],
                    data[cydSpidKey],
                    "true" == data[cydKeepKey],
                    nbf,
                    exp,
                    contentVars,
                    contentVersion
                )
            }
            onDemandCleanKey -> { // an on-demand-clean message may carry its type only in 'cyd.type'
                PushMessage.DataMessage(
                    data[cydTypeKey],
                    data[cydIdKey],
                    data[trackingIdKey],
                    data[programIdKey]
                )
            }
            else -> {
                // Covers maps whose cyd.type is absent or different but whose plain type key is
                // on-demand-clean. The equals call on a nullable value gives false when type is
                // missing.
                if (data[typeKey].equals(onDemandCleanKey)) {
                    PushMessage.DataMessage(
                        data[cydTypeKey],
                        data[cydIdKey],
                        data[trackingIdKey],
                        data[programIdKey]
                    )
                } else {
                    // The EmptyMessage keeps the unrecognised cyd.type, which may be null.
                    L.i("push type is ${data[cydTypeKey]}; cannot handle this message")
                    PushMessage.EmptyMessage(data[cydTypeKey])
                }
            }
        }
    }
}
