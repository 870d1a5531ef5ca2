/*
 * Supplies Firebase configuration from native functions. The object's initializer loads the native
 * library on first access, before any external call can run, and getFirebaseMetadata bundles the
 * six returned strings.
 */
package com.zaltevo.engage.core.service.firebase

object Creds {
  init {
    System.loadLibrary("keys")
  }

  fun getFirebaseMetadata() = FirebaseMetadata(getSecureApiKey(), getSecureAppId(), getSecureDatabaseUrl(),
    getSecureSenderId(), getSecureStorageBucket(), getSecureProjectId())

  private external fun getSecureApiKey(): String

  private external fun getSecureAppId(): String

  private external fun getSecureDatabaseUrl(): String

  private external fun getSecureProjectId(): String

  private external fun getSecureSenderId(): String

  private external fun getSecureStorageBucket(): String
}
