package com.zaltevo.engage.core.network.undeliveredcontent

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

/**
 * Retrofit definition of the undelivered content request; the body is the JSON array of
 * {"pushPayload"} items.
 */
interface UndeliveredContentDTO {
    @GET("tel/v2/undeliveredContent")
    fun getUndeliveredContents(
        @Query("pushToken") streamId: String,
        @HeaderMap headers: Map<String, String>,
    ): Call<ResponseBody>
}
