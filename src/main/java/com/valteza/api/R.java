package com.valteza.api;

public final class R {
    public static final class anim {
        public static final int slide_in_from_bottom=2130968576;
        public static final int slide_in_from_top=2130968577;
        public static final int slide_out_to_bottom=2130968578;
        public static final int slide_out_to_top=2130968579;
    }
    public static final class attr {
        public static final int hasStickyHeaders=2130772002;
        public static final int isDrawingListUnderStickyHeader=2130772003;
        public static final int ptrAdapterViewBackground=2130771998;
        public static final int ptrAnimationStyle=2130771994;
        public static final int ptrDrawable=2130771988;
        public static final int ptrDrawableBottom=2130772000;
        public static final int ptrDrawableEnd=2130771990;
        public static final int ptrDrawableStart=2130771989;
        public static final int ptrDrawableTop=2130771999;
        public static final int ptrHeaderBackground=2130771983;
        public static final int ptrHeaderSubTextColor=2130771985;
        public static final int ptrHeaderTextAppearance=2130771992;
        public static final int ptrHeaderTextColor=2130771984;
        public static final int ptrListViewExtrasEnabled=2130771996;
        public static final int ptrMode=2130771986;
        public static final int ptrOverScroll=2130771991;
        public static final int ptrRefreshableViewBackground=2130771982;
        public static final int ptrRotateDrawableWhilePulling=2130771997;
        public static final int ptrScrollingWhileRefreshingEnabled=2130771995;
        public static final int ptrShowIndicator=2130771987;
        public static final int ptrSubHeaderTextAppearance=2130771993;
        public static final int stickyListHeadersListViewStyle=2130772001;
    }
    public static final class color {
        public static final int dim_foreground_dark=2131230722;
        public static final int fragment_skin_bg=2131230720;
        public static final int titleBar_bg=2131230721;
    }
    public static final class dimen {
        public static final int header_footer_left_right_padding=2131165187;
        public static final int header_footer_top_bottom_padding=2131165188;
        public static final int indicator_corner_radius=2131165185;
        public static final int indicator_internal_padding=2131165186;
        public static final int indicator_right_padding=2131165184;
    }
    public static final class drawable {
        public static final int ball_disable=2130837526;
        public static final int ball_pressed=2130837527;
        public static final int default_ptr_flip=2130837631;
        public static final int default_ptr_rotate=2130837632;
        public static final int disconnected=2130837645;
        public static final int ic_launcher=2130837798;
        public static final int indicator_arrow=2130837801;
        public static final int indicator_bg_bottom=2130837802;
        public static final int indicator_bg_top=2130837803;
        public static final int progressbar=2130837837;
        public static final int vvc_back=2130837905;
        public static final int vvc_ic_media_ff=2130837906;
        public static final int vvc_ic_media_next=2130837907;
        public static final int vvc_ic_media_pause=2130837908;
        public static final int vvc_ic_media_play=2130837909;
        public static final int vvc_ic_media_previous=2130837910;
        public static final int vvc_ic_media_rew=2130837911;
    }
    public static final class id {
        public static final int accelerate_decelerate_interpolator=2131034605;
        public static final int accelerate_interpolator=2131034606;
        public static final int anticipate_interpolator=2131034607;
        public static final int anticipate_overshoot_interpolator=2131034608;
        public static final int both=2131034121;
        public static final int bounce_interpolator=2131034609;
        public static final int btn_play=2131034321;
        public static final int button=2131034319;
        public static final int cbox=2131034465;
        public static final int complexViewPagerFragment=2131034338;
        public static final int content_container=2131034428;
        public static final int content_frame=2131034454;
        public static final int cycle_interpolator=2131034610;
        public static final int decelerate_interpolator=2131034611;
        public static final int disabled=2131034118;
        public static final int drawer_layout=2131034337;
        public static final int ffwd=2131034595;
        public static final int fl_inner=2131034536;
        public static final int flip=2131034126;
        public static final int fragment1=2131034147;
        public static final int fragment_container=2131034130;
        public static final int gridview=2131034127;
        public static final int imageView1=2131034241;
        public static final int iv_back=2131034589;
        public static final int leftMenu=2131034134;
        public static final int left_drawer=2131034339;
        public static final int linear_interpolator=2131034612;
        public static final int listView=2131034145;
        public static final int loading=2131034132;
        public static final int manualOnly=2131034122;
        public static final int mediacontroller_progress=2131034598;
        public static final int menuListFragment=2131034440;
        public static final int networkError_container=2131034427;
        public static final int next=2131034596;
        public static final int open_downloadList=2131034616;
        public static final int open_syncTaskList=2131034617;
        public static final int overshoot_interpolator=2131034613;
        public static final int panel_bottom=2131034591;
        public static final int panel_top=2131034588;
        public static final int pause=2131034594;
        public static final int prev=2131034592;
        public static final int progressBar1=2131034244;
        public static final int progress_container=2131034425;
        public static final int progress_text=2131034426;
        public static final int pullDownFromTop=2131034123;
        public static final int pullFromEnd=2131034120;
        public static final int pullFromStart=2131034119;
        public static final int pullUpFromBottom=2131034124;
        public static final int pull_to_refresh_image=2131034537;
        public static final int pull_to_refresh_progress=2131034538;
        public static final int pull_to_refresh_sub_text=2131034540;
        public static final int pull_to_refresh_text=2131034539;
        public static final int refresh=2131034131;
        public static final int rew=2131034593;
        public static final int rightMenu=2131034135;
        public static final int rotate=2131034125;
        public static final int scrollview=2131034129;
        public static final int simpleTitleBarView1=2131034146;
        public static final int stopAllDownload=2131034614;
        public static final int stopAllSyncTask=2131034615;
        public static final int success=2131034133;
        public static final int textView1=2131034242;
        public static final int textView2=2131034243;
        public static final int tgBtn_audioCapture=2131034320;
        public static final int time=2131034599;
        public static final int time_current=2131034597;
        public static final int titleMenu=2131034136;
        public static final int toggleButton1=2131034464;
        public static final int tv_back=2131034590;
        public static final int tv_msg=2131034453;
        public static final int tv_title=2131034173;
        public static final int videoFragment=2131034171;
        public static final int viewPager=2131034281;
        public static final int webview=2131034128;
    }
    public static final class layout {
        public static final int activity=2130903041;
        public static final int activity_download=2130903050;
        public static final int activity_synctask=2130903055;
        public static final int activity_video=2130903056;
        public static final int activity_web=2130903057;
        public static final int custom_notification=2130903092;
        public static final int fragment_animation=2130903117;
        public static final int fragment_audiocapture=2130903118;
        public static final int fragment_audioplay=2130903119;
        public static final int fragment_complexviewpager=2130903126;
        public static final int fragment_drawerlayout=2130903130;
        public static final int fragment_progress=2130903143;
        public static final int fragment_skin=2130903147;
        public static final int fragment_sliding=2130903148;
        public static final int fragment_text=2130903151;
        public static final int fragment_viewpager=2130903152;
        public static final int fragmentview_progress=2130903153;
        public static final int item_download=2130903158;
        public static final int item_synctask=2130903159;
        public static final int pull_to_refresh_header_horizontal=2130903202;
        public static final int pull_to_refresh_header_vertical=2130903203;
        public static final int view_progress=2130903227;
        public static final int vvc_media_controller=2130903228;
    }
    public static final class menu {
        public static final int animation_menu=2131361792;
        public static final int download_menu=2131361793;
        public static final int synctask_menu=2131361794;
        public static final int web_menu=2131361795;
    }
    public static final class string {
        public static final int app_name=2131099648;
        public static final int click2refresh=2131099659;
        public static final int downloadList=2131099655;
        public static final int internal_open_helper_classname=2131099665;
        public static final int loading=2131099662;
        public static final int open_helper_classname=2131099664;
        public static final int pleaseCheckNetwork=2131099660;
        public static final int pull_to_refresh_from_bottom_pull_label=2131099652;
        public static final int pull_to_refresh_from_bottom_refreshing_label=2131099654;
        public static final int pull_to_refresh_from_bottom_release_label=2131099653;
        public static final int pull_to_refresh_pull_label=2131099649;
        public static final int pull_to_refresh_refreshing_label=2131099651;
        public static final int pull_to_refresh_release_label=2131099650;
        public static final int refresh=2131099661;
        public static final int stopAllDownload=2131099657;
        public static final int stopAllSyncTask=2131099658;
        public static final int success=2131099663;
        public static final int syncTaskList=2131099656;
        public static final int vvc_back=2131099666;
    }
    public static final class style {
        public static final int AppBaseTheme=2131296256;
        public static final int AppTheme=2131296257;
        public static final int MediaButtonCompat=2131296258;
        public static final int MediaButtonCompat_Ffwd=2131296262;
        public static final int MediaButtonCompat_Next=2131296260;
        public static final int MediaButtonCompat_Pause=2131296264;
        public static final int MediaButtonCompat_Play=2131296261;
        public static final int MediaButtonCompat_Previous=2131296259;
        public static final int MediaButtonCompat_Rew=2131296263;
    }
    public static final class styleable {
        public static final int DirectionalViewPager_android_orientation=0;
        public static final int PullToRefresh_ptrAdapterViewBackground=16;
        public static final int PullToRefresh_ptrAnimationStyle=12;
        public static final int PullToRefresh_ptrDrawable=6;
        public static final int PullToRefresh_ptrDrawableBottom=18;
        public static final int PullToRefresh_ptrDrawableEnd=8;
        public static final int PullToRefresh_ptrDrawableStart=7;
        public static final int PullToRefresh_ptrDrawableTop=17;
        public static final int PullToRefresh_ptrHeaderBackground=1;
        public static final int PullToRefresh_ptrHeaderSubTextColor=3;
        public static final int PullToRefresh_ptrHeaderTextAppearance=10;
        public static final int PullToRefresh_ptrHeaderTextColor=2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled=14;
        public static final int PullToRefresh_ptrMode=4;
        public static final int PullToRefresh_ptrOverScroll=9;
        public static final int PullToRefresh_ptrRefreshableViewBackground=0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;
        public static final int PullToRefresh_ptrShowIndicator=5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;
        public static final int StickyListHeadersListView_android_cacheColorHint=14;
        public static final int StickyListHeadersListView_android_choiceMode=17;
        public static final int StickyListHeadersListView_android_clipToPadding=8;
        public static final int StickyListHeadersListView_android_divider=15;
        public static final int StickyListHeadersListView_android_dividerHeight=16;
        public static final int StickyListHeadersListView_android_drawSelectorOnTop=10;
        public static final int StickyListHeadersListView_android_fadingEdgeLength=7;
        public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible=20;
        public static final int StickyListHeadersListView_android_fastScrollEnabled=18;
        public static final int StickyListHeadersListView_android_listSelector=9;
        public static final int StickyListHeadersListView_android_overScrollMode=19;
        public static final int StickyListHeadersListView_android_padding=1;
        public static final int StickyListHeadersListView_android_paddingBottom=5;
        public static final int StickyListHeadersListView_android_paddingLeft=2;
        public static final int StickyListHeadersListView_android_paddingRight=4;
        public static final int StickyListHeadersListView_android_paddingTop=3;
        public static final int StickyListHeadersListView_android_requiresFadingEdge=21;
        public static final int StickyListHeadersListView_android_scrollbarStyle=0;
        public static final int StickyListHeadersListView_android_scrollbars=6;
        public static final int StickyListHeadersListView_android_scrollingCache=12;
        public static final int StickyListHeadersListView_android_stackFromBottom=11;
        public static final int StickyListHeadersListView_android_transcriptMode=13;
        public static final int StickyListHeadersListView_hasStickyHeaders=23;
        public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader=24;
        public static final int StickyListHeadersListView_stickyListHeadersListViewStyle=22;
        public static final int[] DirectionalViewPager={
            16842948
        };
        public static final int[] PullToRefresh={
            2130771982, 2130771983, 2130771984, 2130771985,
            2130771986, 2130771987, 2130771988, 2130771989,
            2130771990, 2130771991, 2130771992, 2130771993,
            2130771994, 2130771995, 2130771996, 2130771997,
            2130771998, 2130771999, 2130772000
        };
        public static final int[] StickyListHeadersListView={
            16842879, 16842965, 16842966, 16842967,
            16842968, 16842969, 16842974, 16842976,
            16842987, 16843003, 16843004, 16843005,
            16843006, 16843008, 16843009, 16843049,
            16843050, 16843051, 16843302, 16843457,
            16843573, 16843685, 2130772001, 2130772002,
            2130772003
        };
    }
}
