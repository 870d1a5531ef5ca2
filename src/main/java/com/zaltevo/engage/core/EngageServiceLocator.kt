package com.zaltevo.engage.core

import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.util.EngageUtils
import kotlin.Lazy
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * ServiceLocator object for accessing Engage instances throughout the package.
 * This should be used as an extension method alias in most packages where possible
 * for readably.
 * e.g. individual classes or package-level extension functions.
 */

internal object EngageServiceLocator : KoinComponent {

    /**
     * Each instance is resolved on first access and then reused.
     */
    private val engageApiLazy: Lazy<EngageApi?> = inject()
    internal val engageListenersLazy: Lazy<EngageListeners?> = inject()
    internal val engageServiceLazy: Lazy<EngageService?> = inject()
    internal val engageConfigLazy: Lazy<EngageConfigProvider?> = inject()

    // returns null when the instance cannot be resolved
    @JvmStatic
    fun getEngageApi(): EngageApi? =
        try {
            // Only this getter turns a resolution failure into null; the other getters let the
            // exception propagate.
            engageApiLazy.value
        } catch (e: Exception) {
            null
        }

    fun getEngageServiceModule() = engageServiceLazy.value

    fun getEngageConfig() = engageConfigLazy.value

    /**
     * Looked up from Koin on every call rather than held in a lazy.
     */
    val engageUtils: EngageUtils
        get() = get()

    fun getEngageServiceListeners() = engageListenersLazy.value
}
