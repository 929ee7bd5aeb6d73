package com.valteza.service;

import com.valteza.api.bean.coin.AddCoinResult;
import com.valteza.api.bean.coin.CategoryGiftListResult;
import com.valteza.api.bean.coin.GiftDetailResult;
import com.valteza.api.bean.coin.GiftListByCategoryResult;
import com.valteza.api.bean.coin.GiftListBySearchResult;
import com.valteza.api.bean.coin.HistoryOrderListResult;
import com.valteza.api.bean.coin.OrderDetailResult;
import com.valteza.api.bean.coin.SubmitOrderResult;

/**
 * Gift shop and coin operations. The default contact, address and phone getters return what
 * saveAddressInfo stored locally. getTotalCountsOfCoin likewise pairs with saveCoinCounts, so a
 * caller has to save a count before reading it back.
 */
public interface CoinService {

	/**
	 * 获取礼品货币分类列表
	 * 
	 * @param categoryId
	 * @param page
	 * @param pageSize
	 */
	public CategoryGiftListResult getCategoryGiftList(int categoryId, int page,
			int pageSize);

	/**
	 * 获取礼品信息
	 * 
	 * @param giftId
	 */
	public GiftDetailResult getGiftDetail(int giftId);

	/**
	 * 通过分类获取礼品货币列表
	 * 
	 * @param categoryId
	 * @param page
	 * @param pageSize
	 */
	public GiftListByCategoryResult getGiftListByCategory(int categoryId,
			int page, int pageSize);

	/**
	 * 通过名称搜索礼品货币列表
	 * 
	 * @param keyword
	 * @param page
	 * @param pageSize
	 */
	public GiftListBySearchResult getGiftListBySearch(String keyword, int page,
			int pageSize);

	/**
	 * 提交订单
	 * 
	 * @param giftId
	 * @param address
	 * @param linkname
	 * @param phone
	 * @param count
	 */
	public SubmitOrderResult submitOrder(int giftId, String address,
			String linkname, String phone, int count);

	/**
	 * 获取订单详情
	 * 
	 * @param orderId
	 */
	public OrderDetailResult getOrderDetail(int orderId);

	/**
	 * 获取历史订单列表
	 * 
	 * @param page
	 * @param pageSize
	 */
	public HistoryOrderListResult getHistoryOrderList(int page, int pageSize);
	
	/**
	 * 通过用户名赠送货币
	 * 
	 * @param userName
	 * @param order
	 */
	public AddCoinResult addIntegralByUser(String userName, int order);
	
	/**
	 * 获取用户货币总数
	 */
	public int getTotalCountsOfCoin();
	
	/**
	 * 保存货币总数到本地
	 */
	public void saveCoinCounts(int count);
	
	/**
	 * 获取默认联系人
	 */
	public String getDefaultLinkname();
	
	/**
	 * 获取默认收货地址
	 */
	public String getDefaultAddress();
	
	/**
	 * 获取默认联系电话
	 */
	public String getDefaultNumber();
	
	/**
	 * 保存默认联系人、收货地址、联系电话到本地
	 */
	public void saveAddressInfo(String linkname, String address, String number);
}
