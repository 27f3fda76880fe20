package com.dalleza.http;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The app's HTTP calls to one server, through RetrofitService. setBaseUrl must come first; the
 * urls given to the calls are relative to it.
 */
public class ReHttp {
    private RetrofitService service;

    public void setBaseUrl(String baseUrl) {
        service = new Retrofit.Builder().baseUrl(baseUrl).build().create(RetrofitService.class);
    }

    /**
     * Asynchronous GET: the body as text to responseSuccess, or responseFailed when there is no
     * answer or no body.
     */
    public void httpGetData(String url, OnResponseListener listener) {
        service.getWithBody(url).enqueue(toCallback(listener));
    }

    /**
     * Synchronous GET; null when no answer could be had.
     */
    public Response<ResponseBody> getData(String url) {
        try {
            return service.getWithBody(url).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Synchronous form POST.
     */
    public Response<ResponseBody> postData(String url, Map<String, String> params) throws IOException {
        return service.post(url, params).execute();
    }

    /**
     * The form POST, not yet executed, so that a device switch can cancel it.
     */
    public Call<ResponseBody> postDataForBackup(String url, Map<String, String> params) {
        return service.post(url, params);
    }

    /**
     * Asynchronous multipart POST: params as JSON in the jsonParam part, then the file.
     */
    public void upload(String url, Map<String, String> params, File file, OnResponseListener listener) {
        RequestBody json = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params));
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        service.upload(url, json, filePart).enqueue(toCallback(listener));
    }

    private Callback<ResponseBody> toCallback(final OnResponseListener listener) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = null;
                try {
                    body = response.body() == null ? null : response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (body == null) {
                    listener.responseFailed();
                } else {
                    listener.responseSuccess(body);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.responseFailed();
            }
        };
    }
}
