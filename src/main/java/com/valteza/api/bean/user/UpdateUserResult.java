/*
 * Response bean for a user update; it adds nothing to Result.
 */
package com.valteza.api.bean.user;

import com.valteza.api.bean.Result;

public class UpdateUserResult extends Result {

}
