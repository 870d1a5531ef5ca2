package com.zaltevo.engage.core.repo.model

/**
 * Response holding a refreshed api key.
 *
 * @param apiKey The new api key.
 */
internal class ApiRefreshResponse(val apiKey: String)
