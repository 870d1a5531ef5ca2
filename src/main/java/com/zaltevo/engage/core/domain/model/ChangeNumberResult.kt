/*
 * Pairs the API key and platform ID returned by a number change.
 */
package com.zaltevo.engage.core.domain.model

class ChangeNumberResult(val apiKey: String, val platformId: String)
