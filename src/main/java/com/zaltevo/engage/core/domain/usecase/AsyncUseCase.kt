package com.zaltevo.engage.core.domain.usecase

import java.util.concurrent.Executor

/**
 * An Async UseCase always runs on a background thread.
 * The result can be either processed on a background thread, or
 * by default on the main thread
 */
abstract class AsyncUseCase<in Params, out Output>
    constructor(private val executor: Executor,
                private val postExecutor: Executor = MainThreadExecutor()) {

    /**
     * The lock covers only handing the task to the executor. buildUseCase itself runs later on
     * that executor and is not synchronized.
     */
    @Synchronized
    fun execute(params: Params, listener: ((Output) -> Unit)? = null) {
        executor.execute {
            val result = buildUseCase(params)

            // Without a listener the work still runs and its result is dropped.
            if (listener != null) {
                postExecutor.execute {
                    listener(result)
                }
            }
        }
    }

    /**
     * The callback-first form the newer callers use.
     */
    fun executeAsync(listener: ((Output) -> Unit)?, params: Params) = execute(params, listener)

    protected abstract fun buildUseCase(params: Params): Output
}
