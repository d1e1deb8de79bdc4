package com.zendaza.argo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_ENABLE = false;
  public static final String APPLICATION_ID = "com.zendaza.argo";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 432;
  public static final String VERSION_NAME = "";
  public static final String FLAVOR = "argo";
  public static final String WHEREUSECODE_1 = "";
  public static final String SKU_TOKEN_1 = "argo500";
  public static final String WHEREUSECODE_2 = "";
  public static final String SKU_TOKEN_2 = "argo1200";
  public static final String WHEREUSECODE_3 = "";
  public static final String SKU_TOKEN_3 = "argo2500";
  public static final String WHEREUSECODE_4 = "";
  public static final String SKU_TOKEN_4 = "argo4500";
  public static final String WHEREUSECODE_5 = "";
  public static final String SKU_TOKEN_5 = "argo6000";
  public static final String WHEREUSECODE_6 = "";
  public static final String SKU_TOKEN_6 = "argo10000";
  public static final int TOKEN = AppResources.string.LN_ARGO;
  public static final boolean ARGO_RESOURCE = true;
  public static final boolean AZA_RESOURCE = false;
  public static final String SERVER_TYPE = "";
  public static final boolean RELEASE = true;
}
