/*
 * Builds client calls to a points-and-gifts service: each method maps its arguments onto one
 * server action's form variables through HttpHelper's builder and returns the typed reply. As in
 * the board API, one shared instance lives in a static field that the base constructor fills. Here
 * the paging keys are written as "pager.currentPage" and "pager.pageSize". Only addIntegralByUser
 * switches the builder's cache options off.
 */
package com.valteza.api.impl;

import com.valteza.api.CoinApi;
import com.valteza.api.bean.coin.AddCoinResult;
import com.valteza.api.bean.coin.CategoryGiftListResult;
import com.valteza.api.bean.coin.GiftDetailResult;
import com.valteza.api.bean.coin.GiftListByCategoryResult;
import com.valteza.api.bean.coin.GiftListBySearchResult;
import com.valteza.api.bean.coin.HistoryOrderListResult;
import com.valteza.api.bean.coin.OrderDetailResult;
import com.valteza.api.bean.coin.SubmitOrderResult;
import com.valteza.comm.net.HttpHelper;

public abstract class AbstractCoinApi extends AbstractApi implements CoinApi {
	/**
	 * Set by the constructor of any subclass, so the last instance built is the one returned.
	 */
	private static CoinApi clientApi;

	protected AbstractCoinApi() {
		clientApi = this;
	}

	/**
	 * If no instance exists, it returns the newly built _CoinApi; since that constructor has
	 * already stored it, later calls get the same object.
	 */
	public static CoinApi getInstance() {
		return null == clientApi ? new _CoinApi() : clientApi;
	}

	/**
	 * Each URL_X constant is a server action path, and the URL_X_FIELD constants beside it name
	 * the variables that action reads.
	 */
	static class _CoinApi extends AbstractCoinApi {
		public static final String URL_GETGIFTSBYSEARCH = "/mlearning/RsSrvAction!getIntegralCommodityByKeyWordSearch.action";
		public static final String URL_GETGIFTSBYSEARCH_NAME = "integralCommodityData.name";
		public static final String URL_GETGIFTSBYSEARCH_CURRENTPAGE = "pager.currentPage";
		public static final String URL_GETGIFTSBYSEARCH_PAGESIZE = "pager.pageSize";

		public static final String URL_ADDINTEGRAL = "/mlearning/RsSrvAction!addIntegralByUser.action";
		public static final String URL_ADDINTEGRAL_USERID = "authUserData.id";
		public static final String URL_ADDINTEGRAL_ACCT = "authUserData.acct";
		public static final String URL_ADDINTEGRAL_TYPE = "addIntegralData.type";
		public static final String URL_ADDINTEGRAL_VALUE = "addIntegralData.value";
		public static final String URL_ADDINTEGRAL_SESSIONID = "addIntegralData.sessionId";

		public static final String URL_GETCATEGORYGIFTS = "/mlearning/RsSrvAction!getIntegralClassify.action";
		public static final String URL_GETCATEGORYGIFTS_ID = "parentId";
		public static final String URL_GETCATEGORYGIFTS_CURRENTPAGE = "pager.currentPage";
		public static final String URL_GETCATEGORYGIFTS_PAGESIZE = "pager.pageSize";

		public static final String URL_GETGIFTSBYCATEGORY = "/mlearning/RsSrvAction!getIntegralCommodityByClassifyId.action";
		public static final String URL_GETGIFTSBYCATEGORY_ID = "integralCommodityData.integralClassifyId";
		public static final String URL_GETGIFTSBYCATEGORY_CURRENTPAGE = "pager.currentPage";
		public static final String URL_GETGIFTSBYCATEGORY_PAGESIZE = "pager.pageSize";

		public static final String URL_GETGIFTDETAIL = "/mlearning/RsSrvAction!getIntegralCommodityDetailById.action";
		public static final String URL_GETGIFTDETAIL_ID = "id";

		public static final String URL_SUMBITORDER = "/mlearning/RsSrvAction!integralOrder.action";
		public static final String URL_SUMBITORDER_QUANTITY = "integralOrderData.quantity";
		public static final String URL_SUMBITORDER_ADDRESSEE = "integralOrderData.addressee";
		public static final String URL_SUMBITORDER_ADDRESSEEPHONE = "integralOrderData.addresseePhone";
		public static final String URL_SUMBITORDER_ADDRESS = "integralOrderData.address";
		public static final String URL_SUMBITORDER_ID = "integralOrderData.integralCommodityId";
		public static final String URL_SUMBITORDER_USERID = "integralOrderData.createBy.id";

		public static final String URL_GETHISTORYOREDER = "/mlearning/RsSrvAction!getIntegralCommodityHistoryOrderByUserId.action";
		public static final String URL_GETHISTORYOREDER_ID = "authUserData.createBy.id";
		public static final String URL_GETHISTORYOREDER_CURRENTPAGE = "pager.currentPage";
		public static final String URL_GETHISTORYOREDER_PAGESIZE = "pager.pageSize";

		public static final String URL_GETORDERDETAIL = "/mlearning/RsSrvAction!getIntegralCommodityHistoryOrderDetail.action";
		public static final String URL_GETORDERDETAIL_ID = "id";

		@Override
		public AddCoinResult addIntegralByUser(int userId, String userName,
				String sTudyType, int value, String sessionId) {
			// Reports a points award for the user: account name, type string, value and session id
			// are sent, with both cache switches set to false.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_ADDINTEGRAL))
					.addVariable(URL_ADDINTEGRAL_USERID, userId)
					.addVariable(URL_ADDINTEGRAL_ACCT, userName)
					.addVariable(URL_ADDINTEGRAL_TYPE, sTudyType)
					.addVariable(URL_ADDINTEGRAL_VALUE, value)
					.addVariable(URL_ADDINTEGRAL_SESSIONID, sessionId)
					.UseCache(false).cache(false).get(AddCoinResult.class);
		}

		@Override
		public CategoryGiftListResult getCategoryGiftList(int parentId,
				int currentPage, int pageSize) {
			// Fetches gift categories below parentId, one page at a time. The variables are added
			// in a different order than declared, which does not affect the names sent.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETCATEGORYGIFTS))
					.addVariable(URL_GETCATEGORYGIFTS_CURRENTPAGE, currentPage)
					.addVariable(URL_GETCATEGORYGIFTS_ID, parentId)
					.addVariable(URL_GETCATEGORYGIFTS_PAGESIZE, pageSize)
					.get(CategoryGiftListResult.class);
		}

		@Override
		public GiftListByCategoryResult getGiftListByCategory(
				int integralClassifyId, int currentPage, int pageSize) {
			// Lists the gifts in one category, sending the category id under
			// integralCommodityData.integralClassifyId along with the paging values.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETGIFTSBYCATEGORY))
					.addVariable(URL_GETGIFTSBYCATEGORY_CURRENTPAGE,
							currentPage)
					.addVariable(URL_GETGIFTSBYCATEGORY_ID, integralClassifyId)
					.addVariable(URL_GETGIFTSBYCATEGORY_PAGESIZE, pageSize)
					.get(GiftListByCategoryResult.class);
		}

		@Override
		public GiftListBySearchResult getGiftListBySearch(String name,
				int currentPage, int pageSize) {
			// Searches gifts by name text, one page at a time.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETGIFTSBYSEARCH))
					.addVariable(URL_GETGIFTSBYSEARCH_CURRENTPAGE, currentPage)
					.addVariable(URL_GETGIFTSBYSEARCH_NAME, name)
					.addVariable(URL_GETGIFTSBYSEARCH_PAGESIZE, pageSize)
					.get(GiftListBySearchResult.class);
		}

		@Override
		public GiftDetailResult getGiftDetail(int id) {
			// Fetches one gift's details; the id goes under the plain key "id".
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETGIFTDETAIL))
					.addVariable(URL_GETGIFTDETAIL_ID, id)
					.get(GiftDetailResult.class);
		}

		@Override
		public HistoryOrderListResult getHistoryOrderList(int id,
				int currentPage, int pageSize) {
			// Lists a user's past orders. The user id is sent under authUserData.createBy.id,
			// which differs from the integralOrderData.createBy.id key that submitOrder uses.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETHISTORYOREDER))
					.addVariable(URL_GETHISTORYOREDER_ID, id)
					.addVariable(URL_GETHISTORYOREDER_CURRENTPAGE, currentPage)
					.addVariable(URL_GETHISTORYOREDER_PAGESIZE, pageSize)
					.get(HistoryOrderListResult.class);
		}

		@Override
		public OrderDetailResult getOrderDetail(int id) {
			// Fetches one order's details by its id, also under the plain key "id".
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_GETORDERDETAIL))
					.addVariable(URL_GETORDERDETAIL_ID, id)
					.get(OrderDetailResult.class);
		}

		@Override
		public SubmitOrderResult submitOrder(int id, int userId,
				String addressee, String address, String phone, int quantity) {
			// Places an order for quantity units of gift id, sending the recipient's name, address
			// and phone and the ordering user under integralOrderData.createBy.id.
			return HttpHelper.getInstance()
					.build(getFullUrl(URL_SUMBITORDER))
					.addVariable(URL_SUMBITORDER_ID, id)
					.addVariable(URL_SUMBITORDER_USERID, userId)
					.addVariable(URL_SUMBITORDER_QUANTITY, quantity)
					.addVariable(URL_SUMBITORDER_ADDRESSEE, addressee)
					.addVariable(URL_SUMBITORDER_ADDRESS, address)
					.addVariable(URL_SUMBITORDER_ADDRESSEEPHONE, phone)
					.get(SubmitOrderResult.class);
		}
	}
}
