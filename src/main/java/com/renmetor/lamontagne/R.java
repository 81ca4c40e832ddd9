package com.renmetor.lamontagne;

public final class R {
  private R() {}
  public static final class array {
    private array() {}

    public static int com_google_firebase_crashlytics_build_ids_arch=0x7f030000;

    public static int com_google_firebase_crashlytics_build_ids_build_id=0x7f030001;

    public static int com_google_firebase_crashlytics_build_ids_lib=0x7f030002;
  }
  public static final class color {
    private color() {}

    public static int background=0x7f06001e;

    public static int colorPrimary=0x7f06003d;

    public static int colorPrimaryDark=0x7f06003e;

    public static int ic_launcher_background=0x7f0600be;

    public static int iconBackground=0x7f0600bf;

    public static int icon_background=0x7f0600c0;

    public static int icon_primary=0x7f0600c1;

    public static int primary=0x7f06044b;

    public static int splashscreen_background=0x7f060469;

    public static int statusBar=0x7f06046b;

    public static int textColor=0x7f060478;
  }
  public static final class drawable {
    private drawable() {}

    public static int assets_images_dans_nos_coeur=0x7f08007d;

    public static int assets_images_post_funeral_notice=0x7f08007e;

    public static int ic_launcher_background=0x7f080103;

    public static int ic_launcher_foreground=0x7f080104;

    public static int lib_appui_illustrations_supplements=0x7f080145;

    public static int logo_image_foreground=0x7f080146;

    public static int node_modules_exporouter_assets_arrow_down=0x7f080194;

    public static int node_modules_exporouter_assets_error=0x7f080195;

    public static int node_modules_exporouter_assets_file=0x7f080196;

    public static int node_modules_exporouter_assets_forward=0x7f080197;

    public static int node_modules_exporouter_assets_pkg=0x7f080198;

    public static int node_modules_exporouter_assets_sitemap=0x7f080199;

    public static int node_modules_exporouter_assets_unmatched=0x7f08019a;

    public static int node_modules_reactnativeelementdropdown_src_assets_close=0x7f08019b;

    public static int node_modules_reactnativeelementdropdown_src_assets_down=0x7f08019c;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon=0x7f08019d;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask=0x7f08019e;

    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon=0x7f08019f;

    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon=0x7f0801a0;

    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon=0x7f0801a1;

    public static int push_icon=0x7f0801cf;

    public static int rn_edit_text_material=0x7f0801d5;

    public static int splashscreen_logo=0x7f0801de;
  }
  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port=0x7f0b007b;
  }
  public static final class mipmap {
    private mipmap() {}

    public static int bootsplash_logo=0x7f0f0000;

    public static int ic_launcher=0x7f0f0001;

    public static int ic_launcher_foreground=0x7f0f0002;

    public static int ic_launcher_round=0x7f0f0003;
  }
  public static final class raw {
    private raw() {}

    public static int keep=0x7f110005;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons=0x7f11000a;
  }
  public static final class string {
    private string() {}

    public static int BATCH_API_KEY=0x7f120000;

    public static int EXPO_PUBLIC_API_URL=0x7f120001;

    public static int EXPO_PUBLIC_APP_ID=0x7f120002;

    public static int EXPO_PUBLIC_APP_NAME=0x7f120003;

    public static int EXPO_PUBLIC_APP_STORE_ID=0x7f120004;

    public static int EXPO_PUBLIC_BASE_URL=0x7f120005;

    public static int EXPO_PUBLIC_CONTRACT_TITLE=0x7f120006;

    public static int EXPO_PUBLIC_DETOUR_KEY=0x7f120007;

    public static int EXPO_PUBLIC_DETOUR_URL=0x7f120008;

    public static int EXPO_PUBLIC_DIDOMI_API_KEY=0x7f120009;

    public static int EXPO_PUBLIC_KEYCLOAK_CLIENT_ID=0x7f12000a;

    public static int EXPO_PUBLIC_KEYCLOAK_URL=0x7f12000b;

    public static int EXPO_PUBLIC_LOGO_WIDTH_HEIGHT_RATIO=0x7f12000c;

    public static int EXPO_PUBLIC_PIANO_ANDROID_SITE_ID=0x7f12000d;

    public static int EXPO_PUBLIC_PIANO_COLLECTION_DOMAIN=0x7f12000e;

    public static int EXPO_PUBLIC_PIANO_IOS_SITE_ID=0x7f12000f;

    public static int EXPO_PUBLIC_FENTENO_API_KEY=0x7f120010;

    public static int EXPO_PUBLIC_SITE_CODE=0x7f120011;

    public static int EXPO_PUBLIC_SITE_DEFAULT_EDITION_CODE=0x7f120012;

    public static int EXPO_PUBLIC_SITE_DOMAIN=0x7f120013;

    public static int EXPO_PUBLIC_SITE_KEYWORD=0x7f120014;

    public static int EXPO_PUBLIC_TABOOLA_PUBLISHER_ANDROID=0x7f120015;

    public static int EXPO_PUBLIC_TABOOLA_PUBLISHER_IOS=0x7f120016;

    public static int EXPO_PUBLIC_ULTIMEDIA_MDTK_ANDROID=0x7f120017;

    public static int EXPO_PUBLIC_ULTIMEDIA_MDTK_IOS=0x7f120018;

    public static int admob_id=0x7f120034;

    public static int app_name=0x7f12003b;

    public static int build_config_package=0x7f120049;

    public static int com_google_firebase_crashlytics_mapping_file_id=0x7f12007b;

    public static int default_web_client_id=0x7f1200d4;

    public static int expo_splash_screen_resize_mode=0x7f1201a3;

    public static int expo_splash_screen_status_bar_translucent=0x7f1201a4;

    public static int expo_system_ui_user_interface_style=0x7f1201a5;

    public static int facebook_app_id=0x7f1201a9;

    public static int facebook_client_token=0x7f1201aa;

    public static int fb_login_protocol_scheme=0x7f1201ae;

    public static int gcm_defaultSenderId=0x7f1201b3;

    public static int google_api_key=0x7f1201b4;

    public static int google_app_id=0x7f1201b5;

    public static int google_crash_reporting_api_key=0x7f1201b6;

    public static int google_storage_bucket=0x7f1201b7;

    public static int project_id=0x7f120301;

    public static int react_native_dev_server_ip=0x7f120303;
  }
  public static final class style {
    private style() {}

    public static int AppTheme=0x7f13000d;

    public static int DialogDatePicker_Theme=0x7f13013f;

    public static int ResetEditText=0x7f1301cc;

    public static int Theme_App_SplashScreen=0x7f130324;
  }
}
