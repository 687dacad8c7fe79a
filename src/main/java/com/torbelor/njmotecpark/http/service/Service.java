/*
 * Declares the Retrofit calls as RxJava Observables: an update check that sends a map as the
 * request body, and a streamed download where the full URL given replaces the base address.
 */
package com.torbelor.njmotecpark.http.service;

import com.torbelor.njmotecpark.http.entity.Version;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface Service {
	
	/**************************检查版本*************************************/
	@POST("Scrum/Product/CheckUpdate")
	Observable<Version> checkUpdate(@Body Map<String,Object> map);
	
	/**
	 * 大文件下载方式
	 * @param fileUrl
	 * @return
	 */
	@Streaming
	@GET
	Observable<ResponseBody> download(@Url String fileUrl);
	
}
