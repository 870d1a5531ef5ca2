/*
 * Adapts the push network's cleaning-done notification to the repository interface. It passes the
 * URL and JWT straight through and reorders the detailed failure arguments from (body, code) to
 * (code, body).
 */
package com.zaltevo.engage.core.repo.source

import com.zaltevo.engage.core.domain.repo.ICleanPushRepo
import com.zaltevo.engage.core.repo.IPushNetwork
import java.net.SocketTimeoutException

class CleanPushRepoImpl(private val network: IPushNetwork) : ICleanPushRepo {
  @Throws(SocketTimeoutException::class)
  override fun notifyCleaningDone(
    doneUrl: String,
    jwt: String,
    onSuccess: () -> Unit,
    onFailure: (code: Int, responseBody: String) -> Unit
  ) {
    network.notifyCleaningDone(
      doneUrl, jwt,
      onSuccess = { onSuccess.invoke() },
      onFailureDetailed = { responseBody: String, code: Int ->
        onFailure.invoke(code, responseBody)
      }
    )
  }
}
