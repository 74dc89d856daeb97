package com.dorrivik.elderlyhealthservices.bean;

import java.io.Serializable;

/**
 * Serializable id and value pair for Intent extras.
 */
public class SlideshowListBean implements Serializable {
    public String id;
    public String value;
}
