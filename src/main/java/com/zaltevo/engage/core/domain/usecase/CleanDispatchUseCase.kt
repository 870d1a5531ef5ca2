/*
 * Routes one clean request to one of two use cases based on the DeliveryMethod subtype.
 * SdkDelivery sends its aNumber to ManualCleanUseCase, and FirebaseDelivery sends its push data
 * message to CleanPushUseCase; each passes its label as the delivery method string.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.model.PushMessage
import com.zaltevo.engage.core.util.ThreadHelper
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent

/**
 * This class is used to dispatch clean calls.
 * It decides, from the delivery method, whether the manual clean or the push clean should be invoked.
 */
@Single(binds = [CleanDispatchUseCase::class])
class CleanDispatchUseCase(
    val cleanPushUseCase: CleanPushUseCase,
    val manualCleanUseCase: ManualCleanUseCase
) : UseCase<CleanDispatchUseCase.DispatchParams, Unit>(ThreadHelper.executor), KoinComponent {

    override fun execute(params: DispatchParams) {
        // Each DeliveryMethod subtype needs its own branch here.
        when (params.deliveryMethod) {
            is DeliveryMethod.SdkDelivery -> {
                manualCleanUseCase.execute(
                    ManualCleanUseCase.CleanParams(
                        context = params.context,
                        aNumber = params.deliveryMethod.aNumber,
                        deliveryMethod = params.deliveryMethod.label
                    )
                )
            }

            is DeliveryMethod.FirebaseDelivery -> {
                cleanPushUseCase.execute(
                    CleanPushUseCase.Params(
                        context = params.context,
                        pushMessage = params.deliveryMethod.pushMessage,
                        deliveryMethod = params.deliveryMethod.label
                    )
                )
            }
        }
    }

    data class DispatchParams(
        val context: Context,
        val deliveryMethod: DeliveryMethod
    )

    /**
     * label is fixed per subtype as "SDK" or "Firebase"; for FirebaseDelivery it becomes the
     * delivery method on the first telemetry event stashed by CleanPushUseCase.
     */
    sealed class DeliveryMethod(val label: String) {
        class SdkDelivery(val aNumber: String) : DeliveryMethod(label = "SDK")
        class FirebaseDelivery(val pushMessage: PushMessage.DataMessage) :
            DeliveryMethod(label = "Firebase")
    }
}
