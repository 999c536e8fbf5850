package com.ralnevan.android.mobagenativeandroid;

public final class R {
}
