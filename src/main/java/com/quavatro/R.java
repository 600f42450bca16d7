package com.quavatro;

public final class R {
    public static final class styleable {
        public static final int[] CustomTheme;
        public static final int CustomTheme_gifViewStyle = 0;
        public static final int[] HoloCircularProgressBar;
        public static final int HoloCircularProgressBar_android_gravity = 0;
        public static final int HoloCircularProgressBar_marker_progress = 3;
        public static final int HoloCircularProgressBar_marker_visible = 7;
        public static final int HoloCircularProgressBar_progress_background_color = 5;
        public static final int HoloCircularProgressBar_progress_color = 4;
        public static final int HoloCircularProgressBar_progresse = 2;
        public static final int HoloCircularProgressBar_stroke_width = 1;
        public static final int HoloCircularProgressBar_thumb_visible = 6;
        public static final int[] NewGifView;
        public static final int NewGifView_gif = 0;
        public static final int NewGifView_paused = 1;
        public static final int[] SwipeBackLayout;
        public static final int SwipeBackLayout_edge_flag = 1;
        public static final int SwipeBackLayout_edge_size = 0;
        public static final int SwipeBackLayout_shadow_bottom = 4;
        public static final int SwipeBackLayout_shadow_left = 2;
        public static final int SwipeBackLayout_shadow_right = 3;
        public static final int[] audio_comment_player;
        public static final int audio_comment_player_audio_player_background_drawable = 4;
        public static final int audio_comment_player_text_margin_left = 2;
        public static final int audio_comment_player_time = 0;
        public static final int audio_comment_player_time_text_size = 3;
        public static final int audio_comment_player_tip = 1;
        public static final int[] audio_comment_publisher;
        public static final int audio_comment_publisher_multi_mode = 0;
        public static final int[] com_facebook_friend_picker_fragment;
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        public static final int[] com_facebook_like_view;
        public static final int com_facebook_like_view_auxiliary_view_position = 3;
        public static final int com_facebook_like_view_foreground_color = 0;
        public static final int com_facebook_like_view_horizontal_alignment = 4;
        public static final int com_facebook_like_view_object_id = 1;
        public static final int com_facebook_like_view_style = 2;
        public static final int[] com_facebook_login_view;
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;
        public static final int[] com_facebook_picker_fragment;
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_title_text = 3;
        public static final int[] com_facebook_place_picker_fragment;
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        public static final int[] com_facebook_profile_picture_view;
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_preset_size = 0;
        public static final int[] eq_seekbar;
        public static final int eq_seekbar_background_drawable = 0;
        public static final int eq_seekbar_thumb_drawable = 1;
        public static final int[] horizontal_progress;
        public static final int horizontal_progress_max = 0;
        public static final int horizontal_progress_padding = 2;
        public static final int horizontal_progress_progress = 1;
        public static final int[] image;
        public static final int image_minHeight = 0;
        public static final int[] indicator;
        public static final int indicator_indicator_drawable = 0;
        public static final int indicator_indicator_margin = 1;
        public static final int[] lyric;
        public static final int lyric_current_text_color = 1;
        public static final int lyric_karaok_text_color = 2;
        public static final int lyric_normal_text_color = 0;
        public static final int lyric_text_size = 3;
        public static final int lyric_text_space = 4;
        public static final int[] mytextview;
        public static final int mytextview_tvPaddingBottom = 4;
        public static final int mytextview_tvPaddingLeft = 1;
        public static final int mytextview_tvPaddingRight = 2;
        public static final int mytextview_tvPaddingTop = 3;
        public static final int mytextview_tvTextSize = 0;
        public static final int[] player_image;
        public static final int player_image_width_padding = 0;
        public static final int[] pull_to_refresh_list;
        public static final int pull_to_refresh_list_head_height = 0;
        public static final int[] stoke_text;
        public static final int stoke_text_color = 0;
        public static final int[] tab_button;
        public static final int tab_button_background = 4;
        public static final int tab_button_drawableBottom = 3;
        public static final int tab_button_drawableTop = 2;
        public static final int tab_button_text = 0;
        public static final int tab_button_txtSize = 1;
        public static final int[] wheel_attr;
        public static final int wheel_attr_margin = 0;

        static {
            int[] customThemeAttrs = new int[1];
            customThemeAttrs[0] = 2130772031;

            CustomTheme = customThemeAttrs;

            int[] holoCircularProgressBarAttrs = new int[8];
            holoCircularProgressBarAttrs[0] = 16842927;
            holoCircularProgressBarAttrs[1] = 2130772032;
            holoCircularProgressBarAttrs[2] = 2130772033;
            holoCircularProgressBarAttrs[3] = 2130772034;
            holoCircularProgressBarAttrs[4] = 2130772035;
            holoCircularProgressBarAttrs[5] = 2130772036;
            holoCircularProgressBarAttrs[6] = 2130772037;
            holoCircularProgressBarAttrs[7] = 2130772038;

            HoloCircularProgressBar = holoCircularProgressBarAttrs;

            int[] newGifViewAttrs = new int[2];
            newGifViewAttrs[0] = 2130772029;
            newGifViewAttrs[1] = 2130772030;

            NewGifView = newGifViewAttrs;

            int[] swipeBackLayoutAttrs = new int[5];
            swipeBackLayoutAttrs[0] = 2130771996;
            swipeBackLayoutAttrs[1] = 2130771997;
            swipeBackLayoutAttrs[2] = 2130771998;
            swipeBackLayoutAttrs[3] = 2130771999;
            swipeBackLayoutAttrs[4] = 2130772000;

            SwipeBackLayout = swipeBackLayoutAttrs;

            int[] audioCommentPlayerAttrs = new int[5];
            audioCommentPlayerAttrs[0] = 2130772005;
            audioCommentPlayerAttrs[1] = 2130772006;
            audioCommentPlayerAttrs[2] = 2130772007;
            audioCommentPlayerAttrs[3] = 2130772008;
            audioCommentPlayerAttrs[4] = 2130772009;

            audio_comment_player = audioCommentPlayerAttrs;

            int[] audioCommentPublisherAttrs = new int[1];
            audioCommentPublisherAttrs[0] = 2130772010;

            audio_comment_publisher = audioCommentPublisherAttrs;

            int[] friendPickerFragmentAttrs = new int[1];
            friendPickerFragmentAttrs[0] = 2130771975;

            com_facebook_friend_picker_fragment = friendPickerFragmentAttrs;

            int[] likeViewAttrs = new int[5];
            likeViewAttrs[0] = 2130771986;
            likeViewAttrs[1] = 2130771987;
            likeViewAttrs[2] = 2130771988;
            likeViewAttrs[3] = 2130771989;
            likeViewAttrs[4] = 2130771990;

            com_facebook_like_view = likeViewAttrs;

            int[] loginViewAttrs = new int[4];
            loginViewAttrs[0] = 2130771980;
            loginViewAttrs[1] = 2130771981;
            loginViewAttrs[2] = 2130771982;
            loginViewAttrs[3] = 2130771983;

            com_facebook_login_view = loginViewAttrs;

            int[] pickerFragmentAttrs = new int[7];
            pickerFragmentAttrs[0] = 2130771968;
            pickerFragmentAttrs[1] = 2130771969;
            pickerFragmentAttrs[2] = 2130771970;
            pickerFragmentAttrs[3] = 2130771971;
            pickerFragmentAttrs[4] = 2130771972;
            pickerFragmentAttrs[5] = 2130771973;
            pickerFragmentAttrs[6] = 2130771974;

            com_facebook_picker_fragment = pickerFragmentAttrs;

            int[] placePickerFragmentAttrs = new int[4];
            placePickerFragmentAttrs[0] = 2130771976;
            placePickerFragmentAttrs[1] = 2130771977;
            placePickerFragmentAttrs[2] = 2130771978;
            placePickerFragmentAttrs[3] = 2130771979;

            com_facebook_place_picker_fragment = placePickerFragmentAttrs;

            int[] profilePictureViewAttrs = new int[2];
            profilePictureViewAttrs[0] = 2130771984;
            profilePictureViewAttrs[1] = 2130771985;

            com_facebook_profile_picture_view = profilePictureViewAttrs;

            int[] eqSeekbarAttrs = new int[2];
            eqSeekbarAttrs[0] = 2130772022;
            eqSeekbarAttrs[1] = 2130772023;

            eq_seekbar = eqSeekbarAttrs;

            int[] horizontalProgressAttrs = new int[3];
            horizontalProgressAttrs[0] = 2130772011;
            horizontalProgressAttrs[1] = 2130772012;
            horizontalProgressAttrs[2] = 2130772013;

            horizontal_progress = horizontalProgressAttrs;

            int[] imageAttrs = new int[1];
            imageAttrs[0] = 2130772002;

            image = imageAttrs;

            int[] indicatorAttrs = new int[2];
            indicatorAttrs[0] = 2130772003;
            indicatorAttrs[1] = 2130772004;

            indicator = indicatorAttrs;

            int[] lyricAttrs = new int[5];
            lyricAttrs[0] = 2130772017;
            lyricAttrs[1] = 2130772018;
            lyricAttrs[2] = 2130772019;
            lyricAttrs[3] = 2130772020;
            lyricAttrs[4] = 2130772021;

            lyric = lyricAttrs;

            int[] mytextviewAttrs = new int[5];
            mytextviewAttrs[0] = 2130772024;
            mytextviewAttrs[1] = 2130772025;
            mytextviewAttrs[2] = 2130772026;
            mytextviewAttrs[3] = 2130772027;
            mytextviewAttrs[4] = 2130772028;

            mytextview = mytextviewAttrs;

            int[] playerImageAttrs = new int[1];
            playerImageAttrs[0] = 2130772016;

            player_image = playerImageAttrs;

            int[] pullToRefreshListAttrs = new int[1];
            pullToRefreshListAttrs[0] = 2130772014;

            pull_to_refresh_list = pullToRefreshListAttrs;

            int[] stokeTextAttrs = new int[1];
            stokeTextAttrs[0] = 2130772015;

            stoke_text = stokeTextAttrs;

            int[] tabButtonAttrs = new int[5];
            tabButtonAttrs[0] = 2130771991;
            tabButtonAttrs[1] = 2130771992;
            tabButtonAttrs[2] = 2130771993;
            tabButtonAttrs[3] = 2130771994;
            tabButtonAttrs[4] = 2130771995;

            tab_button = tabButtonAttrs;

            int[] wheelAttrAttrs = new int[1];
            wheelAttrAttrs[0] = 2130772040;

            wheel_attr = wheelAttrAttrs;
        }
    }

    public static final class style {
        public static final int AnimationDialog = 2131230737;
        public static final int AnimationDialogInput = 2131230742;
        public static final int AnimationDialogIphone = 2131230743;
        public static final int AppBaseTheme = 2131230720;
        public static final int AppText = 2131230758;
        public static final int AppTheme = 2131230721;
        public static final int Cell = 2131230755;
        public static final int CellGenreText = 2131230786;
        public static final int CellNumber = 2131230776;
        public static final int CellNumber_Queue = 2131230777;
        public static final int CellNumber_Tracklist = 2131230778;
        public static final int CellSubTitle = 2131230751;
        public static final int CellSubTitle_Queue = 2131230774;
        public static final int CellSubTitle_Right = 2131230760;
        public static final int CellTitle = 2131230749;
        public static final int CellTitle_Queue = 2131230779;
        public static final int Cell_Queue = 2131230775;
        public static final int Cell_Sdjchat = 2131230772;
        public static final int Cell_Sdjpublicchat = 2131230773;
        public static final int Cell_SingleLine = 2131230759;
        public static final int CommonDialog = 2131230738;
        public static final int Dialog = 2131230736;
        public static final int DialogBtnText = 2131230764;
        public static final int DialogContentText = 2131230766;
        public static final int DialogDownSizeText = 2131230789;
        public static final int DialogDownloadText = 2131230788;
        public static final int DialogLayout = 2131230767;
        public static final int DialogTitleText = 2131230765;
        public static final int DialogWithOutAnimation = 2131230735;
        public static final int FlowStakeoutItemText = 2131230785;
        public static final int FlowStakeoutSubTitle = 2131230784;
        public static final int HeadTxtWithShadow = 2131230768;
        public static final int IphoneDialog = 2131230739;
        public static final int List = 2131230746;
        public static final int MsgCountText = 2131230763;
        public static final int NetUrlText = 2131230787;
        public static final int PlayerSubTitle = 2131230782;
        public static final int PlayerSubTitleMultiLine = 2131230783;
        public static final int PlayerTitle = 2131230780;
        public static final int SdjCell = 2131230756;
        public static final int SdjList = 2131230748;
        public static final int SearchEdit = 2131230757;
        public static final int SearchHistroyIcon = 2131230803;
        public static final int SearchText = 2131230802;
        public static final int ShareEditDialogTheme = 2131230744;
        public static final int SwipeBackLayout = 2131230745;
        public static final int Theme_UPPay = 2131230801;
        public static final int ToggleButton = 2131230761;
        public static final int Translucent_NoTitle = 2131231024;
        public static final int UserInformationCellGenre = 2131230771;
        public static final int UserInformationText = 2131230770;
        public static final int WhiteTextWithShadow = 2131230769;
        public static final int Widget_GifView = 2131230790;
        public static final int WindowAnimation = 2131230734;
        public static final int account_errmsg = 2131230919;
        public static final int autocomtext_country = 2131230954;
        public static final int btn_determine = 2131230990;
        public static final int btn_determine_container = 2131230991;
        public static final int btn_logout = 2131230842;
        public static final int cell_giftcontributoritem_container = 2131230933;
        public static final int cell_giftimage = 2131230935;
        public static final int cell_language_container = 2131230953;
        public static final int cell_level_img = 2131230880;
        public static final int cell_search_btn_del = 2131230961;
        public static final int cell_search_btn_search = 2131230962;
        public static final int cell_search_container = 2131230957;
        public static final int cell_search_editcontainer = 2131230958;
        public static final int cell_search_edittext = 2131230960;
        public static final int cell_search_searchicon = 2131230959;
        public static final int cell_useritem_btnfollow = 2131230941;
        public static final int cell_useritem_container = 2131230932;
        public static final int cell_useritem_genderage = 2131230939;
        public static final int cell_useritem_giftvalue = 2131230938;
        public static final int cell_useritem_levelcontainer = 2131230940;
        public static final int cell_useritem_portrait = 2131230934;
        public static final int cell_useritem_username = 2131230937;
        public static final int cell_useritem_usertype = 2131230936;
        public static final int cell_vip_img = 2131230881;
        public static final int change_gender_container = 2131230943;
        public static final int charge_container = 2131230866;
        public static final int charge_event_btn = 2131231021;
        public static final int charge_event_container = 2131231017;
        public static final int charge_event_desc = 2131231020;
        public static final int charge_event_goldinfo = 2131231019;
        public static final int charge_event_info_container = 2131231018;
        public static final int charge_img_goldcoin = 2131230996;
        public static final int chargeinfor_container = 2131230831;
        public static final int chargeinfor_group_container = 2131230827;
        public static final int charinfor_cardnum_edittext = 2131230862;
        public static final int charinfor_events_listview = 2131230865;
        public static final int charinfor_lefttext = 2131230860;
        public static final int charinfor_middletext = 2131230861;
        public static final int charinfor_payments_grid = 2131230864;
        public static final int charinfor_tip_text = 2131230863;
        public static final int chooseimg_item_cancel_container = 2131230908;
        public static final int com_facebook_loginview_default_style = 2131230724;
        public static final int com_facebook_loginview_silver_style = 2131230725;
        public static final int com_sina_weibo_sdk_loginview_default_style = 2131230722;
        public static final int com_sina_weibo_sdk_loginview_silver_style = 2131230723;
        public static final int datepicker_wheel = 2131230986;
        public static final int dialog_no_anim = 2131230740;
        public static final int feedback_edittext = 2131230820;
        public static final int feedback_speakto_tip = 2131230821;
        public static final int feedback_text_container = 2131230819;
        public static final int fill_fill = 2131230794;
        public static final int fill_wrap = 2131230796;
        public static final int findpsw_dialog_container = 2131230903;
        public static final int gift_gotten_dialog_style = 2131231025;
        public static final int giftlib_giftcount = 2131230952;
        public static final int giftlib_giftname = 2131230951;
        public static final int giftlib_imggift = 2131230950;
        public static final int global_cell = 2131230848;
        public static final int global_cell_desc = 2131230850;
        public static final int global_cell_title = 2131230849;
        public static final int global_home_cell_lefttext = 2131230858;
        public static final int global_home_cell_lefttextbase = 2131230853;
        public static final int global_home_cell_rightimage = 2131230869;
        public static final int global_home_cell_righttext = 2131230867;
        public static final int global_home_cell_toptext = 2131230854;
        public static final int global_home_gift_img = 2131230856;
        public static final int global_home_img_vip = 2131230857;
        public static final int global_home_line = 2131230852;
        public static final int global_home_photoalbum_img = 2131230855;
        public static final int global_level_img = 2131230875;
        public static final int global_level_lefttext = 2131230851;
        public static final int global_level_middle = 2131230871;
        public static final int global_level_middle_cell = 2131230872;
        public static final int global_level_middle_img = 2131230874;
        public static final int global_level_middle_text = 2131230882;
        public static final int global_level_progressbar = 2131230883;
        public static final int global_level_right = 2131230873;
        public static final int global_levelvalue_text = 2131230884;
        public static final int global_list = 2131230847;
        public static final int global_userhome_cell = 2131230886;
        public static final int global_userhome_cell_out = 2131230888;
        public static final int global_userhome_cell_out_middle = 2131230889;
        public static final int global_userhome_level = 2131230885;
        public static final int global_userhome_level_cell = 2131230887;
        public static final int grid_gifts = 2131230949;
        public static final int hall_room_cell = 2131230997;
        public static final int hall_room_encryptimg = 2131231005;
        public static final int hall_room_full = 2131231004;
        public static final int hall_room_imgroom = 2131230999;
        public static final int hall_room_numcontainer = 2131231001;
        public static final int hall_room_numimg = 2131231002;
        public static final int hall_room_onlinenum = 2131231003;
        public static final int hall_room_richer_img = 2131230998;
        public static final int hall_room_roomname = 2131231000;
        public static final int hall_room_videoimg = 2131231006;
        public static final int hall_ticker_nav_img = 2131231008;
        public static final int hall_ticker_nav_item_container = 2131231007;
        public static final int hall_ticker_nav_text = 2131231009;
        public static final int home_level_img = 2131230876;
        public static final int home_level_img_container = 2131230878;
        public static final int home_level_row = 2131230879;
        public static final int home_level_text = 2131230877;
        public static final int img_upgrade_level = 2131230988;
        public static final int input_dialog = 2131230741;
        public static final int input_textcount = 2131230984;
        public static final int line_alphabet = 2131230813;
        public static final int line_black = 2131230814;
        public static final int line_black_dialog = 2131230812;
        public static final int line_black_setting = 2131230815;
        public static final int line_chargeinfor = 2131230816;
        public static final int line_chargeuser_bottom = 2131230823;
        public static final int line_chargeuser_top = 2131230818;
        public static final int line_dialog = 2131230811;
        public static final int line_dm_red = 2131230793;
        public static final int line_gray = 2131230792;
        public static final int line_grey = 2131230809;
        public static final int line_grey1 = 2131230810;
        public static final int line_setting_item_bottom = 2131230822;
        public static final int line_setting_item_top = 2131230817;
        public static final int line_white = 2131230808;
        public static final int loginTheme = 2131230733;
        public static final int login_account_edittext = 2131230985;
        public static final int login_next_step = 2131230832;
        public static final int login_next_step_text = 2131230833;
        public static final int login_thirdpart_container = 2131230900;
        public static final int login_thirdpart_icon = 2131230901;
        public static final int login_thirdpart_text = 2131230902;
        public static final int oper_dialog_container = 2131230905;
        public static final int payeco_datepPickDialog = 2131230727;
        public static final int payeco_fullHeightDialog = 2131230730;
        public static final int payeco_keyboardButton = 2131230729;
        public static final int payeco_keyboardDigitButton_hx = 2131230728;
        public static final int payeco_pluginNormalText = 2131230732;
        public static final int payeco_pluginSpinnerButton = 2131230731;
        public static final int rank_home_cell_img = 2131230992;
        public static final int rank_room_cell = 2131231010;
        public static final int rank_room_cell_hostname = 2131231014;
        public static final int rank_room_cell_info_container = 2131231012;
        public static final int rank_room_cell_roomimg = 2131231011;
        public static final int rank_room_cell_roomname = 2131231013;
        public static final int rank_room_cell_showtime = 2131231015;
        public static final int recommend_app_imgicon = 2131231016;
        public static final int register_account_errmsg = 2131230920;
        public static final int register_areacode_container = 2131230921;
        public static final int register_areacode_text = 2131230913;
        public static final int register_change_tab = 2131230923;
        public static final int register_clause_text = 2131230922;
        public static final int register_container = 2131230909;
        public static final int register_country_text = 2131230914;
        public static final int register_edittext_email = 2131230911;
        public static final int register_edittext_phonenum = 2131230912;
        public static final int register_text_choosecountry = 2131230915;
        public static final int register_text_choosecountry_container = 2131230917;
        public static final int register_text_choosecountry_tip = 2131230916;
        public static final int register_tip_text = 2131230918;
        public static final int register_validate_container = 2131230910;
        public static final int reigsterfinish_gender_container = 2131230942;
        public static final int reigsterfinish_gender_text = 2131230944;
        public static final int report_success_tip = 2131230963;
        public static final int room_more_dialog_button = 2131230892;
        public static final int room_setting_bottom_line = 2131230898;
        public static final int room_setting_item_layout = 2131230894;
        public static final int room_setting_item_title = 2131230895;
        public static final int room_setting_label_title = 2131230896;
        public static final int room_setting_limit = 2131230899;
        public static final int room_setting_right_textview = 2131230897;
        public static final int room_share_item_container = 2131230979;
        public static final int room_share_item_name = 2131230982;
        public static final int room_user_dialog_text = 2131230893;
        public static final int setting_group_container = 2131230826;
        public static final int setting_item_container = 2131230828;
        public static final int setting_item_container_bottom = 2131230834;
        public static final int setting_item_container_middle = 2131230836;
        public static final int setting_item_container_single = 2131230825;
        public static final int setting_item_container_top = 2131230835;
        public static final int setting_item_lefttext = 2131230859;
        public static final int setting_item_right_redtext = 2131230839;
        public static final int setting_item_rightarrow = 2131230838;
        public static final int setting_item_rightimage = 2131230870;
        public static final int setting_item_rightimg = 2131230837;
        public static final int setting_item_righttext = 2131230868;
        public static final int setting_item_tiptext = 2131230840;
        public static final int setting_item_tooglebtn_right = 2131230841;
        public static final int share_close = 2131230983;
        public static final int share_item_container = 2131230978;
        public static final int share_item_imgicon = 2131230980;
        public static final int share_item_name = 2131230981;
        public static final int share_row_container = 2131230977;
        public static final int sms_charge_money = 2131231023;
        public static final int sms_charge_money_container = 2131231022;
        public static final int spaceProgress = 2131230781;
        public static final int tabCountText = 2131230762;
        public static final int tab_container = 2131230947;
        public static final int tab_item = 2131230948;
        public static final int text_alphabet = 2131230843;
        public static final int text_app_desc = 2131230752;
        public static final int text_app_goldcoin = 2131230754;
        public static final int text_app_name = 2131230750;
        public static final int text_app_reward = 2131230753;
        public static final int text_chooseimg_dialog = 2131230906;
        public static final int text_chooseimg_item_container = 2131230907;
        public static final int text_country_alphabet = 2131230956;
        public static final int text_country_name = 2131230955;
        public static final int text_findpsw_dialog = 2131230904;
        public static final int text_new = 2131230800;
        public static final int text_upgrade_level = 2131230989;
        public static final int text_user_level_detail_desc = 2131230891;
        public static final int text_userhome_info_left = 2131230845;
        public static final int text_userhome_info_right = 2131230846;
        public static final int text_userhome_info_row = 2131230844;
        public static final int textstyle1 = 2131230799;
        public static final int tipdialog_btn = 2131230929;
        public static final int tipdialog_btns_container = 2131230925;
        public static final int tipdialog_container = 2131230924;
        public static final int tipdialog_content = 2131230927;
        public static final int tipdialog_title = 2131230926;
        public static final int tipdialogonebtn_confirm = 2131230928;
        public static final int titlebar_back = 2131230805;
        public static final int titlebar_container = 2131230804;
        public static final int titlebar_img_right = 2131230807;
        public static final int titlebar_rbtn = 2131230824;
        public static final int titlebar_title = 2131230806;
        public static final int toast = 2131230993;
        public static final int tooltip_bubble_text = 2131230726;
        public static final int upgrade_line_img = 2131230987;
        public static final int user_gender_age = 2131230930;
        public static final int user_gender_age_cell = 2131230931;
        public static final int user_level_detail_container = 2131230890;
        public static final int user_list = 2131230747;
        public static final int userhead_img_noti = 2131230995;
        public static final int userhead_text_fans = 2131230994;
        public static final int userinfo_nickname_container = 2131230829;
        public static final int userinfo_nickname_righttext = 2131230830;
        public static final int userphoto_gridview = 2131230946;
        public static final int userphoto_img = 2131230945;
        public static final int vip_expiretime_text = 2131230970;
        public static final int vip_pay_paymethod_btn = 2131230975;
        public static final int vip_pay_paymethod_conatainer = 2131230974;
        public static final int vip_pay_paymethod_selected = 2131230976;
        public static final int vip_payinfo_infocontainer = 2131230969;
        public static final int vip_payinfo_moneycontainer = 2131230968;
        public static final int vip_payinfo_moneytype = 2131230967;
        public static final int vip_payinfo_monthtip = 2131230965;
        public static final int vip_payinfo_paymoney = 2131230966;
        public static final int vip_payinfo_preferential = 2131230964;
        public static final int vip_payment_container = 2131230972;
        public static final int vip_paymethod_btn = 2131230973;
        public static final int vip_renewtime_text = 2131230971;
        public static final int voiceVolumeDialogStyle = 2131230791;
        public static final int weight_length_horizontal = 2131230798;
        public static final int weight_length_vertical = 2131230797;
        public static final int wrap_wrap = 2131230795;
    }

    public static final class string {
        public static final int acco_cell_btn_down = 2131166070;
        public static final int acco_cell_btn_insert = 2131166071;
        public static final int acco_cell_btn_order = 2131166069;
    }
}
