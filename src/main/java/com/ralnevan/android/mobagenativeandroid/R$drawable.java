/*
 * Int constants naming drawables, declared in alphabetical name order, with values that rise by
 * exactly one from each entry to the next. There are thirty-six of them, running from 0x7f02001e
 * to 0x7f020041. Like the other constant holders here, they are compile-time constants, so code
 * that references them carries copies of the values, not links to the fields.
 */
package com.ralnevan.android.mobagenativeandroid;

public final class R$drawable {
    /**
     * The four back entries take 0x7f02001e to 0x7f020021, consecutive in the same order as their
     * names.
     */
    public static final int ralnevan_back=0x7f02001e;
    public static final int ralnevan_back_disable=0x7f02001f;
    public static final int ralnevan_back_normal=0x7f020020;
    public static final int ralnevan_back_pressed=0x7f020021;
    public static final int ralnevan_back_to_game_icon=0x7f020022;
    public static final int ralnevan_back_to_game_icon_normal=0x7f020023;
    public static final int ralnevan_back_to_game_icon_pressed=0x7f020024;
    public static final int ralnevan_close=0x7f020025;
    public static final int ralnevan_close_circle=0x7f020026;
    public static final int ralnevan_coin_blue=0x7f020027;
    public static final int ralnevan_coin_white=0x7f020028;
    public static final int ralnevan_community_basic=0x7f020029;
    public static final int ralnevan_community_basic_normal=0x7f02002a;
    public static final int ralnevan_community_blue=0x7f02002b;
    public static final int ralnevan_community_dark=0x7f02002c;
    public static final int ralnevan_community_gray=0x7f02002d;
    /**
     * The custom entries from here to the splash pair run in the same name order, each variant
     * suffix sorting after its base name.
     */
    public static final int ralnevan_custom_button_game_start=0x7f02002e;
    public static final int ralnevan_custom_button_game_start_tablet=0x7f02002f;
    public static final int ralnevan_custom_login_img=0x7f020030;
    public static final int ralnevan_custom_login_img_landscape=0x7f020031;
    public static final int ralnevan_custom_login_img_tablet=0x7f020032;
    public static final int ralnevan_custom_login_img_tablet_landscape=0x7f020033;
    public static final int ralnevan_custom_nickname_img=0x7f020034;
    public static final int ralnevan_custom_nickname_img_landscape=0x7f020035;
    public static final int ralnevan_custom_nickname_img_tablet=0x7f020036;
    public static final int ralnevan_custom_nickname_img_tablet_landscape=0x7f020037;
    public static final int ralnevan_custom_splash=0x7f020038;
    public static final int ralnevan_custom_splash_landscape=0x7f020039;
    /**
     * Values keep increasing through the remaining entries, ending with spinner_background at
     * 0x7f020041, thirty-five above the first.
     */
    public static final int ralnevan_gc_icon=0x7f02003a;
    public static final int ralnevan_header_gradient=0x7f02003b;
    public static final int ralnevan_notification_badge_n_community=0x7f02003c;
    public static final int ralnevan_partialview_close=0x7f02003d;
    public static final int ralnevan_reload=0x7f02003e;
    public static final int ralnevan_reload_normal=0x7f02003f;
    public static final int ralnevan_reload_pressed=0x7f020040;
    public static final int ralnevan_spinner_background=0x7f020041;
}
