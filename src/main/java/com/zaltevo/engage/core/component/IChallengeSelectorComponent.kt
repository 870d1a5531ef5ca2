/*
 * Component that reports whether the challenge selector is switched on.
 */
package com.zaltevo.engage.core.component

interface IChallengeSelectorComponent {
    fun isChallengeSelectorEnabled(): Boolean
}
