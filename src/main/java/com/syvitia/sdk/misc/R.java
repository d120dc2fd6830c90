package com.syvitia.sdk.misc;

public final class R {
    private R() {
    }
    public static final class attr {
        private attr() {
        }
        public static int font = 2130903175;
        public static int fontProviderAuthority = 2130903177;
        public static int fontProviderCerts = 2130903178;
        public static int fontProviderFetchStrategy = 2130903179;
        public static int fontProviderFetchTimeout = 2130903180;
        public static int fontProviderPackage = 2130903181;
        public static int fontProviderQuery = 2130903182;
        public static int fontStyle = 2130903184;
        public static int fontWeight = 2130903186;
        public static int shouldScaleToFill = 2130903262;
    }
    public static final class bool {
        private bool() {
        }
        public static int abc_action_bar_embed_tabs = 2130968576;
    }
    public static final class color {
        private color() {
        }
        public static int grey = 2131034193;
        public static int notification_action_color_filter = 2131034208;
        public static int notification_icon_bg_color = 2131034209;
        public static int primary_text_default_material_dark = 2131034214;
        public static int ripple_material_light = 2131034219;
        public static int secondary_text_default_material_dark = 2131034220;
        public static int secondary_text_default_material_light = 2131034221;
        public static int transparent = 2131034233;
        public static int viewfinder_border = 2131034250;
        public static int viewfinder_laser = 2131034251;
        public static int viewfinder_mask = 2131034252;
        public static int viewfinder_tip_text = 2131034253;
    }
    public static final class dimen {
        private dimen() {
        }
        public static int compat_button_inset_horizontal_material = 2131099729;
        public static int compat_button_inset_vertical_material = 2131099730;
        public static int compat_button_padding_horizontal_material = 2131099731;
        public static int compat_button_padding_vertical_material = 2131099732;
        public static int compat_control_corner_material = 2131099733;
        public static int notification_action_icon_size = 2131099745;
        public static int notification_action_text_size = 2131099746;
        public static int notification_big_circle_margin = 2131099747;
        public static int notification_content_margin_start = 2131099748;
        public static int notification_large_icon_height = 2131099749;
        public static int notification_large_icon_width = 2131099750;
        public static int notification_main_column_padding_top = 2131099751;
        public static int notification_media_narrow_margin = 2131099752;
        public static int notification_right_icon_size = 2131099753;
        public static int notification_right_side_padding_top = 2131099754;
        public static int notification_small_icon_background_padding = 2131099755;
        public static int notification_small_icon_size_as_large = 2131099756;
        public static int notification_subtext_size = 2131099757;
        public static int notification_top_pad = 2131099758;
        public static int notification_top_pad_large_text = 2131099759;
        public static int qrcode_tip = 2131099760;
    }
    public static final class drawable {
        private drawable() {
        }
        public static int album = 2131165263;
        public static int close = 2131165273;
        public static int close_light = 2131165274;
        public static int ic_picture_loadfailed = 2131165350;
        public static int ic_picture_loading = 2131165351;
        public static int ic_stat_gcm = 2131165365;
        public static int icon_back = 2131165375;
        public static int icon_back_disabled = 2131165376;
        public static int icon_back_normal = 2131165377;
        public static int icon_back_pressed = 2131165378;
        public static int icon_close_normal = 2131165379;
        public static int icon_close_pressed = 2131165380;
        public static int notification_action_background = 2131165381;
        public static int notification_bg = 2131165382;
        public static int notification_bg_low = 2131165383;
        public static int notification_bg_low_normal = 2131165384;
        public static int notification_bg_low_pressed = 2131165385;
        public static int notification_bg_normal = 2131165386;
        public static int notification_bg_normal_pressed = 2131165387;
        public static int notification_icon_background = 2131165388;
        public static int notification_template_icon_bg = 2131165389;
        public static int notification_template_icon_low_bg = 2131165390;
        public static int notification_tile_bg = 2131165391;
        public static int notify_panel_notification_icon_bg = 2131165392;
        public static int passport_back_bg = 2131165393;
        public static int passport_close_bg = 2131165394;
        public static int push = 2131165395;
        public static int push_small = 2131165396;
        public static int scan_light = 2131165397;
        public static int turn_off_bg = 2131165401;
        public static int turn_on = 2131165402;
        public static int webviewer_close = 2131165403;
    }
    public static final class id {
        private id() {
        }
        public static int action_container = 2131230766;
        public static int action_divider = 2131230768;
        public static int action_image = 2131230769;
        public static int action_text = 2131230775;
        public static int actions = 2131230776;
        public static int async = 2131230783;
        public static int blocking = 2131230785;
        public static int bt_cancel = 2131230787;
        public static int bt_ok = 2131230788;
        public static int chronometer = 2131230796;
        public static int content_frame = 2131230804;
        public static int forever = 2131230823;
        public static int getui_big_bigtext_defaultView = 2131230830;
        public static int getui_big_bigview_defaultView = 2131230831;
        public static int getui_big_defaultView = 2131230832;
        public static int getui_big_default_Content = 2131230833;
        public static int getui_big_imageView_headsup = 2131230834;
        public static int getui_big_imageView_headsup2 = 2131230835;
        public static int getui_big_notification = 2131230836;
        public static int getui_big_notification_content = 2131230837;
        public static int getui_big_notification_date = 2131230838;
        public static int getui_big_notification_icon = 2131230839;
        public static int getui_big_notification_icon2 = 2131230840;
        public static int getui_big_notification_title = 2131230841;
        public static int getui_big_notification_title_center = 2131230842;
        public static int getui_big_text_headsup = 2131230843;
        public static int getui_bigview_banner = 2131230844;
        public static int getui_bigview_expanded = 2131230845;
        public static int getui_headsup_banner = 2131230846;
        public static int getui_icon_headsup = 2131230847;
        public static int getui_message_headsup = 2131230848;
        public static int getui_notification_L = 2131230849;
        public static int getui_notification_L_context = 2131230850;
        public static int getui_notification_L_icon = 2131230851;
        public static int getui_notification_L_line1 = 2131230852;
        public static int getui_notification_L_line2 = 2131230853;
        public static int getui_notification_L_line3 = 2131230854;
        public static int getui_notification_L_right_icon = 2131230855;
        public static int getui_notification_L_time = 2131230856;
        public static int getui_notification__style2_title = 2131230857;
        public static int getui_notification_bg = 2131230858;
        public static int getui_notification_date = 2131230859;
        public static int getui_notification_download_L = 2131230860;
        public static int getui_notification_download_content = 2131230861;
        public static int getui_notification_download_content_L = 2131230862;
        public static int getui_notification_download_info_L = 2131230863;
        public static int getui_notification_download_progressBar_L = 2131230864;
        public static int getui_notification_download_progressbar = 2131230865;
        public static int getui_notification_download_title_L = 2131230866;
        public static int getui_notification_headsup = 2131230867;
        public static int getui_notification_icon = 2131230868;
        public static int getui_notification_icon2 = 2131230869;
        public static int getui_notification_l_layout = 2131230870;
        public static int getui_notification_style1 = 2131230871;
        public static int getui_notification_style1_content = 2131230872;
        public static int getui_notification_style1_title = 2131230873;
        public static int getui_notification_style2 = 2131230874;
        public static int getui_notification_style3 = 2131230875;
        public static int getui_notification_style3_content = 2131230876;
        public static int getui_notification_style4 = 2131230877;
        public static int getui_notification_title_L = 2131230878;
        public static int getui_root_view = 2131230879;
        public static int getui_time_headsup = 2131230880;
        public static int getui_title_headsup = 2131230881;
        public static int icon = 2131230885;
        public static int icon_group = 2131230886;
        public static int info = 2131230892;
        public static int italic = 2131230893;
        public static int iv_back = 2131230894;
        public static int iv_back_content = 2131230895;
        public static int iv_close = 2131230896;
        public static int line1 = 2131230911;
        public static int line3 = 2131230912;
        public static int ll_confirmation_operation = 2131230915;
        public static int message = 2131230916;
        public static int normal = 2131230926;
        public static int notification_background = 2131230928;
        public static int notification_main_column = 2131230929;
        public static int notification_main_column_container = 2131230930;
        public static int pb_web_content_load_progress = 2131230935;
        public static int right_icon = 2131230947;
        public static int right_side = 2131230948;
        public static int rl_back = 2131230950;
        public static int rl_content = 2131230951;
        public static int rl_header = 2131230952;
        public static int rl_loading = 2131230953;
        public static int rl_operation_panel = 2131230954;
        public static int rl_title = 2131230955;
        public static int tag_transition_group = 2131231003;
        public static int text = 2131231007;
        public static int text2 = 2131231008;
        public static int time = 2131231013;
        public static int title = 2131231015;
        public static int tv_back = 2131231020;
        public static int tv_close = 2131231021;
        public static int tv_open_photo_picker = 2131231023;
        public static int tv_title = 2131231024;
        public static int tv_toggle_flash = 2131231025;
        public static int wv_auth_content = 2131231042;
    }
    public static final class integer {
        private integer() {
        }
        public static int cancel_button_image_alpha = 2131296258;
        public static int status_bar_notification_info_maxnum = 2131296260;
        public static int viewfinder_border_length = 2131296261;
        public static int viewfinder_border_width = 2131296262;
    }
    public static final class layout {
        private layout() {
        }
        public static int activity_igg_passport_webview = 2131427360;
        public static int activity_qrcode_scanner = 2131427362;
        public static int apprating_confirmation_view = 2131427366;
        public static int getui_notification = 2131427368;
        public static int notification_action = 2131427371;
        public static int notification_action_tombstone = 2131427372;
        public static int notification_layout_big = 2131427373;
        public static int notification_template_custom_big = 2131427374;
        public static int notification_template_icon_group = 2131427375;
        public static int notification_template_part_chronometer = 2131427376;
        public static int notification_template_part_time = 2131427377;
        public static int real_name_verification_panel = 2131427378;
        public static int web_viewer = 2131427384;
    }
    public static final class raw {
        private raw() {
        }
        public static int keep = 2131558402;
    }
    public static final class string {
        private string() {
        }
        public static int BindingScene_Email_BindByPassword_Action = 2131623937;
        public static int BindingScene_Email_BindByPassword_Label = 2131623938;
        public static int BindingScene_Email_BindByPassword_Placeholder = 2131623939;
        public static int BindingScene_Email_EnterEmail_Action = 2131623940;
        public static int BindingScene_Email_EnterEmail_Label = 2131623941;
        public static int BindingScene_Email_NewBind_Action = 2131623942;
        public static int BindingScene_Email_NewBind_Password_Placeholder = 2131623943;
        public static int BindingScene_Email_NewBind_Password_Placeholder_Confirm = 2131623944;
        public static int BindingScene_Email_NewBind_Password_Rule = 2131623945;
        public static int BindingScene_Email_NewBind_VerificationCode_Action = 2131623946;
        public static int BindingScene_Email_NewBind_VerificationCode_Label = 2131623947;
        public static int BindingScene_Email_NewBind_VerificationCode_Placeholder = 2131623948;
        public static int BindingScene_Email_Prompt_AlreadyBind = 2131623949;
        public static int BindingScene_Email_Prompt_DayLimit = 2131623950;
        public static int BindingScene_Email_Prompt_EmailInvalid = 2131623951;
        public static int BindingScene_Email_Prompt_EnterEmail = 2131623952;
        public static int BindingScene_Email_Prompt_IGGIDLimit = 2131623953;
        public static int BindingScene_Email_Prompt_IPLimit = 2131623954;
        public static int BindingScene_Email_Prompt_PasswordDifferent = 2131623955;
        public static int BindingScene_Email_Prompt_PasswordIncorrect = 2131623956;
        public static int BindingScene_Email_Prompt_Success = 2131623957;
        public static int BindingScene_Email_Prompt_VerificationCodeError = 2131623958;
        public static int BindingScene_Email_Title_Label = 2131623959;
        public static int BindingScene_IGGAccount_Prompt_AlreadyBind = 2131623960;
        public static int BindingScene_PhoneNumber_Bind_Action = 2131623961;
        public static int BindingScene_PhoneNumber_Bind_Action_Resend = 2131623962;
        public static int BindingScene_PhoneNumber_Bind_Action_Resend_Timer = 2131623963;
        public static int BindingScene_PhoneNumber_Bind_Label = 2131623964;
        public static int BindingScene_PhoneNumber_Bind_Placeholder = 2131623965;
        public static int BindingScene_PhoneNumber_EnterPhone_Action = 2131623966;
        public static int BindingScene_PhoneNumber_EnterPhone_Label = 2131623967;
        public static int BindingScene_PhoneNumber_EnterPhone_Placeholder = 2131623968;
        public static int BindingScene_PhoneNumber_Prompt_AlreadyBind = 2131623969;
        public static int BindingScene_PhoneNumber_Prompt_DayLimit = 2131623970;
        public static int BindingScene_PhoneNumber_Prompt_DeviceLimit = 2131623971;
        public static int BindingScene_PhoneNumber_Prompt_IGGIDLimit = 2131623972;
        public static int BindingScene_PhoneNumber_Prompt_IPLimit = 2131623973;
        public static int BindingScene_PhoneNumber_Prompt_PhoneInvalid = 2131623974;
        public static int BindingScene_PhoneNumber_Prompt_SendFailed = 2131623975;
        public static int BindingScene_PhoneNumber_Prompt_Success = 2131623976;
        public static int BindingScene_PhoneNumber_Prompt_VerificationCodeError = 2131623977;
        public static int BindingScene_PhoneNumber_Title_Label = 2131623978;
        public static int BindingScene_ThirdPartyAccount_Prompt_AlreadyBind = 2131623979;
        public static int BindingScene_ThirdPartyAccount_Prompt_Success = 2131623980;
        public static int Common_Prompt_Action_Cancel = 2131623982;
        public static int Common_Prompt_Action_Confirm = 2131623983;
        public static int Common_Prompt_Failed = 2131623984;
        public static int Common_Prompt_Title = 2131623985;
        public static int IGGSDK_qrcode_request_stroage_camera_message = 2131623993;
        public static int IGGSDK_request_permissions_grant = 2131623994;
        public static int IGGSDK_request_permissions_know = 2131623995;
        public static int IGGSDK_request_stroage_camera_permissions_message = 2131623996;
        public static int LoginScene_Email_CreateLogin_Action = 2131623999;
        public static int LoginScene_Email_CreateLogin_Label = 2131624000;
        public static int LoginScene_Email_CreateLogin_SetPassword_Placeholder = 2131624001;
        public static int LoginScene_Email_CreateLogin_SetPassword_Placeholder_Confirm = 2131624002;
        public static int LoginScene_Email_CreateLogin_SetPassword_Rule = 2131624003;
        public static int LoginScene_Email_CreateLogin_VerificationCode_Action = 2131624004;
        public static int LoginScene_Email_CreateLogin_VerificationCode_Placeholder = 2131624005;
        public static int LoginScene_Email_CreateLogin_VerificationCode_Second_Action = 2131624006;
        public static int LoginScene_Email_EnterEmail_Action = 2131624007;
        public static int LoginScene_Email_EnterEmail_Label = 2131624008;
        public static int LoginScene_Email_EnterEmail_Placeholder = 2131624009;
        public static int LoginScene_Email_Forgotten_Password = 2131624010;
        public static int LoginScene_Email_NewLogin_Action = 2131624011;
        public static int LoginScene_Email_NewLogin_Label = 2131624012;
        public static int LoginScene_Email_NewLogin_Placeholder = 2131624013;
        public static int LoginScene_Email_PasswordLogin_Action = 2131624014;
        public static int LoginScene_Email_PasswordLogin_Label = 2131624015;
        public static int LoginScene_Email_PasswordLogin_Placeholder = 2131624016;
        public static int LoginScene_Email_Prompt_AlreadyLogin = 2131624017;
        public static int LoginScene_Email_Prompt_DayLimit = 2131624018;
        public static int LoginScene_Email_Prompt_EmailInvalid = 2131624019;
        public static int LoginScene_Email_Prompt_IPLimit = 2131624020;
        public static int LoginScene_Email_Prompt_NewLogin = 2131624021;
        public static int LoginScene_Email_Prompt_PasswordDifferent = 2131624022;
        public static int LoginScene_Email_Prompt_PasswordIncorrect = 2131624023;
        public static int LoginScene_Email_Prompt_VerificationCodeError = 2131624024;
        public static int LoginScene_Email_Title = 2131624025;
        public static int LoginScene_Guest_Prompt_LoginConfirm = 2131624026;
        public static int LoginScene_Guest_Prompt_NewCreate = 2131624027;
        public static int LoginScene_IGGAccount_Prompt_NewCreate = 2131624028;
        public static int LoginScene_IGGAccount_Title = 2131624029;
        public static int LoginScene_PhoneNumber_Bind_Label = 2131624030;
        public static int LoginScene_PhoneNumber_EnterPhone_Action = 2131624031;
        public static int LoginScene_PhoneNumber_EnterPhone_Label = 2131624032;
        public static int LoginScene_PhoneNumber_EnterPhone_Placeholder = 2131624033;
        public static int LoginScene_PhoneNumber_EnterPhone_Prompt = 2131624034;
        public static int LoginScene_PhoneNumber_Login_Action = 2131624035;
        public static int LoginScene_PhoneNumber_Login_Action_Resend = 2131624036;
        public static int LoginScene_PhoneNumber_Login_Action_Resend_Time = 2131624037;
        public static int LoginScene_PhoneNumber_Login_Label = 2131624038;
        public static int LoginScene_PhoneNumber_Login_Placeholder = 2131624039;
        public static int LoginScene_PhoneNumber_Prompt_AlreadyLogin = 2131624040;
        public static int LoginScene_PhoneNumber_Prompt_Confirm = 2131624041;
        public static int LoginScene_PhoneNumber_Prompt_DayLimit = 2131624042;
        public static int LoginScene_PhoneNumber_Prompt_IPLimit = 2131624043;
        public static int LoginScene_PhoneNumber_Prompt_PhoneInvalid = 2131624044;
        public static int LoginScene_PhoneNumber_Prompt_VerificationCodeError = 2131624045;
        public static int LoginScene_ThirdPartyAccount_Prompt_AlreadyLogin = 2131624046;
        public static int LoginScene_ThirdPartyAccount_Prompt_LoginConfirm = 2131624047;
        public static int LoginScene_ThirdPartyAccount_Prompt_NewCreate = 2131624048;
        public static int LoginScene_Title_DetailLabel = 2131624049;
        public static int LoginScene_Title_Label = 2131624050;
        public static int MainScene_LoginInfo_Action_Bind = 2131624051;
        public static int MainScene_LoginInfo_Action_Binded = 2131624052;
        public static int MainScene_LoginInfo_Action_ChangePhone = 2131624053;
        public static int MainScene_LoginInfo_Action_ModifyPassword = 2131624054;
        public static int MainScene_LoginInfo_Label_Email = 2131624055;
        public static int MainScene_LoginInfo_Label_Guest = 2131624056;
        public static int MainScene_LoginInfo_Label_PhoneNo = 2131624057;
        public static int MainScene_LoginInfo_Value_BindCurrentDevice = 2131624058;
        public static int MainScene_LoginInfo_Value_BindOtherDevice = 2131624059;
        public static int MainScene_LoginInfo_Value_None = 2131624060;
        public static int MainScene_Login_Label = 2131624061;
        public static int MainScene_Login_Value_Amazon = 2131624062;
        public static int MainScene_Login_Value_Email = 2131624063;
        public static int MainScene_Login_Value_Facebook = 2131624064;
        public static int MainScene_Login_Value_GameCenter = 2131624065;
        public static int MainScene_Login_Value_Google = 2131624066;
        public static int MainScene_Login_Value_Guest = 2131624067;
        public static int MainScene_Login_Value_Huawei = 2131624068;
        public static int MainScene_Login_Value_IGGAccount = 2131624069;
        public static int MainScene_Login_Value_Instagram = 2131624070;
        public static int MainScene_Login_Value_Line = 2131624071;
        public static int MainScene_Login_Value_PhoneNumber = 2131624072;
        public static int MainScene_Login_Value_Twitter = 2131624073;
        public static int MainScene_Login_Value_VK = 2131624074;
        public static int MainScene_Login_Value_Wechat = 2131624075;
        public static int MainScene_RealNameVerification_Action_Already = 2131624076;
        public static int MainScene_RealNameVerification_Action_Normal = 2131624077;
        public static int MainScene_SecurityWarming_DetailLabel = 2131624078;
        public static int MainScene_SecurityWarming_Label = 2131624079;
        public static int MainScene_SwitchAccount_Action = 2131624080;
        public static int MainScene_Title_Label = 2131624081;
        public static int Passport_Panel_Close = 2131624083;
        public static int RebindScene_Phone_Bind_Action = 2131624084;
        public static int RebindScene_Phone_Bind_Action_Resend = 2131624085;
        public static int RebindScene_Phone_Bind_Label = 2131624086;
        public static int RebindScene_Phone_Bind_Placeholder = 2131624087;
        public static int RebindScene_Phone_EnterNewPhone_Action = 2131624088;
        public static int RebindScene_Phone_EnterNewPhone_Label = 2131624089;
        public static int RebindScene_Phone_EnterNewPhone_Placeholder = 2131624090;
        public static int RebindScene_Phone_Identity_Action = 2131624091;
        public static int RebindScene_Phone_Identity_Action_Resend = 2131624092;
        public static int RebindScene_Phone_Identity_Label = 2131624093;
        public static int RebindScene_Phone_Identity_Placeholder = 2131624094;
        public static int RebindScene_Phone_Login_Action_Resend_Countdown = 2131624095;
        public static int RebindScene_Phone_PromptFailed_EqualToCurrent = 2131624096;
        public static int RebindScene_Phone_PromptView_Action_Cancel = 2131624097;
        public static int RebindScene_Phone_PromptView_Action_Confirm = 2131624098;
        public static int RebindScene_Phone_PromptView_Action_Confirm_Description = 2131624099;
        public static int RebindScene_Phone_PromptView_DetailTitle = 2131624100;
        public static int RebindScene_Phone_PromptView_Title = 2131624101;
        public static int RebindScene_Phone_Prompt_DayLimit = 2131624102;
        public static int RebindScene_Phone_Prompt_DeviceLimit = 2131624103;
        public static int RebindScene_Phone_Prompt_Failed_HasBound = 2131624104;
        public static int RebindScene_Phone_Prompt_IGGIDLimit = 2131624105;
        public static int RebindScene_Phone_Prompt_IPLimit = 2131624106;
        public static int RebindScene_Phone_Prompt_Success = 2131624107;
        public static int RebindScene_Phone_Prompt_VerificationCodeError = 2131624108;
        public static int ResetPasswordScene_Modify_Action = 2131624109;
        public static int ResetPasswordScene_Modify_Placeholder_ConfirmPassword = 2131624110;
        public static int ResetPasswordScene_Modify_Placeholder_CurrentPassword = 2131624111;
        public static int ResetPasswordScene_Modify_Placeholder_NewPassword = 2131624112;
        public static int ResetPasswordScene_Modify_Prompt_Failed = 2131624113;
        public static int ResetPasswordScene_Modify_Prompt_OldNewPasswordSame = 2131624114;
        public static int ResetPasswordScene_Modify_Prompt_PasswordDifferent = 2131624115;
        public static int ResetPasswordScene_Modify_Prompt_PasswordIncorrect = 2131624116;
        public static int ResetPasswordScene_Modify_Prompt_Success = 2131624117;
        public static int ResetPasswordScene_Modify_Rule = 2131624118;
        public static int ResetPasswordScene_Modify_Title_Label = 2131624119;
        public static int ResetPasswordScene_Reset_Action = 2131624120;
        public static int ResetPasswordScene_Reset_Bind_Action = 2131624121;
        public static int ResetPasswordScene_Reset_Bind_Label = 2131624122;
        public static int ResetPasswordScene_Reset_Bind_Label_Rule = 2131624123;
        public static int ResetPasswordScene_Reset_Bind_Placeholder_ConfirmPassword = 2131624124;
        public static int ResetPasswordScene_Reset_Bind_Placeholder_Password = 2131624125;
        public static int ResetPasswordScene_Reset_Bind_Placeholder_VerificationCode = 2131624126;
        public static int ResetPasswordScene_Reset_EnterEmail_Action = 2131624127;
        public static int ResetPasswordScene_Reset_EnterEmail_Label = 2131624128;
        public static int ResetPasswordScene_Reset_EnterEmail_VerificationCode_Label = 2131624129;
        public static int ResetPasswordScene_Reset_Enter_Email_Label = 2131624130;
        public static int ResetPasswordScene_Reset_Placeholder_ConfirmPassword = 2131624131;
        public static int ResetPasswordScene_Reset_Placeholder_NewPassword = 2131624132;
        public static int ResetPasswordScene_Reset_Prompt = 2131624133;
        public static int ResetPasswordScene_Reset_Prompt_PasswordDifferent = 2131624134;
        public static int ResetPasswordScene_Reset_Prompt_Success = 2131624135;
        public static int ResetPasswordScene_Reset_Prompt_VerificationCodeError = 2131624136;
        public static int ResetPasswordScene_Reset_Rule = 2131624137;
        public static int ResetPasswordScene_Reset_Title_Label = 2131624138;
        public static int ResetPasswordScene_Reset_VerificationCode_Action = 2131624139;
        public static int ResetPasswordScene_Reset_VerificationCode_Placeholder = 2131624140;
        public static int SessionExpired_LastLogin = 2131624142;
        public static int SessionExpired_OtherWayToLogin = 2131624143;
        public static int SessionExpired_Prompt_KickOff = 2131624144;
        public static int SessionExpired_Prompt_LoginOtherDevice = 2131624145;
        public static int SessionExpired_Prompt_SessionExpired = 2131624146;
        public static int app_name = 2131624176;
        public static int goto_market_tip = 2131624203;
        public static int qrcode_tip = 2131624252;
        public static int rate = 2131624253;
        public static int rate_later = 2131624254;
        public static int status_bar_notification_info_overflow = 2131624327;
    }
    public static final class style {
        private style() {
        }
        public static int AppBaseTheme = 2131689477;
        public static int AppTheme = 2131689478;
        public static int NoTitleDialog = 2131689639;
        public static int TextAppearance_Compat_Notification = 2131689719;
        public static int TextAppearance_Compat_Notification_Info = 2131689720;
        public static int TextAppearance_Compat_Notification_Line2 = 2131689721;
        public static int TextAppearance_Compat_Notification_Time = 2131689722;
        public static int TextAppearance_Compat_Notification_Title = 2131689723;
        public static int Widget_Compat_NotificationActionContainer = 2131689833;
        public static int Widget_Compat_NotificationActionText = 2131689834;
    }
    public static final class styleable {
        private styleable() {
        }
        public static int[] BarcodeScannerView = new int[]{ 2130903262 };
        public static int BarcodeScannerView_shouldScaleToFill = 0;
        public static int[] FontFamily = new int[]{ 2130903177, 2130903178, 2130903179, 2130903180, 2130903181, 2130903182, 2130903183 };
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFetchStrategy = 2;
        public static int FontFamily_fontProviderFetchTimeout = 3;
        public static int FontFamily_fontProviderPackage = 4;
        public static int FontFamily_fontProviderQuery = 5;
        public static int FontFamily_fontProviderSystemFontFamily = 6;
        public static int[] FontFamilyFont = new int[]{ 16844082, 16844083, 16844095, 16844143, 16844144, 2130903175, 2130903184, 2130903185, 2130903186, 2130903328 };
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
    }
    public static final class xml {
        private xml() {
        }
        public static int network_security_config = 2131820544;
    }
}
