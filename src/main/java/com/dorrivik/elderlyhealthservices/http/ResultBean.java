/*
 * Response envelope for every ApiService call: code and msg, a single result or a dataList page
 * with totalPage, and further fields used only by particular calls.
 */
package com.dorrivik.elderlyhealthservices.http;

import java.util.ArrayList;

public class ResultBean<T> {
    public int code;
    public String msg;
    public T result;
    /**
     * Elements share the call's type parameter, so a ResultBean<ListBean> reply gives an ArrayList
     * of ListBean.
     */
    public ArrayList<T> dataList;
    public int totalPage;
    public String value;
    public String integral;
    public String prepayInfo1;
    /**
     * Parsed as an object, while prepayInfo1 holds the same kind of data as a string.
     */
    public WxPaybean prepayInfo;
    public String userSig;

    public class WxPaybean {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
