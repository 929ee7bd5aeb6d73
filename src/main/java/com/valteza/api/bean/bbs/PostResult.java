/*
 * Single-post response carrying a post id and the PostBean in data.
 */
package com.valteza.api.bean.bbs;

import com.valteza.api.bean.Result;

public class PostResult extends Result {
   
    public int id;
    
    public PostBean data;
    

}
