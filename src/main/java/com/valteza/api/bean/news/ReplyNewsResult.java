/*
 * Response bean for posting a news reply; it adds nothing to Result.
 */
package com.valteza.api.bean.news;

import com.valteza.api.bean.Result;

public class ReplyNewsResult extends Result {

}
