/*
 * A single no-argument notification that some work has finished.
 */
package com.ralnevan.android.jp.widget;

public interface Callback {
	void onComplete();
}
