/*
 * Holds the width, height, text size and padding of one element of the balance badge; all start at
 * zero, and drawBalance sets and then scales them.
 */
package com.ralnevan.android.jp.widget;

import android.graphics.RectF;

public final class Dimensions {
	public float width, height;
	public RectF padding;
	final BalanceMetrics owner;
	public float textSize;

	public Dimensions(final BalanceMetrics owner) {
		super();
		this.owner = owner;
		this.textSize = 0.0f;
		this.width = 0.0f;
		this.height = 0.0f;
		this.padding = new RectF();
	}

	/**
	 * For example, q = 2 turns a width of 85 into 170 and doubles each padding side.
	 */
	public final void scale(final float q) {
		this.textSize *= q;
		this.width *= q;
		this.height *= q;
		this.padding.top *= q;
		this.padding.left *= q;
		this.padding.bottom *= q;
		this.padding.right *= q;
	}
}
