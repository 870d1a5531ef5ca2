/*
 * Success result given to onSuccess; adds a nullable apiKeyHeaderField.
 */
package com.zaltevo.engage.core.service.network

interface IConnectionSuccessResponse : IConnectionResponse {
    val apiKeyHeaderField: String?
}
