/*
 * Int constants naming four animations; as static final ints their values are inlined into
 * referencing classes at compile time, so changing one here needs those classes recompiled.
 */
package com.ralnevan.android.mobagenativeandroid;

public final class R$anim {
    public static final int ralnevan_partialview_slide_in_bottom=0x7f040000;
    public static final int ralnevan_partialview_slide_in_right=0x7f040001;
    public static final int ralnevan_partialview_slide_out_bottom=0x7f040002;
    public static final int ralnevan_partialview_slide_out_right=0x7f040003;
}
