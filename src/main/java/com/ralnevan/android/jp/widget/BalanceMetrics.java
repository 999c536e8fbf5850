/*
 * Holds the layout numbers that JPBalanceButton's drawBalance fills in and scales: four Dimensions
 * groups for the frame, coin icon, label and value, plus a corner radius and a stroke width.
 */
package com.ralnevan.android.jp.widget;

final class BalanceMetrics {
	public Dimensions frame;
	public Dimensions icon;
	public Dimensions label;
	public Dimensions value;
	public float cornerRadius;
	public int strokeWidth;
	final JPBalanceButton owner;
	
	BalanceMetrics(JPBalanceButton owner) {
		super();
		this.owner = owner;
		this.frame = new Dimensions(this);
		this.icon = new Dimensions(this);
		this.label = new Dimensions(this);
		this.value = new Dimensions(this);
	}
}
