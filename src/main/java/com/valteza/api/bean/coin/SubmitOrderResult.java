/*
 * Order submission response that carries only the resulting total integral.
 */
package com.valteza.api.bean.coin;

import com.valteza.api.bean.Result;

public class SubmitOrderResult extends Result {
    public int totalIntegral;
}
