/*
 * Carries a refresh signal: an int type, plus optional id and msg strings.
 */
package com.dorrivik.elderlyhealthservices.bean.event;

public class RefreshEvent {
    public String id;
    public String msg;

    public RefreshEvent(int type) {
        this.type = type;
    }

    public int type;
}
