package com.zaltevo.engage.core.service.firebase

import android.content.Context
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.di.ServiceLocator

object TokenHelper {
  /**
   * If using internal firebase: return the token of the firebase component.
   * Otherwise: return null if [context] is null, else the token stored in preferences.
   *
   * @param context Android [Context], nullable.
   */
  fun getToken(context: Context?): String? {
    val firebaseComponent = EngageApp.getInstance()._core().firebaseComponent
    // A missing config counts as not using internal Firebase, so the token stored in preferences
    // is used.
    val useInternalFirebase = ServiceLocator.engageConfig.engageConfig?.doesUseInternalFirebase ?: false
    return when {
      // The component token is returned even when context is null.
      firebaseComponent != null && useInternalFirebase -> firebaseComponent.token
      context == null -> null
      else -> ServiceLocator.preferences.getToken(context)
    }
  }
}
