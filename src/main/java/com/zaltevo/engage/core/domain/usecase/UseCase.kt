package com.zaltevo.engage.core.domain.usecase

import java.util.concurrent.Executor

/**
 * Base of the use cases: [execute] does the work on the caller's thread; [executeAsync] runs it
 * on [executor] and hands the result to the callback on [postExecutor] (the main thread).
 */
abstract class UseCase<Params, Output>(
    private val executor: Executor?,
    private val postExecutor: Executor = MainThreadExecutor()
) {
    abstract fun execute(params: Params): Output

    operator fun invoke(params: Params): Output = execute(params)

    fun executeAsync(callback: ((Output) -> Unit)? = null, params: Params) {
        checkNotNull(executor) { "This use case has no executor" }.execute {
            val result = execute(params)
            if (callback != null) {
                postExecutor.execute { callback(result) }
            }
        }
    }

    fun executeTask(params: Params) = executeAsync(null, params)

    companion object {
        fun <Params, Output> executeTask(useCase: UseCase<Params, Output>, params: Params) =
            useCase.executeAsync(null, params)
    }
}
