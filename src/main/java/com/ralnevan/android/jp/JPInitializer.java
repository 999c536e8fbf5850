/*
 * Keeps a list of BalanceButton views and refreshes them on request. create replaces the static
 * instance with one holding an empty list, so buttons added before that are no longer reached
 * through getInstance. getInstance logs a warning and returns null if create has not run.
 * addBalanceButton, removeBalanceButton, refresh and updateBalance only delegate.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.android.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public final class JPInitializer
{
  private static JPInitializer instance = null;
  private ArrayList buttons = new ArrayList();

  private JPInitializer()
  {
  }

  public static JPInitializer create()
  {
    instance = new JPInitializer();
    return instance;
  }

  public static JPInitializer getInstance()
  {
    if (instance == null)
      Logger.warn("BalanceController", "BalanceControlller's instance is not created yet.", new IllegalStateException());
    return instance;
  }

  public final void addButton(BalanceButton button)
  {
    // contains uses equals, so adding the same button twice keeps a single entry.
    if (!this.buttons.contains(button))
      this.buttons.add(button);
  }

  public final void removeButton(BalanceButton button)
  {
    this.buttons.remove(button);
  }

  public final void addBalanceButton(BalanceButton button)
  {
    addButton(button);
  }

  public final void removeBalanceButton(BalanceButton button)
  {
    removeButton(button);
  }

  public final void refresh()
  {
    updateButtons();
  }

  public final void updateBalance()
  {
    updateButtons();
  }

  public final void updateButtons()
  {
    Logger.debug("BalanceController", "Updating balance buttons.");
    Iterator iterator = this.buttons.iterator();
    while (true) {
      if (!iterator.hasNext())
        return;
      BalanceButton button = (BalanceButton)iterator.next();
      // Only buttons whose isShown is true are updated; hidden ones stay in the list.
      if (button.isShown())
        button.update();
    }
  }
}
