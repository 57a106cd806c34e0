package com.zalnozo.britevio.service;

import com.zalnozo.britevio.domain.remote.ApiRequest;
import com.zalnozo.britevio.domain.remote.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit service of the weighing server. The request carries its command ("cycle") in the JSON
 * body, which is posted to the path of the same name.
 */
public interface TruckcaliberService {

    @POST("cycle")
    Call<ApiResponse> cycle(@Body ApiRequest request);
}
