/*
 * Abstract ImageButton base that subclasses complete: they size it from a Rect or from a width and
 * height, supply its Bitmap, and refresh it through update. The three constructors pass straight
 * through to ImageButton so it can be built in code or from XML.
 */
package com.ralnevan.android.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

public abstract class BalanceButton extends ImageButton {

    public BalanceButton(Context context) {
        super(context);
    }

    public BalanceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BalanceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void initialize(Rect position);

    public abstract void initialize(int width, int height);

    public abstract Bitmap getImage();

    public abstract void update();
}
