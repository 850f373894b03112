/*
 * Exposes the JPush message permission name as a compile-time constant.
 */
package com.calvemex.estate;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.calvemex.estate.permission.JPUSH_MESSAGE";
  }
}
