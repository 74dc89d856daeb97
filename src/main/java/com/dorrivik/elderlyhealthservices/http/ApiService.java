/*
 * Retrofit interface for the app's backend: every call is a POST to a path under api/ that takes
 * one prebuilt body and returns a cold RxJava Observable of ResultBean. Nothing is sent until
 * something subscribes, as ObservableUtil.addObservable does on the io scheduler, delivering to
 * the main thread. Calls typed ResultBean<String> get a plain string in result, while calls typed
 * ResultBean<ListBean> get a ListBean in result and in each dataList element. upload is the only
 * multipart call.
 */
package com.dorrivik.elderlyhealthservices.http;

import com.dorrivik.elderlyhealthservices.bean.ListBean;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit needs an RxJava 2 call adapter factory on its builder for these Observable return
 * types, and a converter that can read ResultBean from the response body.
 */
public interface ApiService {

    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL's path: a base
     * ending in app/ turns api/addCartProd into app/api/addCartProd.
     */
    @POST("api/addCartProd")
    Observable<ResultBean<String>> addCartProd(@Body RequestBody body);

    @POST("api/addProdOrderRefund")
    Observable<ResultBean<String>> addProdOrderRefund(@Body RequestBody body);

    @POST("api/addServerOrderRefund")
    Observable<ResultBean<String>> addServerOrderRefund(@Body RequestBody body);

    @POST("api/applyBalanceTixian")
    Observable<ResultBean<String>> applyBalanceTixian(@Body RequestBody body);

    @POST("api/bindZfb")
    Observable<ResultBean<String>> bindZfb(@Body RequestBody body);

    /**
     * The cancel and delete calls are typed ResultBean<String>, so any payload arrives in result
     * as text beside code and msg.
     */
    @POST("api/cancelProdOrderById")
    Observable<ResultBean<String>> cancelProdOrderById(@Body RequestBody body);

    @POST("api/cancelRefundById")
    Observable<ResultBean<String>> cancelRefundById(@Body RequestBody body);

    @POST("api/cancelServerOrderById")
    Observable<ResultBean<String>> cancelServerOrderById(@Body RequestBody body);

    @POST("api/delCustPeiAddressById")
    Observable<ResultBean<String>> delCustPeiAddressById(@Body RequestBody body);

    @POST("api/delProductAddressById")
    Observable<ResultBean<String>> delProductAddressById(@Body RequestBody body);

    /**
     * The find calls return ResultBean<ListBean>; a multi-row reply arrives in dataList with
     * totalPage beside it, the count BaseFragment's load-more compares pageNo with once a subclass
     * stores it.
     */
    @POST("api/findActivityList")
    Observable<ResultBean<ListBean>> findActivityList(@Body RequestBody body);

    @POST("api/findBalanceList")
    Observable<ResultBean<ListBean>> findBalanceList(@Body RequestBody body);

    @POST("api/findCouponList")
    Observable<ResultBean<ListBean>> findCouponList(@Body RequestBody body);

    @POST("api/findDongtList")
    Observable<ResultBean<ListBean>> findDongtList(@Body RequestBody body);

    @POST("api/findIntegralInfoList")
    Observable<ResultBean<ListBean>> findIntegralInfoList(@Body RequestBody body);

    @POST("api/findProdList")
    Observable<ResultBean<ListBean>> findProdList(@Body RequestBody body);

    @POST("api/findProdOrderList")
    Observable<ResultBean<ListBean>> findProdOrderList(@Body RequestBody body);

    @POST("api/findServerList")
    Observable<ResultBean<ListBean>> findServerList(@Body RequestBody body);

    @POST("api/findServerOrderList")
    Observable<ResultBean<ListBean>> findServerOrderList(@Body RequestBody body);

    /**
     * Detail and by-id calls share ListBean with the list calls, so one bean type holds the fields
     * of every kind of record, and Gson leaves fields absent from a reply at their defaults.
     */
    @POST("api/getActivityInfoById")
    Observable<ResultBean<ListBean>> getActivityInfoById(@Body RequestBody body);

    @POST("api/getCartList")
    Observable<ResultBean<ListBean>> getCartList(@Body RequestBody body);

    @POST("api/getChongsetList")
    Observable<ResultBean<ListBean>> getChongsetList(@Body RequestBody body);

    @POST("api/getCustPeiAddress")
    Observable<ResultBean<ListBean>> getCustPeiAddress(@Body RequestBody body);

    @POST("api/getCustVisetInfoList")
    Observable<ResultBean<ListBean>> getCustVisetInfoList(@Body RequestBody body);

    @POST("api/getDoctorInfo")
    Observable<ResultBean<ListBean>> getDoctorInfo(@Body RequestBody body);

    @POST("api/getDoctorList")
    Observable<ResultBean<ListBean>> getDoctorList(@Body RequestBody body);

    @POST("api/getDongtCateList")
    Observable<ResultBean<ListBean>> getDongtCateList(@Body RequestBody body);

    @POST("api/getFaqList")
    Observable<ResultBean<ListBean>> getFaqList(@Body RequestBody body);

    @POST("api/getHospitalDetailById")
    Observable<ResultBean<ListBean>> getHospitalDetailById(@Body RequestBody body);

    @POST("api/getHuInfoById")
    Observable<ResultBean<ListBean>> getHuInfoById(@Body RequestBody body);

    @POST("api/getNavBannerList")
    Observable<ResultBean<ListBean>> getNavBannerList(@Body RequestBody body);

    @POST("api/getNavNoticeList")
    Observable<ResultBean<ListBean>> getNavNoticeList(@Body RequestBody body);

    /**
     * getParam is the only get call typed ResultBean<String>, so its result is read as a plain
     * string; a JSON object there would not parse into it.
     */
    @POST("api/getParam")
    Observable<ResultBean<String>> getParam(@Body RequestBody body);

    @POST("api/getProdAddress")
    Observable<ResultBean<ListBean>> getProdAddress(@Body RequestBody body);

    @POST("api/getProdDetailById")
    Observable<ResultBean<ListBean>> getProdDetailById(@Body RequestBody body);

    @POST("api/getProdOrderById")
    Observable<ResultBean<ListBean>> getProdOrderById(@Body RequestBody body);

    @POST("api/getProdSpecList")
    Observable<ResultBean<ListBean>> getProdSpecList(@Body RequestBody body);

    @POST("api/getRefundDetailList")
    Observable<ResultBean<ListBean>> getRefundDetailList(@Body RequestBody body);

    @POST("api/getRefundList")
    Observable<ResultBean<ListBean>> getRefundList(@Body RequestBody body);

    @POST("api/getRichText")
    Observable<ResultBean<ListBean>> getRichText(@Body RequestBody body);

    @POST("api/getServerDetailById")
    Observable<ResultBean<ListBean>> getServerDetailById(@Body RequestBody body);

    @POST("api/getServerOrderById")
    Observable<ResultBean<ListBean>> getServerOrderById(@Body RequestBody body);

    @POST("api/getServerRefundDetailList")
    Observable<ResultBean<ListBean>> getServerRefundDetailList(@Body RequestBody body);

    @POST("api/getTuiDoctorList")
    Observable<ResultBean<ListBean>> getTuiDoctorList(@Body RequestBody body);

    @POST("api/getTuiServerList")
    Observable<ResultBean<ListBean>> getTuiServerList(@Body RequestBody body);

    @POST("api/getUserInfo")
    Observable<ResultBean<ListBean>> getUserInfo(@Body RequestBody body);

    /**
     * login is typed ResultBean<ListBean>, so its result is parsed into a ListBean like the detail
     * calls.
     */
    @POST("api/login")
    Observable<ResultBean<ListBean>> login(@Body RequestBody body);

    /**
     * The pay calls are typed ResultBean<String>; ResultBean also has prepayInfo and prepayInfo1
     * beside result, so a reply can carry payment parameters there without changing this type.
     */
    @POST("api/payBalanceChong")
    Observable<ResultBean<String>> payBalanceChong(@Body RequestBody body);

    @POST("api/payProdOrder")
    Observable<ResultBean<String>> payProdOrder(@Body RequestBody body);

    @POST("api/payServerOrder")
    Observable<ResultBean<String>> payServerOrder(@Body RequestBody body);

    @POST("api/receiveCoupon")
    Observable<ResultBean<String>> receiveCoupon(@Body RequestBody body);

    @POST("api/saveCustPeiAddress")
    Observable<ResultBean<String>> saveCustPeiAddress(@Body RequestBody body);

    @POST("api/saveEvaluate")
    Observable<ResultBean<String>> saveEvaluate(@Body RequestBody body);

    @POST("api/saveProdOrderwan")
    Observable<ResultBean<String>> saveProdOrderwan(@Body RequestBody body);

    @POST("api/saveProductAddress")
    Observable<ResultBean<String>> saveProductAddress(@Body RequestBody body);

    @POST("api/saveProductOrder")
    Observable<ResultBean<String>> saveProductOrder(@Body RequestBody body);

    /**
     * saveRefundTuih is the only save call typed ResultBean<ListBean>; every other save call has a
     * String result.
     */
    @POST("api/saveRefundTuih")
    Observable<ResultBean<ListBean>> saveRefundTuih(@Body RequestBody body);

    @POST("api/saveServerOrder")
    Observable<ResultBean<String>> saveServerOrder(@Body RequestBody body);

    @POST("api/saveServerOrderWanById")
    Observable<ResultBean<String>> saveServerOrderWanById(@Body RequestBody body);

    @POST("api/saveYuyue")
    Observable<ResultBean<String>> saveYuyue(@Body RequestBody body);

    @POST("api/signActivity")
    Observable<ResultBean<String>> signActivity(@Body RequestBody body);

    @POST("api/userlogoff")
    Observable<ResultBean<String>> userlogoff(@Body RequestBody body);

    @POST("api/versionUpdate")
    Observable<ResultBean<ListBean>> versionUpdate(@Body RequestBody body);

    @Multipart
    @POST("api/upload")
    Observable<ResultBean<String>> upload(@Part MultipartBody.Part file);
}
