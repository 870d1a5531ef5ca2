/*
 * Receives Firebase Cloud Messaging callbacks and passes them on to EngageApp. A push is handled
 * only when EngageApp recognises its data as an Engage message. If the push's delivered priority
 * differs from its original one, a throttling telemetry event is reported before the push is
 * forwarded, and forwarding also requires EngageApp to be initialized. Notices of deleted messages
 * are forwarded every time, and refreshed tokens only after initialization.
 */
package com.zaltevo.engage.firebase

import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.log.L
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.UUID

internal class FirebaseMessageService : FirebaseMessagingService() {

    override fun onDeletedMessages() {
        L.d("Received onDeletedMessage call by firebase")
        EngageApp.instance.onDeletedMessages()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        L.d("Received message")

        if (remoteMessage == null) {
            L.e("Firebase RemoteMessage is null")
        } else if (EngageApp.isEngageMessage(remoteMessage.data)) {
            // A mismatch between delivered and original priority means the push was throttled.
            if (remoteMessage.priority != remoteMessage.originalPriority) {
                // Skipped when FirebaseComponent has not set an analytics manager. The event gets
                // a random UUID, is stashed and is then uploaded at once, with this service passed
                // along.
                FirebaseTokenHelper.analytics?.also { analytics ->
                    val immediateEvent = TelemetryEvent(
                        UUID.randomUUID().toString(),
                        null,
                        Event.DeviceState.PushThrottled(),
                    )
                    analytics.stashImmediateEvent(immediateEvent)
                    analytics.uploadImmediateEvents(this)
                }
            }
            if (EngageApp.isInitialized()) {
                EngageApp.instance.handlePushMessage(remoteMessage.data)
            }
        }
    }

    override fun onNewToken(token: String) {
        L.d("Token Refreshed by firebase")
        if (token != null && EngageApp.isInitialized()) {
            EngageApp.instance.onCustomTokenRefreshed(token)
        }
    }
}
