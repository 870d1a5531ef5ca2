/*
 * Runs registrations one at a time. The head of a shared queue is the registration in flight, and
 * each success or failure callback removes it and starts the next.
 */
package com.zaltevo.engage.core.challenge

import com.zaltevo.engage.core.util.log.L

import java.util.ArrayDeque
import java.util.Queue

class RegistrationManagerAuto(private val challenge: IChallenge) : IRegistrationManager {

    class RegistrationBundle(val number: String, val handler: EngageRegistrationHandler)

    override fun register(number: String, handler: EngageRegistrationHandler) {
        /**
         * Only the last four digits of the number are logged.
         */
        L.d("Adding number (XXX${number.takeLast(4)}) to registration queue")
        /**
         * An empty queue means nothing is running, so the new entry starts at once; for example,
         * registering A then B starts A and leaves the queue as [A, B].
         */
        if (!queue.any()) {
            queue.add(RegistrationBundle(number, handler))
            L.d("Starting challenge immediately after adding it to the queue")
            challenge.startChallenge(number, handler)
        } else {
            L.d(
                "Queue is not empty, will wait for the current challenge to be completed"
            )
            queue.add(RegistrationBundle(number, handler))
        }
    }

    override fun onRegistrationSuccess() {
        processNextRegistration()
    }

    override fun onRegistrationFailed() {
        processNextRegistration()
    }

    /**
     * Poll drops the finished head, then peek starts the next entry without removing it, so that
     * entry becomes the one in flight; after A succeeds, B starts and the queue is [B].
     */
    private fun processNextRegistration() {
        queue.poll()
        queue.peek()?.also {
            L.d("Starting the next registration for number (XXX${it.number.takeLast(4)}) in queue")
            challenge.startChallenge(it.number, it.handler)
        } ?: also { L.d("Queue is empty now. No more registration") }
    }

    override fun completeRegistration(code: String) {
        L.d("Finishing the queue.peek registration")
        // A code is forwarded only while some registration is queued.
        if (queue.any()) {
            challenge.endWithCode(code)
        } else {
            L.d("But the queue is empty...")
        }
    }

    companion object {
        private var inst: RegistrationManagerAuto? = null
        /**
         * Lives in the companion, so every instance shares it; 3 is only the initial capacity, and
         * the deque grows as needed.
         */
        internal val queue: Queue<RegistrationBundle> = ArrayDeque(3)

        /**
         * The challenge from the first call is kept, and later arguments are ignored.
         */
        fun getInstance(challenge: IChallenge): RegistrationManagerAuto {
            if (inst == null) {
                inst = RegistrationManagerAuto(challenge)
            }
            return inst!!
        }
    }
}
