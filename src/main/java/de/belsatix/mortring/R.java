package de.belsatix.mortring;

public final class R {
    public static final class array {
        public static final int sortModes=0x7f050000;
    }
    public static final class attr {
        public static final int areaBack=0x7f010000;
        public static final int backgroundColor=0x7f01000e;
        public static final int dragndrop_background=0x7f01000b;
        public static final int expanded_height=0x7f010009;
        public static final int grabber=0x7f01000a;
        public static final int isGoneWithoutAd=0x7f010012;
        public static final int keywords=0x7f010010;
        public static final int listItemBig=0x7f010005;
        public static final int listItemSmall=0x7f010006;
        public static final int listView=0x7f010007;
        public static final int normal_height=0x7f010008;
        public static final int refreshInterval=0x7f010011;
        public static final int remove_mode=0x7f01000c;
        public static final int spinnerButton=0x7f010002;
        public static final int spinnerListItem=0x7f010003;
        public static final int subActivityBack=0x7f010001;
        public static final int testing=0x7f01000d;
        public static final int textColor=0x7f01000f;
        public static final int transButton=0x7f010004;
    }
    public static final class drawable {
        public static final int drawer_shadow=0x7f020000;
        public static final int grabber=0x7f020001;
        public static final int ic_action_content_edit=0x7f020002;
        public static final int ic_action_grabber=0x7f020003;
        public static final int ic_action_navigation_refresh=0x7f020004;
        public static final int ic_action_social_group=0x7f020005;
        public static final int ic_action_social_person=0x7f020006;
        public static final int ic_drawer=0x7f020007;
        public static final int ic_stat_device_access_ring_volume=0x7f020008;
        public static final int ic_stat_social_chat=0x7f020009;
        public static final int icon=0x7f02000a;
    }
    public static final class id {
        public static final int applyNow=0x7f06001c;
        public static final int checkBox=0x7f060005;
        public static final int contactId=0x7f06000c;
        public static final int contactName=0x7f06000d;
        public static final int descArea=0x7f060017;
        public static final int fling=0x7f060001;
        public static final int grabber=0x7f060019;
        public static final int group=0x7f060018;
        public static final int groupSeparator=0x7f060015;
        public static final int groups=0x7f060016;
        public static final int idividual=0x7f060007;
        public static final int individual=0x7f06000f;
        public static final int list=0x7f06001b;
        public static final int navdrawer=0x7f060011;
        public static final int navdrawerLayout=0x7f060010;
        public static final int none=0x7f060000;
        public static final int opt_edit=0x7f06001d;
        public static final int opt_groups=0x7f06001e;
        public static final int opt_refresh=0x7f06001f;
        public static final int opt_sms=0x7f060020;
        public static final int ringtone=0x7f060009;
        public static final int ringtoneArea=0x7f060008;
        public static final int ringtones=0x7f06001a;
        public static final int slide=0x7f060002;
        public static final int slideLeft=0x7f060004;
        public static final int slideRight=0x7f060003;
        public static final int smsSound=0x7f06000b;
        public static final int smsSoundArea=0x7f06000a;
        public static final int smssound=0x7f06000e;
        public static final int sorting=0x7f060014;
        public static final int text=0x7f060006;
        public static final int withPhone=0x7f060012;
        public static final int withRingtone=0x7f060013;
    }
    public static final class layout {
        public static final int checkitem=0x7f030000;
        public static final int contactinfo=0x7f030001;
        public static final int contactitem=0x7f030002;
        public static final int contacts=0x7f030003;
        public static final int groupitem=0x7f030004;
        public static final int groupoptions=0x7f030005;
        public static final int groups=0x7f030006;
    }
    public static final class menu {
        public static final int contact_context=0x7f090000;
        public static final int main_actions=0x7f090001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int applyNow=0x7f070028;
        public static final int defaultNotificationSound=0x7f07001d;
        public static final int defaultOnly=0x7f070022;
        public static final int defaultRingtone=0x7f07001a;
        public static final int defaultSmsSound=0x7f07001c;
        public static final int defaultUnresolved=0x7f070021;
        public static final int defaults=0x7f070018;
        public static final int drawer_close=0x7f070002;
        public static final int drawer_open=0x7f070001;
        public static final int edit=0x7f07000b;
        public static final int enable=0x7f070009;
        public static final int enableSMS=0x7f070007;
        public static final int enableSMSInfo=0x7f070008;
        public static final int favorites=0x7f070016;
        public static final int grabber=0x7f070025;
        public static final int groupEntries=0x7f070015;
        public static final int groupPrefix=0x7f070014;
        public static final int groupRingtonesAssigned=0x7f07002b;
        public static final int groupSelectedRingtones=0x7f070023;
        public static final int groupSounds=0x7f07002f;
        public static final int groups=0x7f070013;
        public static final int groupsInfo=0x7f070024;
        public static final int ignore=0x7f07000a;
        public static final int individual=0x7f07002e;
        public static final int noChange=0x7f07000d;
        public static final int noGroup=0x7f070012;
        public static final int noGroupRingtones=0x7f070029;
        public static final int noGroupsAssigned=0x7f07002a;
        public static final int noRingtone=0x7f07001e;
        public static final int noRingtoneAssigned=0x7f070026;
        public static final int noSmsSoundAssigned=0x7f070027;
        public static final int noSound=0x7f07001f;
        public static final int refresh=0x7f070017;
        public static final int ringtone=0x7f07002c;
        public static final int selectRingtone=0x7f070019;
        public static final int selectSmsSound=0x7f07001b;
        public static final int selectedContacts=0x7f07000c;
        public static final int showContacts=0x7f070003;
        public static final int showGroup=0x7f070006;
        public static final int smsSound=0x7f07002d;
        public static final int sortGroup=0x7f070011;
        public static final int sortName=0x7f07000f;
        public static final int sortRingtone=0x7f070010;
        public static final int sorting=0x7f07000e;
        public static final int unknownMedia=0x7f070020;
        public static final int withPhone=0x7f070004;
        public static final int withRingtone=0x7f070005;
    }
    public static final class style {
        public static final int Theme_Android_Black=0x7f080000;
        public static final int Theme_Wallpaper_Android=0x7f080001;
        public static final int darkListItemBig=0x7f080003;
        public static final int darkListItemSmall=0x7f080004;
        public static final int darkListView=0x7f080002;
        public static final int whiteListItemBig=0x7f080006;
        public static final int whiteListItemSmall=0x7f080007;
        public static final int whiteListView=0x7f080005;
    }
    public static final class styleable {
        /** The attributes for the touch list view
           @see #TouchListView_dragndrop_background
           @see #TouchListView_expanded_height
           @see #TouchListView_grabber
           @see #TouchListView_normal_height
           @see #TouchListView_remove_mode
         */
        public static final int[] TouchListView = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c
        };
        /**
          <p>This symbol is the offset where the {@link R.attr#dragndrop_background}
          attribute's value can be found in the {@link #TouchListView} array.
        */
        public static final int TouchListView_dragndrop_background = 3;
        /**
          <p>This symbol is the offset where the {@link R.attr#expanded_height}
          attribute's value can be found in the {@link #TouchListView} array.
        */
        public static final int TouchListView_expanded_height = 1;
        /**
          <p>This symbol is the offset where the {@link R.attr#grabber}
          attribute's value can be found in the {@link #TouchListView} array.
        */
        public static final int TouchListView_grabber = 2;
        /**
          <p>This symbol is the offset where the {@link R.attr#normal_height}
          attribute's value can be found in the {@link #TouchListView} array.
        */
        public static final int TouchListView_normal_height = 0;
        /**
          <p>This symbol is the offset where the {@link R.attr#remove_mode}
          attribute's value can be found in the {@link #TouchListView} array.
        */
        public static final int TouchListView_remove_mode = 4;
        /** Attributes that can be used with a com.admob.android.ads.AdView.
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_isGoneWithoutAd
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_refreshInterval
           @see #com_admob_android_ads_AdView_testing
           @see #com_admob_android_ads_AdView_textColor
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
            0x7f010011, 0x7f010012
        };
        /**
          <p>This symbol is the offset where the {@link R.attr#backgroundColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_backgroundColor = 1;
        /**
          <p>This symbol is the offset where the {@link R.attr#isGoneWithoutAd}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_isGoneWithoutAd = 5;
        /**
          <p>This symbol is the offset where the {@link R.attr#keywords}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /**
          <p>This symbol is the offset where the {@link R.attr#refreshInterval}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /**
          <p>This symbol is the offset where the {@link R.attr#testing}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_testing = 0;
        /**
          <p>This symbol is the offset where the {@link R.attr#textColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_textColor = 2;
    }
    public static final class xml {
        public static final int main_preferences=0x7f040000;
    }
}
