/*
 * List response whose data field is a list of ColumnBean entries, next to the ListResult counts.
 */
package com.valteza.api.bean.bbs;

import com.valteza.api.bean.ListResult;

import java.util.List;

public class ColumnListResult extends ListResult {
   
    public List<ColumnBean> data;
    
}
