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
    val firebaseComponent = EngageApp.instance._core().firebaseComponent
    // The Firebase module, when present, is the SDK's internal Firebase; without it the token
    // stored in preferences is used.
    return when {
      // The component token is returned even when context is null.
      firebaseComponent != null -> firebaseComponent.token
      context == null -> null
      else -> ServiceLocator.preferences.getToken(context)
    }
  }
}
