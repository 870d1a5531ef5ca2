/*
 * Base for use cases whose buildUseCase work can run on the caller's thread through execute or
 * executeSync, or on the given executor through executeAsync or executeTask. An optional listener
 * gets the result through postExecutor, which defaults to a MainThreadExecutor.
 */
package com.zaltevo.engage.core.domain.usecase

import java.util.concurrent.Executor

abstract class SyncOrAsyncUseCase<in Params, Output>(
    private val executor: Executor,
    private val postExecutor: Executor = MainThreadExecutor()
) {

    protected abstract fun buildUseCase(params: Params): Output

    fun executeSync(params: Params) : Output {
        return buildUseCase(params)
    }

    fun execute(params: Params): Output = executeSync(params)

    /**
     * The callback-first form the newer callers use; executeTask runs without a callback.
     */
    fun executeAsync(listener: ((Output) -> Unit)?, params: Params) = executeAsync(params, listener)

    fun executeTask(params: Params) = executeAsync(params)

    fun executeAsync(params: Params, listener: ((Output) -> Unit)? = null) {
        executor.execute {
            val result = buildUseCase(params)
            // With no listener the result is dropped.
            listener?.let { postExecutor.execute { it.invoke(result) } }
        }
    }
}
