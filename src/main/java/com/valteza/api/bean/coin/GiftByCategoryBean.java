/*
 * Pairs one gift-category entry with a list of GiftBean items.
 */
package com.valteza.api.bean.coin;

import java.util.List;

public class GiftByCategoryBean {
    public CategoryGiftListResult.Data giftCategorys;
    public List<GiftBean> giftBeans;
}
