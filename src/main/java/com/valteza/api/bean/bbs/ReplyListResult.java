/*
 * List response whose data field is a list of ReplyBean entries.
 */
package com.valteza.api.bean.bbs;

import com.valteza.api.bean.ListResult;

import java.util.List;

public class ReplyListResult extends ListResult {
    public List<ReplyBean> data;
}
