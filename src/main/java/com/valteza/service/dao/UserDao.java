/*
 * Binds the shared SimpleDB base to UserBean rows with no added queries.
 */
package com.valteza.service.dao;

import android.content.Context;

import com.valteza.comm.db.SimpleDB;
import com.valteza.service.bean.user.UserBean;

public class UserDao extends SimpleDB<UserBean> {

    public UserDao(Context context) {
        super(context, UserBean.class);
    }
}
