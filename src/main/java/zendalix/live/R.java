package zendalix.live;

public final class R {
    private R() {}
    public static final class anim {
        public static final int fade=0x7f010000;
        public static final int none=0x7f010001;
        public static final int slide_in_bottom=0x7f010002;
        public static final int slide_in_left=0x7f010003;
        public static final int slide_in_right=0x7f010004;
        public static final int slide_in_top=0x7f010005;
        public static final int slide_left=0x7f010006;
        public static final int slide_out_bottom=0x7f010007;
        public static final int slide_out_left=0x7f010008;
        public static final int slide_out_right=0x7f010009;
        public static final int slide_out_top=0x7f01000a;
        public static final int slide_right=0x7f01000b;
        public static final int zoom_enter=0x7f01000c;
        public static final int zoom_exit=0x7f01000d;
        private anim() {}
    }
    public static final class array {
        public static final int languageCodes=0x7f020000;
        public static final int languages=0x7f020001;
        private array() {}
    }
    public static final class attr {
        public static final int sb_handlerColor=0x7f030000;
        public static final int sb_horizontal=0x7f030001;
        public static final int sb_indicatorColor=0x7f030002;
        public static final int sb_indicatorTextColor=0x7f030003;
        private attr() {}
    }
    public static final class color {
        public static final int Button_TextColor=0x7f040000;
        public static final int NavBar_TextColor=0x7f040001;
        public static final int TableRow_DarkBackground=0x7f040002;
        public static final int TableRow_LightBackground=0x7f040003;
        public static final int TableRow_MatchDetailsRowBackground=0x7f040004;
        private color() {}
    }
    public static final class drawable {
        public static final int aboutpagebg=0x7f050000;
        public static final int ams_logo=0x7f050001;
        public static final int arrow_left=0x7f050002;
        public static final int arrow_left_white=0x7f050003;
        public static final int arrow_new_app=0x7f050004;
        public static final int arrow_right=0x7f050005;
        public static final int arrow_right_white=0x7f050006;
        public static final int atp_logo=0x7f050007;
        public static final int atpcup=0x7f050008;
        public static final int atpfinals_neg=0x7f050009;
        public static final int atpfinals_pos=0x7f05000a;
        public static final int batpwtf_adv_get=0x7f05000b;
        public static final int batpwtf_adv_launch=0x7f05000c;
        public static final int button_black=0x7f05000d;
        public static final int button_gray=0x7f05000e;
        public static final int button_orange=0x7f05000f;
        public static final int button_yellow=0x7f050010;
        public static final int challenger_logo=0x7f050011;
        public static final int default_scroll_handle_bottom=0x7f050012;
        public static final int default_scroll_handle_left=0x7f050013;
        public static final int default_scroll_handle_right=0x7f050014;
        public static final int default_scroll_handle_top=0x7f050015;
        public static final int grandslam=0x7f050016;
        public static final int ic_tab_atp=0x7f050017;
        public static final int ic_tab_cal=0x7f050018;
        public static final int ic_tab_home=0x7f050019;
        public static final int ic_tab_rank=0x7f05001a;
        public static final int ic_tab_settings=0x7f05001b;
        public static final int icon=0x7f05001c;
        public static final int infosys_logo=0x7f05001d;
        public static final int laver_cup=0x7f05001e;
        public static final int leftarrowbutton=0x7f05001f;
        public static final int mainmenubutton=0x7f050020;
        public static final int masters1000=0x7f050021;
        public static final int masters250=0x7f050022;
        public static final int masters500=0x7f050023;
        public static final int match=0x7f050024;
        public static final int match5s=0x7f050025;
        public static final int more_about=0x7f050026;
        public static final int more_button=0x7f050027;
        public static final int more_settings=0x7f050028;
        public static final int more_share=0x7f050029;
        public static final int more_streaming=0x7f05002a;
        public static final int navbarbackground=0x7f05002b;
        public static final int next_gen_atpfinals=0x7f05002c;
        public static final int olympics=0x7f05002d;
        public static final int playerunknownfemale=0x7f05002e;
        public static final int playerunknownmale=0x7f05002f;
        public static final int promobanner=0x7f050030;
        public static final int rect_rounded=0x7f050031;
        public static final int rect_rounded_bottom=0x7f050032;
        public static final int rect_rounded_top=0x7f050033;
        public static final int refreshbutton=0x7f050034;
        public static final int rightarrowbutton=0x7f050035;
        public static final int settings_bg=0x7f050036;
        public static final int settings_stripes=0x7f050037;
        public static final int sewta_purple=0x7f050038;
        public static final int splashscreen=0x7f050039;
        public static final int stats_button=0x7f05003a;
        public static final int tabbar_atpchtour=0x7f05003b;
        public static final int tabbar_atpchtour_sel=0x7f05003c;
        public static final int tabbar_cal=0x7f05003d;
        public static final int tabbar_cal_sel=0x7f05003e;
        public static final int tabbar_home=0x7f05003f;
        public static final int tabbar_home_sel=0x7f050040;
        public static final int tabbar_rankings=0x7f050041;
        public static final int tabbar_rankings_sel=0x7f050042;
        public static final int tabbar_settings=0x7f050043;
        public static final int tabbar_settings_sel=0x7f050044;
        public static final int table_header=0x7f050045;
        public static final int table_header_opaque=0x7f050046;
        public static final int tableheaderopaque=0x7f050047;
        public static final int tournamentlogo_center=0x7f050048;
        public static final int tournamentlogo_left=0x7f050049;
        public static final int tournamentlogo_left_blank=0x7f05004a;
        public static final int tournamentlogo_right=0x7f05004b;
        public static final int tournamentlogo_right_blank=0x7f05004c;
        public static final int uso_logo=0x7f05004d;
        public static final int winner_tick=0x7f05004e;
        public static final int wta_125kseries_purple=0x7f05004f;
        public static final int wta_125kseries_white=0x7f050050;
        public static final int wta_logo=0x7f050051;
        public static final int wta_se=0x7f050052;
        public static final int wtachampions=0x7f050053;
        public static final int wtachampionships=0x7f050054;
        public static final int wtaelitetrophy_dark=0x7f050055;
        public static final int wtaelitetrophy_light=0x7f050056;
        public static final int wtafinals_dark=0x7f050057;
        public static final int wtafinals_light=0x7f050058;
        public static final int wtainternational_purple=0x7f050059;
        public static final int wtainternational_white=0x7f05005a;
        public static final int wtapremier_purple=0x7f05005b;
        public static final int wtapremier_white=0x7f05005c;
        private drawable() {}
    }
    public static final class id {
        public static final int AboutButton=0x7f060000;
        public static final int AboutPTLVersionTextView=0x7f060001;
        public static final int AboutViewRoot=0x7f060002;
        public static final int AcesTV=0x7f060003;
        public static final int AcesTV1=0x7f060004;
        public static final int AcesTV2=0x7f060005;
        public static final int Age1TextView=0x7f060006;
        public static final int Age2TextView=0x7f060007;
        public static final int AgeTextView=0x7f060008;
        public static final int AtpTourTV=0x7f060009;
        public static final int AutoRefreshLayout=0x7f06000a;
        public static final int AutoRefreshToggleButton=0x7f06000b;
        public static final int BannerLogosLinearLayout=0x7f06000c;
        public static final int Birthplace1TextView=0x7f06000d;
        public static final int Birthplace2TextView=0x7f06000e;
        public static final int BirthplaceTextView=0x7f06000f;
        public static final int BreakPointsSavedTV=0x7f060010;
        public static final int BreakPointsSavedTV1=0x7f060011;
        public static final int BreakPointsSavedTV2=0x7f060012;
        public static final int BreakPointsWonTV=0x7f060013;
        public static final int BreakPointsWonTV1=0x7f060014;
        public static final int BreakPointsWonTV2=0x7f060015;
        public static final int ButtonsLineatLayout=0x7f060016;
        public static final int CalArrowRight=0x7f060017;
        public static final int CalDateTextView=0x7f060018;
        public static final int CalLogo1ImageView=0x7f060019;
        public static final int CalLogo2ImageView=0x7f06001a;
        public static final int CalNameTextView=0x7f06001b;
        public static final int CalendarFilterAtpButton=0x7f06001c;
        public static final int CalendarFilterChButton=0x7f06001d;
        public static final int CalendarFilterLayout=0x7f06001e;
        public static final int CalendarFilterWtaButton=0x7f06001f;
        public static final int CalendarFormViewRoot=0x7f060020;
        public static final int CalendarListView=0x7f060021;
        public static final int CalendarMenuItem=0x7f060022;
        public static final int CalendarMonthHeader=0x7f060023;
        public static final int CareerPrizeMoney1TextView=0x7f060024;
        public static final int CareerPrizeMoney2TextView=0x7f060025;
        public static final int CareerPrizeMoneyTextView=0x7f060026;
        public static final int CareerTitles1TextView=0x7f060027;
        public static final int CareerTitles2TextView=0x7f060028;
        public static final int CareerTitlesTextView=0x7f060029;
        public static final int ChallengerMenuItem=0x7f06002a;
        public static final int CompletedMatchButton=0x7f06002b;
        public static final int CompletedMatchesLayout=0x7f06002c;
        public static final int CompletedMatchesList=0x7f06002d;
        public static final int CompletedMatchesListView=0x7f06002e;
        public static final int CompletedRoundHeader=0x7f06002f;
        public static final int Country1IV=0x7f060030;
        public static final int Country2IV=0x7f060031;
        public static final int CurrentDateTextView=0x7f060032;
        public static final int DateNavigationLayout=0x7f060033;
        public static final int DescriptionTextView=0x7f060034;
        public static final int DontSendEmailButton=0x7f060035;
        public static final int DoubleFaultsTV=0x7f060036;
        public static final int DoubleFaultsTV1=0x7f060037;
        public static final int DoubleFaultsTV2=0x7f060038;
        public static final int DrawItem=0x7f060039;
        public static final int DrawLayout=0x7f06003a;
        public static final int DrawListView=0x7f06003b;
        public static final int DrawsFormViewRoot=0x7f06003c;
        public static final int DrawsInnerVA=0x7f06003d;
        public static final int FlightScopeTennisTV=0x7f06003e;
        public static final int FlipperLinearLayout=0x7f06003f;
        public static final int FstReturnPointsWonTV=0x7f060040;
        public static final int FstReturnPointsWonTV1=0x7f060041;
        public static final int FstReturnPointsWonTV2=0x7f060042;
        public static final int FstServePercentTV=0x7f060043;
        public static final int FstServePercentTV1=0x7f060044;
        public static final int FstServePercentTV2=0x7f060045;
        public static final int FstServePointsWonTV=0x7f060046;
        public static final int FstServePointsWonTV1=0x7f060047;
        public static final int FstServePointsWonTV2=0x7f060048;
        public static final int H2HScrollView=0x7f060049;
        public static final int H2HTable=0x7f06004a;
        public static final int H2HViewRoot=0x7f06004b;
        public static final int HToHDotView=0x7f06004c;
        public static final int Head2HeadButton=0x7f06004d;
        public static final int Height1TextView=0x7f06004e;
        public static final int Height2TextView=0x7f06004f;
        public static final int HeightTextView=0x7f060050;
        public static final int InfoSysImageView=0x7f060051;
        public static final int Initials1TextView=0x7f060052;
        public static final int Initials2TextView=0x7f060053;
        public static final int IntervalLayout=0x7f060054;
        public static final int IntervalSeekBar=0x7f060055;
        public static final int IntervalTextView=0x7f060056;
        public static final int LCLayout=0x7f060057;
        public static final int LCViewFlipper=0x7f060058;
        public static final int LSLLLayout=0x7f060059;
        public static final int LiveStreamingAppButton=0x7f06005a;
        public static final int Logo1ImageView=0x7f06005b;
        public static final int Logo2ImageView=0x7f06005c;
        public static final int Logo3ImageView=0x7f06005d;
        public static final int MainMenuItemTV=0x7f06005e;
        public static final int MatchDetailsActualMatchLayoutRoot=0x7f06005f;
        public static final int MatchDetailsNavigationDots=0x7f060060;
        public static final int MatchDetailsViewRoot=0x7f060061;
        public static final int MatchFactsGarvevoBanner=0x7f060062;
        public static final int MatchFactsGarvevoBannerContainer=0x7f060063;
        public static final int MatchFactsButton=0x7f060064;
        public static final int MatchFactsButtonMatch=0x7f060065;
        public static final int MatchFactsButtonSet1=0x7f060066;
        public static final int MatchFactsButtonSet2=0x7f060067;
        public static final int MatchFactsButtonSet3=0x7f060068;
        public static final int MatchFactsButtonSet4=0x7f060069;
        public static final int MatchFactsButtonSet5=0x7f06006a;
        public static final int MatchFactsButtonsLayout=0x7f06006b;
        public static final int MatchFactsScrollView=0x7f06006c;
        public static final int MatchFactsTable=0x7f06006d;
        public static final int MoreMenuItem=0x7f06006e;
        public static final int MoreViewRoot=0x7f06006f;
        public static final int NameTextView=0x7f060070;
        public static final int NavBar=0x7f060071;
        public static final int NavBarLeftButton=0x7f060072;
        public static final int NavBarMainMenuSpinner=0x7f060073;
        public static final int NavBarRightButton=0x7f060074;
        public static final int NavBarTitleTextView=0x7f060075;
        public static final int NextDateButton=0x7f060076;
        public static final int NextScheduleDateButton=0x7f060077;
        public static final int NextTournamentImageView=0x7f060078;
        public static final int PLayer2TV=0x7f060079;
        public static final int Player1LL=0x7f06007a;
        public static final int Player1TV=0x7f06007b;
        public static final int Player2LL=0x7f06007c;
        public static final int PlayersItemAge=0x7f06007d;
        public static final int PlayersItemBirthplace=0x7f06007e;
        public static final int PlayersItemHeight=0x7f06007f;
        public static final int PlayersItemImageCredit=0x7f060080;
        public static final int PlayersItemImageView=0x7f060081;
        public static final int PlayersItemNationalityImageView=0x7f060082;
        public static final int PlayersItemPlayerName=0x7f060083;
        public static final int PlayersItemPlayerNationality=0x7f060084;
        public static final int PlayersItemPlayerRanking=0x7f060085;
        public static final int PlayersItemPlayerRankingType=0x7f060086;
        public static final int PlayersItemPlays=0x7f060087;
        public static final int PlayersItemPronounced=0x7f060088;
        public static final int PlayersItemResidence=0x7f060089;
        public static final int PlayersItemTurnedPro=0x7f06008a;
        public static final int PlayersItemWebsite=0x7f06008b;
        public static final int PlayersItemWeight=0x7f06008c;
        public static final int PlayersListView=0x7f06008d;
        public static final int PlayersViewFlipper=0x7f06008e;
        public static final int PlayersViewRoot=0x7f06008f;
        public static final int Plays1TextView=0x7f060090;
        public static final int Plays2TextView=0x7f060091;
        public static final int PlaysTextView=0x7f060092;
        public static final int PointsStatsHeaderAATV=0x7f060093;
        public static final int PointsStatsHeaderBBTV=0x7f060094;
        public static final int PointsStatsHeaderTV=0x7f060095;
        public static final int PointsTV=0x7f060096;
        public static final int PrevDateButton=0x7f060097;
        public static final int PrevScheduleDateButton=0x7f060098;
        public static final int PrevTournamentImageView=0x7f060099;
        public static final int PreviousResultsTextView=0x7f06009a;
        public static final int RankTV=0x7f06009b;
        public static final int Ranking1TextView=0x7f06009c;
        public static final int Ranking2TextView=0x7f06009d;
        public static final int RankingActualPageLayoutRoot=0x7f06009e;
        public static final int RankingDateTV=0x7f06009f;
        public static final int RankingDotsView=0x7f0600a0;
        public static final int RankingItemViewRoot=0x7f0600a1;
        public static final int RankingListView=0x7f0600a2;
        public static final int RankingNextPageButton=0x7f0600a3;
        public static final int RankingPB=0x7f0600a4;
        public static final int RankingPreviousPageButton=0x7f0600a5;
        public static final int RankingRangeTV=0x7f0600a6;
        public static final int RankingSectionViewRoot=0x7f0600a7;
        public static final int RankingTextView=0x7f0600a8;
        public static final int RankingTitleTV=0x7f0600a9;
        public static final int RankingViewRoot=0x7f0600aa;
        public static final int RankingsListFormViewRoot=0x7f0600ab;
        public static final int RankingsListItem=0x7f0600ac;
        public static final int RankingsListView=0x7f0600ad;
        public static final int RankingsMenuItem=0x7f0600ae;
        public static final int Record1TextView=0x7f0600af;
        public static final int Record2TextView=0x7f0600b0;
        public static final int RecordTextView=0x7f0600b1;
        public static final int Residence1TextView=0x7f0600b2;
        public static final int Residence2TextView=0x7f0600b3;
        public static final int ResidenceTextView=0x7f0600b4;
        public static final int ReturnGamesPlayedTV=0x7f0600b5;
        public static final int ReturnGamesPlayedTV1=0x7f0600b6;
        public static final int ReturnGamesPlayedTV2=0x7f0600b7;
        public static final int ReturnStatsHeaderAATV=0x7f0600b8;
        public static final int ReturnStatsHeaderBBTV=0x7f0600b9;
        public static final int ReturnStatsHeaderTV=0x7f0600ba;
        public static final int RightArrowImageView=0x7f0600bb;
        public static final int ScheduleDateNavigationLayout=0x7f0600bc;
        public static final int ScheduleDateTextView=0x7f0600bd;
        public static final int ScheduleLayoutRoot=0x7f0600be;
        public static final int ScheduleListView=0x7f0600bf;
        public static final int ScheduledMatchButton=0x7f0600c0;
        public static final int ScoreBoardBannerView=0x7f0600c1;
        public static final int ScoreBoardNavigationDots=0x7f0600c2;
        public static final int ScoreboardActualTournamentLayoutRoot=0x7f0600c3;
        public static final int ScoreboardRelativeLayout=0x7f0600c4;
        public static final int ScoreboardViewRoot=0x7f0600c5;
        public static final int ScrollView=0x7f0600c6;
        public static final int SendEmailButton=0x7f0600c7;
        public static final int ServeStatsHeaderAATV=0x7f0600c8;
        public static final int ServeStatsHeaderBBTV=0x7f0600c9;
        public static final int ServeStatsHeaderTV=0x7f0600ca;
        public static final int ServiceGamesPlayedTV=0x7f0600cb;
        public static final int ServiceGamesPlayedTV1=0x7f0600cc;
        public static final int ServiceGamesPlayedTV2=0x7f0600cd;
        public static final int SettingsButton=0x7f0600ce;
        public static final int SettingsLinearLayout=0x7f0600cf;
        public static final int SettingsViewRoot=0x7f0600d0;
        public static final int ShareThisAppButton=0x7f0600d1;
        public static final int SndReturnPointsWonTV=0x7f0600d2;
        public static final int SndReturnPointsWonTV1=0x7f0600d3;
        public static final int SndReturnPointsWonTV2=0x7f0600d4;
        public static final int SndServePointsWonTV=0x7f0600d5;
        public static final int SndServePointsWonTV1=0x7f0600d6;
        public static final int SndServePointsWonTV2=0x7f0600d7;
        public static final int SplashScreenPB=0x7f0600d8;
        public static final int SplashScreenViewRoot=0x7f0600d9;
        public static final int StatisticsTextView=0x7f0600da;
        public static final int TableRow00=0x7f0600db;
        public static final int TableRow01=0x7f0600dc;
        public static final int TableRow02=0x7f0600dd;
        public static final int TableRow03=0x7f0600de;
        public static final int TableRow04=0x7f0600df;
        public static final int TableRow05=0x7f0600e0;
        public static final int TableRow06=0x7f0600e1;
        public static final int TableRow07=0x7f0600e2;
        public static final int TableRow08=0x7f0600e3;
        public static final int TableRow09=0x7f0600e4;
        public static final int TableRow10=0x7f0600e5;
        public static final int TableRow11=0x7f0600e6;
        public static final int TableRow12=0x7f0600e7;
        public static final int TableRow13=0x7f0600e8;
        public static final int TableRow14=0x7f0600e9;
        public static final int TableRow15=0x7f0600ea;
        public static final int TableRow16=0x7f0600eb;
        public static final int TableRow17=0x7f0600ec;
        public static final int TotalPointsWonTV=0x7f0600ed;
        public static final int TotalPointsWonTV1=0x7f0600ee;
        public static final int TotalPointsWonTV2=0x7f0600ef;
        public static final int TotalReturnPointsWonTV=0x7f0600f0;
        public static final int TotalReturnPointsWonTV1=0x7f0600f1;
        public static final int TotalReturnPointsWonTV2=0x7f0600f2;
        public static final int TotalServicePointsWonTV=0x7f0600f3;
        public static final int TotalServicePointsWonTV1=0x7f0600f4;
        public static final int TotalServicePointsWonTV2=0x7f0600f5;
        public static final int TourCalendarViewRoot=0x7f0600f6;
        public static final int TourEventsMenuItem=0x7f0600f7;
        public static final int TournamentDateTextView=0x7f0600f8;
        public static final int TournamentListItemLayoutRoot=0x7f0600f9;
        public static final int TournamentListViewRoot=0x7f0600fa;
        public static final int TournamentLogoImageView=0x7f0600fb;
        public static final int TournamentsListBanner=0x7f0600fc;
        public static final int TournamentsListView=0x7f0600fd;
        public static final int TurnedPro1TextView=0x7f0600fe;
        public static final int TurnedPro2TextView=0x7f0600ff;
        public static final int TurnedProTextView=0x7f060100;
        public static final int ViewFlipper01=0x7f060101;
        public static final int ViewFlipper02=0x7f060102;
        public static final int WebView01=0x7f060103;
        public static final int Weight1TextView=0x7f060104;
        public static final int Weight2TextView=0x7f060105;
        public static final int WeightTextView=0x7f060106;
        public static final int WtaTV=0x7f060107;
        public static final int YTDTites1TextView=0x7f060108;
        public static final int YTDTites2TextView=0x7f060109;
        public static final int YTDTitesTextView=0x7f06010a;
        public static final int YTDWonLost1TextView=0x7f06010b;
        public static final int YTDWonLost2TextView=0x7f06010c;
        public static final int YTDWonLostTextView=0x7f06010d;
        public static final int bioNext=0x7f06010e;
        public static final int bioPrev=0x7f06010f;
        public static final int mainformTV10=0x7f060110;
        public static final int newAtpAppLink=0x7f060111;
        public static final int newWtaAppLink=0x7f060112;
        public static final int oneTeam=0x7f060113;
        public static final int pdfView=0x7f060114;
        public static final int sectionContent=0x7f060115;
        public static final int showCompletedMatchesButton=0x7f060116;
        public static final int showDrawsButton=0x7f060117;
        public static final int showLiveScoresButton=0x7f060118;
        public static final int showScheduleButton=0x7f060119;
        public static final int teamTwoNames=0x7f06011a;
        public static final int textView1=0x7f06011b;
        public static final int twoTeam=0x7f06011c;
        private id() {}
    }
    public static final class layout {
        public static final int aboutform=0x7f070000;
        public static final int activity_pdfvievwer=0x7f070001;
        public static final int bannerview=0x7f070002;
        public static final int button_style=0x7f070003;
        public static final int calendarform=0x7f070004;
        public static final int calendaritem=0x7f070005;
        public static final int calendaritemwithheader=0x7f070006;
        public static final int completedmatchesview=0x7f070007;
        public static final int completedmatchitem=0x7f070008;
        public static final int completedrounditem=0x7f070009;
        public static final int drawitem=0x7f07000a;
        public static final int drawsform=0x7f07000b;
        public static final int drawview=0x7f07000c;
        public static final int emailpopup=0x7f07000d;
        public static final int h2h=0x7f07000e;
        public static final int h2hform=0x7f07000f;
        public static final int landingpageform=0x7f070010;
        public static final int languages_spinner_item=0x7f070011;
        public static final int livescoresview=0x7f070012;
        public static final int mainform=0x7f070013;
        public static final int mainmenuitem=0x7f070014;
        public static final int mainmenuitemempty=0x7f070015;
        public static final int matchdetailsform=0x7f070016;
        public static final int matchfacts=0x7f070017;
        public static final int menuitem_calendar=0x7f070018;
        public static final int menuitem_challenger=0x7f070019;
        public static final int menuitem_more=0x7f07001a;
        public static final int menuitem_rankings=0x7f07001b;
        public static final int menuitem_tourevents=0x7f07001c;
        public static final int moreform=0x7f07001d;
        public static final int navbar=0x7f07001e;
        public static final int playersform=0x7f07001f;
        public static final int playersitem=0x7f070020;
        public static final int rankingform=0x7f070021;
        public static final int rankingitem=0x7f070022;
        public static final int rankingsection=0x7f070023;
        public static final int rankingslistform=0x7f070024;
        public static final int rankingslistitem=0x7f070025;
        public static final int scheduleitem=0x7f070026;
        public static final int scheduleview=0x7f070027;
        public static final int scoreboardform=0x7f070028;
        public static final int settingsform=0x7f070029;
        public static final int splashscreenform=0x7f07002a;
        public static final int tourcalendarform=0x7f07002b;
        public static final int tournamentlistform=0x7f07002c;
        public static final int tournamentlistitem=0x7f07002d;
        private layout() {}
    }
    public static final class menu {
        public static final int main_menu=0x7f080000;
        private menu() {}
    }
    public static final class string {
        public static final int about_description=0x7f090000;
        public static final int ace_for=0x7f090001;
        public static final int ace_for_the_team=0x7f090002;
        public static final int ace_on_2nd_serve_ace_for=0x7f090003;
        public static final int ace_on_2nd_serve_for_the_team=0x7f090004;
        public static final int aces=0x7f090005;
        public static final int advantage=0x7f090006;
        public static final int age=0x7f090007;
        public static final int an_update_is_available_for_the_pro_tennis=0x7f090008;
        public static final int app_end_of_life_message=0x7f090009;
        public static final int app_end_of_life_title=0x7f09000a;
        public static final int app_name=0x7f09000b;
        public static final int auto_refresh=0x7f09000c;
        public static final int bios_head_to_head=0x7f09000d;
        public static final int birthplace=0x7f09000e;
        public static final int boys=0x7f09000f;
        public static final int boys_singles=0x7f090010;
        public static final int break_point=0x7f090011;
        public static final int break_points=0x7f090012;
        public static final int break_points_saved=0x7f090013;
        public static final int break_points_won=0x7f090014;
        public static final int by_default=0x7f090015;
        public static final int by_retirement=0x7f090016;
        public static final int calendar=0x7f090017;
        public static final int calendar_url=0x7f090018;
        public static final int career_titles=0x7f090019;
        public static final int challenger=0x7f09001a;
        public static final int click_here_for_atp_scores=0x7f09001b;
        public static final int click_here_for_atp_website=0x7f09001c;
        public static final int click_here_for_wta_website=0x7f09001d;
        public static final int completed=0x7f09001e;
        public static final int completed_matches=0x7f09001f;
        public static final int current_version=0x7f090020;
        public static final int deuce=0x7f090021;
        public static final int double_fault=0x7f090022;
        public static final int double_fault_for=0x7f090023;
        public static final int double_fault_for_the_team=0x7f090024;
        public static final int double_faults=0x7f090025;
        public static final int double_foot_fault=0x7f090026;
        public static final int draws=0x7f090027;
        public static final int error_title=0x7f090028;
        public static final int fedex_atp_head2head=0x7f090029;
        public static final int feed_data_error=0x7f09002a;
        public static final int first_meeting=0x7f09002b;
        public static final int first_return_points_won=0x7f09002c;
        public static final int first_round=0x7f09002d;
        public static final int first_serve=0x7f09002e;
        public static final int first_serve_fault=0x7f09002f;
        public static final int first_serve_foot_fault=0x7f090030;
        public static final int first_serve_points_won=0x7f090031;
        public static final int foot_fault_2nd_serve=0x7f090032;
        public static final int foot_fault_double_fault_for=0x7f090033;
        public static final int foot_fault_double_fault_for_the_team=0x7f090034;
        public static final int fourth_round=0x7f090035;
        public static final int game_penalty_against=0x7f090036;
        public static final int game_point=0x7f090037;
        public static final int game_points=0x7f090038;
        public static final int girls=0x7f090039;
        public static final int girls_singles=0x7f09003a;
        public static final int head2head=0x7f09003b;
        public static final int height=0x7f09003c;
        public static final int home=0x7f09003d;
        public static final int http_error=0x7f09003e;
        public static final int interval=0x7f09003f;
        public static final int interval_1=0x7f090040;
        public static final int let=0x7f090041;
        public static final int live=0x7f090042;
        public static final int live_scores=0x7f090043;
        public static final int main_draw_elimination_round=0x7f090044;
        public static final int match_point=0x7f090045;
        public static final int match_points=0x7f090046;
        public static final int match_suspended=0x7f090047;
        public static final int match_suspended_darkness=0x7f090048;
        public static final int match_suspended_heat=0x7f090049;
        public static final int match_suspended_rain=0x7f09004a;
        public static final int matchfacts=0x7f09004b;
        public static final int men=0x7f09004c;
        public static final int mens_doubles=0x7f09004d;
        public static final int mens_qualifying_doubles=0x7f09004e;
        public static final int mens_qualifying_singles=0x7f09004f;
        public static final int mens_singles=0x7f090050;
        public static final int more=0x7f090051;
        public static final int no_completed_matches=0x7f090052;
        public static final int no_connection_error=0x7f090053;
        public static final int no_matches_currently_on_court=0x7f090054;
        public static final int no_schedule=0x7f090055;
        public static final int other_event=0x7f090056;
        public static final int plays=0x7f090057;
        public static final int point_penalty_against=0x7f090058;
        public static final int previous_result=0x7f090059;
        public static final int previous_results=0x7f09005a;
        public static final int prize_money=0x7f09005b;
        public static final int pro_tennis_live_version=0x7f09005c;
        public static final int q_1st_round=0x7f09005d;
        public static final int q_2nd_round=0x7f09005e;
        public static final int q_3rd_round=0x7f09005f;
        public static final int q_final_round=0x7f090060;
        public static final int quarterfinal=0x7f090061;
        public static final int ranking=0x7f090062;
        public static final int rankings=0x7f090063;
        public static final int record=0x7f090064;
        public static final int residence=0x7f090065;
        public static final int results=0x7f090066;
        public static final int return_games_played=0x7f090067;
        public static final int ricoh_atp_matchfacts=0x7f090068;
        public static final int round_robin=0x7f090069;
        public static final int round_robin_blue_group=0x7f09006a;
        public static final int round_robin_group_a=0x7f09006b;
        public static final int round_robin_group_b=0x7f09006c;
        public static final int round_robin_maroon_group=0x7f09006d;
        public static final int round_robin_red_group=0x7f09006e;
        public static final int round_robin_white_group=0x7f09006f;
        public static final int schedule=0x7f090070;
        public static final int second_return_points_won=0x7f090071;
        public static final int second_round=0x7f090072;
        public static final int second_serve=0x7f090073;
        public static final int second_serve_points_won=0x7f090074;
        public static final int semifinal=0x7f090075;
        public static final int service_games_played=0x7f090076;
        public static final int set_point=0x7f090077;
        public static final int set_points=0x7f090078;
        public static final int settings=0x7f090079;
        public static final int share_this_app_message=0x7f09007a;
        public static final int statistics=0x7f09007b;
        public static final int statistics_on_points=0x7f09007c;
        public static final int statistics_on_return=0x7f09007d;
        public static final int statistics_on_service=0x7f09007e;
        public static final int the_final=0x7f09007f;
        public static final int third_round=0x7f090080;
        public static final int time=0x7f090081;
        public static final int time_penalty_against=0x7f090082;
        public static final int title_H2H=0x7f090083;
        public static final int title_about=0x7f090084;
        public static final int title_activity_pdfvievwer=0x7f090085;
        public static final int title_draws=0x7f090086;
        public static final int title_main=0x7f090087;
        public static final int title_matchdetails=0x7f090088;
        public static final int title_more=0x7f090089;
        public static final int title_players=0x7f09008a;
        public static final int title_rankingslist=0x7f09008b;
        public static final int title_scoreboard=0x7f09008c;
        public static final int title_settings=0x7f09008d;
        public static final int title_splashscreen=0x7f09008e;
        public static final int title_tourcalendar=0x7f09008f;
        public static final int title_tournamentslist=0x7f090090;
        public static final int total_points_won=0x7f090091;
        public static final int total_return_points_won=0x7f090092;
        public static final int total_service_points_won=0x7f090093;
        public static final int tour_events=0x7f090094;
        public static final int turned_pro=0x7f090095;
        public static final int weight=0x7f090096;
        public static final int winner=0x7f090097;
        public static final int winner_1=0x7f090098;
        public static final int winners=0x7f090099;
        public static final int women=0x7f09009a;
        public static final int womens_doubles=0x7f09009b;
        public static final int womens_qualifying_doubles=0x7f09009c;
        public static final int womens_qualifying_singles=0x7f09009d;
        public static final int womens_singles=0x7f09009e;
        public static final int you_must_be_connected_to_wifi_or_cellular=0x7f09009f;
        public static final int ytd_titles=0x7f0900a0;
        public static final int ytd_won_lost=0x7f0900a1;
        private string() {}
    }
    public static final class style {
        public static final int ZendaLixLiveTheme=0x7f0a0000;
        public static final int MoreButtonStyle=0x7f0a0001;
        private style() {}
    }
    public static final class styleable {
        /** Attributes that can be used with a ScrollBar.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ScrollBar_sb_handlerColor zendalix.live:sb_handlerColor}</code></td><td></td></tr>
           <tr><td><code>{@link #ScrollBar_sb_horizontal zendalix.live:sb_horizontal}</code></td><td></td></tr>
           <tr><td><code>{@link #ScrollBar_sb_indicatorColor zendalix.live:sb_indicatorColor}</code></td><td></td></tr>
           <tr><td><code>{@link #ScrollBar_sb_indicatorTextColor zendalix.live:sb_indicatorTextColor}</code></td><td></td></tr>
           </table>
           @see #ScrollBar_sb_handlerColor
           @see #ScrollBar_sb_horizontal
           @see #ScrollBar_sb_indicatorColor
           @see #ScrollBar_sb_indicatorTextColor
         */
        public static final int[] ScrollBar = {
            0x7f030000, 0x7f030001, 0x7f030002, 0x7f030003
        };
        /**
          <p>This symbol is the offset where the {@link zendalix.live.R.attr#sb_handlerColor}
          attribute's value can be found in the {@link #ScrollBar} array.
@attr name zendalix.live:sb_handlerColor
        */
        public static final int ScrollBar_sb_handlerColor = 0;
        /**
          <p>This symbol is the offset where the {@link zendalix.live.R.attr#sb_horizontal}
          attribute's value can be found in the {@link #ScrollBar} array.
@attr name zendalix.live:sb_horizontal
        */
        public static final int ScrollBar_sb_horizontal = 1;
        /**
          <p>This symbol is the offset where the {@link zendalix.live.R.attr#sb_indicatorColor}
          attribute's value can be found in the {@link #ScrollBar} array.
@attr name zendalix.live:sb_indicatorColor
        */
        public static final int ScrollBar_sb_indicatorColor = 2;
        /**
          <p>This symbol is the offset where the {@link zendalix.live.R.attr#sb_indicatorTextColor}
          attribute's value can be found in the {@link #ScrollBar} array.
@attr name zendalix.live:sb_indicatorTextColor
        */
        public static final int ScrollBar_sb_indicatorTextColor = 3;
        private styleable() {}
    };
}
