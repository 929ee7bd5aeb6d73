/*
 * List response whose data field carries the push message rows.
 */
package com.valteza.service.bean.push;

import com.valteza.api.bean.ListResult;

import java.util.List;

public class PushMessageResult extends ListResult{
	public List<PushMessageBean> data;
}
