/*
 * Named tree node whose children list starts empty rather than null.
 */
package com.dorrivik.elderlyhealthservices.bean;

import java.util.ArrayList;

public class CityBean {
    public String name;
    public ArrayList<CityBean> children = new ArrayList<>();
}
