/*
 * Exposes the permission name as a compile-time constant nested under permission.
 */
package com.valteza.comm;

public final class Manifest 
{ 
    public static final class permission 
    { 
            public static final java.lang.String comm="com.valteza.comm" ; 
    }
}
