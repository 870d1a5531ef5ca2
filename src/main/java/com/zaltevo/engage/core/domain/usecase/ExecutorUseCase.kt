/*
 * Runs a use case's execute on a background executor and hands the result to an optional callback
 * through a second executor. executeAsync queues runTask on executor, and runTask calls execute
 * and then, only when a callback was given, queues invokeCallback on postExecutor. The
 * one-argument constructor supplies a MainThreadExecutor instance as postExecutor.
 */
package com.zaltevo.engage.core.domain.usecase

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

abstract class ExecutorUseCase<Params, Output>(
    executor: ExecutorService,
    postExecutor: Executor
) {
    val executor: Executor = executor
    val postExecutor: Executor = postExecutor

    constructor(executor: ExecutorService) : this(executor, MainThreadExecutor())

    abstract fun execute(params: Params): Output

    /**
     * Runs the use case on [executor] and hands the result to [callback] on [postExecutor].
     */
    fun executeAsync(callback: Function1<Output, *>? = null, params: Params) {
        this.executor.execute(Runnable { runTask(this, params, callback) })
    }

    companion object {
        private fun <Params, Output> runTask(
            task: ExecutorUseCase<Params, Output>,
            params: Params,
            callback: Function1<Output, *>?
        ) {
            // An exception thrown here escapes on the executor thread, and the callback is then
            // never queued.
            val resultOut = task.execute(params)
            if (callback != null) {
                task.postExecutor.execute(Runnable { invokeCallback(callback, resultOut) })
            }
        }

        private fun <Output> invokeCallback(callback: Function1<Output, *>, output: Output) {
            callback.invoke(output)
        }
    }
}
