package com.zaltevo.engage.core.domain.usecase

// Adapts the use case's execute function, called without a callback, to a plain function.
internal class ExecuteAdapter(private val useCase: ContentPushUseCase) :
    (ContentPushUseCase.Params) -> Unit {
    /**
     * Lets the use case be passed wherever a function taking Params and returning Unit is
     * expected.
     */
    override fun invoke(params: ContentPushUseCase.Params) {
        useCase.execute(params)
    }
}
