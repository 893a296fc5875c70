package kr.ixralio.ssrdev;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tencent.czn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xcent";
  public static final int VERSION_CODE = 171001740;
  public static final String VERSION_NAME = "1.0.174";
}
