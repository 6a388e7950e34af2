/*
 * Holds one compile-time permission name string under a nested permission class.
 */
package com.smile.mudong.google;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.smile.mudong.google.permission.C2D_MESSAGE";
  }
}
