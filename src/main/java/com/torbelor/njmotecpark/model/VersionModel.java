/*
 * Sends an update check through the Retrofit service and reports the outcome to an
 * IRequestCallback. The constructor builds the service once. checkUpdate adds the fixed product,
 * platform and channel fields to the caller's map before sending it. The subscriber then forwards
 * each emitted Version, the error message or the completion to the callback.
 */
package com.torbelor.njmotecpark.model;

import com.torbelor.njmotecpark.callback.IRequestCallback;
import com.torbelor.njmotecpark.http.entity.Version;
import com.torbelor.njmotecpark.http.manager.RetrofitManager;
import com.torbelor.njmotecpark.http.service.Service;
import com.torbelor.njmotecpark.utils.RxHelp;

import java.util.Map;

import rx.Subscriber;

/**
 * 接口请求控制层
 */
public class VersionModel {

    private Service service;

    public VersionModel() {
        service = RetrofitManager.builder().build();
    }

    /**
     * params must be non-null and mutable; the three fixed keys are written into it, replacing any
     * values the caller set for them.
     */
    public void checkUpdate(Map<String, Object> params, final IRequestCallback<Version> callback) {
        params.put("Product", "iParkE01");
        params.put("Platform", "AndriodPhone");
        params.put("Channel", 0);
        service.checkUpdate(params)
                .compose(RxHelp.<Version>onlineSchedule())
                .subscribe(new Subscriber<Version>() {
                    @Override
                    public void onCompleted() {
                        callback.requestComplete();
                    }

                    // On error only requestError runs, with the throwable's message, which may be
                    // null; RxJava ends a stream with either onError or onCompleted, never both.
                    @Override
                    public void onError(Throwable e) {
                        callback.requestError(e.getMessage());
                    }

                    @Override
                    public void onNext(Version model) {
                        // requestSuccess runs once for each Version the service emits.
                        callback.requestSuccess(model);
                    }
                });

    }

}
