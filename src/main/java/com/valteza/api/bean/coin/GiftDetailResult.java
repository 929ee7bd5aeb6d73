/*
 * Single-gift detail response whose data holds a name, an int integral value, a photo URL and
 * descriptive text.
 */
package com.valteza.api.bean.coin;

import com.valteza.api.bean.Result2;

public class GiftDetailResult extends Result2<GiftDetailResult.Data> {

    /**
     * Every descriptive field here is a String, so colour, texture, weight, size, brand, overview
     * and memo arrive as free text rather than as numbers.
     */
    public static class Data {
        public String name;
        public int integral;
        public String photoUrl;
        /**
         * 颜色
         */
        public String colour;
        /**
         * 材质
         */
        public String texture;
        /**
         * 重量
         */
        public String weight;
        /**
         * 规格
         */
        public String productSize;
        /**
         * 品牌
         */
        public String brand;
        /**
         * 概述
         */
        public String overview;
        public String memo;
    }
}
