/*
 * Retrofit endpoints called by AppClass, each returning the raw reply as a String through the
 * scalars converter. Paths begin with "/", so they resolve against the host of BASE_URL and ignore
 * any path in it. getslider sends no form fields.
 */
package com.calvalio.fastbrowser.ApiCalling;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CallUrls {

    @FormUrlEncoded
    @POST("/LocalAds/api.php")
    Call<String> getdata(
            @Field("app_package") String package_name,
            @Field("request_for") String request_for
            );

    @FormUrlEncoded
    @POST("/LocalAds/appinstall_count.php")
    Call<String> postInstallCount(
            @Field("packagename") String package_name
    );
    @POST("/nativeapi.php")
    Call<String> getslider();

    @FormUrlEncoded
    @POST("/JsonData/xnxvideobrowser.json")
    Call<String> getad(
            @Field("packageName") String package_name
    );



}
