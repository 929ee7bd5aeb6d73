/*
 * Gift summary: id, name, photo URL and an int integral value.
 */
package com.valteza.api.bean.coin;

public class GiftBean {
    public int id;
    public String name;
    public String photoUrl;
    public int integral;
    
}
