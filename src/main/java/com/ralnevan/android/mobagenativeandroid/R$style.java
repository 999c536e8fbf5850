/*
 * Four int constants naming styles, consecutive from 0x7f050000, inlined into any class that
 * references them.
 */
package com.ralnevan.android.mobagenativeandroid;

public final class R$style {
    public static final int WebView_Translucent=0x7f050000;
    public static final int WebView_Translucent_Fullscreen=0x7f050001;
    public static final int bottomDrawerDialogAnimationNoFade=0x7f050002;
    public static final int switchBackDialogAnimationNoFade=0x7f050003;
}
