/*
 * Declares a Context use case whose execute throws NullPointerException rather than returning
 * output.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context

class PlaceholderUseCase : UseCase<Context, Any?> {
    protected constructor() : super(null)

    public override fun execute(params: Context): Any? {
        throw NullPointerException()
    }
}
