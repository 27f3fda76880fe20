/*
 * Retrofit API whose methods take the endpoint URL per call through @Url, so one service reaches
 * every endpoint; each returns the raw ResponseBody for callers to parse.
 */
package com.dalleza.http;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface RetrofitService {

    @POST
    @FormUrlEncoded
    Call<ResponseBody> post(@Url String url, @FieldMap Map<String, String> params);

    @POST
    Call<ResponseBody> postWithBody(@Url String url,@Body RequestBody params);

    @GET
    Call<ResponseBody> getWithBody(@Url String url);

    /**
     * Multipart POST with a part named jsonParam and one file part.
     */
    @Multipart
    @POST
    Call<ResponseBody> upload(@Url String url, @Part("jsonParam") RequestBody jsonBody, @Part MultipartBody.Part sliceBody);

}
