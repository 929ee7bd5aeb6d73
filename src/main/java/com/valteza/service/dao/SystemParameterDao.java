/*
 * Saves system parameters, turning a save of a parameter without an id into an update of a stored
 * one with the same code.
 */
package com.valteza.service.dao;

import android.content.Context;

import com.valteza.comm.db.SimpleDB;
import com.valteza.service.bean.user.SystemParameter;

import java.util.List;

public class SystemParameterDao extends SimpleDB<SystemParameter> {

    public SystemParameterDao(Context context) {
        super(context, SystemParameter.class);
    }

    @Override
    public boolean saveForDB(SystemParameter t) {
        boolean saved = false;
        // A positive _id is taken as already stored and goes straight to the base save.
        if (t._id > 0) {
            saved = super.saveForDB(t);
        } else {
            // look up an existing parameter with the same code and update it instead of inserting
            SystemParameter query = new SystemParameter();
            query.code = t.code;
            List<SystemParameter> results = queryForDB(query);
            if (results.size() > 0) {
                // Only name, value and defaultValue are copied onto the first match, which keeps
                // its own id; any other rows with the same code are left untouched.
                SystemParameter existing = results.get(0);
                existing.name = t.name;
                existing.value = t.value;
                existing.defaultValue = t.defaultValue;
                saved = updataForDB(existing);
            } else {
                saved = super.saveForDB(t);
            }
        }
        return saved;
    }
}
