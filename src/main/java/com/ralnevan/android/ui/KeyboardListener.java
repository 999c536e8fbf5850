/*
 * Receives the keyboard state each time KeyboardAwareLayout sees it change.
 */
package com.ralnevan.android.ui;

public abstract interface KeyboardListener
{
  public abstract void onKeyboardVisibilityChanged(boolean shown);
}
