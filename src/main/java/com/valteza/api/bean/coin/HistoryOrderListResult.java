/*
 * Paged order-history list. Each Data entry has an id, a name, time as a long, integral, quantity,
 * a photo URL and expressNo as a long.
 */
package com.valteza.api.bean.coin;

import com.valteza.api.bean.ListResult2;

public class HistoryOrderListResult extends ListResult2<HistoryOrderListResult.Data> {
    public static class Data {

        public int id;
        public String name;
        public long time;
        public int integral;
        public String photoUrl;
        public int quantity;
        public long expressNo;
    }
}
