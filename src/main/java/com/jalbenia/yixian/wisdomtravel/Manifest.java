/*
 * Holds the JPush message permission name as a compile-time string constant.
 */
package com.jalbenia.yixian.wisdomtravel;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.jalbenia.yixian.wisdomtravel.permission.JPUSH_MESSAGE";
  }
}
