/*
 * Holds the app's three custom permission names as constants, each the package name followed by a
 * permission suffix.
 */
package com.calrotor.ydacommunity;

public final class Manifest {
  public static final class permission {
    public static final String INCOMING_CALL="com.calrotor.ydacommunity.permission.INCOMING_CALL";

    public static final String JPUSH_MESSAGE="com.calrotor.ydacommunity.permission.JPUSH_MESSAGE";

    public static final String RECEIVE_MSG="com.calrotor.ydacommunity.permission.RECEIVE_MSG";
  }
}
