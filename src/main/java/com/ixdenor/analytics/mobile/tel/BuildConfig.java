package com.ixdenor.analytics.mobile.tel;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.ixdenor.analytics.mobile.tel";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "fwAdmanager";
  public final static int VERSION_CODE = 1;
  public final static String VERSION_NAME = "1.0";
  public final static int MIN_SUPPORTED_VERSION = 16;
  public final static String NAMESPACE = "TEL";
  public final static String REVISION = "91d53a6aa80b8fff8e6dde0232daaf6c1e343cd4";
  public final static String JMMAK_VERSION = "2.4.2";
}
