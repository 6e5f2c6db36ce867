package com.garrovio;

public final class R {
    public static final class string {
        public static final int allservice_activity_title=2131427389;
        public static final int an_error_occured=2131427390;
        public static final int cancel=2131427397;
        public static final int confirm=2131427424;
        public static final int connecting_twitpic=2131427425;
        public static final int delete_msg=2131427438;
        public static final int description=2131427439;
        public static final int editview_info_text=2131427440;
        public static final int external_memory_for_image=2131427447;
        public static final int fav_activity_title=2131427448;
        public static final int image_attached=2131427465;
        public static final int loading_please_wait_msg=2131427474;
        public static final int login=2131427475;
        public static final int loging_out=2131427476;
        public static final int nonetwork_msg=2131427478;
        public static final int password=2131427481;
        public static final int posting_the_tweet=2131427483;
        public static final int send_email=2131427501;
        public static final int successfully_posted=2131427513;
        public static final int title=2131427518;
        public static final int uploading_please_wait=2131427519;
        public static final int username=2131427521;
    }
    public static final class layout {
        public static final int atactionbar=2130903066;
        public static final int atlistitem_image_text=2130903067;
        public static final int atoexchangewebview=2130903068;
        public static final int atservicelistview=2130903069;
        public static final int atshareactivity=2130903070;
        public static final int atshareview=2130903071;
    }
    public static final class id {
        public static final int actionbar=2131230810;
        public static final int descEditText=2131230816;
        public static final int descTextView=2131230815;
        public static final int favlistplaceholder=2131230811;
        public static final int icon=2131230784;
        public static final int imageAttachedText=2131230817;
        public static final int leftItem=2131230805;
        public static final int placeholderView=2131230812;
        public static final int rightItem=2131230807;
        public static final int text=2131230808;
        public static final int textLabel=2131230806;
        public static final int titleEditText=2131230814;
        public static final int titleTextView=2131230813;
        public static final int webview=2131230809;
    }
    public static final class drawable {
        public static final int addthis_icon=2130837598;
        public static final int addthisbutton=2130837599;
        public static final int atbackbtnstate=2130837606;
        public static final int atbrowserbtnstate=2130837607;
        public static final int atdismissbtnstate=2130837608;
        public static final int ateditbtnstate=2130837609;
        public static final int atlogoutbtnstate=2130837610;
        public static final int atmorebtnstate=2130837611;
        public static final int close=2130837632;
        public static final int dismiss=2130837667;
        public static final int dismissfocussed=2130837668;
        public static final int edit=2130837675;
        public static final int facebook_icon=2130837678;
        public static final int logout=2130837704;
        public static final int more=2130837706;
        public static final int openinbrowser=2130837715;
        public static final int returntofavorite=2130837734;
        public static final int search=2130837748;
    }
    public static final class color {
        public static final int actionbar_background_color=2131165187;
        public static final int actionbar_title_color=2131165188;
        public static final int atcellselector=2131165239;
        public static final int background_color=2131165189;
        public static final int cell_active_state=2131165199;
        public static final int cell_divider=2131165200;
        public static final int cell_inactive_state=2131165201;
        public static final int info_bg_color=2131165214;
        public static final int info_text_color=2131165215;
        public static final int list_item_font_color=2131165216;
    }
}
