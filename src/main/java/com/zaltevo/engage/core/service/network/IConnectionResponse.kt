/*
 * Shared result fields: request ids, status code and response body.
 */
package com.zaltevo.engage.core.service.network

interface IConnectionResponse {
    val requestIds: List<String>?
    val responseCode: Int
    val response: String?
}
