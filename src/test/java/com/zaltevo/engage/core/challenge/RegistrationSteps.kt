package com.zaltevo.engage.core.challenge

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.zaltevo.engage.android.LocalServers
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.EngageDebugUtil
import com.zaltevo.engage.core.SdkTestSupport
import java.util.concurrent.CopyOnWriteArrayList

/** Records the registration callbacks in the order the SDK makes them. */
class RecordingRegistrationHandler : EngageRegistrationHandler {
    val calls = CopyOnWriteArrayList<String>()

    override fun onInitializationSuccess(userNumber: String?) { calls += "initialized $userNumber" }

    override fun onRegistrationSuccess(userNumber: String) { calls += "registered $userNumber" }

    override fun onRegistrationFailure(userNumber: String?, error: EngageRegistrationError) {
        calls += "failed $userNumber $error"
    }

    /** The calls once there are [count] of them (or the time is up). */
    fun await(count: Int): List<String> {
        SdkTestSupport.await { calls.size >= count }
        return calls.toList()
    }
}

/** The steps a host app and its user take to register numbers. */
object RegistrationSteps {
    /** The SDK started as the host starts it, with [type] set as its challenge type beforehand. */
    fun startWith(type: String) {
        ImmediateChallenge.instance = null
        EngageDebugUtil.setVerificationType(SdkTestSupport.context, type)
        SdkTestSupport.start()
    }

    /** Registers [number] by an SMS challenge, typing the code the server sent as the user does. */
    fun registerBySms(number: String) {
        val handler = RecordingRegistrationHandler()
        EngageApp.instance.register(number, handler)
        handler.await(1)
        EngageSmsRegistration.completeWithCode(LocalServers.engage.lastCodeSentTo(number)!!)
        check(handler.await(2).last() == "registered $number") { handler.calls }
    }

    /**
     * The push token that FCM issued to the SDK's Firebase app, kept where FCM keeps it on the
     * device, so the app's token request answers it (no Google service runs here).
     */
    fun issueFcmToken(token: String) {
        val app = FirebaseApp.getInstance("libcyd")
        val messagingClass = FirebaseMessaging::class.java
        val messaging = app.get(messagingClass)
        fun call(target: Any?, owner: Class<*>, name: String, vararg args: Any?) = owner.declaredMethods
            .first { it.name == name && it.parameterCount == args.size }
            .apply { isAccessible = true }.invoke(target, *args)
        call(null, messagingClass, "clearStoreForTest")
        val store = call(null, messagingClass, "getStore", SdkTestSupport.context as Context)!!
        val metadata = messagingClass.getDeclaredField("metadata").apply { isAccessible = true }.get(messaging)
        call(
            store, store.javaClass, "saveToken",
            call(messaging, messagingClass, "getSubtype"),
            call(null, metadata.javaClass, "getDefaultSenderId", app),
            token,
            call(metadata, metadata.javaClass, "getAppVersionCode"),
        )
    }
}
