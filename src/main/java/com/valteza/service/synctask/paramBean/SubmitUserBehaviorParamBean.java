/*
 * Uploads the locally stored user behavior records in batches, each tagged with a device id, the
 * device model and the Android release. Every batch the server accepts (resultCode 0) is deleted
 * from UserBehaviorDao, and the loop then reads again. It ends when a query comes back empty, the
 * server rejects a batch, or stop() or delete() clears the run flag. The device id is read once,
 * in the constructor, from TelephonyManager.
 */
package com.valteza.service.synctask.paramBean;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valteza.api.bean.user.saveUserOperateResult;
import com.valteza.api.impl.AbstractUserApi;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.imp.synctask.ParamBean;
import com.valteza.comm.sync.imp.synctask.SimpleSyncTask;
import com.valteza.service.bean.user.UserBehaviorBean;
import com.valteza.service.bean.user.UserBehaviorListBean;
import com.valteza.service.dao.UserBehaviorDao;

import java.util.List;

/**
 * 提交用户行为
 */
public class SubmitUserBehaviorParamBean extends ParamBean {

    private Context mContext;
    private String imei = "";

    public SubmitUserBehaviorParamBean(Context mContext) {
        super();
        this.mContext = mContext;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // A null device id is replaced with the literal below, so the batch field is always set.
        imei = tm.getDeviceId();
        if (imei == null) {
            imei = "00000000";
        }
    }

    @Override
    public SyncTask<?> getSyncTask() {
        return new SimpleSyncTask<Void>(new SimpleSyncTask.SimpleCallable<Void>() {
            // Checked only after a whole batch has been uploaded and deleted, so stop() lets the
            // current upload finish.
            boolean run = true;

            @Override
            public Void call() throws Exception {
                stateChange(SyncTask.State.START, 0);
                UserBehaviorDao userBehaviorDao = new UserBehaviorDao(mContext);
                // Serializes only fields marked @Expose.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                do {
                    // The same query is issued on every pass. It moves forward only because
                    // deleteForDB removes the rows just sent.
                    List<UserBehaviorBean> behaviorBeans = userBehaviorDao.queryForDB(1, 50, true);
                    for (UserBehaviorBean behaviorBean : behaviorBeans) {
                        // Copies createDate into createTime as epoch milliseconds for the JSON
                        // payload.
                        behaviorBean.createTime = behaviorBean.createDate.getTime();
                    }
                    if (behaviorBeans != null && behaviorBeans.size() > 0) {
                        UserBehaviorListBean behaviorListBean = new UserBehaviorListBean();
                        behaviorListBean.phoneIMEI = imei;
                        behaviorListBean.phoneModel = Build.MODEL;
                        behaviorListBean.phoneType = "android" + Build.VERSION.RELEASE;
                        behaviorListBean.behaviorBeans = behaviorBeans;
                        saveUserOperateResult result = AbstractUserApi
                                .getInstance().saveUserOperate(gson.toJson(behaviorListBean));
                        if (result != null && result.resultCode == 0) {
                            userBehaviorDao.deleteForDB(behaviorBeans);
                        } else {
                            // A rejected or failed upload keeps its rows in the database for a
                            // later run.
                            break;
                        }
                    } else {
                        break;
                    }
                } while (run);
                return null;
            }

            @Override
            public void stop() {
                run = false;
            }

            // Only stops the loop; no stored records are removed.
            @Override
            public void delete() {
                stop();
            }
        });
    }
}
