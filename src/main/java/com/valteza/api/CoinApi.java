package com.valteza.api;

import com.valteza.api.bean.coin.AddCoinResult;
import com.valteza.api.bean.coin.CategoryGiftListResult;
import com.valteza.api.bean.coin.GiftDetailResult;
import com.valteza.api.bean.coin.GiftListByCategoryResult;
import com.valteza.api.bean.coin.GiftListBySearchResult;
import com.valteza.api.bean.coin.HistoryOrderListResult;
import com.valteza.api.bean.coin.OrderDetailResult;
import com.valteza.api.bean.coin.SubmitOrderResult;

/**
 * Star coin calls; paged lists use pageId and pageSize.
 */
public interface CoinApi {

	
	/***
	 * 用户加（减）星币
	 * @param userCode 用户帐户
	 * @param approveName 批准者姓名用来记录是谁给用户添加星币 ，当自添加时，值=userCode='',
	 * @param reason 为用户加星币的原因
	 * @param integral 为加分值
	 * @param remark 其它字段
	 * @return
	 */
	public AddCoinResult addIntegralByUser(int userId,
			String userCode, String reason, int integral, String remark);
	
	/**
	 * 根据类别获得礼品容量
	 * @param categoryId礼品的类别主键（增加礼品类别）
	 * @param pageId
	 * @param pageSize
	 * @return
	 */
	public GiftListByCategoryResult getGiftListByCategory(int categoryId,int pageId, int pageSize);
	
	
	/***
	 *  获得星币中心的类别
	 * @param userId
	 * @param pageId
	 * @param pageSize
	 * @return
	 */
	public CategoryGiftListResult getCategoryGiftList(int userId, int pageId,int pageSize);
	
	
	/**
	 *根据关键字罗列礼品列表(模糊查询)
	 * @param category 关键字
	 * @param pageId
	 * @param pageSize
	 * @return
	 */
	public GiftListBySearchResult getGiftListBySearch(String category,int pageId, int pageSize);
	
	
	/***
	 * 礼品的详细介绍
	 * @param giftId 礼品主键
	 * @return
	 */
	public GiftDetailResult getGiftDetail(int giftId);
	
	
	/**
	 * 提交兑换订单
	 * @param userId 用户id
	 * @param giftId 商品id
	 * @param goodPeopleName 购物人的姓名
	 * @param phoneNumber  购物人的电话号码
	 * @param deliveryAddress 购物人的送货地址
	 * @param number 兑换的商品数量
	 * @return
	 */
	public SubmitOrderResult submitOrder(int userId, int giftId,
			String goodPeopleName, String phoneNumber,
			String deliveryAddress, int number);

	
	/***
	 * 用户历史订单
	 * @param userId
	 * @param pageId
	 * @param pageSize
	 * @return
	 */
	public HistoryOrderListResult getHistoryOrderList(int userId,
			int pageId, int pageSize);

	/**
	 * 用户订单查询
	 * @param orderId 订单的id
	 * @return
	 */
	public OrderDetailResult getOrderDetail(int orderId);
}
