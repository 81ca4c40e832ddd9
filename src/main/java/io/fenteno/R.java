package io.fenteno;

public final class R {
  private R() {}

  public static final class anim {
    public static int ply_slide_from_bottom = 2130772040;

    public static int ply_slide_from_left = 2130772041;

    public static int ply_slide_from_right = 2130772042;

    public static int ply_slide_out_bottom = 2130772043;

    public static int ply_slide_out_to_left = 2130772044;

    public static int ply_slide_out_to_right = 2130772045;

    private anim() {}
  }

  public static final class bool {
    public static int ply_isTablet = 2131034132;

    private bool() {}
  }

  public static final class color {
    public static int ply_blue = 2131100733;

    public static int ply_darkBlueGrey = 2131100734;

    public static int ply_deactivated = 2131100735;

    public static int ply_grey = 2131100736;

    public static int ply_option_selected = 2131100737;

    public static int ply_presentation_loading_color = 2131100738;

    public static int ply_subscriptions_container = 2131100739;

    public static int ply_subscriptions_primary = 2131100740;

    public static int ply_subscriptions_secondary = 2131100741;

    public static int ply_subscriptions_surface = 2131100742;

    public static int ply_white_25 = 2131100743;

    public static int ply_white_75 = 2131100744;

    public static int ply_white_tv = 2131100745;

    private color() {}
  }

  public static final class dimen {
    public static int ply_header_button_padding = 2131166583;

    private dimen() {}
  }

  public static final class drawable {
    public static int ply_background_transparent_radius_all_20 = 2131231164;

    public static int ply_background_transparent_radius_top_20 = 2131231165;

    public static int ply_background_white_radius_4 = 2131231166;

    public static int ply_background_white_selectable = 2131231167;

    public static int ply_background_white_selectable_tv = 2131231168;

    public static int ply_disabled_dot = 2131231169;

    public static int ply_enabled_dot = 2131231170;

    public static int ply_gradient_background = 2131231171;

    public static int ply_ic_arrow_back_black = 2131231172;

    public static int ply_ic_check_blue = 2131231173;

    public static int ply_ic_check_grey = 2131231174;

    public static int ply_ic_chevron_right_24 = 2131231175;

    public static int ply_ic_clipboard = 2131231176;

    public static int ply_ic_close_24 = 2131231177;

    public static int ply_ic_close_24_white = 2131231178;

    public static int ply_ic_trash = 2131231179;

    public static int ply_logo = 2131231180;

    private drawable() {}
  }

  public static final class id {
    public static int buttonCancelContent = 2131361966;

    public static int buttonCancelSubscription = 2131361967;

    public static int buttonCancelTitle = 2131361968;

    public static int buttonOk = 2131361972;

    public static int buttonRestore = 2131361975;

    public static int button_container = 2131361978;

    public static int button_icon = 2131361997;

    public static int button_text = 2131362017;

    public static int cancellationFragment = 2131362025;

    public static int childFragment = 2131362040;

    public static int content = 2131362114;

    public static int contentLoadingProgress = 2131362115;

    public static int detailFragment = 2131362152;

    public static int emptyLabel = 2131362214;

    public static int explainBlock = 2131362227;

    public static int flow_fragment_container = 2131362246;

    public static int fragmentContainer = 2131362252;

    public static int image = 2131362319;

    public static int imageSubscription = 2131362322;

    public static int labelOptions = 2131362371;

    public static int layoutContent = 2131362377;

    public static int layoutOptionDetail = 2131362380;

    public static int layoutOptions = 2131362381;

    public static int optionCheck = 2131362586;

    public static int optionPrice = 2131362587;

    public static int optionTitle = 2131362588;

    public static int plyFragment = 2131362620;

    public static int ply_bottom_sheet_container = 2131362621;

    public static int ply_bottom_sheet_scrim = 2131362622;

    public static int ply_dialog_background = 2131362623;

    public static int ply_dialog_container = 2131362624;

    public static int poweredByFenteno = 2131362629;

    public static int progressBar = 2131362634;

    public static int qrCode = 2131362643;

    public static int reason1 = 2131362648;

    public static int reason2 = 2131362649;

    public static int reason3 = 2131362650;

    public static int reason4 = 2131362651;

    public static int reason5 = 2131362652;

    public static int reason6 = 2131362653;

    public static int reason7 = 2131362654;

    public static int recyclerView = 2131362658;

    public static int scrollContent = 2131362694;

    public static int subscriptionArrow = 2131362775;

    public static int subscriptionDescription = 2131362776;

    public static int subscriptionImage = 2131362777;

    public static int subscriptionRenewDate = 2131362778;

    public static int subscriptionTitle = 2131362779;

    public static int title = 2131362934;

    public static int toolbar = 2131362943;

    public static int url = 2131362976;

    public static int verticalGridView = 2131363023;

    public static int webView = 2131363068;

    public static int web_checkout_cancel_button = 2131363070;

    public static int web_checkout_continue_button = 2131363071;

    public static int web_checkout_message = 2131363072;

    public static int web_checkout_progress = 2131363073;

    public static int web_checkout_title = 2131363074;

    private id() {}
  }

  public static final class layout {
    public static int ply_activity = 2131558726;

    public static int ply_activity_subscriptions = 2131558727;

    public static int ply_activity_tv_link = 2131558728;

    public static int ply_activity_webview = 2131558729;

    public static int ply_flow_activity = 2131558730;

    public static int ply_flow_dialog_fragment = 2131558731;

    public static int ply_flow_modal_fragment = 2131558732;

    public static int ply_fragment_subscription_cancellation = 2131558733;

    public static int ply_fragment_subscription_cancellation_tv = 2131558734;

    public static int ply_fragment_subscription_detail = 2131558735;

    public static int ply_fragment_subscriptions = 2131558736;

    public static int ply_fragment_template = 2131558737;

    public static int ply_fragment_tv_subscription_detail = 2131558738;

    public static int ply_fragment_tv_subscriptions = 2131558739;

    public static int ply_fragment_tv_template = 2131558740;

    public static int ply_item_subscription_button_cancel_tv = 2131558741;

    public static int ply_item_subscription_cancel_reason = 2131558742;

    public static int ply_item_subscription_list = 2131558743;

    public static int ply_item_subscription_list_header = 2131558744;

    public static int ply_item_subscription_list_header_tv = 2131558745;

    public static int ply_item_subscription_list_tv = 2131558746;

    public static int ply_item_subscription_option = 2131558747;

    public static int ply_item_subscription_option_tv = 2131558748;

    public static int ply_template_tv_view = 2131558749;

    public static int ply_template_view = 2131558750;

    public static int ply_web_checkout_dialog_fragment = 2131558751;

    private layout() {}
  }

  public static final class string {
    public static int ply_cancel_survey_message = 2131886723;

    public static int ply_cancel_survey_reason_1 = 2131886724;

    public static int ply_cancel_survey_reason_2 = 2131886725;

    public static int ply_cancel_survey_reason_3 = 2131886726;

    public static int ply_cancel_survey_reason_4 = 2131886727;

    public static int ply_cancel_survey_reason_5 = 2131886728;

    public static int ply_cancel_survey_reason_6 = 2131886729;

    public static int ply_cancel_survey_reason_7 = 2131886730;

    public static int ply_cancel_survey_title = 2131886731;

    public static int ply_configuration_error = 2131886732;

    public static int ply_google_billing_not_available = 2131886733;

    public static int ply_google_default_error = 2131886734;

    public static int ply_google_developer_error = 2131886735;

    public static int ply_google_feature_not_supported = 2131886736;

    public static int ply_in_app_absent_receipt = 2131886737;

    public static int ply_in_app_already_being_purchased_error = 2131886738;

    public static int ply_in_app_already_being_restored_error = 2131886739;

    public static int ply_in_app_already_subscribed_error = 2131886740;

    public static int ply_in_app_client_invalid_error = 2131886741;

    public static int ply_in_app_cloud_permission_error = 2131886742;

    public static int ply_in_app_cloud_service_revoked_error = 2131886743;

    public static int ply_in_app_error_pending = 2131886744;

    public static int ply_in_app_login_button = 2131886745;

    public static int ply_in_app_network_error = 2131886746;

    public static int ply_in_app_no_product_found_error = 2131886747;

    public static int ply_in_app_offer_ineligible_error = 2131886748;

    public static int ply_in_app_offer_invalid_error = 2131886749;

    public static int ply_in_app_parsing_error = 2131886750;

    public static int ply_in_app_partial_restore_partial_with_errors = 2131886751;

    public static int ply_in_app_payment_cancelled_error = 2131886752;

    public static int ply_in_app_payment_invalid_error = 2131886753;

    public static int ply_in_app_payment_not_allowed_error = 2131886754;

    public static int ply_in_app_period_day_duration_plural_rule_many = 2131886755;

    public static int ply_in_app_period_day_duration_plural_rule_one = 2131886756;

    public static int ply_in_app_period_day_plural_rule_many = 2131886757;

    public static int ply_in_app_period_day_plural_rule_none = 2131886758;

    public static int ply_in_app_period_day_plural_rule_one = 2131886759;

    public static int ply_in_app_period_month_duration_plural_rule_many = 2131886760;

    public static int ply_in_app_period_month_duration_plural_rule_one = 2131886761;

    public static int ply_in_app_period_month_duration_plural_rule_six = 2131886762;

    public static int ply_in_app_period_month_duration_plural_rule_three = 2131886763;

    public static int ply_in_app_period_month_plural_rule_many = 2131886764;

    public static int ply_in_app_period_month_plural_rule_none = 2131886765;

    public static int ply_in_app_period_month_plural_rule_one = 2131886766;

    public static int ply_in_app_period_month_plural_rule_six = 2131886767;

    public static int ply_in_app_period_month_plural_rule_three = 2131886768;

    public static int ply_in_app_period_week_duration_plural_rule_many = 2131886769;

    public static int ply_in_app_period_week_duration_plural_rule_one = 2131886770;

    public static int ply_in_app_period_week_plural_rule_many = 2131886771;

    public static int ply_in_app_period_week_plural_rule_none = 2131886772;

    public static int ply_in_app_period_week_plural_rule_one = 2131886773;

    public static int ply_in_app_period_year_duration_plural_rule_many = 2131886774;

    public static int ply_in_app_period_year_duration_plural_rule_one = 2131886775;

    public static int ply_in_app_period_year_plural_rule_many = 2131886776;

    public static int ply_in_app_period_year_plural_rule_none = 2131886777;

    public static int ply_in_app_period_year_plural_rule_one = 2131886778;

    public static int ply_in_app_product_not_available_error = 2131886779;

    public static int ply_in_app_psd2_required = 2131886780;

    public static int ply_in_app_purchase_not_allowed_error = 2131886781;

    public static int ply_in_app_restore_button = 2131886782;

    public static int ply_in_app_restore_status_errors = 2131886783;

    public static int ply_in_app_restore_status_nothing = 2131886784;

    public static int ply_in_app_unknown_error = 2131886785;

    public static int ply_in_app_validation_failed = 2131886786;

    public static int ply_in_app_validation_timed_out = 2131886787;

    public static int ply_modal_alert_default_error_button = 2131886788;

    public static int ply_modal_alert_default_error_title = 2131886789;

    public static int ply_modal_alert_in_app_deferred_button = 2131886790;

    public static int ply_modal_alert_in_app_deferred_content = 2131886791;

    public static int ply_modal_alert_in_app_deferred_title = 2131886792;

    public static int ply_modal_alert_in_app_error_button = 2131886793;

    public static int ply_modal_alert_in_app_error_title = 2131886794;

    public static int ply_modal_alert_in_app_restoration_error_title = 2131886795;

    public static int ply_modal_alert_in_app_restore_status_success_content = 2131886796;

    public static int ply_modal_alert_in_app_success_button = 2131886797;

    public static int ply_modal_alert_in_app_success_content = 2131886798;

    public static int ply_modal_alert_in_app_success_title = 2131886799;

    public static int ply_modal_alert_in_app_success_unauthentified_content = 2131886800;

    public static int ply_modal_alert_in_app_successfull_restore_message_title = 2131886801;

    public static int ply_modal_change_plan_different_store_cancel_button = 2131886802;

    public static int ply_modal_change_plan_different_store_content = 2131886803;

    public static int ply_modal_change_plan_different_store_continue_button = 2131886804;

    public static int ply_modal_change_plan_different_store_title = 2131886805;

    public static int ply_modal_downgrade_button = 2131886806;

    public static int ply_modal_downgrade_description = 2131886807;

    public static int ply_modal_downgrade_title = 2131886808;

    public static int ply_modal_huawei_not_logged_button = 2131886809;

    public static int ply_modal_huawei_not_logged_description = 2131886810;

    public static int ply_modal_huawei_not_logged_title = 2131886811;

    public static int ply_powered_by_fenteno = 2131886812;

    public static int ply_price_free = 2131886813;

    public static int ply_promo_code_button = 2131886814;

    public static int ply_subscription_cancel_pattern = 2131886815;

    public static int ply_subscription_detail_group_title = 2131886816;

    public static int ply_subscription_plans_group_title = 2131886817;

    public static int ply_subscription_renew_pattern = 2131886818;

    public static int ply_subscription_title = 2131886819;

    public static int ply_subscription_unsubscribe_button = 2131886820;

    public static int ply_subscription_unsubscribe_change_plan_not_available_google = 2131886821;

    public static int ply_subscriptions_active_group_title = 2131886822;

    public static int ply_subscriptions_empty_message = 2131886823;

    public static int ply_subscriptions_title = 2131886824;

    public static int ply_unsubscribe_amazon_button = 2131886825;

    public static int ply_unsubscribe_amazon_content = 2131886826;

    public static int ply_unsubscribe_amazon_title = 2131886827;

    public static int ply_unsubscribe_apple_button = 2131886828;

    public static int ply_unsubscribe_apple_content = 2131886829;

    public static int ply_unsubscribe_apple_title = 2131886830;

    public static int ply_unsubscribe_google_button = 2131886831;

    public static int ply_unsubscribe_google_content = 2131886832;

    public static int ply_unsubscribe_google_title = 2131886833;

    public static int ply_untracked_event = 2131886834;

    public static int ply_web_checkout_failure_action = 2131886835;

    public static int ply_web_checkout_failure_body = 2131886836;

    public static int ply_web_checkout_failure_title = 2131886837;

    public static int ply_web_checkout_pending_payment_body = 2131886838;

    public static int ply_web_checkout_pending_payment_cancel_button = 2131886839;

    public static int ply_web_checkout_pending_payment_open_browser_button = 2131886840;

    public static int ply_web_checkout_pending_payment_title = 2131886841;

    public static int ply_webview_qr_or_url = 2131886842;

    public static int ply_webview_url = 2131886843;

    private string() {}
  }

  public static final class style {
    public static int Fenteno_Flow_Theme_Transparent = 2131952074;

    public static int Fenteno_Internal_Theme_Transparent = 2131952075;

    private style() {}
  }
}
