/*
 * Declares an empty internal interface that carries no members or behaviour.
 */
package com.zaltevo.engage.core.domain.repo

internal interface IContentRepo
