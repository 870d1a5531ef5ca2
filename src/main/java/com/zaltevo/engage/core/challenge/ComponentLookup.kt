/*
 * Resolves a new ChallengeUiController lookup on each invocation, using the component's own scope
 * when it has one and the root scope otherwise.
 */
package com.zaltevo.engage.core.challenge

import com.zaltevo.engage.core.rootScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class ComponentLookup(
    private val component: KoinComponent
) : Function0<ChallengeUiController> {

    override fun invoke(): ChallengeUiController {

        return if (component is KoinScopeComponent) {
            component.scope.get()
        } else {
            component.rootScope().get()
        }
    }
}
