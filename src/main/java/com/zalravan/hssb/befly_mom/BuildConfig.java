package com.zalravan.hssb.befly_mom;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalravan.hssb.befly_mom";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 68;
  public static final String VERSION_NAME = "1.6.8";

    public static final String BUILD_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(1686188858771L));
}
