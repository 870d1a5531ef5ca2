/*
 * Failure result given to onFailure; adds a nullable responseMessage.
 */
package com.zaltevo.engage.core.service.network

interface IConnectionFailureResponse : IConnectionResponse {
    val responseMessage: String?
}
