package org.synebex.advert;

public class DebugConfig {
	public static boolean logEnabled = false;
}
