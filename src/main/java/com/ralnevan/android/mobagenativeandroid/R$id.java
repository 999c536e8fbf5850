/*
 * Int constants naming view ids, declared in name order while their values are not in that order,
 * so nothing can depend on declaration position matching value.
 */
package com.ralnevan.android.mobagenativeandroid;

public final class R$id {
    public static final int frame_splash=0x7f080024;
    public static final int image_view=0x7f080025;
    /**
     * The dashboard and footer ids occupy 0x7f08001d to 0x7f080023, with frame_splash and
     * image_view just above.
     */
    public static final int ralnevan_dashboard_footer=0x7f08001d;
    public static final int ralnevan_dashboard_progress_view=0x7f080023;
    public static final int ralnevan_dashboard_webview_holder=0x7f080022;
    public static final int ralnevan_footer_back=0x7f08001e;
    public static final int ralnevan_footer_back_to_game=0x7f080021;
    public static final int ralnevan_footer_back_to_game_icon=0x7f080020;
    public static final int ralnevan_footer_reload=0x7f08001f;
}
