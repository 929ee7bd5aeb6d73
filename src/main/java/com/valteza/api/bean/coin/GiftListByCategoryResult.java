/*
 * Paged list response typed to GiftBean, adding nothing beyond ListResult2.
 */
package com.valteza.api.bean.coin;

import com.valteza.api.bean.ListResult2;

public class GiftListByCategoryResult extends ListResult2<GiftBean> {
    
}
