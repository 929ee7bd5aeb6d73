/*
 * Holds permission-name strings, including the one for JPush messages.
 */
package com.valteza.worklearn;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.valteza.worklearn.permission.JPUSH_MESSAGE";
        public static final String worklearn="com.valteza.worklearn";
    }
}
