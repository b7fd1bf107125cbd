package com.velberia.dogether;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velberia.dogether";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 107;
  public static final String VERSION_NAME = "2.1.2.4107";
  public static final String MESSAGING_SERVER_URL = "https://api.postapp.example";
  public static final String S3_BUCKET_URL = "images.postapp.example";
  public static final String SERVER_URL = "https://api.postapp.example";
}
