/*
 * Click listener that always cancels its dialog, unlike OverlayClickListener, which first checks
 * cancelable.
 */
package com.ralnevan.android.jp;

import android.view.View;

final class CloseButtonListener
  implements View.OnClickListener
{
  final JpBaseDialog dialog;

  CloseButtonListener(JpBaseDialog dialog)
  {
    this.dialog = dialog;
  }

  public final void onClick(View view)
  {
    this.dialog.cancel();
  }
}
