/*
 * Logs that the SDK has entered restricted mode, using the exception's message as the reason. When
 * the cause is a multi-config exception, it also logs a warning with that exception's comparison
 * of the configs. The use case is built with ThreadHelper's worker executor.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import android.util.Log
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.util.ThreadHelper
import com.zaltevo.engage.core.util.exception.EngageConfigMultipleConfigsFoundException
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent

@Single(binds = [RestrictedStartupUseCase::class])
internal class RestrictedStartupUseCase(private val analyticsManager: IAnalyticsManager) : UseCase<Any?, Unit>(ThreadHelper.workerExecutor()), KoinComponent {
    override fun execute(params: Any?) {
        // Params are typed Any?, so the cast is needed. Passing anything other than a Params
        // instance throws a ClassCastException here.
        reportRestrictedMode(params as Params)
    }

    companion object {
        private fun reportRestrictedMode(params: Params) {
            Log.e("EngageSdk", "ERROR: Engage SDK placed into restricted mode. | REASON: ${params.exception.message}")
            if (params.exception is EngageConfigMultipleConfigsFoundException) {
                val errorMessage = params.exception.configsComparisonMessage
                Log.w("EngageSdk", "Engage SDK placed into restricted mode due to Multi-Config Exception. | $errorMessage")
            }
        }
    }

    data class Params(val context: Context, val exception: Exception)
}
