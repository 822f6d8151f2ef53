package com.dorrovel.bestpractice;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int disappear=0x7f040000;
        public static final int fade_in=0x7f040001;
        public static final int fade_out=0x7f040002;
        public static final int grow_from_bottom=0x7f040003;
        public static final int grow_from_bottomleft_to_topright=0x7f040004;
        public static final int grow_from_bottomright_to_topleft=0x7f040005;
        public static final int grow_from_top=0x7f040006;
        public static final int grow_from_topleft_to_bottomright=0x7f040007;
        public static final int grow_from_topright_to_bottomleft=0x7f040008;
        public static final int pump_bottom=0x7f040009;
        public static final int pump_top=0x7f04000a;
        public static final int push_left_in=0x7f04000b;
        public static final int push_left_out=0x7f04000c;
        public static final int push_right_in=0x7f04000d;
        public static final int push_right_out=0x7f04000e;
        public static final int shrink_from_bottom=0x7f04000f;
        public static final int shrink_from_bottomleft_to_topright=0x7f040010;
        public static final int shrink_from_bottomright_to_topleft=0x7f040011;
        public static final int shrink_from_top=0x7f040012;
        public static final int shrink_from_topleft_to_bottomright=0x7f040013;
        public static final int shrink_from_topright_to_bottomleft=0x7f040014;
        public static final int slide_in_up=0x7f040015;
        public static final int slide_out_up=0x7f040016;
    }
    public static final class array {
        public static final int appstudio_menu=0x7f070000;
        public static final int contents_or_bookmarks=0x7f070001;
        public static final int index_exlusions_conditions=0x7f070002;
        public static final int index_exlusions_symtoms=0x7f070003;
    }
    public static final class attr {
        /**  background of the header
         */
        public static final int ptrHeaderBackground=0x7f010012;
        /**  height of the header
         */
        public static final int ptrHeaderHeight=0x7f010013;
        /**  style for title text in header title
         */
        public static final int ptrHeaderTitleTextAppearance=0x7f010014;
        /**  color of the progressbar
         */
        public static final int ptrProgressBarColor=0x7f010015;
        /**  text pull to refresh
         */
        public static final int ptrPullText=0x7f010016;
        /** text refreshing 
         */
        public static final int ptrRefreshingText=0x7f010017;
        /** text release to refresh 
         */
        public static final int ptrReleaseText=0x7f010018;
        public static final int addTagIconSrc=0x7f010000;
        public static final int bookmarkTextTitle=0x7f010001;
        public static final int checkBox=0x7f010002;
        public static final int defaultTagNumberText=0x7f010003;
        public static final int defaultTagTitleText=0x7f010004;
        public static final int editText=0x7f010005;
        public static final int itemBaseFragmentBg=0x7f010006;
        public static final int itemBaseText=0x7f010007;
        public static final int lineDivider=0x7f010008;
        public static final int listViewDivider=0x7f010009;
        public static final int noteTextTitle=0x7f01000a;
        public static final int popWindowBg=0x7f01000b;
        public static final int ptrHeaderStyle=0x7f01000c;
        public static final int tagEditIndicator=0x7f01000d;
        public static final int tagFragmentBg=0x7f01000e;
        public static final int tagMoreBg=0x7f01000f;
        public static final int tagTitleText=0x7f010010;
        public static final int yesNoButtonBg=0x7f010011;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f080000;
        public static final int ga_reportUncaughtExceptions=0x7f080001;
    }
    public static final class color {
        public static final int article_list_divider=0x7f090000;
        public static final int article_list_item_text_disabled=0x7f090001;
        public static final int black=0x7f090002;
        public static final int black_text_state_list=0x7f09001d;
        public static final int blue=0x7f090003;
        public static final int blue_text=0x7f090004;
        public static final int blue_text_state_list=0x7f09001e;
        public static final int download_btn_color=0x7f090005;
        public static final int drop_down_pressed_color=0x7f090006;
        public static final int empty_list_text=0x7f090007;
        public static final int grey_text_color=0x7f090008;
        public static final int item_highlight=0x7f090009;
        public static final int light_grey=0x7f09000a;
        public static final int light_translucent_black=0x7f09000b;
        public static final int list_view_item_default=0x7f09000c;
        public static final int list_view_item_highlight=0x7f09000d;
        public static final int normal_text_color=0x7f09000e;
        public static final int number_text_bg=0x7f09000f;
        public static final int number_text_bg_light=0x7f090010;
        public static final int red=0x7f090011;
        public static final int setting_text_state_list=0x7f09001f;
        public static final int side_nav_background=0x7f090012;
        public static final int side_nav_background_selected=0x7f090013;
        public static final int side_nav_divider_shadow=0x7f090014;
        public static final int side_nav_member_text_color=0x7f090020;
        public static final int side_nav_selected=0x7f090015;
        public static final int side_nav_text=0x7f090016;
        public static final int side_nav_text_selected=0x7f090017;
        public static final int subscribtion_blue_text=0x7f090018;
        public static final int tag_text_default=0x7f090019;
        public static final int translucent_black=0x7f09001a;
        public static final int transparent_overlay=0x7f09001b;
        public static final int view_btn_state_list=0x7f090021;
        public static final int white=0x7f09001c;
        public static final int white_text_state_list=0x7f090022;
    }
    public static final class dimen {
        public static final int content_menu_button_width=0x7f0a0000;
        /**  Phone specified dimensions  
         */
        public static final int phone_big_button_height=0x7f0a0001;
        public static final int phone_big_button_width=0x7f0a0002;
        public static final int phone_issue_description_size=0x7f0a0003;
        public static final int phone_issue_subtitle_size=0x7f0a0004;
        public static final int phone_issue_title_size=0x7f0a0005;
        public static final int phone_past_issue_header=0x7f0a0006;
        public static final int phone_small_button_height=0x7f0a0007;
        public static final int phone_small_button_width=0x7f0a0008;
        public static final int phone_subscription_text_size=0x7f0a0009;
        public static final int subscription_list_header_text_size=0x7f0a000a;
    }
    public static final class drawable {
        public static final int action_bar_background=0x7f0200e1;
        public static final int action_divider=0x7f020000;
        public static final int action_item_background=0x7f020001;
        public static final int action_item_pressed=0x7f020002;
        public static final int actionbarbackground=0x7f020003;
        public static final int add_bookmark_folder_selector=0x7f020004;
        public static final int add_folder_bg=0x7f0200e2;
        public static final int alphabetical_bar_bg=0x7f0200e3;
        public static final int articlefan_landscape=0x7f020005;
        public static final int articlefan_portrait=0x7f020006;
        public static final int audio_controller_seekbar_bg=0x7f0200e4;
        public static final int black=0x7f0200e5;
        public static final int blue=0x7f0200e6;
        public static final int bmjbp_logo=0x7f020007;
        public static final int bmjbp_splash_land=0x7f020008;
        public static final int bmjbp_splash_port=0x7f020009;
        public static final int bookmark_folder_portrait=0x7f02000a;
        public static final int bookmark_image_in_table_bg_selector=0x7f02000b;
        public static final int bookmark_list_item_selector=0x7f02000c;
        public static final int bookmark_text_color_state=0x7f02000d;
        public static final int bottom_corner_rounded_blue_background=0x7f02000e;
        public static final int bottom_corner_rounded_white_background=0x7f02000f;
        public static final int browserback=0x7f020010;
        public static final int browserforward=0x7f020011;
        public static final int browserrefresh=0x7f020012;
        public static final int button_pressed=0x7f0200e7;
        public static final int category_list_selector=0x7f020013;
        public static final int checkbox_checked_bg=0x7f020014;
        public static final int checkbox_state=0x7f020015;
        public static final int checkbox_unchecked_bg=0x7f020016;
        public static final int content_bar_background=0x7f020017;
        public static final int content_list_page_highlight_state_list=0x7f020018;
        public static final int content_list_page_state_list=0x7f020019;
        public static final int content_row_bg=0x7f0200e8;
        public static final int contents_arrow_collapse=0x7f02001a;
        public static final int contents_arrow_expand=0x7f02001b;
        public static final int contents_list_expander=0x7f02001c;
        public static final int contents_list_item_highlight=0x7f02001d;
        public static final int contents_spinner_bg=0x7f02001e;
        public static final int contents_spinner_bg_selector=0x7f02001f;
        public static final int country_list_background=0x7f020020;
        public static final int custom_expandable_collapsed=0x7f020021;
        public static final int custom_expandable_expanded=0x7f020022;
        public static final int dark_background=0x7f020023;
        public static final int dark_grey=0x7f0200e9;
        public static final int darker_grey=0x7f0200ea;
        public static final int drawer_handler=0x7f020024;
        public static final int drop_down_item_state_list=0x7f020025;
        public static final int drop_down_pressed_color=0x7f0200eb;
        public static final int dropshadow=0x7f020026;
        public static final int edit_text_bg_small=0x7f020027;
        public static final int expandable_collapsed=0x7f020028;
        public static final int expandable_expanded=0x7f020029;
        public static final int expandable_list_indicator=0x7f02002a;
        public static final int expander_close_holo_dark=0x7f02002b;
        public static final int expander_open_holo_dark=0x7f02002c;
        public static final int float_window_bg=0x7f02002d;
        public static final int grey=0x7f0200ec;
        public static final int grey_btn_state_list=0x7f02002e;
        public static final int grey_button_default=0x7f02002f;
        public static final int grey_button_pressed=0x7f020030;
        public static final int grey_cell_default=0x7f0200ed;
        public static final int grey_cell_pressed=0x7f0200ee;
        public static final int grey_line_bottom_bg=0x7f020031;
        public static final int home_top_nav_bg=0x7f020032;
        public static final int ic_action_select_all=0x7f020033;
        public static final int ic_add_bookmark=0x7f020034;
        public static final int ic_add_note=0x7f020035;
        public static final int ic_bookmark_add=0x7f020036;
        public static final int ic_bookmark_added=0x7f020037;
        public static final int ic_bookmark_manager=0x7f020038;
        public static final int ic_browser_back=0x7f020039;
        public static final int ic_browser_forward=0x7f02003a;
        public static final int ic_delete_white=0x7f02003b;
        public static final int ic_drawer=0x7f02003c;
        public static final int ic_edit_bookmark=0x7f02003d;
        public static final int ic_edit_note=0x7f02003e;
        public static final int ic_email_white=0x7f02003f;
        public static final int ic_font_decrease=0x7f020040;
        public static final int ic_font_increase=0x7f020041;
        public static final int ic_home_as_back=0x7f020042;
        public static final int ic_issue_update=0x7f020043;
        public static final int ic_menu_category=0x7f020044;
        public static final int ic_menu_divider=0x7f020045;
        public static final int ic_menu_more=0x7f020046;
        public static final int ic_menu_moreoverflow_normal_holo_light=0x7f020047;
        public static final int ic_note_add=0x7f020048;
        public static final int ic_note_edit_white=0x7f020049;
        public static final int ic_note_manager=0x7f02004a;
        public static final int ic_pulltorefresh_arrow=0x7f02004b;
        public static final int ic_refresh=0x7f02004c;
        public static final int ic_scrubber=0x7f02004d;
        public static final int ic_search=0x7f02004e;
        public static final int ic_search_cancel=0x7f02004f;
        public static final int ic_search_cancel_white=0x7f020050;
        public static final int ic_search_dark=0x7f020051;
        public static final int icon=0x7f020052;
        public static final int icon_add_note=0x7f020053;
        public static final int icon_add_note_blue=0x7f020054;
        public static final int icon_add_tag_dark=0x7f020055;
        public static final int icon_add_tag_light=0x7f020056;
        public static final int icon_audio_loop_disabled=0x7f020057;
        public static final int icon_audio_loop_enabled=0x7f020058;
        public static final int icon_audio_pause=0x7f020059;
        public static final int icon_audio_play=0x7f02005a;
        public static final int icon_audio_stop=0x7f02005b;
        public static final int icon_contents=0x7f02005c;
        public static final int icon_delete_black=0x7f02005d;
        public static final int icon_delete_white=0x7f02005e;
        public static final int icon_edit_tag_dark=0x7f02005f;
        public static final int icon_email=0x7f020060;
        public static final int icon_headphone_state_list=0x7f020061;
        public static final int icon_headphones=0x7f020062;
        public static final int icon_headphones_disabled=0x7f020063;
        public static final int icon_issue_gallery_view=0x7f020064;
        public static final int icon_issue_grid_view=0x7f020065;
        public static final int icon_notes=0x7f020066;
        public static final int icon_overflow=0x7f020067;
        public static final int icon_phone_back=0x7f020068;
        public static final int icon_phone_back_disabled=0x7f020069;
        public static final int icon_phone_bookmark=0x7f02006a;
        public static final int icon_phone_forward=0x7f02006b;
        public static final int icon_phone_forward_disabled=0x7f02006c;
        public static final int icon_phone_more=0x7f02006d;
        public static final int icon_phone_scrubber=0x7f02006e;
        public static final int icon_phone_unbookmark=0x7f02006f;
        public static final int icon_refresh=0x7f020070;
        public static final int icon_search=0x7f020071;
        public static final int icon_setting=0x7f020072;
        public static final int icon_store=0x7f020073;
        public static final int icon_tablet_add_bookmark=0x7f020074;
        public static final int icon_tablet_bookmark=0x7f020075;
        public static final int icon_tablet_edit=0x7f020076;
        public static final int icon_tablet_edit_bookmark=0x7f020077;
        public static final int icon_tablet_search=0x7f020078;
        public static final int icon_tablet_share=0x7f020079;
        public static final int icon_tag_edit=0x7f02007a;
        public static final int icon_tag_more=0x7f02007b;
        public static final int icon_tick=0x7f02007c;
        public static final int info=0x7f02007d;
        public static final int issue_manager_row_background=0x7f02007e;
        public static final int issue_progressbar_drawable=0x7f02007f;
        public static final int issue_store_row_separator=0x7f020080;
        public static final int light_green=0x7f0200ef;
        public static final int light_grey=0x7f0200f0;
        public static final int light_grey_cell=0x7f020081;
        public static final int light_grey_line=0x7f0200f1;
        public static final int list_view_item_default=0x7f0200f2;
        public static final int list_view_item_highlight=0x7f0200f3;
        public static final int menu_bookmarks=0x7f020082;
        public static final int menu_downloads=0x7f020083;
        public static final int menu_notes=0x7f020084;
        public static final int menu_settings=0x7f020085;
        public static final int menu_store=0x7f020086;
        public static final int menu_user=0x7f020087;
        public static final int mid_grey_cell=0x7f020088;
        public static final int new_badge=0x7f020089;
        public static final int no_tags=0x7f02008a;
        public static final int number_text_bg=0x7f0200f4;
        public static final int page_expandable_list_indicator=0x7f02008b;
        public static final int pageview_bar_bg=0x7f02008c;
        public static final int past_issue_section_bg=0x7f02008d;
        public static final int phone_action_item_background=0x7f02008e;
        public static final int phone_action_item_bg_pressed=0x7f0200f5;
        public static final int phone_action_item_selector=0x7f02008f;
        public static final int phone_action_pressed_color=0x7f0200f6;
        public static final int phone_article_page_tutorial=0x7f020090;
        public static final int phone_audio_controller_progress=0x7f020091;
        public static final int phone_audio_controller_progress_bg=0x7f020092;
        public static final int phone_content_list_page_state_list=0x7f020093;
        public static final int phone_preview_background=0x7f020094;
        public static final int phone_promote_issue_bg=0x7f020095;
        public static final int phone_scrubber_bg=0x7f020096;
        public static final int phone_scrubber_progress=0x7f020097;
        public static final int phone_topic_page_tutorial=0x7f020098;
        public static final int place_holder_with_text=0x7f020099;
        public static final int previewbackground=0x7f02009a;
        public static final int progress_horizontal=0x7f02009b;
        public static final int ptr_progress_horizontal_holo_center=0x7f02009c;
        public static final int ptr_progress_indeterminate_horizontal_holo=0x7f02009d;
        public static final int ptr_progress_primary_holo=0x7f02009e;
        public static final int ptr_progressbar_indeterminate_holo1=0x7f02009f;
        public static final int ptr_progressbar_indeterminate_holo2=0x7f0200a0;
        public static final int ptr_progressbar_indeterminate_holo3=0x7f0200a1;
        public static final int ptr_progressbar_indeterminate_holo4=0x7f0200a2;
        public static final int ptr_progressbar_indeterminate_holo5=0x7f0200a3;
        public static final int ptr_progressbar_indeterminate_holo6=0x7f0200a4;
        public static final int ptr_progressbar_indeterminate_holo7=0x7f0200a5;
        public static final int ptr_progressbar_indeterminate_holo8=0x7f0200a6;
        public static final int pull_to_refresh_header_background=0x7f0200a7;
        public static final int remove_button_default=0x7f0200a8;
        public static final int remove_button_pressed=0x7f0200a9;
        public static final int remove_button_selector=0x7f0200aa;
        public static final int screen_background_black=0x7f0200f7;
        public static final int scrubber_background=0x7f0200ab;
        public static final int scrubber_default_border_background=0x7f0200ac;
        public static final int scrubber_image_background=0x7f0200ad;
        public static final int scrubber_selected_border_background=0x7f0200ae;
        public static final int scrubber_state_list=0x7f0200af;
        public static final int scurbber_dropshadow=0x7f0200b0;
        public static final int search_text_box_grey_bg=0x7f0200b1;
        public static final int search_text_box_grey_bg_big=0x7f0200b2;
        public static final int search_text_box_white_bg=0x7f0200b3;
        public static final int seekbar_background=0x7f0200b4;
        public static final int seekbar_thumb=0x7f0200b5;
        public static final int setting_btn_state_list=0x7f0200b6;
        public static final int side_nav_background_selected_drawable=0x7f0200f8;
        public static final int side_nav_child_divider=0x7f0200b7;
        public static final int side_nav_child_divider_list=0x7f0200b8;
        public static final int side_nav_divider=0x7f0200b9;
        public static final int side_nav_divider_highlight=0x7f0200ba;
        public static final int side_nav_divider_list=0x7f0200bb;
        public static final int side_nav_member_background=0x7f0200bc;
        public static final int side_nav_section_background=0x7f0200bd;
        public static final int spinner_bg=0x7f0200be;
        public static final int store_gallery_landscape_bg=0x7f0200bf;
        public static final int store_gallery_portrait_bg=0x7f0200c0;
        public static final int subscribe_button_default=0x7f0200c1;
        public static final int subscribe_button_pressed=0x7f0200c2;
        public static final int subscribe_button_selector=0x7f0200c3;
        public static final int subscribe_remove_button_default=0x7f0200c4;
        public static final int subscribe_remove_button_pressed=0x7f0200c5;
        public static final int subscribe_remove_button_selector=0x7f0200c6;
        public static final int subscription_cell_bg_default=0x7f0200f9;
        public static final int tablet_article_page_tutorial=0x7f0200c7;
        public static final int tablet_audio_controller_background=0x7f0200c8;
        public static final int tablet_note_now_bg=0x7f0200c9;
        public static final int tablet_note_row_in_table_bg=0x7f0200ca;
        public static final int tablet_note_row_in_table_bg_selector=0x7f0200cb;
        public static final int tablet_note_row_selector=0x7f0200cc;
        public static final int tablet_popup_window_bg=0x7f0200cd;
        public static final int tablet_subscription_item_bg=0x7f0200ce;
        public static final int tablet_tag_list_selector=0x7f0200cf;
        public static final int tablet_topic_page_tutorial=0x7f0200d0;
        public static final int tablet_yes_no_button_bg=0x7f0200d1;
        public static final int top_corner_rounded_white_background=0x7f0200d2;
        public static final int topic_button_default=0x7f0200d3;
        public static final int topic_button_pressed=0x7f0200d4;
        public static final int topic_button_selector=0x7f0200d5;
        public static final int topic_filter_button_default=0x7f0200d6;
        public static final int topic_filter_button_selector=0x7f0200d7;
        public static final int translucent_background=0x7f0200fa;
        public static final int transparent=0x7f0200fb;
        public static final int transparent_background=0x7f0200fc;
        public static final int updated=0x7f0200d8;
        public static final int vertical_divider=0x7f0200d9;
        public static final int video=0x7f0200da;
        public static final int view_btn_state_list=0x7f0200db;
        public static final int view_button_default=0x7f0200dc;
        public static final int view_button_pressed=0x7f0200dd;
        public static final int view_button_selector=0x7f0200de;
        public static final int white=0x7f0200fd;
        public static final int white_background_with_grey_border=0x7f0200df;
        public static final int white_shadow=0x7f0200e0;
    }
    public static final class id {
        public static final int ad_banner=0x7f0b0040;
        public static final int add_bookmark=0x7f0b0010;
        public static final int add_bookmark_view=0x7f0b0082;
        public static final int add_folder_action=0x7f0b0106;
        public static final int add_note=0x7f0b000f;
        public static final int add_note_container=0x7f0b00b1;
        public static final int add_note_view=0x7f0b0085;
        public static final int add_or_remove_text=0x7f0b0092;
        public static final int add_tag=0x7f0b00e0;
        public static final int all_bookmarks=0x7f0b0152;
        public static final int all_button=0x7f0b0047;
        public static final int all_topic_action=0x7f0b00c8;
        public static final int also_tag=0x7f0b0129;
        public static final int article_title=0x7f0b00da;
        public static final int audio_action=0x7f0b0074;
        public static final int audio_controller=0x7f0b0089;
        public static final int audio_loop=0x7f0b008e;
        public static final int audio_play_pause=0x7f0b008a;
        public static final int audio_stop=0x7f0b008d;
        public static final int audio_text=0x7f0b008c;
        public static final int auto_download_checkbox=0x7f0b0100;
        public static final int auto_download_container=0x7f0b00ff;
        public static final int available_topics=0x7f0b00c9;
        public static final int bmj_account_instruction=0x7f0b008f;
        public static final int bmj_account_text=0x7f0b012e;
        public static final int body_text=0x7f0b00f5;
        public static final int bookmark=0x7f0b011e;
        public static final int bookmark_action=0x7f0b006c;
        public static final int bookmark_checkbox=0x7f0b0095;
        public static final int bookmark_delete=0x7f0b007d;
        public static final int bookmark_id=0x7f0b00c4;
        public static final int bookmark_image=0x7f0b011c;
        public static final int bookmark_item_checkbox=0x7f0b000b;
        public static final int bookmark_list=0x7f0b000d;
        public static final int bookmark_name=0x7f0b0094;
        public static final int bookmark_page_subtitle=0x7f0b007f;
        public static final int bookmark_page_title=0x7f0b007c;
        public static final int bookmark_pop_up=0x7f0b0090;
        public static final int bookmark_text=0x7f0b000c;
        public static final int bookmark_toast_text=0x7f0b0075;
        public static final int bottom_action_bar=0x7f0b00ab;
        public static final int bottom_bar_purchase_layout=0x7f0b0123;
        public static final int bottom_bar_sub_layout=0x7f0b0122;
        public static final int bottom_container=0x7f0b0038;
        public static final int bp_add_note_container=0x7f0b013f;
        public static final int bp_page_view_action_bar=0x7f0b0011;
        public static final int bundle_search=0x7f0b00cd;
        public static final int bundle_topics=0x7f0b0096;
        public static final int buttonLeft=0x7f0b0017;
        public static final int buttonRight=0x7f0b0019;
        public static final int buy_action=0x7f0b0119;
        public static final int buy_button=0x7f0b00d1;
        public static final int cancel=0x7f0b0021;
        public static final int cancel_action=0x7f0b0080;
        public static final int cancel_button=0x7f0b0130;
        public static final int category_list=0x7f0b00a1;
        public static final int category_list_view=0x7f0b00a0;
        public static final int checkbox=0x7f0b002c;
        public static final int conditions_button=0x7f0b0048;
        public static final int contact_link=0x7f0b00ee;
        public static final int contact_prefix=0x7f0b00ed;
        public static final int container=0x7f0b0035;
        public static final int container_layout=0x7f0b0103;
        public static final int content_button=0x7f0b00fd;
        public static final int content_item_grid_image=0x7f0b001c;
        public static final int content_item_grid_section=0x7f0b001d;
        public static final int content_item_grid_title=0x7f0b001e;
        public static final int content_title=0x7f0b00a4;
        public static final int contents_seekBar=0x7f0b010d;
        public static final int country_flag=0x7f0b00d9;
        public static final int country_list_auto_complete=0x7f0b0025;
        public static final int country_title=0x7f0b0026;
        public static final int create_account_button=0x7f0b011b;
        public static final int create_account_view=0x7f0b0027;
        public static final int create_tag=0x7f0b00e1;
        public static final int create_tag_title=0x7f0b00df;
        public static final int current_issue=0x7f0b0146;
        public static final int current_issue_result=0x7f0b0140;
        public static final int delete_bookmark=0x7f0b0124;
        public static final int delete_notes=0x7f0b013c;
        public static final int dialog_header=0x7f0b0031;
        public static final int divider=0x7f0b0078;
        public static final int doReverse=0x7f0b005f;
        public static final int edit_bookmark_tag=0x7f0b00dd;
        public static final int edit_bookmark_view=0x7f0b00a5;
        public static final int edit_icon=0x7f0b012c;
        public static final int edit_note_view=0x7f0b00a7;
        public static final int email=0x7f0b0028;
        public static final int email_address=0x7f0b0114;
        public static final int email_note=0x7f0b013b;
        public static final int email_notes=0x7f0b013d;
        public static final int email_text=0x7f0b00bc;
        public static final int empty_list_text=0x7f0b00d7;
        public static final int empty_message=0x7f0b003f;
        public static final int empty_sub_list_text=0x7f0b0112;
        public static final int empty_text=0x7f0b000e;
        public static final int expire_text=0x7f0b0099;
        public static final int fake_spinner=0x7f0b0009;
        public static final int favorites_tag_number=0x7f0b0153;
        public static final int favourite_text=0x7f0b00d5;
        public static final int favourites_tag=0x7f0b0151;
        public static final int feature_subscription_action=0x7f0b0043;
        public static final int feature_subscription_description=0x7f0b0045;
        public static final int feature_subscription_title=0x7f0b0044;
        public static final int featured_action=0x7f0b0039;
        public static final int featured_container=0x7f0b0033;
        public static final int featured_cover=0x7f0b0034;
        public static final int featured_description=0x7f0b0037;
        public static final int featured_list=0x7f0b003e;
        public static final int featured_progress_bar=0x7f0b003b;
        public static final int featured_progress_text=0x7f0b003a;
        public static final int featured_publication=0x7f0b0032;
        public static final int featured_subscription_item=0x7f0b0042;
        public static final int featured_title=0x7f0b0036;
        public static final int filter_buttons=0x7f0b0046;
        public static final int flipper=0x7f0b00b5;
        public static final int folder_name=0x7f0b007e;
        public static final int footer_text=0x7f0b00f7;
        public static final int forgot_password=0x7f0b005b;
        public static final int go_back_action=0x7f0b006a;
        public static final int go_forward_action=0x7f0b006b;
        public static final int go_to_article=0x7f0b00a8;
        public static final int group_indicator=0x7f0b0107;
        public static final int header=0x7f0b0097;
        public static final int header_layout=0x7f0b004a;
        public static final int header_title=0x7f0b004b;
        public static final int home_back_layout=0x7f0b0012;
        public static final int home_icon=0x7f0b0008;
        public static final int horizontal_content=0x7f0b0071;
        public static final int horizontal_drawer=0x7f0b006f;
        public static final int horizontal_handle=0x7f0b0070;
        public static final int image_container=0x7f0b001b;
        public static final int image_view_image=0x7f0b0054;
        public static final int image_view_layout=0x7f0b0053;
        public static final int institution_name=0x7f0b0148;
        public static final int institutional_access=0x7f0b012f;
        public static final int institutional_number=0x7f0b002b;
        public static final int issueViewContent=0x7f0b0156;
        public static final int issue_action_progress_parent=0x7f0b00ce;
        public static final int issue_grid_progress=0x7f0b00cf;
        public static final int issue_grid_progress_text=0x7f0b00d0;
        public static final int issue_list=0x7f0b009f;
        public static final int issue_object_id=0x7f0b0000;
        public static final int issue_title=0x7f0b0013;
        public static final int issuesButton=0x7f0b0079;
        public static final int item_grid_view=0x7f0b0126;
        public static final int item_selected_text=0x7f0b013e;
        public static final int learn_more=0x7f0b005d;
        public static final int left=0x7f0b0155;
        public static final int left_nav_layout=0x7f0b0108;
        public static final int list=0x7f0b011d;
        public static final int listContainer=0x7f0b0105;
        public static final int loading_indicator=0x7f0b0113;
        public static final int local_web_view_main_layout=0x7f0b004c;
        public static final int local_web_view_web_view=0x7f0b004e;
        public static final int login_button=0x7f0b011a;
        public static final int login_out=0x7f0b00d3;
        public static final int login_out_button=0x7f0b00cc;
        public static final int login_text=0x7f0b00cb;
        public static final int login_view=0x7f0b005a;
        public static final int logo=0x7f0b0060;
        public static final int logo_text=0x7f0b0061;
        public static final int logout_button=0x7f0b00be;
        public static final int mainArea=0x7f0b0109;
        public static final int main_drawer=0x7f0b009e;
        public static final int main_gridview=0x7f0b0024;
        public static final int main_issue_layout=0x7f0b0055;
        public static final int main_issue_scrollview=0x7f0b0056;
        public static final int main_listview=0x7f0b00f8;
        public static final int map_action=0x7f0b0063;
        public static final int map_view_layout=0x7f0b0064;
        public static final int map_view_map=0x7f0b0065;
        public static final int menuButton=0x7f0b0077;
        public static final int menu_about=0x7f0b016b;
        public static final int menu_add_bookmark=0x7f0b015d;
        public static final int menu_audio=0x7f0b015b;
        public static final int menu_bmj=0x7f0b016d;
        public static final int menu_bookmark=0x7f0b0166;
        public static final int menu_bookmark_delete=0x7f0b016f;
        public static final int menu_bookmark_edit=0x7f0b016e;
        public static final int menu_bookmark_manager=0x7f0b015c;
        public static final int menu_contents=0x7f0b0160;
        public static final int menu_current_note=0x7f0b015f;
        public static final int menu_help=0x7f0b0161;
        public static final int menu_institutional_access=0x7f0b016a;
        public static final int menu_issues=0x7f0b0158;
        public static final int menu_issues_preview_setting=0x7f0b0168;
        public static final int menu_more=0x7f0b0167;
        public static final int menu_note=0x7f0b0165;
        public static final int menu_note_delete=0x7f0b0164;
        public static final int menu_note_edit=0x7f0b0163;
        public static final int menu_note_email=0x7f0b0162;
        public static final int menu_note_manager=0x7f0b015e;
        public static final int menu_privacy=0x7f0b0169;
        public static final int menu_search=0x7f0b0159;
        public static final int menu_share=0x7f0b015a;
        public static final int menu_tag_delete=0x7f0b0170;
        public static final int menu_tc=0x7f0b016c;
        public static final int message=0x7f0b005e;
        public static final int my_topic_check=0x7f0b00a3;
        public static final int nav_bar_progress=0x7f0b0052;
        public static final int nav_list=0x7f0b00b9;
        public static final int navigation_list_member_subtitle=0x7f0b010b;
        public static final int navigation_list_member_title=0x7f0b010a;
        public static final int navigation_list_section_title=0x7f0b0125;
        public static final int negative_button=0x7f0b002f;
        public static final int next=0x7f0b0050;
        public static final int no_category_row=0x7f0b00e2;
        public static final int no_category_tag=0x7f0b014e;
        public static final int no_category_tag_number=0x7f0b0150;
        public static final int no_category_text=0x7f0b00d4;
        public static final int no_tag_check_box=0x7f0b00e3;
        public static final int not_tagged=0x7f0b014f;
        public static final int noteId=0x7f0b0001;
        public static final int note_checkbox=0x7f0b00ac;
        public static final int note_container=0x7f0b0134;
        public static final int note_date=0x7f0b0087;
        public static final int note_item_checkbox=0x7f0b0135;
        public static final int note_list_view=0x7f0b00b2;
        public static final int note_message=0x7f0b0088;
        public static final int note_title=0x7f0b0086;
        public static final int notes_view=0x7f0b00b0;
        public static final int page=0x7f0b00ef;
        public static final int pageViewActionBar=0x7f0b0076;
        public static final int page_gallery=0x7f0b010c;
        public static final int page_view_main_layout=0x7f0b00b3;
        public static final int pageview_bottom_bar=0x7f0b0066;
        public static final int password=0x7f0b0029;
        public static final int password_text=0x7f0b00bd;
        public static final int past_issues=0x7f0b0147;
        public static final int phone_add_bookmark=0x7f0b0091;
        public static final int phone_bookmark_view=0x7f0b007b;
        public static final int phone_content_view=0x7f0b009d;
        public static final int pop_first_btn=0x7f0b0022;
        public static final int pop_second_btn=0x7f0b0023;
        public static final int positionId=0x7f0b0002;
        public static final int positive_button=0x7f0b0030;
        public static final int pre=0x7f0b004f;
        public static final int preview_box=0x7f0b0057;
        public static final int preview_image_view=0x7f0b0058;
        public static final int preview_spinner=0x7f0b0059;
        public static final int profile_view=0x7f0b00bb;
        public static final int progress=0x7f0b005c;
        public static final int progress_indicator=0x7f0b00c3;
        public static final int progress_overlay=0x7f0b00e4;
        public static final int ptr_content=0x7f0b0003;
        public static final int ptr_layout=0x7f0b003c;
        public static final int ptr_progress=0x7f0b0004;
        public static final int ptr_text=0x7f0b0005;
        public static final int pull_to_refresh_header=0x7f0b00e5;
        public static final int pull_to_refresh_image=0x7f0b00e7;
        public static final int pull_to_refresh_progress=0x7f0b00e6;
        public static final int pull_to_refresh_text=0x7f0b00e8;
        public static final int pull_to_refresh_updated_at=0x7f0b00e9;
        public static final int rate_later=0x7f0b00eb;
        public static final int rate_no=0x7f0b00ec;
        public static final int rate_now=0x7f0b00ea;
        public static final int re_password=0x7f0b002a;
        public static final int refresh=0x7f0b0051;
        public static final int register=0x7f0b0115;
        public static final int relativeLayout=0x7f0b0016;
        public static final int remove_action=0x7f0b00a6;
        public static final int result_list_view=0x7f0b0141;
        public static final int reversedMessage=0x7f0b00f0;
        public static final int row_separator=0x7f0b0157;
        public static final int satellite_action=0x7f0b0062;
        public static final int save_action=0x7f0b0084;
        public static final int scrubber=0x7f0b00b7;
        public static final int scrubber_caption=0x7f0b010f;
        public static final int scrubber_image=0x7f0b00f3;
        public static final int scrubber_image_item=0x7f0b010e;
        public static final int scrubber_seek=0x7f0b00ba;
        public static final int scrubber_spinner=0x7f0b00b8;
        public static final int search_action=0x7f0b0073;
        public static final int search_bp=0x7f0b0020;
        public static final int search_hint=0x7f0b0145;
        public static final int search_icon=0x7f0b0144;
        public static final int search_in_topic_view=0x7f0b00bf;
        public static final int search_list=0x7f0b00c1;
        public static final int search_query=0x7f0b00f9;
        public static final int search_result_content=0x7f0b00fb;
        public static final int search_result_title=0x7f0b00fa;
        public static final int search_spinner=0x7f0b0142;
        public static final int search_text=0x7f0b0143;
        public static final int search_toggle=0x7f0b00fc;
        public static final int search_topics=0x7f0b00c0;
        public static final int section_button=0x7f0b0138;
        public static final int section_container=0x7f0b00b6;
        public static final int section_header_text=0x7f0b007a;
        public static final int section_list=0x7f0b0014;
        public static final int section_text=0x7f0b00f2;
        public static final int section_title=0x7f0b00d8;
        public static final int seekBar=0x7f0b008b;
        public static final int set_action=0x7f0b0081;
        public static final int setting=0x7f0b000a;
        public static final int share_action=0x7f0b006d;
        public static final int show_bookmarks=0x7f0b0093;
        public static final int sign_in_action=0x7f0b0117;
        public static final int slide_show_image=0x7f0b0102;
        public static final int slide_show_pager=0x7f0b0101;
        public static final int sponsor_banner=0x7f0b003d;
        public static final int start_splash_landscape=0x7f0b0111;
        public static final int start_splash_portrait=0x7f0b0110;
        public static final int store_title=0x7f0b00c7;
        public static final int store_top=0x7f0b00c5;
        public static final int subs_header_content_container=0x7f0b0041;
        public static final int subscribe_button=0x7f0b00db;
        public static final int subscription_button=0x7f0b009a;
        public static final int subscription_container_layout=0x7f0b014c;
        public static final int subscription_desc=0x7f0b0118;
        public static final int subscription_description=0x7f0b00a9;
        public static final int subscription_detail=0x7f0b0116;
        public static final int subscription_layout=0x7f0b014d;
        public static final int subscription_list=0x7f0b00c6;
        public static final int subscription_price=0x7f0b014a;
        public static final int subscription_sub_text=0x7f0b014b;
        public static final int subscription_text=0x7f0b00d2;
        public static final int subscription_title=0x7f0b0098;
        public static final int subscription_wrapper=0x7f0b00fe;
        public static final int symptoms_button=0x7f0b0049;
        public static final int tablet_drawer_layout=0x7f0b0139;
        public static final int tag_container=0x7f0b011f;
        public static final int tag_created_view=0x7f0b00de;
        public static final int tag_date=0x7f0b00ae;
        public static final int tag_date_edit=0x7f0b0131;
        public static final int tag_gallery=0x7f0b0137;
        public static final int tag_item_checkbox=0x7f0b0120;
        public static final int tag_list_view=0x7f0b0083;
        public static final int tag_message=0x7f0b00af;
        public static final int tag_message_edit=0x7f0b0133;
        public static final int tag_more=0x7f0b012d;
        public static final int tag_more_container=0x7f0b0128;
        public static final int tag_more_layout=0x7f0b012a;
        public static final int tag_more_list_view=0x7f0b0127;
        public static final int tag_name=0x7f0b00d6;
        public static final int tag_number=0x7f0b0121;
        public static final int tag_selected_check_box=0x7f0b0154;
        public static final int tag_text=0x7f0b012b;
        public static final int tag_title=0x7f0b00ad;
        public static final int tag_title_edit=0x7f0b0132;
        public static final int tag_with=0x7f0b0136;
        public static final int tc_pp_main_layout=0x7f0b0015;
        public static final int terms_privacy=0x7f0b002d;
        public static final int textView=0x7f0b0104;
        public static final int text_container=0x7f0b00f1;
        public static final int title=0x7f0b0018;
        public static final int title_section=0x7f0b00f4;
        public static final int topic_button=0x7f0b0149;
        public static final int topic_installing=0x7f0b00dc;
        public static final int topic_list=0x7f0b009c;
        public static final int topic_number=0x7f0b009b;
        public static final int topic_search_view=0x7f0b001f;
        public static final int topic_title=0x7f0b00f6;
        public static final int topics_button=0x7f0b00ca;
        public static final int tutorial_image=0x7f0b00a2;
        public static final int user_bookmark_list_view=0x7f0b00aa;
        public static final int vertical_content=0x7f0b0069;
        public static final int vertical_drawer=0x7f0b0067;
        public static final int vertical_handle=0x7f0b0068;
        public static final int viewHolderId=0x7f0b0006;
        public static final int view_close_action=0x7f0b0072;
        public static final int view_holder_id=0x7f0b0007;
        public static final int view_more_action=0x7f0b006e;
        public static final int view_pager_container=0x7f0b00b4;
        public static final int view_title=0x7f0b013a;
        public static final int wait_for_index_text=0x7f0b00c2;
        public static final int webView=0x7f0b001a;
        public static final int webview_title=0x7f0b004d;
        public static final int wifi_only=0x7f0b002e;
    }
    public static final class integer {
        public static final int ga_sessionTimeout=0x7f0c0000;
    }
    public static final class layout {
        public static final int ad_top_banner_view=0x7f030000;
        public static final int appstudio_home_header=0x7f030001;
        public static final int bookmark_list_item_row=0x7f030002;
        public static final int bookmark_list_page=0x7f030003;
        public static final int bp_pageview_bottom_par=0x7f030004;
        public static final int bp_pageview_header=0x7f030005;
        public static final int bp_tc_pp_view=0x7f030006;
        public static final int content_custom_action_bar=0x7f030007;
        public static final int content_item_grid_view=0x7f030008;
        public static final int content_search_bar=0x7f030009;
        public static final int contents_drop_down_list=0x7f03000a;
        public static final int contents_grid_view=0x7f03000b;
        public static final int country_drop_down_view=0x7f03000c;
        public static final int country_row=0x7f03000d;
        public static final int create_account_view=0x7f03000e;
        public static final int default_header=0x7f03000f;
        public static final int dialog_header=0x7f030010;
        public static final int drop_down_list=0x7f030011;
        public static final int featured_item=0x7f030012;
        public static final int featured_item_tablet=0x7f030013;
        public static final int featured_page=0x7f030014;
        public static final int featured_subscription_item_container=0x7f030015;
        public static final int featured_subscription_item_container_tablet=0x7f030016;
        public static final int featured_subscription_item_horizontal=0x7f030017;
        public static final int featured_subscription_item_horizontal_tablet=0x7f030018;
        public static final int featured_subscription_item_vertical=0x7f030019;
        public static final int filter_bar_buttons=0x7f03001a;
        public static final int gingerbread_header=0x7f03001b;
        public static final int gingerbread_header_with_home_up=0x7f03001c;
        public static final int grey_line=0x7f03001d;
        public static final int help_web_view=0x7f03001e;
        public static final int image_view=0x7f03001f;
        public static final int issue_manager=0x7f030020;
        public static final int issue_manager_v14=0x7f030021;
        public static final int issue_preview_activity_view=0x7f030022;
        public static final int local_web_view=0x7f030023;
        public static final int login_view=0x7f030024;
        public static final int main=0x7f030025;
        public static final int map_action_bar=0x7f030026;
        public static final int map_view=0x7f030027;
        public static final int pagevew_bottom_bar=0x7f030028;
        public static final int pageview_header=0x7f030029;
        public static final int past_issue_header=0x7f03002a;
        public static final int phone_add_bookmark_folder_page=0x7f03002b;
        public static final int phone_add_bookmark_page=0x7f03002c;
        public static final int phone_add_note_view=0x7f03002d;
        public static final int phone_audio_controller_bar=0x7f03002e;
        public static final int phone_bmj_account_page=0x7f03002f;
        public static final int phone_bookmark_pop_up=0x7f030030;
        public static final int phone_bookmark_row=0x7f030031;
        public static final int phone_bundle_topics_view=0x7f030032;
        public static final int phone_category_list=0x7f030033;
        public static final int phone_content_custom_action_bar=0x7f030034;
        public static final int phone_content_page=0x7f030035;
        public static final int phone_content_page_bottom_bar=0x7f030036;
        public static final int phone_content_page_top_bar=0x7f030037;
        public static final int phone_content_search_bar=0x7f030038;
        public static final int phone_create_account_page=0x7f030039;
        public static final int phone_edit_bookmark_page=0x7f03003a;
        public static final int phone_edit_single_note=0x7f03003b;
        public static final int phone_filter_bar_buttons=0x7f03003c;
        public static final int phone_institutional_subscriber_view=0x7f03003d;
        public static final int phone_issue_preview_activity_view=0x7f03003e;
        public static final int phone_library_issue_fragment=0x7f03003f;
        public static final int phone_login_page=0x7f030040;
        public static final int phone_note_list_page=0x7f030041;
        public static final int phone_note_manager_list_row=0x7f030042;
        public static final int phone_page_note_list_row=0x7f030043;
        public static final int phone_page_note_list_view=0x7f030044;
        public static final int phone_page_notes_page=0x7f030045;
        public static final int phone_pageview=0x7f030046;
        public static final int phone_profile_page=0x7f030047;
        public static final int phone_relogin_page=0x7f030048;
        public static final int phone_search_in_topic_page=0x7f030049;
        public static final int phone_show_bookmark_list_page=0x7f03004a;
        public static final int phone_store_page=0x7f03004b;
        public static final int phone_store_page_header=0x7f03004c;
        public static final int phone_store_top=0x7f03004d;
        public static final int phone_subs_bundle_search=0x7f03004e;
        public static final int phone_subscription_bundle_progress=0x7f03004f;
        public static final int phone_subscription_bundle_row=0x7f030050;
        public static final int phone_subscription_login_view=0x7f030051;
        public static final int phone_tag_list_header=0x7f030052;
        public static final int phone_tag_list_page=0x7f030053;
        public static final int phone_tag_row=0x7f030054;
        public static final int phone_topic_list_page=0x7f030055;
        public static final int phone_topic_list_row=0x7f030056;
        public static final int phone_user_bookmark_list_page=0x7f030057;
        public static final int phone_user_bookmark_list_row=0x7f030058;
        public static final int phone_user_item_edit_tag_view=0x7f030059;
        public static final int progress_overlay=0x7f03005a;
        public static final int pull_to_refresh_header=0x7f03005b;
        public static final int rate_app_dialog=0x7f03005c;
        public static final int re_login_view=0x7f03005d;
        public static final int reverse=0x7f03005e;
        public static final int scrubber_image_view=0x7f03005f;
        public static final int search_by_content_row=0x7f030060;
        public static final int search_by_topics_row=0x7f030061;
        public static final int search_content_header=0x7f030062;
        public static final int search_contents_list_view=0x7f030063;
        public static final int search_result_header=0x7f030064;
        public static final int search_result_row=0x7f030065;
        public static final int search_toggle=0x7f030066;
        public static final int setting_page=0x7f030067;
        public static final int slide_show_page=0x7f030068;
        public static final int slide_show_view=0x7f030069;
        public static final int smartphone_bookmarks_list_child_row=0x7f03006a;
        public static final int smartphone_bookmarks_list_fragment=0x7f03006b;
        public static final int smartphone_bookmarks_list_row=0x7f03006c;
        public static final int smartphone_contents_list=0x7f03006d;
        public static final int smartphone_contents_list_child_row=0x7f03006e;
        public static final int smartphone_contents_list_fragment=0x7f03006f;
        public static final int smartphone_contents_list_row=0x7f030070;
        public static final int smartphone_scrubber=0x7f030071;
        public static final int smartphone_scrubber_item=0x7f030072;
        public static final int smartphone_show_bookmarks_list_child_row=0x7f030073;
        public static final int smartphone_show_bookmarks_list_fragment=0x7f030074;
        public static final int smartphone_show_bookmarks_list_row=0x7f030075;
        public static final int sponsorship_banner_view=0x7f030076;
        public static final int start_phone_splash=0x7f030077;
        public static final int start_tablet_splash=0x7f030078;
        public static final int subscription_bundle_header=0x7f030079;
        public static final int subscription_bundle_list=0x7f03007a;
        public static final int subscription_page=0x7f03007b;
        public static final int subscription_table_row=0x7f03007c;
        public static final int tablet_add_bookmark_view=0x7f03007d;
        public static final int tablet_add_tag_view=0x7f03007e;
        public static final int tablet_audio_controller_bar=0x7f03007f;
        public static final int tablet_bmj_account_page=0x7f030080;
        public static final int tablet_bookmark_item=0x7f030081;
        public static final int tablet_bookmark_list_page=0x7f030082;
        public static final int tablet_bookmark_page=0x7f030083;
        public static final int tablet_bookmark_tag_row=0x7f030084;
        public static final int tablet_bundle_topics_view=0x7f030085;
        public static final int tablet_category_list=0x7f030086;
        public static final int tablet_category_list_item=0x7f030087;
        public static final int tablet_content_bottom_bar=0x7f030088;
        public static final int tablet_content_page=0x7f030089;
        public static final int tablet_create_account_view=0x7f03008a;
        public static final int tablet_edit_bookmark_view=0x7f03008b;
        public static final int tablet_edit_tag_view=0x7f03008c;
        public static final int tablet_expandable_list_member=0x7f03008d;
        public static final int tablet_expandable_list_section=0x7f03008e;
        public static final int tablet_item_base_page=0x7f03008f;
        public static final int tablet_login_page=0x7f030090;
        public static final int tablet_more_tag_list=0x7f030091;
        public static final int tablet_more_tag_row=0x7f030092;
        public static final int tablet_more_tag_view=0x7f030093;
        public static final int tablet_not_logged_in_page=0x7f030094;
        public static final int tablet_note_edit_page=0x7f030095;
        public static final int tablet_note_page=0x7f030096;
        public static final int tablet_note_pop_up_view=0x7f030097;
        public static final int tablet_note_row_in_list_view=0x7f030098;
        public static final int tablet_note_row_in_table=0x7f030099;
        public static final int tablet_pageview=0x7f03009a;
        public static final int tablet_pageview_custom_action_bar=0x7f03009b;
        public static final int tablet_pageview_with_left_nav=0x7f03009c;
        public static final int tablet_pop_up_add_note_view=0x7f03009d;
        public static final int tablet_pop_up_note_list_view=0x7f03009e;
        public static final int tablet_profile_page=0x7f03009f;
        public static final int tablet_relogin_page=0x7f0300a0;
        public static final int tablet_search_in_topic_page=0x7f0300a1;
        public static final int tablet_search_result_view=0x7f0300a2;
        public static final int tablet_search_view=0x7f0300a3;
        public static final int tablet_store_page=0x7f0300a4;
        public static final int tablet_store_page_header=0x7f0300a5;
        public static final int tablet_store_top=0x7f0300a6;
        public static final int tablet_subs_bundle_search=0x7f0300a7;
        public static final int tablet_subscription_bundle_progress=0x7f0300a8;
        public static final int tablet_subscription_bundle_row=0x7f0300a9;
        public static final int tablet_subscription_item_view=0x7f0300aa;
        public static final int tablet_subscription_login_page=0x7f0300ab;
        public static final int tablet_subscription_login_view=0x7f0300ac;
        public static final int tablet_subscription_view=0x7f0300ad;
        public static final int tablet_tag_list_page=0x7f0300ae;
        public static final int tablet_tag_selected_row=0x7f0300af;
        public static final int tablet_topic_filter_bar=0x7f0300b0;
        public static final int tablet_topic_list_page=0x7f0300b1;
        public static final int tablet_topic_list_row=0x7f0300b2;
        public static final int tablet_yes_no_view=0x7f0300b3;
        public static final int topic_row=0x7f0300b4;
        public static final int transparency_overlay=0x7f0300b5;
        public static final int vertical_pager_issueview_container=0x7f0300b6;
    }
    public static final class menu {
        public static final int appstudio_landscape_menu=0x7f100000;
        public static final int appstudio_portrait_menu=0x7f100001;
        public static final int bp_tablet_note_menu=0x7f100002;
        public static final int contents_menu=0x7f100003;
        public static final int publication_menu=0x7f100004;
        public static final int store_menu=0x7f100005;
        public static final int tablet_bookmark_menu=0x7f100006;
        public static final int tablet_note_menu=0x7f100007;
        public static final int tablet_tag_menu=0x7f100008;
        public static final int topic_menu=0x7f100009;
    }
    public static final class plurals {
        public static final int numberOfBookmarksSelected=0x7f0d0000;
        public static final int numberOfNotesSelected=0x7f0d0001;
        public static final int x_results_found=0x7f0d0002;
        /**  x topics to index i.e. X topics to index 
         */
        public static final int x_topics_to_index=0x7f0d0003;
    }
    public static final class raw {
        public static final int play_video=0x7f060000;
        public static final int poll_can_scroll=0x7f060001;
        public static final int splash=0x7f060002;
    }
    public static final class string {
        /**  appstudio settings 
         */
        public static final int UAcode=0x7f0e0000;
        public static final int a_by_email_text2=0x7f0e0001;
        public static final int about=0x7f0e0002;
        public static final int about_bmj_url=0x7f0e0003;
        public static final int about_this_app=0x7f0e0004;
        public static final int about_this_app_url=0x7f0e0005;
        public static final int accept=0x7f0e0006;
        public static final int account_create_reminder=0x7f0e0007;
        public static final int add_bookmark=0x7f0e0008;
        public static final int add_bookmarks_text_uppercase=0x7f0e0009;
        public static final int add_folder=0x7f0e000a;
        public static final int add_note=0x7f0e000b;
        public static final int added_to_bookmarks=0x7f0e000c;
        public static final int all=0x7f0e000d;
        public static final int all_available_topics=0x7f0e000e;
        public static final int all_bookmarks=0x7f0e000f;
        public static final int all_notes=0x7f0e0010;
        public static final int all_subscription_bundle=0x7f0e0011;
        public static final int all_topics=0x7f0e0012;
        public static final int all_topics_uppercase=0x7f0e0013;
        public static final int already_a_print_subscriber=0x7f0e0014;
        public static final int also_tag_with_uppercase=0x7f0e0015;
        public static final int and=0x7f0e0016;
        public static final int app_name=0x7f0e0017;
        public static final int app_update_reminder_check_box_message=0x7f0e0018;
        /**  fnn URL's 
         */
        public static final int application_callback_url=0x7f0e0019;
        public static final int application_config_url=0x7f0e001a;
        public static final int appstudio_settings=0x7f0e001b;
        public static final int article_not_exist=0x7f0e001c;
        public static final int audio=0x7f0e001d;
        public static final int authorising_issues=0x7f0e001e;
        public static final int auto_download_message=0x7f0e001f;
        public static final int auto_download_title=0x7f0e0020;
        public static final int available_topics=0x7f0e0021;
        public static final int bmj=0x7f0e0022;
        public static final int bmj_account=0x7f0e0023;
        public static final int bmj_account_text=0x7f0e0024;
        public static final int bmj_account_text_suffix=0x7f0e0025;
        public static final int bookmark_is_edited=0x7f0e0026;
        public static final int bookmark_manager=0x7f0e0027;
        public static final int bookmarks=0x7f0e0028;
        public static final int cancel=0x7f0e0029;
        public static final int categories=0x7f0e002a;
        public static final int change_issue=0x7f0e002b;
        public static final int change_issue_message=0x7f0e002c;
        public static final int clear_google_play_message=0x7f0e002d;
        public static final int close=0x7f0e002e;
        public static final int conditions=0x7f0e002f;
        public static final int content=0x7f0e0030;
        public static final int contents=0x7f0e0031;
        public static final int continue_message=0x7f0e0032;
        public static final int country=0x7f0e0033;
        public static final int create_account=0x7f0e0034;
        public static final int create_tag=0x7f0e0035;
        public static final int create_tag_uppercase=0x7f0e0036;
        public static final int current_issue=0x7f0e0037;
        public static final int current_notes=0x7f0e0038;
        public static final int default_article_name=0x7f0e0039;
        public static final int delete=0x7f0e003a;
        public static final int delete_note=0x7f0e003b;
        public static final int delete_note_confirm_text=0x7f0e003c;
        public static final int delete_tag=0x7f0e003d;
        public static final int delete_tag_confirm=0x7f0e003e;
        public static final int deleting=0x7f0e003f;
        public static final int deleting_issue=0x7f0e0040;
        public static final int disable_auto_download_message=0x7f0e0041;
        public static final int dismiss=0x7f0e0042;
        public static final int done=0x7f0e0043;
        public static final int dovetail_email_bad_format=0x7f0e0044;
        public static final int dovetail_incorrect_login=0x7f0e0045;
        public static final int dovetail_invalid_device=0x7f0e0046;
        public static final int dovetail_maximum_exceeded=0x7f0e0047;
        public static final int dovetail_service_unavailable=0x7f0e0048;
        public static final int dovetail_unknown_error=0x7f0e0049;
        public static final int download=0x7f0e004a;
        public static final int download_failure=0x7f0e004b;
        public static final int download_failure_message=0x7f0e004c;
        public static final int download_issue_confirm_message=0x7f0e004d;
        public static final int download_source_not_found=0x7f0e004e;
        public static final int download_space_failure=0x7f0e004f;
        public static final int downloading=0x7f0e0050;
        public static final int drawer_close=0x7f0e0051;
        public static final int drawer_open=0x7f0e0052;
        public static final int edit_bookmark_text=0x7f0e0053;
        public static final int edit_note=0x7f0e0054;
        public static final int email=0x7f0e0055;
        public static final int email_address=0x7f0e0056;
        public static final int email_failed_message=0x7f0e0057;
        public static final int email_failed_title=0x7f0e0058;
        public static final int empty_bookmark_message=0x7f0e0059;
        public static final int empty_bookmark_title=0x7f0e005a;
        public static final int empty_fields=0x7f0e005b;
        public static final int empty_folder_name=0x7f0e005c;
        public static final int empty_note_message=0x7f0e005d;
        public static final int empty_subscription_list=0x7f0e005e;
        public static final int empty_subscription_result_list=0x7f0e005f;
        public static final int enable_auto_download_message=0x7f0e0060;
        public static final int enter_folder_name_hint=0x7f0e0061;
        public static final int error_local_resource_no_app_available=0x7f0e0062;
        public static final int error_local_resource_not_found=0x7f0e0063;
        public static final int failed_login=0x7f0e0064;
        public static final int favourites_tag=0x7f0e0065;
        public static final int featured=0x7f0e0066;
        public static final int forgot_password=0x7f0e0067;
        public static final int forgot_password_error_message=0x7f0e0068;
        public static final int forgot_password_message=0x7f0e0069;
        public static final int forgot_password_title=0x7f0e006a;
        public static final int forgot_password_url=0x7f0e006b;
        public static final int free_sample_content=0x7f0e006c;
        public static final int go_to_article=0x7f0e006d;
        public static final int go_to_topic=0x7f0e006e;
        public static final int hello_message=0x7f0e006f;
        public static final int help=0x7f0e0070;
        public static final int help_link=0x7f0e0071;
        public static final int httpclientservice_error_certificate_error=0x7f0e0072;
        public static final int httpclientservice_error_default=0x7f0e0073;
        public static final int httpclientservice_error_no_route_to_host=0x7f0e0074;
        public static final int httpclientservice_error_response=0x7f0e0075;
        public static final int ics_create_id_already_exists=0x7f0e0076;
        public static final int ics_create_id_country_error=0x7f0e0077;
        public static final int ics_create_id_failed=0x7f0e0078;
        public static final int ics_create_id_password_length_error=0x7f0e0079;
        public static final int ics_create_id_password_match_error=0x7f0e007a;
        public static final int ics_institution_code_invalid=0x7f0e007b;
        public static final int ics_institution_code_invalid_create=0x7f0e007c;
        public static final int ics_login_failed=0x7f0e007d;
        public static final int ics_relogin_contact_bmj=0x7f0e007e;
        public static final int ics_relogin_help_prefix=0x7f0e007f;
        public static final int ics_relogin_title=0x7f0e0080;
        public static final int image_cannot_loaded=0x7f0e0081;
        public static final int inapp_consume_items=0x7f0e0082;
        public static final int inapp_get_sku_details=0x7f0e0083;
        public static final int included=0x7f0e0084;
        public static final int info_video_offline_message=0x7f0e0085;
        public static final int info_video_offline_title=0x7f0e0086;
        public static final int installing=0x7f0e0087;
        public static final int institutional_access=0x7f0e0088;
        public static final int institutional_access_url=0x7f0e0089;
        public static final int institutional_dialog_text=0x7f0e008a;
        public static final int institutional_number=0x7f0e008b;
        public static final int institutional_number_optional=0x7f0e008c;
        public static final int institutional_subscriber=0x7f0e008d;
        public static final int institutional_subscription_expire=0x7f0e008e;
        public static final int invalid_email=0x7f0e008f;
        public static final int issue_grid_buy=0x7f0e0090;
        public static final int issue_grid_download=0x7f0e0091;
        public static final int issue_grid_view=0x7f0e0092;
        public static final int issue_manager_confirm_delete_message=0x7f0e0093;
        public static final int issue_manager_confirm_delete_title=0x7f0e0094;
        public static final int issue_not_available=0x7f0e0095;
        public static final int issue_not_installed=0x7f0e0096;
        public static final int issue_refresh=0x7f0e0097;
        public static final int issue_type_disease=0x7f0e0098;
        public static final int issue_type_symptom=0x7f0e0099;
        public static final int issues=0x7f0e009a;
        public static final int js_folder=0x7f0e009b;
        public static final int learn_more=0x7f0e009c;
        public static final int learn_more_about_institutional_access=0x7f0e009d;
        public static final int library=0x7f0e009e;
        public static final int library_empty=0x7f0e009f;
        public static final int log_in=0x7f0e00a0;
        public static final int log_out=0x7f0e00a1;
        public static final int log_out_confirm_message=0x7f0e00a2;
        public static final int login=0x7f0e00a3;
        public static final int login_in_as=0x7f0e00a4;
        public static final int login_in_institution_text=0x7f0e00a5;
        public static final int login_to_bmj_account=0x7f0e00a6;
        public static final int logout=0x7f0e00a7;
        public static final int logout_dialog_message=0x7f0e00a8;
        public static final int magazine_code=0x7f0e00a9;
        public static final int map_view_hybrid=0x7f0e00aa;
        public static final int map_view_map=0x7f0e00ab;
        public static final int map_view_satellite=0x7f0e00ac;
        public static final int most_relevant_results=0x7f0e00ad;
        public static final int my_topics_only=0x7f0e00ae;
        public static final int network_unavailable=0x7f0e00af;
        public static final int new_issue=0x7f0e00b0;
        public static final int no_bookmarks=0x7f0e00b1;
        public static final int no_category_text=0x7f0e00b2;
        public static final int no_checked_item_warning=0x7f0e00b3;
        public static final int no_content_to_see=0x7f0e00b4;
        public static final int no_data=0x7f0e00b5;
        public static final int no_folder_selected=0x7f0e00b6;
        public static final int no_network=0x7f0e00b7;
        public static final int no_network_details=0x7f0e00b8;
        public static final int no_notes=0x7f0e00b9;
        public static final int no_notes_in_current_page=0x7f0e00ba;
        public static final int no_preview_image=0x7f0e00bb;
        public static final int no_results=0x7f0e00bc;
        public static final int no_thanks=0x7f0e00bd;
        public static final int not_login=0x7f0e00be;
        public static final int not_now=0x7f0e00bf;
        public static final int note_manager=0x7f0e00c0;
        public static final int note_message_empty=0x7f0e00c1;
        public static final int note_title=0x7f0e00c2;
        public static final int number_month_subscription=0x7f0e00c3;
        public static final int number_topics=0x7f0e00c4;
        public static final int ok=0x7f0e00c5;
        public static final int only_one_download_message=0x7f0e00c6;
        public static final int only_one_download_title=0x7f0e00c7;
        public static final int other_articles=0x7f0e00c8;
        public static final int other_issues=0x7f0e00c9;
        public static final int password=0x7f0e00ca;
        public static final int past_issues=0x7f0e00cb;
        public static final int phone_add_bookmarks_uppercase=0x7f0e00cc;
        public static final int phone_add_folder_uppercase=0x7f0e00cd;
        public static final int phone_bookmark_edit=0x7f0e00ce;
        public static final int phone_remove_bookmark_confirm_text=0x7f0e00cf;
        public static final int pp_file_name=0x7f0e00d0;
        public static final int privacy_link=0x7f0e00d1;
        public static final int privacy_policy=0x7f0e00d2;
        public static final int privacy_policy_lowercase=0x7f0e00d3;
        public static final int privacy_policy_url=0x7f0e00d4;
        public static final int processing=0x7f0e00d5;
        public static final int profile=0x7f0e00d6;
        public static final int progressing=0x7f0e00d7;
        public static final int pull_to_refresh_pull_label=0x7f0e00d8;
        public static final int pull_to_refresh_refreshing_label=0x7f0e00d9;
        public static final int pull_to_refresh_release_label=0x7f0e00da;
        /**  Pull to refresh label 
         */
        public static final int pull_to_refresh_tap_label=0x7f0e0144;
        public static final int purchase_fail_generic_toast_message=0x7f0e00db;
        public static final int purchase_hint_message=0x7f0e00dc;
        public static final int purchasing_unavailable=0x7f0e00dd;
        public static final int rate_later=0x7f0e00de;
        public static final int rate_no=0x7f0e00df;
        public static final int rate_now=0x7f0e00e0;
        public static final int rate_text=0x7f0e00e1;
        public static final int re_enter_password=0x7f0e00e2;
        public static final int read_now=0x7f0e00e3;
        public static final int refreshing_app_config=0x7f0e00e4;
        public static final int relogin_contact_bmj_link=0x7f0e00e5;
        public static final int remove=0x7f0e00e6;
        public static final int remove_bookmark_confirm_text=0x7f0e00e7;
        public static final int remove_bookmark_folder_confirm_text=0x7f0e00e8;
        public static final int remove_bookmark_folder_text=0x7f0e00e9;
        public static final int remove_bookmark_text=0x7f0e00ea;
        public static final int removed_from_bookmarks=0x7f0e00eb;
        public static final int removing=0x7f0e00ec;
        public static final int restore_purchases=0x7f0e00ed;
        public static final int save=0x7f0e00ee;
        public static final int saving=0x7f0e00ef;
        public static final int screen_shot_folder=0x7f0e00f0;
        public static final int search=0x7f0e00f1;
        public static final int search_best_practice=0x7f0e00f2;
        public static final int search_hint=0x7f0e00f3;
        public static final int search_individual_topic=0x7f0e00f4;
        public static final int search_topics=0x7f0e00f5;
        public static final int sections=0x7f0e00f6;
        public static final int select_tags_uppercase=0x7f0e00f7;
        public static final int selected=0x7f0e00f8;
        public static final int send_email=0x7f0e00f9;
        public static final int set_action=0x7f0e00fa;
        public static final int setting_privacy_policy=0x7f0e00fb;
        public static final int setting_subscription=0x7f0e00fc;
        public static final int settings=0x7f0e00fd;
        public static final int share=0x7f0e00fe;
        public static final int share_by_email_text1=0x7f0e00ff;
        public static final int share_by_email_text2=0x7f0e0145;
        public static final int share_tags=0x7f0e0100;
        public static final int show_bookmark=0x7f0e0101;
        public static final int show_notes=0x7f0e0102;
        public static final int sign_in=0x7f0e0103;
        public static final int sign_up=0x7f0e0104;
        public static final int signing_in=0x7f0e0105;
        public static final int skip=0x7f0e0106;
        public static final int smartphone_config_url=0x7f0e0107;
        public static final int smartphone_global_config_url=0x7f0e0108;
        public static final int sponsor_ad_unavialable=0x7f0e0109;
        public static final int store=0x7f0e010a;
        public static final int store_empty=0x7f0e010b;
        public static final int subscribe=0x7f0e010c;
        public static final int subscribed_expires=0x7f0e010d;
        public static final int subscription_detail_url=0x7f0e010e;
        public static final int subscription_details=0x7f0e010f;
        public static final int subscription_expired_body=0x7f0e0110;
        public static final int subscription_expired_title=0x7f0e0111;
        public static final int subscription_forgot_password_url=0x7f0e0112;
        public static final int subscription_list_header_search=0x7f0e0113;
        public static final int subscription_login=0x7f0e0114;
        public static final int subscription_register=0x7f0e0115;
        public static final int subscription_register_url=0x7f0e0116;
        public static final int subscription_uppercase=0x7f0e0117;
        public static final int subscriptions=0x7f0e0118;
        public static final int subscriptions_promo_text=0x7f0e0119;
        public static final int symptoms=0x7f0e011a;
        public static final int synonyms=0x7f0e011b;
        public static final int tablet_global_config_url=0x7f0e011c;
        public static final int tablet_one_note_fragment=0x7f0e011d;
        public static final int tag_bookmark_uppercase=0x7f0e011e;
        public static final int tag_empty_toast=0x7f0e011f;
        public static final int tag_exist_toast=0x7f0e0120;
        public static final int tag_note_uppercase=0x7f0e0121;
        public static final int tagged_with_uppercase=0x7f0e0122;
        public static final int tags=0x7f0e0123;
        public static final int tags_uppercase=0x7f0e0124;
        public static final int tc_pp_acceptance=0x7f0e0125;
        public static final int terms_and_conditions=0x7f0e0126;
        public static final int terms_and_conditions_lowercase=0x7f0e0127;
        public static final int terms_and_conditions_url=0x7f0e0128;
        public static final int tnc_file_name=0x7f0e0129;
        public static final int topic_no_longer_available_message=0x7f0e012a;
        public static final int topic_no_longer_available_title=0x7f0e012b;
        public static final int topic_not_available_login=0x7f0e012c;
        public static final int topic_not_available_subscribe=0x7f0e012d;
        public static final int topic_not_available_title=0x7f0e012e;
        public static final int topic_not_downloaded=0x7f0e012f;
        public static final int topic_not_downloaded_title=0x7f0e0130;
        public static final int topics=0x7f0e0131;
        public static final int topics_download=0x7f0e0132;
        public static final int topics_download_disabled_message=0x7f0e0133;
        public static final int topics_download_info_message=0x7f0e0134;
        public static final int topics_download_warning_message=0x7f0e0135;
        public static final int uncheck_my_topic_only=0x7f0e0136;
        public static final int unpacking=0x7f0e0137;
        public static final int update=0x7f0e0138;
        public static final int update_text=0x7f0e0139;
        public static final int update_title=0x7f0e013a;
        public static final int use_wifi_only=0x7f0e013b;
        public static final int use_your_login_detail=0x7f0e013c;
        public static final int view=0x7f0e013d;
        public static final int view_new_issue=0x7f0e013e;
        public static final int want_buy_content=0x7f0e013f;
        public static final int warning=0x7f0e0140;
        public static final int wifi_only=0x7f0e0141;
        public static final int yes_please=0x7f0e0142;
        public static final int zoomable_image_not_available=0x7f0e0143;
    }
    public static final class style {
        public static final int BPNormalTheme=0x7f0f0002;
        public static final int BP_Normal_ActionBarStyle=0x7f0f0001;
        public static final int BP_Normal_ActionBar_TitleTextStyle=0x7f0f0000;
        public static final int BestPracticeTheme=0x7f0f0003;
        public static final int Bookmark_ActionBarStyle=0x7f0f0005;
        public static final int Bookmark_ActionBar_TitleTextStyle=0x7f0f0004;
        public static final int ContentTheme=0x7f0f0009;
        public static final int Content_ActionBarStyle=0x7f0f0008;
        public static final int Content_ActionBar_MenuTextStyle=0x7f0f0006;
        public static final int Content_ActionBar_TitleTextStyle=0x7f0f0007;
        public static final int Custom_ActionBar=0x7f0f000a;
        public static final int MyDropDownNav=0x7f0f000b;
        public static final int Theme=0x7f0f000c;
        public static final int Theme_BP_Standard=0x7f0f000d;
        public static final int Theme_Custom_ActionBar=0x7f0f000e;
        public static final int Theme_Dark=0x7f0f0011;
        public static final int Theme_Light=0x7f0f0012;
        public static final int Theme_NoTitle=0x7f0f000f;
        public static final int Theme_Settings=0x7f0f0013;
        public static final int Theme_Settings_NoActionBar=0x7f0f0014;
        public static final int Theme_noShadow=0x7f0f0010;
        public static final int TopicTheme=0x7f0f0015;
        public static final int Transparent_WindowNoTitle=0x7f0f0016;
        public static final int Widget_PullToRefresh_ProgressBar_Horizontal_Center=0x7f0f0017;
        public static final int add_tag_icon_dark=0x7f0f0018;
        public static final int add_tag_icon_light=0x7f0f0019;
        public static final int bookmark_text_title=0x7f0f001a;
        public static final int bookmark_text_title_dark=0x7f0f001b;
        public static final int bookmark_text_title_light=0x7f0f001c;
        public static final int check_box_dark=0x7f0f001d;
        public static final int check_box_light=0x7f0f001e;
        public static final int default_tag_number_text_dark=0x7f0f001f;
        public static final int default_tag_number_text_light=0x7f0f0020;
        public static final int default_tag_title_text_dark=0x7f0f0021;
        public static final int default_tag_title_text_light=0x7f0f0022;
        public static final int edit_text_dark=0x7f0f0023;
        public static final int edit_text_light=0x7f0f0024;
        public static final int item_base_fragment_page_bg_dark=0x7f0f0025;
        public static final int item_base_fragment_page_bg_light=0x7f0f0026;
        public static final int item_base_text_dark=0x7f0f0027;
        public static final int item_base_text_light=0x7f0f0028;
        public static final int line_divider_dark=0x7f0f0029;
        public static final int line_divider_light=0x7f0f002a;
        public static final int list_view_divider_dark=0x7f0f002b;
        public static final int list_view_divider_light=0x7f0f002c;
        public static final int myTheme=0x7f0f002d;
        public static final int note_text_title_dark=0x7f0f002e;
        public static final int note_text_title_light=0x7f0f002f;
        public static final int pop_up_window_bg_dark=0x7f0f0030;
        public static final int pop_up_window_bg_light=0x7f0f0031;
        public static final int tag_edit_indicator_dark=0x7f0f0032;
        public static final int tag_edit_indicator_light=0x7f0f0033;
        public static final int tag_fragment_page_bg_dark=0x7f0f0034;
        public static final int tag_fragment_page_bg_light=0x7f0f0035;
        public static final int tag_more_bg_dark=0x7f0f0036;
        public static final int tag_more_bg_light=0x7f0f0037;
        public static final int tag_title_text=0x7f0f0038;
        public static final int tag_title_text_dark=0x7f0f0039;
        public static final int tag_title_text_light=0x7f0f003a;
        public static final int yes_no_button_button_dark=0x7f0f003b;
        public static final int yes_no_button_button_light=0x7f0f003c;
    }
    public static final class styleable {
        public static final int[] ProgressBar = { 0x0101011f, 0x01010120, 0x01010136, 0x01010137, 0x01010138, 0x0101013c, 0x0101013f, 0x01010140 };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#max}
          attribute's value can be found in the {@link #ProgressBar} array.


          @attr android:max
        */
        public static final int ProgressBar_android_max = 2;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#maxHeight}
          attribute's value can be found in the {@link #ProgressBar} array.


          @attr android:maxHeight
        */
        public static final int ProgressBar_android_maxHeight = 1;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#maxWidth}
          attribute's value can be found in the {@link #ProgressBar} array.


          @attr android:maxWidth
        */
        public static final int ProgressBar_android_maxWidth = 0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#minHeight}
          attribute's value can be found in the {@link #ProgressBar} array.


          @attr android:minHeight
        */
        public static final int ProgressBar_android_minHeight = 7;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#minWidth}
          attribute's value can be found in the {@link #ProgressBar} array.


          @attr android:minWidth
        */
        public static final int ProgressBar_android_minWidth = 6;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#progress}
          attribute's value can be found in the {@link #ProgressBar} array.


          @attr android:progress
        */
        public static final int ProgressBar_android_progress = 3;
        /** 
          <p>This symbol is the offset where the {@link android.R.attr#progressDrawable}
          attribute's value can be found in the {@link #ProgressBar} array.
          

          @attr android:progressDrawable
        */
        public static final int ProgressBar_android_progressDrawable = 5;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#secondaryProgress}
          attribute's value can be found in the {@link #ProgressBar} array.


          @attr android:secondaryProgress
        */
        public static final int ProgressBar_android_secondaryProgress = 4;
        public static final int PullToRefreshHeader[] = {
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
            0x7f010016, 0x7f010017, 0x7f010018
        };
        /**  background of the header
          @attr description
         */
        public static final int PullToRefreshHeader_ptrHeaderBackground = 0;
        /**  height of the header
          @attr description
         */
        public static final int PullToRefreshHeader_ptrHeaderHeight = 1;
        /**  style for title text in header title
          @attr description
         */
        public static final int PullToRefreshHeader_ptrHeaderTitleTextAppearance = 2;
        /**  color of the progressbar
          @attr description
         */
        public static final int PullToRefreshHeader_ptrProgressBarColor = 3;
        /**  text pull to refresh
          @attr description
         */
        public static final int PullToRefreshHeader_ptrPullText = 4;
        /** text refreshing 
          @attr description
         */
        public static final int PullToRefreshHeader_ptrRefreshingText = 5;
        /** text release to refresh 
          @attr description
         */
        public static final int PullToRefreshHeader_ptrReleaseText = 6;
        public static final int[] SeekBar = { 0x01010142, 0x01010143 };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#thumb}
          attribute's value can be found in the {@link #SeekBar} array.


          @attr android:thumb
        */
        public static final int SeekBar_android_thumb = 0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#thumbOffset}
          attribute's value can be found in the {@link #SeekBar} array.


          @attr android:thumbOffset
        */
        public static final int SeekBar_android_thumbOffset = 1;
        public static final int[] Theme = { 0x01010033 };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#disabledAlpha}
         * attribute's value can be found in the {@link #Theme} array.
         * </p>
         *
         *
         * @attr android:disabledAlpha
         */
        public static final int Theme_android_disabledAlpha = 0;
    };
    public static final class xml {
        public static final int preferences_v4=0x7f050000;
        public static final int searchable=0x7f050001;
    }
};
