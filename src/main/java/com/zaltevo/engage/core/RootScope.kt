/*
 * Lets any KoinComponent reach its root scope through RootScopes.rootScopeOf.
 */
package com.zaltevo.engage.core

import org.koin.core.component.KoinComponent
import org.koin.core.scope.Scope

fun KoinComponent.rootScope(): Scope = RootScopes.rootScopeOf(this)
