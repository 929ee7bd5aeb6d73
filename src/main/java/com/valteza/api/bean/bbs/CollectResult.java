/*
 * Response type that adds no fields, so it carries only the common code, message and access flag.
 */
package com.valteza.api.bean.bbs;

import com.valteza.api.bean.Result;

public class CollectResult extends Result {
    
}
