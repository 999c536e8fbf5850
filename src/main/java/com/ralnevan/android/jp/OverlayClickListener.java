/*
 * Click listener that cancels its dialog only when the dialog's cancelable flag is true; otherwise
 * the click is ignored.
 */
package com.ralnevan.android.jp;

import android.view.View;

final class OverlayClickListener
  implements View.OnClickListener
{
  final JpBaseDialog dialog;

  OverlayClickListener(JpBaseDialog dialog)
  {
    this.dialog = dialog;
  }

  public final void onClick(View view)
  {
    if (this.dialog.cancelable)
      this.dialog.cancel();
  }
}
