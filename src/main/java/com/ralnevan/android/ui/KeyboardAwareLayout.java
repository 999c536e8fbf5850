/*
 * Decides during each measure pass whether the soft keyboard is open, by comparing the height
 * offered to this view with the screen height less the status bar. It tells the listener only when
 * that decision flips.
 */
package com.ralnevan.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.ralnevan.android.utils.Logger;

public class KeyboardAwareLayout extends FrameLayout
{
  private static final String TAG = KeyboardAwareLayout.class.getSimpleName();
  private Rect _visibleRect;
  private boolean _keyboardShown;
  private KeyboardListener _listener;

  public KeyboardAwareLayout(Context context)
  {
    super(context);

    this._visibleRect = new Rect();
  }

  public final void setListener(KeyboardListener listener)
  {
    this._listener = listener;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int height = View.MeasureSpec.getSize(heightMeasureSpec);

    // The context must be an Activity, or this cast throws.
    Activity activity = (Activity)getContext();

    // The visible frame's top edge is used as the status bar height.
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(this._visibleRect);
    int statusBarHeight = this._visibleRect.top;
    int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

    // The keyboard is taken as shown when more than 100px of the screen is not given to this view.
    int diff = screenHeight - statusBarHeight - height;
    boolean isShown = diff > 100;

    // Only a change notifies, and the state starts hidden; with screen 1920 and status bar 72,
    // height 1000 gives diff 848 (shown) while height 1800 gives 48 (hidden).
    if (isShown != this._keyboardShown) {
      this._keyboardShown = isShown;

      Logger.debug(TAG, "onMeasure: h=" + height + ", isShown=" + this._keyboardShown);
      if (this._listener != null) {
        this._listener.onKeyboardVisibilityChanged(isShown);
      }
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
