/*
 * Builds the coin service on the user service. Gift catalogue and order queries go to the shared
 * AbstractCoinApi singleton. The user's coin total is kept on the current UserBean and written to
 * the database through userDao. addIntegralByUser logs in again and retries once when the server
 * answers resultCode 3, and a successful award or order stores the returned totalIntegral through
 * saveCoinCounts. The default address, contact and number live in a private SharedPreferences file
 * named per class and user id.
 */
package com.valteza.service.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.valteza.api.bean.coin.AddCoinResult;
import com.valteza.api.bean.coin.CategoryGiftListResult;
import com.valteza.api.bean.coin.GiftDetailResult;
import com.valteza.api.bean.coin.GiftListByCategoryResult;
import com.valteza.api.bean.coin.GiftListBySearchResult;
import com.valteza.api.bean.coin.HistoryOrderListResult;
import com.valteza.api.bean.coin.OrderDetailResult;
import com.valteza.api.bean.coin.SubmitOrderResult;
import com.valteza.api.bean.user.LoginResult;
import com.valteza.api.impl.AbstractCoinApi;
import com.valteza.service.CoinService;
import com.valteza.service.bean.user.UserBean;

public abstract class AbstractCoinService extends AbstractUserService._UserService implements
        CoinService {

    static class _CoinService extends AbstractCoinService {
        /**
         * Replaces any page size of zero or less with 10.
         */
        static final int DEFAULT_PAGESIZE = 10;

        /**
         * Preference keys for the three address fields; saveAddressInfo writes them and the
         * getDefault methods read them back.
         */
        final String ADDRESS = "address";
        final String LINKMAN = "linkman";
        final String NUMBER = "number";
        /**
         * Kept so the per-user SharedPreferences file can be opened later.
         */
        private Context mContext;

        public _CoinService(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public AddCoinResult addIntegralByUser(String studyType, int counts) {
            UserBean userdata = getCurrentUser();
            AddCoinResult result = null;
            // With no current user, null is returned and no request is sent.
            if (userdata == null)
                return result;
            else
                result = _addIntegralByUser(studyType, counts);
            if (result != null) {
                // session expired: log in again and retry once
                if (result.resultCode == 3) {
                    // Logs in again with the name and password of the user captured before the
                    // first attempt; if the login result is null or its resultString is not
                    // "success", the original code-3 result is returned.
                    LoginResult result2 = login(userdata.userName,
                            userdata.passWord);
                    if (result2 == null
                            || !"success".equals(result2.resultString))
                        return result;

                    // Retries only once: a second code 3 goes back to the caller unchanged.
                    result = _addIntegralByUser(studyType, counts);
                }
            }
            return result;
        }

        /**
         * Sends one award request; only on resultCode 0 with a positive addIntegral is the
         * server's totalIntegral saved locally, e.g. addIntegral 5 and totalIntegral 120 store
         * 120, while addIntegral 0 stores nothing.
         */
        private AddCoinResult _addIntegralByUser(String studyType, int counts) {
            AddCoinResult result = null;
            UserBean userData = getCurrentUser();
            if (userData != null) {
                // The session id is read from the current user again at call time, so after the
                // re-login in addIntegralByUser the retry uses the refreshed session; the earlier
                // snapshot is only the fallback.
                result = AbstractCoinApi.getInstance().addIntegralByUser(
                        userData.userId,
                        userData.userName,
                        studyType,
                        counts,
                        (getCurrentUser() == null ? userData.sessionId
                                : getCurrentUser().sessionId));
                if (result != null) {
                    int code = result.resultCode;
                    if (code == 0) {
                        if (result.addIntegral > 0) {
                            saveCoinCounts(result.totalIntegral);
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public CategoryGiftListResult getCategoryGiftList(int classifyId,
                int currentPage, int pageSize) {
            return AbstractCoinApi.getInstance().getCategoryGiftList(classifyId,
                    currentPage, (pageSize <= 0 ? DEFAULT_PAGESIZE : pageSize));
        }

        @Override
        public GiftListByCategoryResult getGiftListByCategory(int classifyId,
                int currentPage, int pageSize) {
            return AbstractCoinApi.getInstance().getGiftListByCategory(
                    classifyId, currentPage,
                    (pageSize <= 0 ? DEFAULT_PAGESIZE : pageSize));
        }

        @Override
        public GiftListBySearchResult getGiftListBySearch(String key,
                int currentPage, int pageSize) {
            return AbstractCoinApi.getInstance().getGiftListBySearch(key,
                    currentPage, (pageSize <= 0 ? DEFAULT_PAGESIZE : pageSize));
        }

        @Override
        public GiftDetailResult getGiftDetail(int id) {
            return AbstractCoinApi.getInstance().getGiftDetail(id);
        }

        @Override
        public HistoryOrderListResult getHistoryOrderList(int currentPage,
                int pageSize) {
            // The page size is normalised before the user check, so 0 or less becomes 10.
            pageSize = pageSize <= 0 ? DEFAULT_PAGESIZE : pageSize;
            UserBean userdata = getCurrentUser();
            // With no user loaded, this returns null rather than an error result.
            if (userdata == null)
                return null;

            return AbstractCoinApi.getInstance().getHistoryOrderList(
                    userdata.userId, currentPage, pageSize);
        }

        @Override
        public OrderDetailResult getOrderDetail(int ordersn) {
            return AbstractCoinApi.getInstance().getOrderDetail(ordersn);
        }

        @Override
        public SubmitOrderResult submitOrder(int productid, String name,
                String address, String moblie, int num) {
            SubmitOrderResult result = null;
            UserBean userdata = getCurrentUser();
            // Without a current user the result stays null and nothing is saved.
            if (userdata != null) {
                result = AbstractCoinApi.getInstance().submitOrder(productid,
                        userdata.userId, name, address, moblie, num);

            }

            // A successful order replaces the local coin count with the server's new
            // totalIntegral.
            if (result != null && result.resultCode == 0) {
                saveCoinCounts(result.totalIntegral);
            }

            return result;
        }

        @Override
        public void saveCoinCounts(int count) {
            // Requires a current user, because the result of getCurrentUser() is used directly;
            // the in-memory bean is changed first and then persisted.
            UserBean userdata = getCurrentUser();
            userdata.totalIntegral = count;
            userDao.updataForDB(userdata);
        }

        @Override
        public int getTotalCountsOfCoin() {
            // Reports 0 when no user is loaded.
            return getCurrentUser() == null ? 0 : getCurrentUser().totalIntegral;
        }

        @Override
        public void saveAddressInfo(String name, String linkman, String number) {
            // The file name joins the runtime class name and the user id, so each user keeps
            // separate address data; commit() writes synchronously.
            SharedPreferences preferences = mContext
                    .getSharedPreferences(getClass().toString() + getUserId(),
                            Context.MODE_PRIVATE);
            preferences.edit().putString(ADDRESS, name)
                    .putString(LINKMAN, linkman).putString(NUMBER, number)
                    .commit();
        }

        @Override
        public String getDefaultAddress() {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(getClass().toString() + getUserId(),
                            Context.MODE_PRIVATE);
            // Returns an empty string when nothing was saved for this user.
            return preferences.getString(ADDRESS, "");
        }

        @Override
        public String getDefaultLinkname() {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(getClass().toString() + getUserId(),
                            Context.MODE_PRIVATE);
            return preferences.getString(LINKMAN, "");
        }

        @Override
        public String getDefaultNumber() {
            SharedPreferences preferences = mContext
                    .getSharedPreferences(getClass().toString() + getUserId(),
                            Context.MODE_PRIVATE);
            return preferences.getString(NUMBER, "");
        }
    }

    /**
     * Both newInstance variants delegate to newCoinService, so each call builds a new
     * _CoinService.
     */
    public static AbstractCoinService newInstance(Context c) {
        return newCoinService(c);
    }

    public static AbstractCoinService newInstance_2(Context c) {
        return newCoinService(c);
    }

    public static AbstractCoinService newCoinService(Context c) {
        return new _CoinService(c);
    }

    public AbstractCoinService(Context context) {
        super(context);
    }

}
