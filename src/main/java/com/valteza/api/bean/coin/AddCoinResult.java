/*
 * Response to adding points, giving the amount added and the new total as ints.
 */
package com.valteza.api.bean.coin;

import com.valteza.api.bean.Result;

public class AddCoinResult extends Result {
    public int addIntegral;
    public int totalIntegral;
}
