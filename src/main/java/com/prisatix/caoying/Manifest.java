/*
 * Holds the app's custom permission name for JPush messages as a constant.
 */
package com.prisatix.caoying;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.prisatix.caoying.permission.JPUSH_MESSAGE";
  }
}
