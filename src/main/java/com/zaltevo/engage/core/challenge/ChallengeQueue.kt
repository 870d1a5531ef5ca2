package com.zaltevo.engage.core.challenge

import android.content.Context
import com.zaltevo.engage.core.di.ServiceLocator
import com.zaltevo.engage.core.util.log.L
import java.util.ArrayDeque
import java.util.Queue
import org.koin.core.annotation.Single

/**
 * Runs registration challenges one at a time, in the order they were requested.
 *
 * The ChallengeQueue waits for the current challenge to end with either:
 *
 * [ChallengeUiController.onSuccess]
 * [ChallengeUiController.onFailure]
 *
 * Once the current challenge ends the next one in the queue is started.
 */
@Single
internal class ChallengeQueue(
    private val challenge: IChallenge
) : ChallengeUiController {

    @Synchronized
    override fun onChallengeStart(number: String, handler: EngageRegistrationHandler) {
        // Only the last four digits of the number go to the log.
        L.d("Adding number (XXX${number.takeLast(4)}) to registration queue")
        // The head of the queue is the challenge currently running and stays there until onSuccess
        // or onFailure, so an empty queue means nothing is running.
        if (queue.isEmpty()) {
            queue.add(QueuedRegistration(number, handler))
            L.d("Starting challenge immediately after adding it to the queue")
            challenge.startChallenge(number, handler)
        } else {
            L.d(
                "Queue is not empty, will wait for the current " +
                    "challenge to be completed"
            )
            queue.add(QueuedRegistration(number, handler))
        }
    }

    @Synchronized
    override fun onCodeReceived(code: String) {
        L.d("Finishing the queue.peek registration")
        // A code is forwarded only while some challenge is in progress; otherwise it is dropped.
        if (!queue.isEmpty()) {
            challenge.endWithCode(code)
        } else {
            L.d("But the queue is empty...")
        }
    }

    override fun onSuccess() {
        startNextChallenge()
    }

    override fun onFailure() {
        startNextChallenge()
    }

    @Synchronized
    private fun startNextChallenge() {
        // Removes the finished head; on an empty queue poll returns null without throwing.
        queue.poll()
        val nextToRegister = queue.peek()
        if (nextToRegister != null) {
            L.d(
                "Starting the next registration " +
                    "for number (XXX${nextToRegister.number.takeLast(4)}) in queue"
            )
            challenge.startChallenge(nextToRegister.number, nextToRegister.handler)
        } else {
            L.d("Queue is empty now. No more registration")
        }
    }

    private class QueuedRegistration(
        val number: String,
        val handler: EngageRegistrationHandler
    )

    companion object {
        var instance: ChallengeQueue? = null
        /**
         * Lives in the companion, so every ChallengeQueue instance shares one queue; 3 is only the
         * initial capacity and ArrayDeque grows past it.
         */
        private val queue: Queue<QueuedRegistration> = ArrayDeque(3)

        /**
         * The push token sent with a PIN challenge: the Firebase component's token, or the stored
         * token when there is no Firebase component.
         */
        fun resolveDeviceKey(context: Context): String? =
            ServiceLocator.getTokenRepo().getFirebaseToken(context)
    }
}
