/*
 * Declares one permission name as a string constant.
 */
package com.valteza.api;

public final class Manifest {

  public static final class permission {

    public static final String api = "com.valteza.api";

  }
}
