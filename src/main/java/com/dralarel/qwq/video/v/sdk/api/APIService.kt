/*
 * Declares the Retrofit GET endpoints: each takes a signed query map from APIManager, and weather
 * takes a full URL through @Url instead of a fixed path.
 */
package com.dralarel.qwq.video.v.sdk.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface APIService {

    @GET("/open/api/beauties")
    fun beauties(@QueryMap args: Map<String, String>): Call<APIResult<Video>>

    @GET("/open/api/channels")
    fun channels(@QueryMap args: Map<String, String>): Call<APIResult<ArrayList<Channel>>>

    @GET("/open/api/video/list")
    fun videos(@QueryMap args: Map<String, String>): Call<APIResult<Video>>

    @GET
    fun weather(@Url url: String, @QueryMap args: Map<String, String>): Call<APIResult<Weather>>
}
