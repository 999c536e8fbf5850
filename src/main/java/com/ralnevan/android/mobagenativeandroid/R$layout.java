/*
 * Two int constants naming layouts, inlined into callers at compile time.
 */
package com.ralnevan.android.mobagenativeandroid;

public final class R$layout {
    public static final int ralnevan_dashboard=0x7f030003;
    public static final int ralnevan_splash=0x7f030004;
}
