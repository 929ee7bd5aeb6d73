/*
 * Response bean for posting a comment; it adds nothing to Result.
 */
package com.valteza.api.bean.resource;

import com.valteza.api.bean.Result;

public class CommentResult extends Result{
    
}
