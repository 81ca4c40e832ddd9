package com.renmetor.lamontagne;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.newsapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "newsapp";
  public static final int VERSION_CODE = 4088;
  public static final String VERSION_NAME = "4.2.1";
  public static final String EXPO_PUBLIC_API_URL = "https://www.newsapp.example/graphql";
  public static final String EXPO_PUBLIC_APP_ID = "com.example.newsapp";
  public static final String EXPO_PUBLIC_APP_NAME = "Regional News";
  public static final String EXPO_PUBLIC_APP_STORE_ID = "YOUR_APP_STORE_ID";
  public static final String EXPO_PUBLIC_BASE_URL = "https://www.newsapp.example";
  public static final String EXPO_PUBLIC_CONTRACT_TITLE = "REGIONAL NEWS";
  public static final String EXPO_PUBLIC_DETOUR_KEY = "YOUR_DETOUR_KEY";
  public static final String EXPO_PUBLIC_DETOUR_URL = "https://links.publisher.example";
  public static final String EXPO_PUBLIC_DIDOMI_API_KEY = "YOUR_DIDOMI_API_KEY";
  public static final String EXPO_PUBLIC_KEYCLOAK_CLIENT_ID = "YOUR_KEYCLOAK_CLIENT_ID";
  public static final String EXPO_PUBLIC_KEYCLOAK_URL = "https://account.publisher.example/auth/realms/Publisher";
  public static final String EXPO_PUBLIC_LOGO_WIDTH_HEIGHT_RATIO = "4.12";
  public static final String EXPO_PUBLIC_PIANO_ANDROID_SITE_ID = "YOUR_PIANO_ANDROID_SITE_ID";
  public static final String EXPO_PUBLIC_PIANO_COLLECTION_DOMAIN = "collect.publisher.example";
  public static final String EXPO_PUBLIC_PIANO_IOS_SITE_ID = "YOUR_PIANO_IOS_SITE_ID";
  public static final String EXPO_PUBLIC_FENTENO_API_KEY = "YOUR_FENTENO_API_KEY";
  public static final String EXPO_PUBLIC_SITE_CODE = "JC";
  public static final String EXPO_PUBLIC_SITE_DEFAULT_EDITION_CODE = "NI";
  public static final String EXPO_PUBLIC_SITE_DOMAIN = "www.newsapp.example";
  public static final String EXPO_PUBLIC_SITE_KEYWORD = "2";
  public static final String EXPO_PUBLIC_TABOOLA_PUBLISHER_ANDROID = "YOUR_TABOOLA_PUBLISHER_ANDROID";
  public static final String EXPO_PUBLIC_TABOOLA_PUBLISHER_IOS = "YOUR_TABOOLA_PUBLISHER_IOS";
  public static final String EXPO_PUBLIC_ULTIMEDIA_MDTK_ANDROID = "YOUR_ULTIMEDIA_MDTK_ANDROID";
  public static final String EXPO_PUBLIC_ULTIMEDIA_MDTK_IOS = "YOUR_ULTIMEDIA_MDTK_IOS";
  public static final boolean IS_EDGE_TO_EDGE_ENABLED = true;
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
  public static final String REACT_NATIVE_RELEASE_LEVEL = "stable";
}
