/*
 * Declares a constant holding the app's C2D_MESSAGE permission name string.
 */
package com.garrebex.s8;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.garrebex.s8.trial.permission.C2D_MESSAGE";
  }
}
