/*
 * Base for caller-thread use cases; invoking an instance calls execute directly.
 */
package com.zaltevo.engage.core.domain.usecase

abstract class SyncUseCase<in Params, out Output> {
    abstract fun execute(params: Params): Output

    operator fun invoke(params: Params): Output {
        return execute(params)
    }
}
