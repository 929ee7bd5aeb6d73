/*
 * Declares one key-down handler returning a boolean, shaped like Activity.onKeyDown.
 */
package com.valteza.comm.test.activity;

import android.view.KeyEvent;

public interface CallBack{
	boolean onKeyDown(int keyCode, KeyEvent event);
}
