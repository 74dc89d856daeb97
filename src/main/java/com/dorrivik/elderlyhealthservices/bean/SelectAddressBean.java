package com.dorrivik.elderlyhealthservices.bean;

import java.io.Serializable;

/**
 * Serializable so it can be put into Intent extras; coordinates are kept as strings.
 */
public class SelectAddressBean implements Serializable {
    public String lng;
    public String lat;
    public String province;
    public String city;
    public String area;
    public String address;
}
