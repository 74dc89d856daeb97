package com.dorrivik.elderlyhealthservices.http;

import com.google.gson.Gson;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ObservableUtil {

    /**
     * Runs the request on the io scheduler and delivers the result on the main thread. A null
     * callback sends the request and ignores the answer, errors included.
     */
    public static <T> void addObservable(Observable<ResultBean<T>> observable, SpotsCallBack<T> callback) {
        Observable<ResultBean<T>> o = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        if (callback == null) {
            o.subscribe(bean -> {
            }, e -> {
            });
        } else {
            o.subscribe(callback);
        }
    }

    public static RequestBody getRequestBody(Map<String, ?> map) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map));
    }
}
