/*
 * Declares the API key refresh call, which reports failure by throwing EngageError.
 */
package com.zaltevo.engage.core.domain.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.EngageError

interface IApiRefreshRepo {

    @Throws(EngageError::class)
    fun refreshApi(context: Context)

}
