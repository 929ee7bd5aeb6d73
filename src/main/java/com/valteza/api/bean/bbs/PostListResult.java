/*
 * List response whose data field is a list of PostBean entries.
 */
package com.valteza.api.bean.bbs;

import com.valteza.api.bean.ListResult;

import java.util.List;

public class PostListResult extends ListResult {

    public List<PostBean> data;
    
}
