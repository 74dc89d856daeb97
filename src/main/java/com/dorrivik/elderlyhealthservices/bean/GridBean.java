package com.dorrivik.elderlyhealthservices.bean;

/**
 * Label plus drawable resource id for one grid cell.
 */
public class GridBean {
    public String name;
    public int icon;

    public GridBean(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
