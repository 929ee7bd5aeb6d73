/*
 * Base response shared by the beans here: an integer result code, a message text and a boolean
 * access flag.
 */
package com.valteza.api.bean;

import java.io.Serializable;

/**
 * Implements Serializable, so every subclass inherits Java serialization and sets its own
 * serialVersionUID where it declares one.
 */
public class Result implements Serializable {
	private static final long serialVersionUID = 1L;
	
    public int resultCode;
    public String msg;
    public boolean accessRight;
}
