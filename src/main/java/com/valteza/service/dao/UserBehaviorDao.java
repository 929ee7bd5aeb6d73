/*
 * Binds the shared SimpleDB base to UserBehaviorBean rows and adds no queries of its own.
 */
package com.valteza.service.dao;

import android.content.Context;

import com.valteza.comm.db.SimpleDB;
import com.valteza.service.bean.user.UserBehaviorBean;

public class UserBehaviorDao extends SimpleDB<UserBehaviorBean> {

    public UserBehaviorDao(Context context) {
        super(context, UserBehaviorBean.class);
    }
}
