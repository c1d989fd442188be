/*
 * Fixed constants describing a release build; DEBUG is passed to LogUtils.logInit during
 * application startup, and the other values are plain build identifiers.
 */
package com.seldeno.next;

/**
 * 构建信息
 */
public final class BuildInfo {

  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.seldeno.next";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "common";
  public static final int VERSION_CODE = 10890;
  public static final String VERSION_NAME = "1.0.890";
  public static final boolean IS_STAGING = false;
}
