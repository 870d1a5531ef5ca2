/*
 * Plain holder for the six Firebase configuration strings that Creds produces.
 */
package com.zaltevo.engage.core.service.firebase

class FirebaseMetadata(
  val apiKey: String,
  val appId: String,
  val databaseUrl: String,
  val senderId: String,
  val storageBucket: String,
  val projectId: String,
)
