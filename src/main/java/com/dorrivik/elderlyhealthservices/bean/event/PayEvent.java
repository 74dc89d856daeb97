package com.dorrivik.elderlyhealthservices.bean.event;

/**
 * 支付结果：1 成功，2 失败
 */
public class PayEvent {
    /**
     * One result code, set once through the constructor.
     */
    public int type;

    public PayEvent(int type) {
        this.type = type;
    }
}
