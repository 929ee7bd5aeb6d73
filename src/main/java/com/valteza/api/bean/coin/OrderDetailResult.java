/*
 * Single-order detail response. In Data, express and expressNo are Strings, while time, orderNo,
 * orderId and addresseePhone are longs, alongside int id, integral and quantity.
 */
package com.valteza.api.bean.coin;

import com.valteza.api.bean.Result2;

public class OrderDetailResult extends Result2<OrderDetailResult.Data> {

    public static class Data {
        public int id;
        public int integral;
        public String express;
        public long time;
        public String name;
        public String expressNo;
        public long orderNo;
        public int quantity;
        public long orderId;
        
        // 收件人
        public String addressee;
        // 收货地址
        public String address;
        // 手机号码
        public long addresseePhone;
    }
}
